package com.solbeto.demo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.solbeto.demo.dotrlib.DeviceSettings;

public class CircleViewRadioPower extends CircleView {
	
	
	
	public CircleViewRadioPower(Context context,
            AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}
	
	public CircleViewRadioPower(Context c, AttributeSet attrs) {
	    this(c, attrs, 0);
	    
	}
	
	public CircleViewRadioPower(Context c){
		super(c);
		initPaints(c);
	}
	
	
	/**
	 * The maximum is the radio's reported power limit while Bluetooth is active, otherwise 30. It
	 * is read once, at construction.
	 */
	private void initPaints(Context c){
		int mymax;
		if (DeviceSettings.DeviceModels.BluetoothState.isActive()){
		mymax = DeviceSettings.Config.Rfid.RadioPower.getMaxRFPA();
		}
		else
		{
			mymax = 30;
		}
		setSmallScaleValue(1);
		setLargeScaleValue(10);
		setMaxValue(mymax);
		setMinValue(0);
	}
	@Override
	protected String getDisplay1UnitString(){
		
		return "dBm";
	}
	@Override
	protected String getDisplay1ValueMaxString(){
		return "99";
	}
	
	
	@Override
	protected String getDisplay2UnitString(){
		
		return "mW";
	}
	@Override
	protected String getDisplay2ValueMaxString(){
		return "999";
	}
	
	@Override
	protected int getDisplay2value(){
		// Converts dBm to milliwatts, truncated: 20 dBm gives 100 and 30 gives 1000.
		return (int) Math.pow(10, (getDisplay1Value() / 10.0));
	}
}
