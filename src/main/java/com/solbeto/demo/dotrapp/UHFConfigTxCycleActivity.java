package com.solbeto.demo.dotrapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Connection.Session.ReplyTarget;
import com.solbeto.demo.view.CircleViewTxCycle;
import com.solbeto.demo.view.RepeatTouchListener;

/**
 * Screen for adjusting the Tx cycle value. While it is open, ReplyTarget's activity name is set to
 * this screen's tag.
 */
public class UHFConfigTxCycleActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Passed to ReplyTarget.setActivityName when this screen is created.
     */
    public static String activityName = "com.solbeto.demo.dotrapp.UHFConfigTxCycleActivity";

    CircleViewTxCycle circleView;
    ImageButton minus2Button;
    ImageButton minus1Button;
    ImageButton plus1Button;
    ImageButton plus2Button;
    ImageButton backButton;

    /**
     * The value goes back as a String extra, though it arrives as an int extra under the same key.
     */
    void finishWithResult() {
        int txCycle = circleView.getDisplay1Value();
        Intent data = new Intent();
        data.putExtra("INTENT_UHF_TXCYCLE", String.valueOf(txCycle));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Restores the config screen's name before finishing. Only a back press does this, so if
        // the activity ends another way the name stays as activityName.
        ReplyTarget.setActivityName("com.solbeto.demo.dotrapp.UHFConfigActivity");

        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_uhfconfig_txcycle);

        circleView = findViewById(R.id.circleViewTxCycle);

        ReplyTarget.setActivityName(activityName);

        Intent intent = getIntent();
        // Defaults to 0 when the caller passes no value.
        int txCycle = intent.getIntExtra("INTENT_UHF_TXCYCLE", 0);

        circleView.setDisplay1Value(txCycle);

        backButton = findViewById(R.id.imageButton_uhf_txcycle_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        minus2Button = findViewById(R.id.imageButton_TxCycle_minus10);
        minus1Button = findViewById(R.id.imageButton_TxCycle_minus1);
        plus1Button = findViewById(R.id.imageButton_TxCycle_plus1);
        plus2Button = findViewById(R.id.imageButton_TxCycle_plus10);

        int timeIntervalDown = 400;
        int timeIntervalRepeat = 100;

        // The outer buttons step by 2, though their ids say 10. One tap of minus2Button moves the
        // value by -2, and one tap of plus2Button by +2.
        minus2Button.setOnTouchListener(new RepeatTouchListener(timeIntervalDown, timeIntervalRepeat, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                circleView.adjustValue(2 * -1);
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

        plus2Button.setOnTouchListener(new RepeatTouchListener(timeIntervalDown, timeIntervalRepeat, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                circleView.adjustValue(2);
            }
        }));
    }
}
