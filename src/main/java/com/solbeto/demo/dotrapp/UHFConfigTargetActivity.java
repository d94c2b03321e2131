/*
 * Lets the user pick target A, B or AB, numbered 0, 1 and 2, from three toggle buttons kept to a
 * single choice. The starting value comes from the int extra INTENT_UHF_TARGET, which is 0 when
 * absent. Leaving by either back path finishes with RESULT_OK and hands back the choice, as a
 * string, under the same key.
 */
package com.solbeto.demo.dotrapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ToggleButton;

public class UHFConfigTargetActivity extends android.support.v7.app.AppCompatActivity {
    ToggleButton targetA;
    ToggleButton targetB;
    ToggleButton targetAB;
    ImageButton backButton;
    /**
     * Constant final fields, which is what lets them act as case labels in onCreate.
     */
    final int targetValueA = 0;
    final int targetValueB = 1;
    final int targetValueAB = 2;

    /**
     * Takes the first checked button in order A, B, AB. When none is checked, as after a starting
     * value outside 0 to 2, the result is A, that is 0.
     */
    void finishWithResult() {
        int target;
        if (targetA.isChecked()) {
            target = targetValueA;
        } else if (targetB.isChecked()) {
            target = targetValueB;
        } else if (targetAB.isChecked()) {
            target = targetValueAB;
        } else  {
            target = targetValueA;
        }
        Intent data = new Intent();
        // A String result, while the input is read as an int, so the caller has to parse it.
        data.putExtra("INTENT_UHF_TARGET", String.valueOf(target));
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

        setContentView(R.layout.activity_config_uhfconfig_target);

        int target = getIntent().getIntExtra("INTENT_UHF_TARGET", 0);

        backButton = findViewById(R.id.imageButton_uhf_target_back);

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        targetA = findViewById(R.id.toggleButton_targetA);
        targetB = findViewById(R.id.toggleButton_targetB);
        targetAB = findViewById(R.id.toggleButton_targetAB);

        // A value other than 0, 1 or 2 checks no button here.
        switch (target) {
            case targetValueA:
                targetA.setChecked(true);
                break;
            case targetValueB:
                targetB.setChecked(true);
                break;
            case targetValueAB:
                targetAB.setChecked(true);
                break;
        }
        //note: isChecked was modified when click
        targetA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles itself before this runs, so tapping the checked one would
                // clear it. Forcing it true and the others false keeps one choice. The B and AB
                // listeners mirror this.
                targetA.setChecked(true);
                targetB.setChecked(false);
                targetAB.setChecked(false);
            }
        });

        //note: isChecked was modified when click
        targetB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                targetA.setChecked(false);
                targetB.setChecked(true);
                targetAB.setChecked(false);
            }
        });

        //note: isChecked was modified when click
        targetAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                targetA.setChecked(false);
                targetB.setChecked(false);
                targetAB.setChecked(true);
            }
        });
    }
}
