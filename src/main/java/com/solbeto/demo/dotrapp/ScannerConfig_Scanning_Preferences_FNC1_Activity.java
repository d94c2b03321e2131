/*
 * Edits an FNC1 setting made of an on/off flag and an ASCII code, received and returned as a
 * Bundle under "INTENT_SCANNER_FNC1" with the keys "Enable" and "Ascii". onCreate fills the
 * checkbox and text field from that bundle, and the checkbox listener enables or disables the
 * field to match. finishWithResult closes the screen only when the flag is off or the field holds
 * a whole number from 0 to 126. Otherwise it shows an error toast and the screen stays open.
 */
package com.solbeto.demo.dotrapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

public class ScannerConfig_Scanning_Preferences_FNC1_Activity extends android.support.v7.app.AppCompatActivity
{
    CheckBox enableCheckBox;
    EditText asciiEditText;

    ImageButton backButton;

    /**
     * Holds the value received at launch, and also refills an empty field when the checkbox is
     * ticked again.
     */
    int asciiValue = 0;
    boolean enabled = false;

    /**
     * Clearing all four flags stops the field from taking taps, focus or typing, and passing true
     * restores them.
     */
    private void setEditTextEnabled( EditText edit, boolean enabled )
    {
        edit.setClickable( enabled );
        edit.setEnabled( enabled );
        edit.setFocusable( enabled );
        edit.setFocusableInTouchMode( enabled );
    }

    void finishWithResult()
    {
        // Stays 0 when the checkbox is off, so a disabled result always carries "Ascii" 0.
        int ascii = 0;

        if( enableCheckBox.isChecked() )
        {
            if( asciiEditText.getText().toString().isEmpty() )
            {
                Toast.makeText(getApplicationContext(), R.string.string_scanning_pref_fnc_ascii_code_error, Toast.LENGTH_SHORT).show();
                return;
            }

            try
            {
                ascii = Integer.parseInt( asciiEditText.getText().toString() );
            }
            catch( NumberFormatException e )
            {
                // Not a number an int holds: rejected below like any code out of range.
                ascii = -1;
            }

            // Both bounds are inclusive, so "0" and "126" pass while "127" and "-1" are rejected.
            // An unparsable entry such as "abc" is also rejected, through the -1 set above.
            if( ascii < 0 || 126 < ascii )
            {
                Toast.makeText(getApplicationContext(), R.string.string_scanning_pref_fnc_ascii_code_error, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean( "Enable", enableCheckBox.isChecked() );
        bundle.putInt( "Ascii", ascii );

        Intent retIntent = new Intent();
        retIntent.putExtra("INTENT_SCANNER_FNC1", bundle );

        setResult( Activity.RESULT_OK, retIntent);

        finish();
    }

    @Override
    public void onBackPressed()
    {
        finishWithResult();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_scan_scanningpreferences_fnc1 );

        Intent intent = this.getIntent();
        Bundle bundle = (Bundle) intent.getExtras().get("INTENT_SCANNER_FNC1");

        // Without the bundle, the flag stays false and the code stays 0.
        if( bundle != null )
        {
            enabled = bundle.getBoolean("Enable");
            asciiValue = bundle.getInt("Ascii");
        }

        enableCheckBox = findViewById(R.id.checkBox_fnc1_enable);
        asciiEditText = findViewById(R.id.editText_fnc1_ascii);

        // When enabled, the field keeps the enabled state it has in the layout.
        if( enabled )
        {
            enableCheckBox.setChecked( true );
            asciiEditText.setText( String.valueOf(asciiValue) );
        }
        else
        {
            enableCheckBox.setChecked( false );
            setEditTextEnabled(asciiEditText, false);
        }

        enableCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                if( enableCheckBox.isChecked() )
                {
                    setEditTextEnabled(asciiEditText, true);

                    // Unticking leaves any typed text in the field, so the text is only replaced
                    // here when the field is empty.
                    if( asciiEditText.getText().toString().isEmpty() )
                    {
                        asciiEditText.setText( String.valueOf(asciiValue) );
                    }
                }
                else
                {
                    setEditTextEnabled(asciiEditText, false);
                }
            }
        });

        backButton = findViewById(R.id.imageButton_scan_general_fnc_back);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

}
