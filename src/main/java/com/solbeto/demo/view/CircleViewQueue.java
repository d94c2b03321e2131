package com.solbeto.demo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Dial of 15 steps of 20 degrees. Large ticks every 5 steps land at 0, 100, 200 and 300 degrees.
 */
public class CircleViewQueue extends CircleViewOneLineDisplay {
	
	
	
	public CircleViewQueue(Context context,
            AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}
	
	public CircleViewQueue(Context c, AttributeSet attrs) {
	    this(c, attrs, 0);
	    
	}
	
	public CircleViewQueue(Context c){
		super(c);
		initPaints(c);
	}
	
	
	private void initPaints(Context c){
		setSmallScaleValue(1);
		setLargeScaleValue(5);
		setMaxValue(15);
		setMinValue(0);
	}
	@Override
	protected String getDisplay1UnitString(){
		
		// Empty unit, so only the number shows.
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
