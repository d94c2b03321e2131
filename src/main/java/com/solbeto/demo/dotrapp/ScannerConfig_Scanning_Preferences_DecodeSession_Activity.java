/*
 * Lets the user set a decode-session value on a circular display, starting from the integer passed
 * in under "INTENT_SCANNER_DST". Four press-and-hold step buttons change the displayed value
 * through the view's adjustValue, and the two increasing buttons keep it at or below 9900. Leaving
 * the screen, by the back key or the on-screen back button, registers the preferences screen's
 * class name with Connection.Session.ReplyTarget. It then returns the displayed value divided by
 * 100 as a string.
 */
package com.solbeto.demo.dotrapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Connection;
import com.solbeto.demo.view.CircleViewDST;
import com.solbeto.demo.view.RepeatTouchListener;

public class ScannerConfig_Scanning_Preferences_DecodeSession_Activity extends android.support.v7.app.AppCompatActivity
{
    CircleViewDST circleView;

    ImageButton minus1000Button;
    ImageButton minus100Button;
    ImageButton plus100Button;
    ImageButton plus1000Button;

    ImageButton backButton;

    /**
     * Integer division drops any remainder, so a displayed 9900 returns "99" and 150 returns "1".
     * The value arrived as an int extra but is sent back as a String, so the caller reads it back
     * as a string.
     */
    void finishWithResult()
    {
        int decodeSession = circleView.getDisplay1Value();
        decodeSession = decodeSession / 100;

        Intent retIntent = new Intent();
        retIntent.putExtra("INTENT_SCANNER_DST", String.valueOf(decodeSession));
        setResult(Activity.RESULT_OK, retIntent);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // This runs before finishWithResult, so by the time this screen closes the name registered
        // with ReplyTarget is the preferences screen's, not the one set in onCreate.
        Connection.Session.ReplyTarget.setActivityName( "com.solbeto.demo.dotrapp.ScannerConfig_Scanning_Preferences_Activity" );

        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_scanningpreferences_dst);

        circleView = findViewById(R.id.circleViewDST);

        Connection.Session.ReplyTarget.setActivityName( "com.solbeto.demo.dotrapp.ScannerConfig_Scanning_Preferences_DecodeSession_Activity" );

        Intent intent = this.getIntent();

        // Defaults to 0 when the launching intent carries no such extra.
        int decodeSession = intent.getIntExtra("INTENT_SCANNER_DST", 0);

        circleView.setDisplay1Value(decodeSession);

        minus1000Button = findViewById(R.id.imageButton_DST_minus1000);
        minus100Button = findViewById(R.id.imageButton_DST_minus100);
        plus100Button = findViewById(R.id.imageButton_DST_plus100);
        plus1000Button = findViewById(R.id.imageButton_DST_plus1000);

        backButton = findViewById(R.id.imageButton_scan_general_dst_back);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // The same two values go to all four RepeatTouchListener instances below.
        int delay = 400;
        int duration = 100;

        minus1000Button.setOnTouchListener(new RepeatTouchListener(delay, duration, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                circleView.adjustValue(-10);
            }
        }));

        minus100Button.setOnTouchListener(new RepeatTouchListener(delay, duration, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                circleView.adjustValue(-1);
            }
        }));

        plus100Button.setOnTouchListener(new RepeatTouchListener(delay, duration, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The bound is checked before stepping, so at 9900 or above this button does
                // nothing.
                if (circleView.getDisplay1Value() < 9900)
                    circleView.adjustValue(1);
            }
        }));

        plus1000Button.setOnTouchListener(new RepeatTouchListener(delay, duration, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                circleView.adjustValue(10);
                // This steps first and clamps afterwards, so a step that passes 9900 is pulled
                // back to exactly 9900.
                if (circleView.getDisplay1Value() > 9900)
                {
                    circleView.setDisplay1Value(9900);
                }
            }
        }));
    }

}
