/*
 * Draws a round gauge whose 300-degree scale starts 120 degrees clockwise from the right-hand axis
 * and leaves a 60-degree gap at the bottom. The gauge has a gradient progress wedge, small and
 * large ticks, and two lines of value and unit text inside a center disc. The shown value lives in
 * sweepAngle, in degrees. Touch, adjustValue and setDisplay1Value convert to and from whole small
 * steps through angleToSteps and stepsToAngle, which clamp to minValue and maxValue. onSizeChanged
 * fixes the center and radii and then builds the shaders and rectangles that onDraw reads.
 * Subclasses supply the range and the texts through the protected setters and getters.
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

@SuppressLint("WrongCall")
public class CircleView extends View {



	/**
	 * Radii as fractions of baseRadius, which is half the smaller side. The progress ring reaches
	 * 0.9 and the center disc 0.7. Ticks start at 0.92 and end at 0.96 for small ones and about
	 * 1.0 for large ones.
	 */
	static float ringRatio=0.9f;
	static float smallRingRatio=0.7f;
	static float tickRatio=ringRatio+0.02f;
	static float largeTickRatio=tickRatio+0.08f;
	static float smallTickRatio=tickRatio+0.04f;
	int largeScaleValue=10;
	int smallScaleValue=1;
	int maxValue;
	int minValue=0;

	/**
	 * Degrees the canvas is turned clockwise before drawing, and also subtracted from touch
	 * angles, so scale angle 0 lies at the lower left.
	 */
	static double rotationOffset=120;

	@SuppressWarnings("deprecation")
	public CircleView(Context context) {
		super(context);
		// No attributes are read here, so the colors and maxValue keep their Java default of zero
		// unless set later.
		initPaints (context);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		// Attributes must be read before initPaints, which copies centerColor and markColor into
		// paints.
		readAttributes (context,attrs );
		initPaints (context);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context,attrs, defStyleAttr);
		readAttributes (context,attrs);
		initPaints (context);
	}

	// Largest text size, stepping down from 300, at which the text fits the given box.
	private static final int fitTextSize(String text,int maxWidth ,int maxHeight ,Paint textPaint) {
		int testSize=300;
		// Tries 300, 298 and so on down to 4, judging height by the ascent alone. If none fits, 12
		// is returned while the paint keeps size 4.
		while (testSize>2) {
			textPaint.setTextSize(testSize);
			int textHeight=(int) Math.abs(textPaint.getFontMetrics().ascent);	
			float textWidth=textPaint.measureText(text);
			if((maxHeight>=textHeight)&&(maxWidth>=textWidth)){
				return testSize;
			} else {
				testSize=testSize-2;
			}
		}
		return 12;
	}



	// graphics
	int backgroundColor;
	int centerColor;
	int markColor;
	Paint dialPaint;
	Paint progressPaint;
	Paint centerPaint;
	Paint backgroundPaint;
	Paint borderPaint;
	Paint tickPaint;
	Paint largeTickPaint;
	Paint highlightPaint;
	TextPaint valuePaint;
	TextPaint unitPaint;
	Paint display1MeasurePaint;
	Paint display2MeasurePaint;
	int viewWidth;
	int viewHeight;
	float centerX;
	float centerY;
	int viewLeft;
	int viewTop;
	float touchX;
	float touchY;
	double sweepAngle=0.0;
	float baseRadius;
	float outerRadius;
	float innerRadius;
	float tickRadius;
	RectF ringRect;
	RectF progressRect;
	RectF dialRect;
	RectF bezelRect;
	float sqrt2;
	float sqrt3;
	RectF textRect;
	RectF upperTextRect;
	RectF lowerTextRect;

	/**
	 * Creates the paints once. initShadersAndBounds later adds the shaders and replaces these
	 * empty rectangles with real bounds.
	 */
	private void initPaints(Context context) {
		// Initial graphics objects.

		// dial and arc.
		dialPaint=new Paint();
		dialPaint.setAntiAlias(true);
		progressPaint=new Paint();
		progressPaint.setAntiAlias(true);

		// center paint.
		centerPaint=new Paint();
		centerPaint.setAntiAlias(true);
		centerPaint.setColor(centerColor);

		// background and border.
		backgroundPaint= new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(markColor);
		borderPaint=new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.argb(255, 0, 0, 0));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2.0f);

		//tick
		largeTickPaint=new Paint();
		largeTickPaint.setAntiAlias(true);
		largeTickPaint.setColor(Color.argb(255,0,0,0));
		largeTickPaint.setStyle(Paint.Style.STROKE);
		largeTickPaint.setStrokeWidth(4f);

		tickPaint=new Paint();
		tickPaint.setAntiAlias(true);
		tickPaint.setColor(Color.argb(255,0,0,0));
		tickPaint.setStyle(Paint.Style.STROKE);
		tickPaint.setStrokeWidth(1f);

		// number paint.
		valuePaint=new TextPaint();
		valuePaint.setAntiAlias(true);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setStyle(Paint.Style.FILL);
		// Right alignment makes the value end at the same x where the unit text starts in onDraw.
		valuePaint.setTextAlign(Paint.Align.RIGHT);
		// unit paint.
		unitPaint=new TextPaint();
		unitPaint.setAntiAlias(true);
		unitPaint.setColor(Color.GRAY);
		unitPaint.setStyle(Paint.Style.FILL);
		highlightPaint=new Paint();
		highlightPaint.setAntiAlias(true);
		highlightPaint.setColor(Color.YELLOW);

		// These two paints are only passed to fitTextSize, to measure candidate sizes.
		display1MeasurePaint=new Paint();
		display1MeasurePaint.setColor(Color.GRAY);
		display2MeasurePaint=new Paint();
		display2MeasurePaint.setColor(Color.GRAY);

		// Initial rectangles.
		ringRect=new RectF();
		progressRect=new RectF();
		dialRect=new RectF();
		bezelRect=new RectF();
		textRect =new RectF();

		upperTextRect=new RectF();

	}

	private void readAttributes(Context context,AttributeSet attrs) {
		// Values are read by position in the styleable array: 0 is background, 1 mark, 2 center
		// and 3 maxValue, which defaults to 300.
		TypedArray attributes=context.obtainStyledAttributes(attrs, R.styleable.CircleView);
		backgroundColor=attributes.getColor(0, Color.YELLOW);
		centerColor=attributes.getColor(2, Color.GREEN);
		markColor=attributes.getColor(1, Color.MAGENTA);
		maxValue=attributes.getInt(3, 300);
		attributes.recycle();
	}

	// initShadersAndBounds
	private void initShadersAndBounds() {

		//  dialPaint.
		SweepGradient dialGradient=new SweepGradient(centerX,centerY,Color.argb(255,54,65,58),Color.argb(255,54,65,58));
		// Both gradient ends share one color, so the dial is drawn flat.
		dialPaint.setShader(dialGradient);

		// progressPaint.
		Resources resources=getResources();
		int colors[]={resources.getColor(R.color.demo1_0),
				resources.getColor(R.color.demo1_1),
				resources.getColor(R.color.demo1_2),
				resources.getColor(R.color.demo1_3),
				resources.getColor(R.color.demo1_4),
				resources.getColor(R.color.demo1_5),
				resources.getColor(R.color.demo1_6),
				resources.getColor(R.color.demo1_7),
				resources.getColor(R.color.demo1_8),
				resources.getColor(R.color.demo1_9)};

		// Ten stops for ten colors. Sweep positions are fractions of the full circle, and the
		// shader turns with the rotated canvas. The 300-degree scale therefore spans 0 to about
		// 0.83, and the last stops fall in the bottom gap.
		float[] positions={0,0.1f,0.2f,0.3f,0.4f,0.6f,0.7f,0.8f,0.9f,1.0f};
		SweepGradient progressGradient=new SweepGradient(centerX, centerY,colors,positions);
		progressPaint.setShader(progressGradient);


		// Rectangles.
		ringRect=new RectF(centerX-baseRadius,centerY-baseRadius,centerX+baseRadius,centerY+baseRadius);
		progressRect =new RectF(centerX-outerRadius,centerY-outerRadius,centerX+outerRadius,centerY+outerRadius);
		dialRect=new RectF(centerX-innerRadius,centerY-innerRadius,centerX+innerRadius,centerY+innerRadius);
		bezelRect=new RectF(centerX-tickRadius,centerY-tickRadius,centerX+tickRadius,centerY+tickRadius);

		sqrt2 =(float) Math.sqrt(2);
		sqrt3=(float) Math.sqrt(3);


		// A half-width of r·√2/√3 and a half-height of r/√3 put all four corners at distance r,
		// since 2/3 + 1/3 = 1. This gives the √2:1 rectangle inscribed in the center disc, and the
		// upper and lower rectangles split it at centerY.
		textRect=new RectF(
				centerX-innerRadius/sqrt3*sqrt2,
				centerY-innerRadius/sqrt3,
				centerX+innerRadius/sqrt3*sqrt2,
				centerY+innerRadius/sqrt3);

		upperTextRect=new RectF(
				centerX-innerRadius/sqrt3*sqrt2+0,
				centerY-innerRadius/sqrt3+0,
				centerX+innerRadius/sqrt3*sqrt2-0,
				centerY+0-0);
		lowerTextRect=new RectF(
				centerX-innerRadius/sqrt3*sqrt2+0,
				centerY+0+0,
				centerX+innerRadius/sqrt3*sqrt2-0,
				centerY+innerRadius/sqrt3-0);

	}

	double addClamped(double steps,double count){
		double sum=steps+count;
		// The bound is an integer quotient, for example 10000/100 = 100 steps.
		if (sum>getMaxValue()/getSmallScaleValue()) {
			sum=getMaxValue()/getSmallScaleValue();
		}
		return sum;
	}

	void updateTouchValue(){

		// Offsets are truncated to whole pixels before the angle is taken.
		int dx=(int) (touchX-centerX);
		int dy=(int) (touchY-centerY);
		touchX=0.00f;
		touchY=0.00f;
		// atan2 gives -180..180, and removing the offset then wrapping yields the scale angle. A
		// touch straight right of center gives 0-120 = -120, wrapped to 240; a touch straight
		// below gives 90-120 = -30, wrapped to 330.
		double theta=Math.atan2(dy, dx)/Math.PI*180-rotationOffset;
		if (theta<0.0) {
			theta=360.0+theta;
		}
		// A touch up to 10 degrees before the start snaps to the minimum, and one just past the
		// end snaps to the maximum. Angles from 310 to 350, including straight down, fail the
		// range test below.
		if(theta>350){
			theta=0.0;
		}
		if(theta>300&&theta<310){
			theta=300.0;
		}


		double distance=Math.sqrt(Math.pow(Math.abs(dx), 2)+Math.pow(Math.abs(dy), 2));
		// Only touches within 20 pixels of the band between innerRadius and outerRadius count.
		// With maxValue 120 and step 1, 100.4 degrees is 40.16 steps, rounded up to 41, which is
		// 102.5 degrees.
		if (theta>=0&&theta<=300.0&&distance>=innerRadius-20&&distance<=outerRadius+20) {
			sweepAngle=stepsToAngle(Math.ceil(angleToSteps(theta)));
		}
		// Redraws even when the touch was rejected.
		invalidate();				

	}

	/**
	 * With maxValue 300 and step 1, sweepAngle 45.3 is rounded up to 46 steps, and plus one gives
	 * 47 degrees, so an off-step value moves past its next step.
	 */
	void increaseValue(double steps){
		// The argument is a count of small steps, not degrees. The current count is rounded up
		// first, less the rounding error of a maximum that does not divide 300.
		sweepAngle=stepsToAngle(addClamped(Math.ceil(angleToSteps(sweepAngle)-1e-9),steps));
		invalidate();
	}

	public void adjustValue(int addCount){
		// Negative counts reach decreaseValue as a positive magnitude, so both paths move by whole
		// small steps.
		if(addCount<0){
			decreaseValue(-addCount);
		} else {				
			increaseValue(addCount);
		}
	}

	double subClamped(double steps,double count){
		double difference=steps-count;
		// The lower bound is also an integer quotient, for example 500/100 = 5.
		if (difference<getMinValue()/getSmallScaleValue()) {
			difference=getMinValue()/getSmallScaleValue();
		}
		return difference;
	}

	/**
	 * With maxValue 300, sweepAngle 45.3 floors to 45 steps, and one step down gives 44 degrees.
	 */
	void decreaseValue(double steps){
		// Same as increaseValue but rounding down. The result is clamped at minValue.
		sweepAngle=stepsToAngle(subClamped(Math.floor(angleToSteps(sweepAngle)+1e-9), steps));
		invalidate();
	}

	double angleToSteps(double angle){
		// Works in floating point. With maxValue 10000 and step 100, 15 degrees is
		// 15·10000/100/300 = 5 steps.
		return angle*getMaxValue()/getSmallScaleValue()/300.0;
	}

	/**
	 * Takes a count of small steps, clamps it to the integer quotients minValue/smallScaleValue
	 * and maxValue/smallScaleValue, and returns degrees of the 300-degree sweep. sweepAngle
	 * holds this degree form.
	 */
	double stepsToAngle(double steps){
		if (steps>getMaxValue()/getSmallScaleValue()) {
			steps=getMaxValue()/getSmallScaleValue();
		}
		if (steps<getMinValue()/getSmallScaleValue()) {
			steps=getMinValue()/getSmallScaleValue();
		}
		// Continuing the example, 5 steps give 5·300·100/10000 = 15 degrees.
		return steps*300.0*getSmallScaleValue()/getMaxValue();
	}

	protected String getDisplay1UnitString(){
		return "dBm";
	}
	public int getDisplay1Value(){
		// The 1e-9 keeps a value such as 39.9999999 from truncating to 39. With maxValue 120,
		// sweepAngle 100 gives 40.
		return (int) (sweepAngle*getMaxValue()/300.0+1e-9);
	}
	protected String getDisplay1ValueMaxString(){
		return "99";
	}

	protected String getDisplay2UnitString(){
		return "mW";
	}
	protected String getDisplay2ValueMaxString(){
		return "9999";
	}
	protected int getDisplay2Value(){
		// Percent of maxValue, truncated, so 40 of 120 gives 33.
		return (int) (getDisplay1Value()*100.0/getMaxValue());
	}
	// controllers.
	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawColor(backgroundColor);
		// draw the not flowing part
		canvas.save();	
		// Until restore, drawing is in scale angles, with 0 at the scale start and 300 at its end.
		canvas.rotate((float)rotationOffset, centerX, centerY);
		if (bezelRect!=null&&backgroundPaint!=null) {
			// A full pie at the tick radius in markColor forms the rim behind the ticks.
			canvas.drawArc(bezelRect, 0, 360.0f, true, backgroundPaint);
		}
		// First the dial pie over the whole scale, then the progress pie up to sweepAngle, then
		// the scale outline at the tick radius. useCenter false keeps the outline an open arc.
		canvas.drawArc(progressRect, 0, 300.0f, true, dialPaint);
		canvas.drawArc(progressRect, 0, (float)sweepAngle, true, progressPaint);
		canvas.drawArc(bezelRect, 0, 300.0f, false, borderPaint);


		//draw smaller ticks
		for (int i = 0; i <= getMaxValue()/getSmallScaleValue(); i++) {
			double angleDeg=i*300.0*getSmallScaleValue()/getMaxValue();				
			double angle=Math.PI/180*angleDeg;
			double dX=baseRadius*Math.cos(angle);
			double dY=baseRadius*Math.sin(angle);
			float startX=(float) (centerX+tickRatio*dX);
			float startY=(float) (centerY+tickRatio*dY);
			float endX=(float) (centerX+smallTickRatio*dX);
			float endY=(float) (centerY+smallTickRatio*dY);
			canvas.drawLine(startX, startY, endX, endY, tickPaint);	
			// A 0.4-degree dial-colored wedge over the progress at each step cuts the progress
			// into segments.
			canvas.drawArc(progressRect, (float) angleDeg-0.2f, 0.4f, true, dialPaint);
		}

		//draw bigger ticks on top
		for (int i = 0; i <= getMaxValue()/getLargeScaleValue(); i++) {
			double angleDeg=i*300.0*getLargeScaleValue()/getMaxValue();				
			double angle=Math.PI/180*angleDeg;
			double dX=baseRadius*Math.cos(angle);
			double dY=baseRadius*Math.sin(angle);
			float startX=(float) (centerX+tickRatio*dX);
			float startY=(float) (centerY+tickRatio*dY);
			float endX=(float) (centerX+largeTickRatio*dX);
			float endY=(float) (centerY+largeTickRatio*dY);
			canvas.drawLine(startX, startY, endX, endY, largeTickPaint);			
		}		
		// The center disc covers the pie centers, leaving the ring band visible.
		canvas.drawArc(dialRect, 0, 360.0f, true, centerPaint);

		canvas.restore();	

		// Values may use 75% of the text rectangle width and units 25%, and each line gets the
		// height of one half. The widest expected strings are measured, and both lines use the
		// smaller size so they match.
		int maxTextWidth=(int) (innerRadius/sqrt3*sqrt2*2*0.75f);
		int maxTextHeight=(int) (innerRadius/sqrt3)*2/2;
		int display1ValueSize=fitTextSize(getDisplay1ValueMaxString(), maxTextWidth, maxTextHeight, display1MeasurePaint);
		int display2ValueSize=fitTextSize(getDisplay2ValueMaxString(), maxTextWidth, maxTextHeight, display2MeasurePaint);
		int valueTextSize=Math.min(display1ValueSize, display2ValueSize);
		valuePaint.setTextSize(valueTextSize);
		float valueTextHeight=Math.abs(valuePaint.getFontMetrics().ascent);

		maxTextWidth=(int) (innerRadius/sqrt3*sqrt2*2*0.25f);
		maxTextHeight=(int) (innerRadius/sqrt3)*2/2;
		int display1UnitSize=fitTextSize(getDisplay1UnitString(), maxTextWidth, maxTextHeight, display1MeasurePaint);
		int display2UnitSize=fitTextSize(getDisplay2UnitString(), maxTextWidth, maxTextHeight, display2MeasurePaint);
		int unitTextSize=Math.min(display1UnitSize, display2UnitSize);
		unitPaint.setTextSize(unitTextSize);



		String valueString1=""+getDisplay1Value();
		String valueString2=""+getDisplay2Value();

		String unitString1=getDisplay1UnitString();
		String unitString2=getDisplay2UnitString();

		// x lies 75% across the text rectangle, where right-aligned values end and left-aligned
		// units begin. With h = innerRadius/√3, the half's top is centerY-h, plus (h-ascent)/2 of
		// spare space, plus the ascent, giving centerY-(h-ascent)/2. The second line adds h for
		// the lower half.
		canvas.drawText(valueString1, centerX+innerRadius/sqrt3*sqrt2/2, centerY-(innerRadius/sqrt3-valueTextHeight)/2.00f, valuePaint);
		canvas.drawText(valueString2, centerX+innerRadius/sqrt3*sqrt2/2, centerY-(innerRadius/sqrt3-valueTextHeight)/2.00f+innerRadius/sqrt3, valuePaint);
		canvas.drawText(unitString1, centerX+innerRadius/sqrt3*sqrt2/2, centerY-(innerRadius/sqrt3-valueTextHeight)/2.00f, unitPaint);
		canvas.drawText(unitString2, centerX+innerRadius/sqrt3*sqrt2/2, centerY-(innerRadius/sqrt3-valueTextHeight)/2.00f+innerRadius/sqrt3, unitPaint);


		super.onDraw(canvas);
	}

	// measure control.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width=getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height=getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// The view is made square at the smaller of the two default sizes.
		int min=Math.min(height, width);

		if (min==width) {
			height=min;
		} else {
			width=min;
		}
		setMeasuredDimension(width, height);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		viewWidth=w;
		viewHeight=h;
		viewLeft=this.getLeft();
		viewTop=this.getTop();
		centerX=(getRight()-getLeft())/2;
		centerY=(getBottom()-getTop())/2;
		// Both center coordinates take the half of the smaller side, so on a non-square size the
		// dial sits against the top-left corner.
		int min=(int) Math.min(centerX, centerY);
		centerX=centerY=min;

		baseRadius=min*1;		
		outerRadius=min*ringRatio;
		innerRadius=min*smallRingRatio;
		tickRadius=min*tickRatio;
		// Shaders and rectangles depend on the center and radii just computed, so they are rebuilt
		// here.
		initShadersAndBounds();

	}

	// Control events.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down, move and up all set the value from the touch point; other actions such as cancel
		// go to View.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			touchX=event.getX();
			touchY=event.getY();
			updateTouchValue();
			return true;
		case MotionEvent.ACTION_UP:
			touchX=event.getX();
			touchY=event.getY();
			updateTouchValue();
			// The click is reported once per gesture, on release.
			performClick();
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void setDisplay1Value(int value){
		// Integer division drops partial steps: with step 100, 550 becomes 5 steps, which is 15
		// degrees and shows as 500.
		sweepAngle=stepsToAngle(value/getSmallScaleValue());
		invalidate();
	}

	protected int getLargeScaleValue() {
		return largeScaleValue;
	}

	protected void setLargeScaleValue(int largeScaleValue) {
		this.largeScaleValue = largeScaleValue;
	}

	protected int getSmallScaleValue() {
		return smallScaleValue;
	}

	protected void setSmallScaleValue(int smallScaleValue) {
		this.smallScaleValue = smallScaleValue;
	}

	protected int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue =maxValue;
	}

	protected int getMinValue() {
		return minValue;
	}

	protected void setMinValue(int minValue) {
		this.minValue = minValue;
		// Re-clamps sweepAngle using the current maxValue and smallScaleValue, so set those
		// first. setMaxValue does not re-clamp.
		sweepAngle=stepsToAngle(angleToSteps(sweepAngle));
		invalidate();
	}
}
