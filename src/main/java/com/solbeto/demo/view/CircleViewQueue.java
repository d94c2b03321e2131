/*
 * Sets the dial to 0–15 in steps of 1, giving 16 small ticks 20 degrees apart and large ticks at
 * 0, 5, 10 and 15, every 100 degrees. The value is shown with an empty unit; the other strings
 * only size text.
 */
package com.solbeto.demo.view;

import android.content.Context;
import android.util.AttributeSet;

public class CircleViewQueue extends CircleViewOneLineDisplay {
	
	
	
	public CircleViewQueue(Context context,
            AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initRange(context);
	}
	
	public CircleViewQueue(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	    
	}
	
	public CircleViewQueue(Context context){
		super(context);
		initRange(context);
	}
	
	
	private void initRange(Context context){
		setSmallScaleValue(1);
		setLargeScaleValue(5);
		setMaxValue(15);
		setMinValue(0);
	}
	@Override
	protected String getDisplay1UnitString(){
		
		return "";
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
