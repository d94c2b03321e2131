/*
 * Lets the user pick one of four quiet zone levels, 0 to 3, from four toggle buttons that act as a
 * single-choice group. onCreate reads the current level from the int extra
 * "INTENT_SCAN_1D_QUIETZONE" and checks the matching toggle. Each tap in onClick leaves only the
 * tapped toggle checked. Leaving through the back key or the back button calls
 * returnSelectedLevel, which sends the checked level back under the same key as a String with
 * RESULT_OK.
 */
package com.solbeto.demo.dotrapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ToggleButton;

public class ScannerConfig_Scanning_Preferences_1DQuietZoneLevel_Activity extends AppCompatActivity implements View.OnClickListener
{
    ImageButton backButton;
    //Quiet zone level toggles
    ToggleButton normallyToggle;
    ToggleButton moreAggressiveToggle;
    ToggleButton oneSideEbToggle;
    ToggleButton anythingToggle;

    //Quiet zone levels
    final int levelNormally = 0;
    final int levelMoreAggressive = 1;
    final int levelOneSideEb = 2;
    final int levelAnything = 3;

    /**
     * Tests the toggles in a fixed order and the first checked one wins. If none is checked, the
     * result stays levelNormally (0). That happens when the incoming level was outside 0 to 3 and
     * the user picked nothing. The level is returned as a String, so the caller reads it with
     * getString and converts it with Integer.valueOf.
     */
    void returnSelectedLevel()
    {
        int newQuietZoneLevel = levelNormally;

        if (normallyToggle.isChecked())
        {
            newQuietZoneLevel = levelNormally;
        }
        else if (moreAggressiveToggle.isChecked())
        {
            newQuietZoneLevel = levelMoreAggressive;
        }
        else if (oneSideEbToggle.isChecked())
        {
            newQuietZoneLevel = levelOneSideEb;
        }
        else if (anythingToggle.isChecked())
        {
            newQuietZoneLevel = levelAnything;
        }

        //Return last user selection
        Intent returnIntent = new Intent();
        returnIntent.putExtra("INTENT_SCAN_1D_QUIETZONE", String.valueOf(newQuietZoneLevel));
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * super is not called, so the screen closes only through returnSelectedLevel. Leaving this way
     * always reports RESULT_OK with a level, never a cancel.
     */
    @Override
    public void onBackPressed()
    {
        returnSelectedLevel();
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        switch(id)
        {
            case R.id.imageButton_scan_1d_quiet_back:
                onBackPressed();
                break;
            // Each case checks the tapped toggle and clears the other three. Setting the tapped
            // one to true also cancels the toggle's own flip when it was already checked, so
            // tapping the current choice keeps it selected.
            case R.id.toggleButton_scan_1d_quietzone_normally:
                normallyToggle.setChecked(true);
                moreAggressiveToggle.setChecked(false);
                oneSideEbToggle.setChecked(false);
                anythingToggle.setChecked(false);
                break;
            case R.id.toggleButton_scan_1d_quietzone_moreaggressive:
                normallyToggle.setChecked(false);
                moreAggressiveToggle.setChecked(true);
                oneSideEbToggle.setChecked(false);
                anythingToggle.setChecked(false);
                break;
            case R.id.toggleButton_scan_1d_quietzone_onesideeb:
                normallyToggle.setChecked(false);
                moreAggressiveToggle.setChecked(false);
                oneSideEbToggle.setChecked(true);
                anythingToggle.setChecked(false);
                break;
            case R.id.toggleButton_scan_1d_quietzone_anything:
                normallyToggle.setChecked(false);
                moreAggressiveToggle.setChecked(false);
                oneSideEbToggle.setChecked(false);
                anythingToggle.setChecked(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_scanningpreferences_1dquietzonelevel);

        //Retrieve current quiet zone level
        Intent intent = getIntent();
        // The level arrives as an int, unlike the String that is returned. An absent extra
        // defaults to 0.
        int quietZoneLevel = intent.getIntExtra("INTENT_SCAN_1D_QUIETZONE", levelNormally);

        //Back button
        backButton = findViewById(R.id.imageButton_scan_1d_quiet_back);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        //Buttons
        normallyToggle = findViewById(R.id.toggleButton_scan_1d_quietzone_normally);
        if (normallyToggle != null)
        {
            normallyToggle.setOnClickListener(this);
        }

        moreAggressiveToggle = findViewById(R.id.toggleButton_scan_1d_quietzone_moreaggressive);
        if (moreAggressiveToggle != null)
        {
            moreAggressiveToggle.setOnClickListener(this);
        }

        oneSideEbToggle = findViewById(R.id.toggleButton_scan_1d_quietzone_onesideeb);
        if (oneSideEbToggle != null)
        {
            oneSideEbToggle.setOnClickListener(this);
        }

        anythingToggle = findViewById(R.id.toggleButton_scan_1d_quietzone_anything);
        if (anythingToggle != null)
        {
            anythingToggle.setOnClickListener(this);
        }

        ToggleButton selectedToggle;

        // The level constants are final ints set from literals, so they can serve as case labels.
        switch (quietZoneLevel)
        {
            case levelNormally:
                selectedToggle = normallyToggle;
                break;
            case levelMoreAggressive:
                selectedToggle = moreAggressiveToggle;
                break;
            case levelOneSideEb:
                selectedToggle = oneSideEbToggle;
                break;
            case levelAnything:
                selectedToggle = anythingToggle;
                break;
            // For a level outside 0 to 3 no toggle is checked. Example: level 5 leaves all four
            // clear, and backing out returns "0".
            default:
                return;
        }

        selectedToggle.setChecked(true);
    }
}
