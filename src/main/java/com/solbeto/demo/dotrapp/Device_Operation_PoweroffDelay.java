/*
 * Lets the user pick a power-off delay in whole minutes and hands it back to the caller in
 * seconds. The caller's int extra INTENT_POWEROFFDELAY is divided by 60 with integer division, so
 * 150 seconds shows as 2 minutes, and is placed in the circular view. Four buttons step the view
 * by -10, -1, +1 and +10. Leaving with back returns the view's value times 60 as a String extra
 * under the same key.
 */
package com.solbeto.demo.dotrapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.solbeto.demo.view.CircleViewPowerOffDelay;
import com.solbeto.demo.view.RepeatTouchListener;

public class Device_Operation_PoweroffDelay extends AppCompatActivity {
	CircleViewPowerOffDelay delayView; 
	/**
	 * Always reports RESULT_OK. A shown value of 7 is sent back as "420".
	 */
	void finishWithResult(){
		int value = delayView.getDisplay1Value();
		Intent intent = new Intent();
		intent.putExtra("INTENT_POWEROFFDELAY", String.valueOf(value*60));
		setResult(RESULT_OK, intent);
		finish();
	}
	@Override
	public void onBackPressed() {
		finishWithResult();
	}
	ImageButton minus10Button;
	ImageButton minus1Button;
	ImageButton plus1Button;
	ImageButton plus10Button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_deviceconfig_poweroffdelay);

		// the delay arrives in seconds and is shown in minutes
		int minutes = getIntent().getIntExtra("INTENT_POWEROFFDELAY", 0) / 60;

		delayView = findViewById(R.id.circleViewPowerOffDelay);

		minus10Button  = findViewById(R.id.imageButton_PowerOffDelay_minus10);
		minus1Button  = findViewById(R.id.imageButton_PowerOffDelay_minus1);
		plus1Button  = findViewById(R.id.imageButton_PowerOffDelay_plus1);
		plus10Button  = findViewById(R.id.imageButton_PowerOffDelay_plus10);

		// All four buttons get the same 400 and 100 arguments and differ only in the step passed
		// to adjustValue.
		minus10Button.setOnTouchListener(new RepeatTouchListener(400, 100, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delayView.adjustValue(-10);
					}
				}));
		minus1Button.setOnTouchListener(new RepeatTouchListener(400, 100, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delayView.adjustValue(-1);
					}
				}));
		plus1Button.setOnTouchListener(new RepeatTouchListener(400, 100, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delayView.adjustValue(1);
					}
				}));
		plus10Button.setOnTouchListener(new RepeatTouchListener(400, 100, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delayView.adjustValue(10);
					}
				}));

		delayView.setDisplay1Value(minutes);
	}
}
