/*
 * Shows the UHF channel layout with a back button that acts like the system back key; nothing is
 * read from or sent to the reader.
 */
package com.solbeto.demo.dotrapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

/**
 * UHF channel settings
 */
public class UHFConfigChannelActivity extends AppCompatActivity {

    /**
     * Back image button
     */
    ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_uhfconfig_channel);

        backButton = findViewById(R.id.imageButton_uhf_channel_back);
        // The null check lets the layout omit the button; the system back key still closes the
        // screen.
        if(backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }
}
