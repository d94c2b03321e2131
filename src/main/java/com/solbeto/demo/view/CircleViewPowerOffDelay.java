/*
 * Sets the dial to 0–120 in steps of 1 with a large tick every 10, so each unit spans 2.5 degrees,
 * and labels the value "Min". initRange runs after the base constructor and replaces any maximum
 * read from the layout attributes. It calls setMaxValue before setMinValue so that the re-clamp
 * uses the new range.
 */
package com.solbeto.demo.view;

import android.content.Context;
import android.util.AttributeSet;

public class CircleViewPowerOffDelay extends CircleViewOneLineDisplay {

    public CircleViewPowerOffDelay(Context context,
                                   AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRange(context);
    }

    public CircleViewPowerOffDelay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CircleViewPowerOffDelay(Context context) {
        super(context);
        initRange(context);
    }

    private void initRange(Context context) {
        setSmallScaleValue(1);
        setLargeScaleValue(10);
        setMaxValue(120);
        setMinValue(0);
    }

    @Override
    protected String getDisplay1UnitString() {
        return "Min";
    }

    @Override
    protected String getDisplay1ValueMaxString() {
        return "999";
    }

    @Override
    protected String getDisplay2UnitString() {
        return "%";
    }

    @Override
    protected String getDisplay2ValueMaxString() {
        return "999";
    }

}
