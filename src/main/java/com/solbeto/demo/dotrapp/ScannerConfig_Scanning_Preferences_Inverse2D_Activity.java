/*
 * Lets the user pick one of three 2D inverse modes (regular 0, inverse 1 or auto 2) through three
 * toggle buttons that onClick keeps to a single choice. The int under "INTENT_SCAN_2D_INVERSE"
 * selects the starting toggle, and finishWithResult returns the checked mode as a string under the
 * same key. When DeviceSettings reports scanner type 3, the inverse toggle is disabled and its
 * label text is replaced.
 */
package com.solbeto.demo.dotrapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solbeto.demo.dotrlib.DeviceSettings;

public class ScannerConfig_Scanning_Preferences_Inverse2D_Activity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener
{
    /**
     * Final fields with constant initializers are constant variables, so they can serve as the
     * case labels in onCreate.
     */
    final int modeRegular = 0;
    final int modeInverse = 1;
    final int modeAuto = 2;

    ToggleButton regularToggle;
    ToggleButton inverseToggle;
    ToggleButton autoToggle;
    ImageButton backButton;
    /**
     * This is only looked up when the scanner type is 3, and otherwise stays null.
     */
    TextView inverseNotice;

    void finishWithResult()
    {
        // If no toggle is checked, for example after an unknown incoming mode such as 5, regular
        // is returned.
        int inverse = modeRegular;

        if( regularToggle.isChecked() )
        {
            inverse = modeRegular;
        }
        else if( inverseToggle.isChecked() )
        {
            inverse = modeInverse;
        }//end of else if

        else if( autoToggle.isChecked() )
        {
            inverse = modeAuto;
        }//end of else if

        Intent retIntent = new Intent();
        retIntent.putExtra("INTENT_SCAN_2D_INVERSE", String.valueOf(inverse));
        setResult(Activity.RESULT_OK, retIntent);
        finish();
    }//end of finishWithResult

    @Override
    public void onBackPressed()
    {
        finishWithResult();
    }//end of onBackPressed

    @Override
    public void onClick( View v )
    {
        // Every toggle case sets all three states. A tap that the button would use to uncheck
        // itself therefore still leaves it checked.
        switch( v.getId() )
        {
        case R.id.imageButton_scanning_pref_2d_inverse_back:
            onBackPressed();
            break;

        case R.id.toggleButton_scanning_pref_2d_inverse_regular:
            regularToggle.setChecked( true );
            inverseToggle.setChecked( false );
            autoToggle.setChecked( false );
            break;

        case R.id.toggleButton_scanning_pref_2d_inverse_inverse:
            regularToggle.setChecked( false );
            inverseToggle.setChecked( true );
            autoToggle.setChecked( false );
            break;

        case R.id.toggleButton_scanning_pref_2d_inverse_auto:
            regularToggle.setChecked( false );
            inverseToggle.setChecked( false );
            autoToggle.setChecked( true );
            break;
        }//end of switch
    }//end of onClick( View v )

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_scan_scanningpreferences_inverse2d );

        Intent intent = this.getIntent();

        // A missing extra defaults to regular.
        int inverse = intent.getIntExtra("INTENT_SCAN_2D_INVERSE", modeRegular);

        backButton = findViewById(R.id.imageButton_scanning_pref_2d_inverse_back);

        // Listeners are attached only to views found in the layout, and all of them route to
        // onClick.
        if( backButton != null )
            backButton.setOnClickListener( this );

        regularToggle = findViewById(R.id.toggleButton_scanning_pref_2d_inverse_regular);

        if( regularToggle != null )
            regularToggle.setOnClickListener( this );

        inverseToggle = findViewById(R.id.toggleButton_scanning_pref_2d_inverse_inverse);

        if( inverseToggle  != null )
            inverseToggle.setOnClickListener(this);

        autoToggle = findViewById(R.id.toggleButton_scanning_pref_2d_inverse_auto);

        if( autoToggle != null )
            autoToggle.setOnClickListener( this );

        switch( inverse )
        {
        case modeRegular:
            regularToggle.setChecked(true);
            break;

        case modeInverse:
        	inverseToggle.setChecked(true);
            break;

        case modeAuto:
            autoToggle.setChecked(true);
            break;
        }//end of switch

        // inverse-only mode is not offered at this level
        if( DeviceSettings.Scanner.ScannerType.get() == 3 )
        {
        	// This runs after the starting toggle is set. An incoming mode 1 therefore leaves the
        	// disabled inverse toggle checked, and 1 is returned unless another toggle is tapped.
        	inverseToggle.setEnabled(false);
        	inverseNotice = findViewById(R.id.textView_scanning_pref_2d_inverse_inverse);
        	
        	// The notice view is optional in the layout, and its text is only replaced when it is
        	// found.
        	if( inverseNotice != null )
        	{
        		inverseNotice.setText(" ( Not Suppport ) ");
        	}

        }
    }//end of onCreate
}
