package com.solbeto.demo.view;

import android.content.Context;
import android.util.AttributeSet;

public class CircleViewDST extends CircleViewOneLineDisplay {



	@SuppressWarnings("deprecation")
	public CircleViewDST(Context context) {
		super(context);
		initRange (context);
	}

	public CircleViewDST(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		initRange (context);
	}

	public CircleViewDST(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context,attrs, defStyleAttr);
		initRange (context);
	}

	/**
	 * Private, so it runs after the superclass constructor instead of replacing it. Minimum goes
	 * last so sweepAngle is clamped: 500..10000 in steps of 100, 3 degrees each, starting at 15.
	 */
	private void initRange(Context context) {
		setSmallScaleValue(100);
		setLargeScaleValue(1000);
		setMaxValue(10000);
		setMinValue(500);
	}

	@Override
	protected String getDisplay1UnitString(){
		return "ms";
	}
	@Override
	protected String getDisplay1ValueMaxString(){
		return "9999";
	}

	@Override
	protected String getDisplay2UnitString(){
		return "";
	}
	@Override
	protected String getDisplay2ValueMaxString(){
		return "999";
	}
}
