/*
 * Lets the user pick an inventory timeout on a CircleViewInventoryTimeout, starting from the int
 * passed in the intent, or 0 if absent. Four buttons pass steps of -10, -1, +1 and +10 to the
 * view's adjustValue through RepeatTouchListener. Both back paths return the shown value as a
 * String extra with RESULT_OK, which the inventory config screen parses and saves.
 */
package com.solbeto.demo.dotrapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.solbeto.demo.view.CircleViewInventoryTimeout;
import com.solbeto.demo.view.RepeatTouchListener;

public class UHFConfigInventoryTimeoutActivity extends AppCompatActivity {

    ImageButton backButton;
    CircleViewInventoryTimeout timeoutView;
    ImageButton minus10Button;
    ImageButton minus1Button;
    ImageButton plus1Button;
    ImageButton plus10Button;

    void returnResult() {
        // Reads the value back from the view rather than tracking the steps here.
        int currentValue = timeoutView.getDisplay1Value();
        Intent intent = new Intent();
        // Sent as a String under the same key that carried the int in, which is why the caller
        // parses it.
        intent.putExtra("INTENT_UHF_INVENTORYTIMEOUT", String.valueOf(currentValue));
        // Back always returns a result, so the caller stores whatever value is showing.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_uhfconfig_inventory_timeout);
        timeoutView = findViewById(R.id.circleViewInventoryTimeout);
        // Reads the int extra the caller put in; if it is absent, the view starts at 0.
        int initialValue = getIntent().getIntExtra("INTENT_UHF_INVENTORYTIMEOUT", 0);
        timeoutView.setDisplay1Value(initialValue);
        minus10Button = findViewById(R.id.imageButton_InvenTimeout_minus10);
        minus1Button = findViewById(R.id.imageButton_InvenTimeout_minus1);
        plus1Button = findViewById(R.id.imageButton_InvenTimeout_plus1);
        plus10Button = findViewById(R.id.imageButton_InvenTimeout_plus10);

        // The image back button and the system back both end in returnResult.
        backButton = findViewById(R.id.imageButton_uhf_inventorytimeout_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Each button wraps its step in a RepeatTouchListener with the same 400 and 100 arguments,
        // and the view applies the step.
        minus10Button.setOnTouchListener(new RepeatTouchListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeoutView.adjustValue(-10);
            }
        }));

        minus1Button.setOnTouchListener(new RepeatTouchListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeoutView.adjustValue(-1);
            }
        }));

        plus1Button.setOnTouchListener(new RepeatTouchListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeoutView.adjustValue(1);
            }
        }));

        plus10Button.setOnTouchListener(new RepeatTouchListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeoutView.adjustValue(10);
            }
        }));
    }
}
