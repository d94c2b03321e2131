/*
 * Shows the UHF country layout with a back button that acts like the system back key; nothing is
 * read from or sent to the reader.
 */
package com.solbeto.demo.dotrapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

public class UHFConfigCountryActivity extends AppCompatActivity {

    ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_uhfconfig_country);

        backButton = findViewById(R.id.imageButton_uhf_country_back);
        // Without this button in the layout, no listener is set and the system back key still
        // closes the screen.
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
