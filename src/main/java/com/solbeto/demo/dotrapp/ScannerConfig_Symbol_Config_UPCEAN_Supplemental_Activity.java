package com.solbeto.demo.dotrapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.solbeto.demo.dotrlib.DeviceSettings;

/**
 * This Activity configures UPC supplemental settings
 * It allows configuring the following supplement related options
 * *** Decode UPC/EAN/JAN Supplementals
 * *** Decode UPC/EAN/JAN Supplemental Redundancy
 */
public class ScannerConfig_Symbol_Config_UPCEAN_Supplemental_Activity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    /** This is the title button of the activity */
    ImageButton titleButton;
    /** This is the spinner for the supplemental redundancy option */
    Spinner redundancySpinner;
    /** This is the spinner for the supplemental AIM ID option */
    Spinner aimIdSpinner;
    /** This is the spinner for the supplemental Decode option */
    Spinner decodeSpinner;
    /** List of supplemental redundancy values */
    String[] redundancyList;
    /** List of supplemental aimId values */
    String[] aimIdList;
    /** List of supplemental Decode values */
    String[] decodeList;

    /**
     * In this method we will bind views
     */
    private void bindViews()
    {
        /* Get the supplemental decode value list */
        if (DeviceSettings.Scanner.ScannerType.get() == 3)
        {
            // Both decode lists are read by position 0..8 in onItemSelected, so each list's order
            // must follow Decode option 0..8.
            decodeList = getResources().getStringArray(R.array.upceanSuppplementalsDecodeList_em3296);
        }
        else
        {
            decodeList = getResources().getStringArray(R.array.upceanSuppplementalsDecodeList);
        }
        /* Get the supplemental redundancy value list */
        redundancyList = getResources().getStringArray(R.array.redundancyList);
        /* Load the redundancy spinner */
        redundancySpinner = findViewById(R.id.spinner_symbol_config_upc_supp_redundancy);
        /* Configure the spinner */
        if (redundancySpinner != null)
        {
            ArrayAdapter<String> spinnerArrayAdapter;
            // The redundancy list is offset by 2 from the stored value: position 0 is redundancy
            // 2, and position 3 is redundancy 5.
            spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, redundancyList);
            redundancySpinner.setAdapter(spinnerArrayAdapter);
            redundancySpinner.setOnItemSelectedListener(this);
        }
        /* Get the supplemental aimId value list */
        aimIdList = getResources().getStringArray(R.array.upceanSupplementalsAIMIDFormatList);
        /* Load the supplemental aimid spinner */
        aimIdSpinner = findViewById(R.id.spinner_symbol_config_upc_supp_aimid_format);
        /* Configure the spinner */
        if (aimIdSpinner != null)
        {
            ArrayAdapter<String> spinnerArrayAdapter;
            spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, aimIdList);
            aimIdSpinner.setAdapter(spinnerArrayAdapter);
            aimIdSpinner.setOnItemSelectedListener(this);
        }
        /* Load the supplemental decode spinner */
        decodeSpinner = findViewById(R.id.spinner_symbol_config_upc_supp_decode);
        /* Configure the spinner */
        if (decodeSpinner != null)
        {
            ArrayAdapter<String> spinnerArrayAdapter;
            spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, decodeList);
            decodeSpinner.setAdapter(spinnerArrayAdapter);
            decodeSpinner.setOnItemSelectedListener(this);
        }
        /* Load the title button */
        titleButton = findViewById(R.id.imageButton_symbol_config_upc_supp_title);
        /* If the title button is not null then add the listener */
        if (titleButton != null)
        {
            titleButton.setOnClickListener(this);
        }
        /* check the device type */
        if (DeviceSettings.Scanner.ScannerType.get() == 3)
        {
            /* disable the spinners that don't apply to this device type */
            redundancySpinner.setEnabled(false);
            // At signal level 3 these spinners are locked but still show, and keep, the stored
            // values.
            aimIdSpinner.setEnabled(false);
        }
    }

    /**
     * This method will apply the current selection in the spinners
     */
    private void applySelections()
    {
        /* Apply the redundancy value */
        redundancySpinner.setSelection(DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt16.get() - 2);
        /* Apply the aimId value */
        aimIdSpinner.setSelection(DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt21.get());
        /* Apply the decode value */
        decodeSpinner.setSelection(DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt12.get());
    }

    /**
     * Changes are kept in DeviceSettings and are saved to the device by the parent UPC/EAN screen
     * when it exits.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.imageButton_symbol_config_upc_supp_title:
                // The title button leaves the same way as back.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Views and adapters must exist before applySelections sets positions on them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_symbol_config_upcean_supp_config);
        /* Bind views */
        bindViews();
        /* Apply the current selection */
        applySelections();
    }

    /**
     * Also runs for the initial and programmatic selections, writing back values just loaded from
     * DeviceSettings.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        /* check the parent id of the view that the change is coming from */
        switch (parent.getId())
        {
            // Adding 2 reverses the minus 2 in applySelections. Changing one without the other
            // shifts the stored redundancy, e.g. position 1 would no longer mean 3.
            case R.id.spinner_symbol_config_upc_supp_redundancy:
                /* Set the redundancy value */
                DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt16.set(position + 2);
                break;
            case R.id.spinner_symbol_config_upc_supp_aimid_format:
                /* Set the aimId value */
                switch (position)
                {
                    // Positions 0..2 map to AIM ID options 0..2; other positions change nothing.
                    case 0:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt21.setTo0();
                        break;
                    case 1:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt21.setTo1();
                        break;
                    case 2:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt21.setTo2();
                        break;
                }
                break;
            case R.id.spinner_symbol_config_upc_supp_decode:
                /* Set the Decode value */
                switch (position)
                {
                    // Positions 0..8 map to Decode options 0..8; positions beyond 8 change
                    // nothing.
                    case 0:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt12.setTo0();
                        break;
                    case 1:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt12.setTo1();
                        break;
                    case 2:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt12.setTo2();
                        break;
                    case 3:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt12.setTo3();
                        break;
                    case 4:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt12.setTo4();
                        break;
                    case 5:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt12.setTo5();
                        break;
                    case 6:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt12.setTo6();
                        break;
                    case 7:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt12.setTo7();
                        break;
                    case 8:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt12.setTo8();
                        break;
                }
                break;
        }
    }

    /**
     * Leaving this empty keeps the stored supplemental settings.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }
}
