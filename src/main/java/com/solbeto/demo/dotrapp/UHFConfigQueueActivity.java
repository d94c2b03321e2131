/*
 * Edits one integer held by a CircleViewQueue. The view starts from the int extra
 * INTENT_UHF_QUEUE, or 0 when it is absent. Four buttons step the value by -5, -1, +1 and +5.
 * Leaving the screen returns the view's current value as a string under the same key, with
 * RESULT_OK.
 */
package com.solbeto.demo.dotrapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.solbeto.demo.view.CircleViewQueue;
import com.solbeto.demo.view.RepeatTouchListener;

public class UHFConfigQueueActivity extends android.support.v7.app.AppCompatActivity {
    CircleViewQueue circleView;
    ImageButton minus5Button;
    ImageButton minus1Button;
    ImageButton plus1Button;
    ImageButton plus5Button;
    ImageButton backButton;

    void finishWithResult() {
        // Read straight from the view, so the result is exactly what the view holds at the moment
        // the screen is left.
        int qValue = circleView.getDisplay1Value();
        Intent data = new Intent();
        // A String extra, while onCreate reads the incoming value as an int, so the caller has to
        // parse it.
        data.putExtra("INTENT_UHF_QUEUE", String.valueOf(qValue));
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
        setContentView(R.layout.activity_config_uhfconfig_queue);

        circleView = findViewById(R.id.circleViewQueue);

        Intent intent = getIntent();
        int qValue = intent.getIntExtra("INTENT_UHF_QUEUE", 0);
        circleView.setDisplay1Value(qValue);

        backButton = findViewById(R.id.imageButton_uhf_queue_back);
        // Optional in the layout; the system back press reaches finishWithResult as well.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        minus5Button = findViewById(R.id.imageButton_Queue_minus5);
        minus1Button = findViewById(R.id.imageButton_Queue_minus1);
        plus1Button = findViewById(R.id.imageButton_Queue_plus1);
        plus5Button = findViewById(R.id.imageButton_Queue_plus5);

        // Handed to every RepeatTouchListener along with its step action, so all four buttons
        // share the same timing.
        int timeIntervalDown = 400;
        int timeIntervalRepeat = 100;

        // Each button gets a touch listener rather than a click listener, so its step runs through
        // RepeatTouchListener on touch events.
        minus5Button.setOnTouchListener(new RepeatTouchListener(timeIntervalDown, timeIntervalRepeat, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                circleView.adjustValue(5 * -1);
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

        plus5Button.setOnTouchListener(new RepeatTouchListener(timeIntervalDown, timeIntervalRepeat, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                circleView.adjustValue(5);
            }
        }));
    }
}
