/*
 * Edits one radio power integer held by a CircleViewRadioPower. The view starts from the int extra
 * INTENT_UHF_RADIOPOWER, or 0 when the caller passes none. Four buttons step it by -10, -1, +1 and
 * +10. Both the back button and the system back press finish with RESULT_OK and return the view's
 * current value.
 */
package com.solbeto.demo.dotrapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.solbeto.demo.view.CircleViewRadioPower;
import com.solbeto.demo.view.RepeatTouchListener;

public class UHFConfigRadioPowerActivity extends android.support.v7.app.AppCompatActivity {
    CircleViewRadioPower circleView;
    ImageButton minus10Button;
    ImageButton minus1Button;
    ImageButton plus1Button;
    ImageButton plus10Button;
    ImageButton backButton;

    void finishWithResult() {
        // Taken from the view at the moment of leaving, so it already includes every step applied
        // by the buttons.
        int radioPower = circleView.getDisplay1Value();
        Intent data = new Intent();
        // Returned as a String under the same key the int input arrived on, so the caller must
        // convert it back.
        data.putExtra("INTENT_UHF_RADIOPOWER", String.valueOf(radioPower));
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

        setContentView(R.layout.activity_config_uhfconfig_radiopower);

        circleView = findViewById(R.id.circleViewRadioPower);

        Intent intent = getIntent();
        int radioPower = intent.getIntExtra("INTENT_UHF_RADIOPOWER", 0);
        circleView.setDisplay1Value(radioPower);

        backButton = findViewById(R.id.imageButton_uhf_radiopower_back);
        // The layout may lack this button; the system back press still returns a result.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        minus10Button = findViewById(R.id.imageButton_RadioPower_minus10);
        minus1Button = findViewById(R.id.imageButton_RadioPower_minus1);
        plus1Button = findViewById(R.id.imageButton_RadioPower_plus1);
        plus10Button = findViewById(R.id.imageButton_RadioPower_plus10);

        // Both values go to each RepeatTouchListener together with its step action, so all four
        // buttons share one timing.
        int timeIntervalDown = 400;
        int timeIntervalRepeat = 100;

        // Set as a touch listener, so the ±10 step is driven by RepeatTouchListener from touch
        // events rather than by a plain click.
        minus10Button.setOnTouchListener(new RepeatTouchListener(timeIntervalDown, timeIntervalRepeat, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                circleView.adjustValue(10 * -1);
            }
        }));

        minus1Button.setOnTouchListener(new RepeatTouchListener(timeIntervalDown, timeIntervalRepeat, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                circleView.adjustValue(1 * -1);
            }
        }));

        plus1Button.setOnTouchListener(new RepeatTouchListener(timeIntervalDown, timeIntervalRepeat, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                circleView.adjustValue(1);
            }
        }));

        plus10Button.setOnTouchListener(new RepeatTouchListener(timeIntervalDown, timeIntervalRepeat, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                circleView.adjustValue(10);
            }
        }));
    }
}
