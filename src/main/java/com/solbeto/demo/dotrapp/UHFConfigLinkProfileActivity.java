/*
 * Lets the user pick one of four link profiles, numbered 0 to 3, shown as toggle buttons that
 * behave as a single choice. The starting choice comes from the int extra INTENT_UHF_LINKPROFILE,
 * which is 0 when absent. Leaving by the system back press or by the back button always finishes
 * with RESULT_OK and hands back the chosen number, as a string, under the same key.
 */
package com.solbeto.demo.dotrapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ToggleButton;

public class UHFConfigLinkProfileActivity extends android.support.v7.app.AppCompatActivity {
    ToggleButton linkProfile0;
    ToggleButton linkProfile1;
    ToggleButton linkProfile2;
    ToggleButton linkProfile3;
    ImageButton backButton;
    /**
     * Final fields initialised with constants are constant variables, which is what lets them
     * serve as case labels in onCreate.
     */
    final int profileValue0 = 0;
    final int profileValue1 = 1;
    final int profileValue2 = 2;
    final int profileValue3 = 3;

    /**
     * Checks the buttons in order and takes the first one that is checked. If none is checked, as
     * after an out-of-range starting value, the result is 0.
     */
    void finishWithResult() {
        int profile;
        if (linkProfile0.isChecked()) {
            profile = profileValue0;
        } else if (linkProfile1.isChecked()) {
            profile = profileValue1;
        } else if (linkProfile2.isChecked()) {
            profile = profileValue2;
        } else if (linkProfile3.isChecked()) {
            profile = profileValue3;
        } else {
            profile = profileValue0;
        }
        Intent data = new Intent();
        // Sent as a String, although onCreate reads the incoming value with getIntExtra, so the
        // caller must parse it back to a number.
        data.putExtra("INTENT_UHF_LINKPROFILE", String.valueOf(profile));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_uhfconfig_linkprofile);

        int profile = getIntent().getIntExtra("INTENT_UHF_LINKPROFILE", 0);

        linkProfile0 = findViewById(R.id.toggleButton_LinkProfile0);
        linkProfile1 = findViewById(R.id.toggleButton_LinkProfile1);
        linkProfile2 = findViewById(R.id.toggleButton_LinkProfile2);
        linkProfile3 = findViewById(R.id.toggleButton_LinkProfile3);
        backButton = findViewById(R.id.imageButton_uhf_linkprofile_back);

        // Optional in the layout; without it, only the system back press returns a result.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        // A value outside 0 to 3 checks no button here, and finishWithResult then falls back to 0.
        switch (profile) {
            case profileValue0:
                linkProfile0.setChecked(true);
                break;
            case profileValue1:
                linkProfile1.setChecked(true);
                break;
            case profileValue2:
                linkProfile2.setChecked(true);
                break;
            case profileValue3:
                linkProfile3.setChecked(true);
                break;
        }

        //note: isChecked was modified when click
        linkProfile0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A ToggleButton flips its own state before this listener runs, so tapping the
                // button that is already checked would uncheck it. Forcing the tapped one true and
                // the other three false keeps exactly one checked. The three listeners below
                // follow the same pattern.
                linkProfile0.setChecked(true);
                linkProfile1.setChecked(false);
                linkProfile2.setChecked(false);
                linkProfile3.setChecked(false);
            }
        });

        //note: isChecked was modified when click
        linkProfile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkProfile0.setChecked(false);
                linkProfile1.setChecked(true);
                linkProfile2.setChecked(false);
                linkProfile3.setChecked(false);
            }
        });

        //note: isChecked was modified when click
        linkProfile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkProfile0.setChecked(false);
                linkProfile1.setChecked(false);
                linkProfile2.setChecked(true);
                linkProfile3.setChecked(false);
            }
        });

        //note: isChecked was modified when click
        linkProfile3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkProfile0.setChecked(false);
                linkProfile1.setChecked(false);
                linkProfile2.setChecked(false);
                linkProfile3.setChecked(true);
            }
        });

    }
}
