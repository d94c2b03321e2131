/*
 * Sets the dial to 20–100 in steps of 5, labelled %, with large ticks every 10, which are 30
 * degrees apart. The floor of 20 is 4 steps, so the sweep never drops below 60 degrees. A set
 * value of 37 truncates to 7 steps and shows as 35.
 */
package com.solbeto.demo.view;

import android.content.Context;
import android.util.AttributeSet;

public class CircleViewTxCycle extends CircleViewOneLineDisplay {
	
	
	
	public CircleViewTxCycle(Context context,
            AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initRange(context);
	}
	
	public CircleViewTxCycle(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	    
	}
	
	public CircleViewTxCycle(Context context){
		super(context);
		initRange(context);
	}
	
	
	private void initRange(Context context){
		setSmallScaleValue(5);
		setLargeScaleValue(10);
		setMaxValue(100);
		setMinValue(20);
	}
	@Override
	protected String getDisplay1UnitString(){
		
		return "%";
	}
	@Override
	protected String getDisplay1ValueMaxString(){
		return "99";
	}
	
	
	@Override
	protected String getDisplay2UnitString(){
		
		return "ms";
	}
	@Override
	protected String getDisplay2ValueMaxString(){
		return "999";
	}
	
}
