/*
 * Lets the user pick one of three 1D inverse modes (regular 0, inverse 1 or auto 2) with three
 * toggle buttons made to behave as a single choice. The incoming int under
 * "INTENT_SCAN_1D_INVERSE" checks the matching toggle. onClick keeps exactly one toggle checked
 * after each tap. Leaving the screen returns the checked mode as a string under the same key.
 */
package com.solbeto.demo.dotrapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ToggleButton;

public class ScannerConfig_Scanning_Preferences_Inverse1D_Activity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener
{
    /**
     * Final fields with constant initializers are constant variables, which is what lets them
     * appear as case labels in onCreate.
     */
    final int modeRegular = 0;
    final int modeInverse = 1;
    final int modeAuto = 2;

    ToggleButton regularToggle;
    ToggleButton inverseToggle;
    ToggleButton autoToggle;

    ImageButton backButton;

    void finishWithResult()
    {
        // The toggles are checked in the order regular, inverse, auto. If none is checked, for
        // example when an unknown mode such as 5 arrived, the result falls back to regular.
        int inverse = modeRegular;

        if( regularToggle.isChecked() )
        {
            inverse = modeRegular;
        }
        else if( inverseToggle.isChecked() )
        {
            inverse = modeInverse;
        }
        else if( autoToggle.isChecked() )
        {
            inverse = modeAuto;
        }

        Intent retIntent = new Intent();
        retIntent.putExtra("INTENT_SCAN_1D_INVERSE", String.valueOf(inverse));
        setResult(Activity.RESULT_OK, retIntent);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        finishWithResult();
    }

    @Override
    public void onClick( View v )
    {
        // Each toggle case sets all three states. A tap on an already checked toggle, which the
        // button itself would uncheck, therefore leaves it checked.
        switch( v.getId() )
        {
        case R.id.imageButton_scanning_pref_1d_inverse_back:
            onBackPressed();
            break;

        case R.id.toggleButton_scanning_pref_1d_inverse_regular:
            regularToggle.setChecked( true );
            inverseToggle.setChecked( false );
            autoToggle.setChecked( false );
            break;

        case R.id.toggleButton_scanning_pref_1d_inverse_inverse:
            regularToggle.setChecked( false );
            inverseToggle.setChecked( true );
            autoToggle.setChecked( false );
            break;

        case R.id.toggleButton_scanning_pref_1d_inverse_auto:
            regularToggle.setChecked( false );
            inverseToggle.setChecked( false );
            autoToggle.setChecked( true );
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_scan_scanningpreferences_inverse1d );

        Intent intent = this.getIntent();

        // A missing extra defaults to regular.
        int inverse = intent.getIntExtra("INTENT_SCAN_1D_INVERSE", modeRegular);

        backButton = findViewById(R.id.imageButton_scanning_pref_1d_inverse_back);

        // Each listener is attached only when its view exists in the layout, and this activity
        // handles every click through onClick.
        if( backButton != null )
            backButton.setOnClickListener( this );

        regularToggle = findViewById(R.id.toggleButton_scanning_pref_1d_inverse_regular);

        if( regularToggle != null )
            regularToggle.setOnClickListener( this );

        inverseToggle = findViewById(R.id.toggleButton_scanning_pref_1d_inverse_inverse);

        if( inverseToggle  != null )
            inverseToggle.setOnClickListener(this);

        autoToggle = findViewById(R.id.toggleButton_scanning_pref_1d_inverse_auto);

        if( autoToggle != null )
            autoToggle.setOnClickListener( this );

        switch( inverse )
        {
        case modeRegular:
            regularToggle.setChecked( true );
            break;

        case modeInverse:
            inverseToggle.setChecked( true );
            break;

        case modeAuto:
            autoToggle.setChecked( true );
            break;
        }
    }
}
