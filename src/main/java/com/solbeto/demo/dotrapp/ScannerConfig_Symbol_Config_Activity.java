/*
 * Shows a list of symbology names and opens the configuration screen for the one tapped. The names
 * come from the advancedSymbologiesList string array. The list position of a tap is turned into a
 * SymbologyType constant by its ordinal, and a switch maps that constant to a screen class. The
 * screen is started with startActivity rather than for a result, and back simply finishes without
 * setting one.
 */
package com.solbeto.demo.dotrapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

public class ScannerConfig_Symbol_Config_Activity extends android.support.v7.app.AppCompatActivity
{
    ListView symbologyList;
    ImageButton backButton;
    String[] symbologyNames;
    ArrayAdapter adapter;

    /**
     * The constant order must match the order of the advancedSymbologiesList names. A tap at
     * position p opens the screen for the p-th constant, whatever the row says.
     */
    private enum SymbologyType
    {
        UPCEAN,
        ISBN,
        Code128,
        ISBT,
        Code39,
        Code93,
        Code11,
        Interleaved2of5,
        Discrete2of5,
        Codabar,
        MSI,
        Matrix2of5,
        GS1Databar,
        PostalCodes,
        Composite,
        MicroPDF417,
        MacroPDF,
        DataMatrix
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        // These are fields of the listener, kept between taps and overwritten on each one.
        Intent launchIntent;
        Class targetActivity;

        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
        {
            // For example, position 4 gives Code39 and opens the Code39 screen. A position of 18
            // or more, past the last of the 18 constants, would throw
            // ArrayIndexOutOfBoundsException.
            SymbologyType symbologyID = SymbologyType.values()[position];

            switch( symbologyID )
            {
            case UPCEAN:
                targetActivity = ScannerConfig_Symbol_Config_UPCEAN_Activity.class;
                break;

            case ISBN:
                targetActivity = ScannerConfig_Symbol_Config_ISBN_Activity.class;
                break;

            case Code128:
                targetActivity = ScannerConfig_Symbol_Config_Code128_Activity.class;
                break;

            case ISBT:
                targetActivity = ScannerConfig_Symbol_Config_ISBT_Activity.class;
                break;

            case Code39:
                targetActivity = ScannerConfig_Symbol_Config_Code39_Activity.class;
                break;

            case Code93:
                targetActivity = ScannerConfig_Symbol_Config_Code93_Activity.class;
                break;

            case Code11:
                targetActivity = ScannerConfig_Symbol_Config_Code11_Activity.class;
                break;

            case Interleaved2of5:
                targetActivity = ScannerConfig_Symbol_Config_I2of5_Activity.class;
                break;

            case Discrete2of5:
                targetActivity = ScannerConfig_Symbol_Config_D2of5_Activity.class;
                break;

            case Codabar:
                targetActivity = ScannerConfig_Symbol_Config_Codabar_Activity.class;
                break;

            case MSI:
                targetActivity = ScannerConfig_Symbol_Config_MSI_Activity.class;
                break;

            case Matrix2of5:
                targetActivity = ScannerConfig_Symbol_Config_M2of5_Activity.class;
                break;

            case GS1Databar:
                targetActivity = ScannerConfig_Symbol_Config_GS1Databar_Activity.class;
                break;

            case PostalCodes:
                targetActivity = ScannerConfig_Symbol_Config_PostalCode_Activity.class;
                break;

            case Composite:
                targetActivity = ScannerConfig_Symbol_Config_Composite_Activity.class;
                break;

            case MicroPDF417:
                targetActivity = ScannerConfig_Symbol_Config_MicroPDF417_Activity.class;
                break;

            case MacroPDF:
                targetActivity = ScannerConfig_Symbol_Config_MacroPDF_Activity.class;
                break;

            case DataMatrix:
                targetActivity = ScannerConfig_Symbol_Config_DataMatrix_Activity.class;
                break;

            // Every constant has its own case, so this branch is not reached.
            default:
                break;
            }

            // The intent is built from the application context rather than from this activity.
            launchIntent = new Intent( getApplicationContext(), targetActivity );
            startActivity( launchIntent );
        }
    };

    @Override
    public void onBackPressed()
    {
        // This finishes without setResult, so a caller waiting for a result gets RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_scan_config_symbol );

        symbologyNames = getResources().getStringArray(R.array.advancedSymbologiesList);

        // The adapter is created empty and the names are added after setAdapter. By default,
        // ArrayAdapter notifies the list on each add.
        adapter = new ArrayAdapter( getApplicationContext(), R.layout.simple_list_item_1_custom );

        symbologyList = findViewById( R.id.listView_symbologies_advanced_config );

        // Without the list view, neither the adapter nor the click listener is attached, and no
        // names are loaded into the adapter.
        if( symbologyList != null )
        {
            symbologyList.setAdapter( adapter );
            symbologyList.setOnItemClickListener( itemClickListener );
            for( String itemName : symbologyNames )
            {
                adapter.add( itemName );
            }
        }

        backButton = findViewById( R.id.imageButton_symbologies_advanced_config );

        backButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    };
}
