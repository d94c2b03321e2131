/*
 * Sets the range from 0 up to getMaxRFPA() when DeviceSettings reports the Bluetooth state active,
 * or up to 30 otherwise, in steps of 1 with large ticks every 10, labelled dBm. getDisplay2Value
 * converts dBm to milliwatts as 10^(dBm/10), truncated: 20 gives 100 and 30 gives 1000.
 */
package com.solbeto.demo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.solbeto.demo.dotrlib.DeviceSettings;

public class CircleViewRadioPower extends CircleView {
	
	
	
	public CircleViewRadioPower(Context context,
            AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initRange(context);
	}
	
	public CircleViewRadioPower(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	    
	}
	
	public CircleViewRadioPower(Context context){
		super(context);
		initRange(context);
	}
	
	
	/**
	 * The maximum is read once at construction, so a later change of Bluetooth state does not
	 * alter the range.
	 */
	private void initRange(Context context){
		int maxPower;
		if (DeviceSettings.DeviceModels.BluetoothState.isActive()){
		maxPower = DeviceSettings.Config.Rfid.RadioPower.getMaxRFPA();
		}
		else
		{
			maxPower = 30;
		}
		setSmallScaleValue(1);
		setLargeScaleValue(10);
		setMaxValue(maxPower);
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
	protected int getDisplay2Value(){
		return (int) Math.pow(10, (getDisplay1Value() / 10.0));
	}
}
