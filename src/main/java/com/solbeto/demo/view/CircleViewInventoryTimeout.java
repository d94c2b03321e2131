package com.solbeto.demo.view;

import android.content.Context;
import android.util.AttributeSet;

public class CircleViewInventoryTimeout extends CircleViewOneLineDisplay{

	@SuppressWarnings("deprecation")
	public CircleViewInventoryTimeout(Context context) {
		super(context);
		initRange (context);
	}

	public CircleViewInventoryTimeout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		initRange (context);
	}

	public CircleViewInventoryTimeout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context,attrs, defStyleAttr);
		initRange (context);
	}

	/**
	 * Minimum goes last, as setMinValue re-clamps sweepAngle. This gives 0..120 in steps of 1 at
	 * 2.5 degrees each, with large ticks every 10, so 13 ticks. The attribute maxValue is
	 * replaced.
	 */
	private void initRange(Context context) {
		setSmallScaleValue(1);
		setLargeScaleValue(10);
		setMaxValue(120);
		setMinValue(0);
	}
	
	@Override
	protected String getDisplay1UnitString(){
		return "min";
	}
	@Override
	protected String getDisplay1ValueMaxString(){
		return "999";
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
