/*
 * Draws a round dial and holds one value as a sweep angle. onSizeChanged takes half the smaller
 * side as the dial radius, derives the radii and calls initShaders, which builds the gradients and
 * rectangles that onDraw uses, so drawing needs a size change first. onDraw rotates the canvas so
 * the dial starts at startAngle and draws the ring, the 300-degree track, the filled sweep, the
 * ticks and the inner disc, then draws the value and unit text unrotated. Touches, adjustValue and
 * setDisplay1Value all move sweepAngle through the step conversions, which clamp it to the range
 * set through the setters.
 */
package com.solbeto.demo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solbeto.demo.dotrapp.R;
import com.solbeto.demo.dotrapp.UHFConfigTxCycleActivity;
import com.solbeto.demo.dotrlib.DeviceSettings;

/**
 * Dial that sweeps 300 degrees, starting 120 degrees clockwise from the positive x axis.
 * sweepAngle holds the filled sweep in degrees, 0 to 300. The shown value is that sweep scaled
 * to maxRange, and touches and steps snap it to multiples of smallScaleValue.
 */
@SuppressLint("WrongCall")
public class CircleViewOneLineDisplay extends View {


    /**
     * Rotation in degrees that onDraw applies to the canvas and updateFromTouch subtracts from the
     * touch angle, so drawing and touch measure the dial from the same point.
     */
    static double startAngle = 120.0;
    /**
     * Radii as fractions of half the smaller view side: the track ends at 0.9 and the inner disc
     * at 0.7, and ticks start at 0.92 and end at 0.96 (small) or 1.0 (large), where 1.0 is
     * outerRadius itself.
     */
    static float middleRadiusRatio = 0.9f;
    static float innerRadiusRatio = 0.7f;
    static float tickStartRatio = middleRadiusRatio + 0.02f;
    static float largeTickEndRatio = tickStartRatio + 0.08f;
    static float smallTickEndRatio = tickStartRatio + 0.04f;
    Paint accentPaint;
    RectF outerRect;
    RectF middleRect;
    RectF innerRect;
    RectF ringRect;
    RectF textRect;
    RectF upperTextRect;
    RectF lowerTextRect;
    Paint progressPaint;
    Paint outlinePaint;
    Paint centerPaint;
    Paint largeTickPaint;
    Paint smallTickPaint;
    Paint display2MeasurePaint;
    Paint display1MeasurePaint;
    Paint ringPaint;
    TextPaint unitTextPaint;
    TextPaint valueTextPaint;
    Paint dialGradientPaint;
    float outerRadius;
    float middleRadius;
    float innerRadius;
    float ringRadius;
    /**
     * Value units between large ticks; smallScaleValue is the unit between small ticks and the
     * size of every snap and adjust step.
     */
    int largeScaleValue = 10;
    int smallScaleValue = 1;
    int minValue = 0;
    int viewTop = 0;
    int viewLeft = 0;
    int viewWidth, viewHeight;
    float centerX, centerY;
    double sweepAngle = 0;
    /**
     * Last touch point, written by onTouchEvent, then read once and zeroed by updateFromTouch.
     */
    float touchX, touchY;
    /**
     * Value shown at a full 300-degree sweep; the attribute default of 300 gives one unit per
     * degree.
     */
    int maxRange;
    int backgroundColor;
    int ringColor;
    int centerColor;
    /**
     * Set in initShaders; onDraw's text geometry divides by sqrt3, so it relies on a size change
     * having happened.
     */
    float sqrt2, sqrt3;

    /**
     * Returns the largest even size from 300 down to 4 whose ascent fits in maxHeight and whose
     * width fits in maxWidth, or 12 if none does. It leaves textPaint at the last size tried, so
     * callers pass the measuring paints rather than the drawing ones.
     */
    private static final int fitTextSize(String text, int maxWidth, int maxHeight, Paint textPaint) {
        final int maxSize = 300;
        final int minSize = 2;
        final int step = 2;
        int size;
        Paint.FontMetrics fontMetrics;
        for (size = maxSize; size > minSize; size -= step) {
            textPaint.setTextSize(size);
            fontMetrics = textPaint.getFontMetrics();
            // Ascent is negative above the baseline, hence the absolute value; only the ascent,
            // not the descent, must fit.
            if (maxHeight < (int) Math.abs(fontMetrics.ascent)) continue;
            if (maxWidth < textPaint.measureText(text)) continue;
            return size;
        }
        return 12;
    }

    public CircleViewOneLineDisplay(Context context,
                           AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Load attributes
        final TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.CircleView);

        // Indexes are positions in the R.styleable.CircleView array: 0 background, 1 ring, 2
        // centre, 3 maximum.
        backgroundColor = attributes.getColor(0, Color.YELLOW);

        centerColor = attributes.getColor(2, Color.GREEN);

        ringColor = attributes.getColor(1, Color.MAGENTA);

        maxRange = attributes.getInt(3, 300);

        attributes.recycle();

        // Must follow the colour reads, because initPaints copies centerColor and ringColor into
        // their paints.
        initPaints(context);

    }

    public CircleViewOneLineDisplay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleViewOneLineDisplay(Context context) {
        super(context);
        // Without attributes, the colour fields and maxRange still hold their zero defaults when
        // initPaints runs.
        initPaints(context);
    }

    /**
     * Rectangles made here are empty placeholders that initShaders replaces with sized ones.
     * valueTextPaint is right-aligned while unitTextPaint keeps the default left alignment, which
     * lets onDraw butt value and unit at one x.
     */
    private void initPaints(Context context) {
        dialGradientPaint = new Paint();
        dialGradientPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(centerColor);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(Color.argb(255, 0, 0, 0));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2f);

        largeTickPaint = new Paint();
        largeTickPaint.setAntiAlias(true);
        largeTickPaint.setColor(Color.argb(255, 0, 0, 0));
        largeTickPaint.setStyle(Paint.Style.STROKE);
        largeTickPaint.setStrokeWidth(4f);

        smallTickPaint = new Paint();
        smallTickPaint.setAntiAlias(true);
        smallTickPaint.setColor(Color.argb(255, 0, 0, 0));
        smallTickPaint.setStyle(Paint.Style.STROKE);
        smallTickPaint.setStrokeWidth(1f);

        valueTextPaint = new TextPaint();
        valueTextPaint.setAntiAlias(true);
        valueTextPaint.setColor(Color.BLACK);
        valueTextPaint.setStyle(Paint.Style.FILL);
        valueTextPaint.setTextAlign(Paint.Align.RIGHT);

        unitTextPaint = new TextPaint();
        unitTextPaint.setAntiAlias(true);
        unitTextPaint.setColor(Color.GRAY);
        unitTextPaint.setStyle(Paint.Style.FILL);

        accentPaint = new Paint();
        accentPaint.setAntiAlias(true);
        accentPaint.setColor(Color.YELLOW);

        display1MeasurePaint = new Paint();
        display1MeasurePaint.setColor(Color.GRAY);

        display2MeasurePaint = new Paint();
        display2MeasurePaint.setColor(Color.GRAY);

        outerRect = new RectF();
        middleRect = new RectF();
        innerRect = new RectF();
        ringRect = new RectF();
        textRect = new RectF();
        upperTextRect = new RectF();

    }

    /**
     * Runs on each size change because both gradients are centred on centerX, centerY and the
     * rectangles use the current radii.
     */
    private void initShaders() {
        /* Background of the dial */
        SweepGradient dialGradient = new SweepGradient(centerX, centerY,
                Color.argb(255, 54, 65, 58),
                Color.argb(255, 54, 65, 58));
        // Both stops share one colour, so the track is a solid fill.
        dialGradientPaint.setShader(dialGradient);

        /* Progress gradient */
        Resources res = getResources();
        int[] colors = {res.getColor(R.color.demo1_0),
                res.getColor(R.color.demo1_1),
                res.getColor(R.color.demo1_2),
                res.getColor(R.color.demo1_3),
                res.getColor(R.color.demo1_4),
                res.getColor(R.color.demo1_5),
                res.getColor(R.color.demo1_6),
                res.getColor(R.color.demo1_7),
                res.getColor(R.color.demo1_8),
                res.getColor(R.color.demo1_9)};

        // Stops span a full turn. Because onDraw rotates the canvas by startAngle before drawing
        // with this paint, stop 0 sits at the dial start, and only stops up to about 0.83
        // (300/360) fall inside the track.
        float[] positions = {0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.6f, 0.7f, 0.8f, 0.9f, 1f};
        SweepGradient progressGradient = new SweepGradient(centerX, centerY,
                colors, positions);
        progressPaint.setShader(progressGradient);

        /* Set the rectangles for the different elements */
        outerRect = new RectF(centerX - outerRadius,
                centerY - outerRadius,
                centerX + outerRadius,
                centerY + outerRadius);
        middleRect = new RectF(centerX - middleRadius,
                centerY - middleRadius,
                centerX + middleRadius,
                centerY + middleRadius);
        innerRect = new RectF(centerX - innerRadius,
                centerY - innerRadius,
                centerX + innerRadius,
                centerY + innerRadius);
        ringRect = new RectF(centerX - ringRadius,
                centerY - ringRadius,
                centerX + ringRadius,
                centerY + ringRadius);
        sqrt2 = (float) Math.sqrt(2);
        sqrt3 = (float) Math.sqrt(3);
        // Every corner lies on the inner circle: a half-width of innerRadius·√(2/3) and a
        // half-height of innerRadius/√3 give a corner distance of innerRadius·√(2/3+1/3). For
        // innerRadius 140 the half sizes are about 114 and 81.
        textRect = new RectF(centerX - (innerRadius / sqrt3) * sqrt2,
                centerY - (innerRadius / sqrt3),
                centerX + (innerRadius / sqrt3) * sqrt2,
                centerY + (innerRadius / sqrt3));
        // Upper half of textRect.
        upperTextRect = new RectF(centerX - (innerRadius / sqrt3) * sqrt2 + 0f,
                centerY - (innerRadius / sqrt3) + 0f,
                centerX + (innerRadius / sqrt3) * sqrt2 - 0f,
                centerY + 0f - 0f);
        // Lower half of textRect.
        lowerTextRect = new RectF(centerX - (innerRadius / sqrt3) * sqrt2 + 0f,
                centerY + 0f + 0f,
                centerX + (innerRadius / sqrt3) * sqrt2 - 0f,
                centerY + (innerRadius / sqrt3) - 0f);

        // When the reply target's activity name matches UHFConfigTxCycleActivity.activityName, the
        // value text is red from 180 degrees (60% of the sweep) up and black below. onTouchEvent
        // repeats this check after each touch.
        if (UHFConfigTxCycleActivity.activityName.equalsIgnoreCase(DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.getActivityName())) {
            if (sweepAngle >= 180)
                valueTextPaint.setColor(Color.RED);
            else
                valueTextPaint.setColor(Color.BLACK);
        }
    }

    /**
     * Adds count steps and caps the result at getMaxValue()/getSmallScaleValue() by integer
     * division, with no lower bound; stepsToAngle supplies that. For maximum 100 and step 5 the
     * cap is 20 steps.
     */
    double addClamped(double steps, double count) {
        steps += count;
        if (steps > getMaxValue() / getSmallScaleValue()) {
            steps = getMaxValue() / getSmallScaleValue();
        }
        return steps;
    }

    /**
     * Sets sweepAngle from the stored touch point, then zeroes it.
     */
    void updateFromTouch() {
        // Offsets are truncated to whole pixels.
        int dx = (int) (touchX - centerX);
        int dy = (int) (touchY - centerY);
        touchX = touchY = 0;

        // Angle of the touch point in degrees, measured from the start of the dial
        double angle = Math.atan2(dy, dx) / Math.PI;

        // atan2 with screen y growing downward gives a clockwise angle from the positive x axis,
        // from -180 to 180; this line turns it into degrees.
        angle *= 180;

        angle -= startAngle;

        // The angle now lies in 0 to 360 from the dial start. A touch straight left of centre
        // gives 180, then 60.
        if (angle < 0) angle += 360;

        // Touches just before the start (over 350) snap to 0 and those just past the end (300 to
        // 310) snap to 300. Angles from 310 to 350, such as straight below the centre at 330, fail
        // the range check and leave the value unchanged.
        if (angle > 350) {
            angle = 0;
        }
        if (angle > 300 && angle < 310) {
            angle = 300;
        }
        // Despite their names, these hold the absolute offsets until they are squared below.
        double xSquared = Math.abs(dx);
        double ySquared = Math.abs(dy);
        xSquared = Math.pow(xSquared, 2);
        ySquared = Math.pow(ySquared, 2);

        // The accepted band reaches 20 pixels inside innerRadius and 20 beyond middleRadius.
        // Accepted angles round up to the next whole step: maximum 120, step 1 and angle 61 give
        // 24.4, then 25 steps, which is a 62.5-degree sweep.
        double distance = Math.sqrt(xSquared + ySquared);
        // Only touches on the dial band change the value
        if (angle >= 0 && angle <= 300 && distance >= (innerRadius - 20f) && distance <= middleRadius + 20f)
            sweepAngle = stepsToAngle(Math.ceil(angleToSteps(angle)));
        invalidate();
    }

    /**
     * Rounds the current sweep up to a whole step, adds val steps and clamps at the maximum.
     */
    void increaseValue(double val) {
        sweepAngle = stepsToAngle(addClamped(Math.ceil(angleToSteps(sweepAngle)), val));
        invalidate();
    }

    /**
     * The sign picks the direction and the magnitude counts steps of smallScaleValue; with step 5,
     * adjustValue(-2) lowers the value by 10.
     */
    public void adjustValue(int val) {
        if (val < 0)
            decreaseValue(-val);
        else
            increaseValue(val);
    }

    /**
     * Subtracts count steps and floors the result at getMinValue()/getSmallScaleValue(); for
     * minimum 20 and step 5 that floor is 4 steps.
     */
    double subtractClamped(double steps, double count) {
        steps -= count;
        if (steps < getMinValue() / getSmallScaleValue()) {
            steps = getMinValue() / getSmallScaleValue();
        }
        return steps;
    }

    /**
     * Unlike increaseValue, the current steps are not rounded first, so a sweep that lies between
     * steps moves by val steps and stays between steps.
     */
    void decreaseValue(double val) {
        sweepAngle = stepsToAngle(subtractClamped(angleToSteps(sweepAngle), val));
        invalidate();
    }

    /**
     * With maximum 120 and step 1, 150 degrees is 60 steps.
     */
    double angleToSteps(double angle) {
        return (angle * getMaxValue() / getSmallScaleValue() / 300);
    }

    /**
     * Both bounds come from integer division. Maximum 120, step 1 and 25 steps give 62.5 degrees.
     */
    double stepsToAngle(double steps) {
        if (steps > getMaxValue() / getSmallScaleValue()) {
            steps = getMaxValue() / getSmallScaleValue();

        }
        if (steps < getMinValue() / getSmallScaleValue()) {
            steps = getMinValue() / getSmallScaleValue();
        }
        return steps * 300 * getSmallScaleValue() / getMaxValue();
    }

    protected String getDisplay1UnitString() {
        return "dBm";
    }

    /**
     * Truncates: a 62.5-degree sweep with maximum 120 shows 25.
     */
    public int getDisplay1Value() {
        return (int) (sweepAngle * getMaxValue() / 300);

    }

    /**
     * Widest sample value, used only to size the value text.
     */
    protected String getDisplay1ValueMaxString() {
        return "99";
    }

    /**
     * Used here only in sizing; onDraw never draws the second display's strings.
     */
    protected String getDisplay2UnitString() {
        return "mW";
    }

    protected String getDisplay2ValueMaxString() {
        return "9999";
    }

    /**
     * Truncated percentage of the maximum: 25 of 120 gives 20.
     */
    protected int getDisplay2Value() {
        return (int) (100 * getDisplay1Value() / (double) getMaxValue());
    }

    protected int getLargeScaleValue() {
        return largeScaleValue;
    }

    protected int getMaxValue() {
        return maxRange;
    }

    protected int getMinValue() {
        return minValue;
    }

    protected int getSmallScaleValue() {
        return smallScaleValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double tickAngle, dx, dy, startTickX, startTickY, endTickX, endTickY;

        canvas.drawColor(backgroundColor);
        canvas.save();
        // Makes angle 0 the dial start for every arc, tick and shader below; restore undoes the
        // rotation before the text is drawn.
        canvas.rotate((float) startAngle, centerX, centerY);
        // Later shapes paint over earlier ones, so the ring disc stays visible only as a thin band
        // outside the track and across the 60-degree gap.
        if (ringRect != null && ringPaint != null)
            canvas.drawArc(ringRect, 0, 360, true, ringPaint);
        canvas.drawArc(middleRect, 0, 300, true, dialGradientPaint);
        canvas.drawArc(middleRect, 0, (float) sweepAngle, true, progressPaint);

        canvas.drawArc(ringRect, 0, 300, false, outlinePaint);


        // One small tick per step, both ends included: maximum 120 and step 1 give 121 ticks every
        // 2.5 degrees.
        for (int i = 0; i <= getMaxValue() / getSmallScaleValue(); i++) {
            tickAngle = (300.0 * i * getSmallScaleValue() / getMaxValue());
            dx = outerRadius * Math.cos(tickAngle * (Math.PI / 180));
            dy = outerRadius * Math.sin(tickAngle * (Math.PI / 180));
            startTickX = (centerX + tickStartRatio * dx);
            startTickY = (centerY + tickStartRatio * dy);
            endTickX = (centerX + smallTickEndRatio * dx);
            endTickY = (centerY + smallTickEndRatio * dy);
            canvas.drawLine((float) startTickX, (float) startTickY,
                    (float) endTickX, (float) endTickY, smallTickPaint);
            // Repaints a 0.4-degree wedge in the track colour at each step, cutting a thin line
            // through the filled sweep.
            canvas.drawArc(middleRect, (float) tickAngle - 0.2f, 0.4f, true, dialGradientPaint);
        }
        for (int i = 0; i <= getMaxValue() / getLargeScaleValue(); i++) {
            // This loop converts straight to radians; maximum 100 and large step 10 give 11 ticks
            // every 30 degrees.
            tickAngle = (300.0 * i * getLargeScaleValue() / getMaxValue() * (Math.PI / 180));
            dx = outerRadius * Math.cos(tickAngle);
            dy = outerRadius * Math.sin(tickAngle);
            startTickX = (centerX + tickStartRatio * dx);
            startTickY = (centerY + tickStartRatio * dy);
            endTickX = (centerX + largeTickEndRatio * dx);
            endTickY = (centerY + largeTickEndRatio * dy);
            canvas.drawLine((float) startTickX, (float) startTickY,
                    (float) endTickX, (float) endTickY, largeTickPaint);
        }
        // Covers the sectors inside innerRadius, leaving the track as a band from innerRadius to
        // middleRadius.
        canvas.drawArc(innerRect, 0, 360, true, centerPaint);
        canvas.restore();


        // Equals (int)(innerRadius/√3), the height of textRect's upper half, which each text size
        // must fit.
        int maxTextHeight = ((int) (innerRadius / sqrt3) * 2) / 2;
        int valueTextSize, unitTextSize, display2ValueSize, display2UnitSize;
        // The value may take 75% of textRect's width and the unit 25%. Each size is the smaller
        // fit of the two display strings. For innerRadius 140 that is height 80 and widths 171 and
        // 57.
        valueTextSize = fitTextSize(getDisplay1ValueMaxString(),
                (int) ((2 * (innerRadius / sqrt3) * sqrt2) * 0.75f),
                maxTextHeight, display1MeasurePaint);
        display2ValueSize = fitTextSize(getDisplay2ValueMaxString(),
                (int) ((2 * (innerRadius / sqrt3) * sqrt2) * 0.75f),
                maxTextHeight, display2MeasurePaint);
        valueTextSize = Math.min(valueTextSize, display2ValueSize);
        valueTextPaint.setTextSize(valueTextSize);

        float valueAscent = Math.abs(valueTextPaint.getFontMetrics().ascent);


        unitTextSize = fitTextSize(getDisplay1UnitString(),
                (int) ((2 * (innerRadius / sqrt3) * sqrt2) * 0.25f),
                maxTextHeight, display1MeasurePaint);
        display2UnitSize = fitTextSize(getDisplay2UnitString(),
                (int) ((2 * (innerRadius / sqrt3) * sqrt2) * 0.25f),
                maxTextHeight, display2MeasurePaint);
        unitTextSize = Math.min(unitTextSize, display2UnitSize);
        unitTextPaint.setTextSize(unitTextSize);


        String valueString = "" + getDisplay1Value();
        String unitString = getDisplay1UnitString();

        // Value and unit share this x, a quarter of textRect's width right of centre. The
        // right-aligned value ends there and the left-aligned unit starts there. The baseline
        // centres the value's ascent in textRect's upper half.
        canvas.drawText(valueString, centerX + (innerRadius / sqrt3) * sqrt2 / 2, (centerY - ((innerRadius / sqrt3) - valueAscent) / 2), valueTextPaint);
        valueString = "";
        canvas.drawText(valueString, centerX + (innerRadius / sqrt3) * sqrt2 / 2, (centerY - ((innerRadius / sqrt3) - valueAscent) / 2) + (innerRadius / sqrt3), valueTextPaint);
        canvas.drawText(unitString, centerX + (innerRadius / sqrt3) * sqrt2 / 2, (centerY - ((innerRadius / sqrt3) - valueAscent) / 2), unitTextPaint);
        unitString = "";
        canvas.drawText(unitString, centerX + (innerRadius / sqrt3) * sqrt2 / 2, (centerY - ((innerRadius / sqrt3) - valueAscent) / 2) + (innerRadius / sqrt3), unitTextPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize honours the parent's exact or at-most size; the view is then made square
        // on the smaller side.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int dim = Math.min(width, height);
        setMeasuredDimension(dim, dim);
    }

    @Override
    protected void onSizeChanged(int width, int height,
                                 int oldw, int oldh) {
        viewWidth = width;
        viewHeight = height;


        viewLeft = this.getLeft();
        viewTop = this.getTop();


        // Integer division happens before the float conversion, so odd sizes lose half a pixel:
        // width 301 gives 150.
        centerX = (getRight() - getLeft()) / 2;
        centerY = (getBottom() - getTop()) / 2;
        float halfSize = Math.min(centerX, centerY);

        // Both centre coordinates take the smaller half, so in a non-square view the dial sits in
        // the top-left square.
        centerX = halfSize;
        centerY = halfSize;

        // halfSize 200 gives radii of 200, 180, 140 and 184.
        outerRadius = halfSize * 1;
        middleRadius = halfSize * middleRadiusRatio;
        innerRadius = halfSize * innerRadiusRatio;
        ringRadius = halfSize * tickStartRatio;

        // Must follow the radius updates, because initShaders builds from them.
        initShaders();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                updateFromTouch();
                if ("com.solbeto.demo.dotrapp.ScannerConfig_Scanning_Preferences_DecodeSession_Activity".equalsIgnoreCase(DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.getActivityName())) {

                    // For that reply target, a full 300-degree sweep is pulled back to 297, which
                    // is 99% of the range (99 with maximum 100). ACTION_UP skips this step, so a
                    // release at the end leaves 300.
                    if (sweepAngle == 300)
                        sweepAngle = 297;

                } else if (UHFConfigTxCycleActivity.activityName.equalsIgnoreCase(DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.getActivityName())) {

                    if (sweepAngle >= 180) {
                        valueTextPaint.setColor(Color.RED);
                    }else
                        valueTextPaint.setColor(Color.BLACK);

                }
                return true;
            case MotionEvent.ACTION_UP:
                touchX = event.getX();
                touchY = event.getY();
                updateFromTouch();
                // A release also reports a click.
                performClick();
                return true;
        }
        // Other actions, such as cancel, go to View's own handling.
        return super.onTouchEvent(event);
    }

    public void setDisplay1Value(int value) {
        // Integer division truncates: step 5 and value 37 give 7 steps, shown as 35. stepsToAngle
        // then clamps the result.
        sweepAngle = stepsToAngle(value / getSmallScaleValue());
        invalidate();
    }

    /**
     * Neither this setter nor setSmallScaleValue redraws or re-clamps the sweep.
     */
    protected void setLargeScaleValue(int value) {
        largeScaleValue = value;
    }

    /**
     * Unlike setMinValue this neither re-clamps sweepAngle nor redraws, so subclasses call it
     * first.
     */
    public void setMaxValue(int value) {
        maxRange = value;
    }

    /**
     * Converts the sweep to steps and back so that stepsToAngle clamps it into the new range. With
     * minimum 20 of 100 and step 5, a zero sweep rises to 60 degrees.
     */
    protected void setMinValue(int value) {
        minValue = value;
        sweepAngle = stepsToAngle(angleToSteps(sweepAngle));
        invalidate();
    }

    /**
     * Call this before setMinValue, whose re-clamp depends on it.
     */
    protected void setSmallScaleValue(int value) {
        smallScaleValue = value;
    }

}
