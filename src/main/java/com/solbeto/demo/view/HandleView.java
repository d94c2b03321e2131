/*
 * Paints a button as an orange field with a staggered grid of white dots and fires a click on
 * every touch-down and move. onDraw draws a 2-pixel dot every 6 pixels, plus a second dot offset
 * by 3 in each direction, then lets Button draw its own content on top. The paint is built once in
 * initPaint; onSizeChanged only records the size and requests a redraw.
 */
package com.solbeto.demo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class HandleView extends Button {

    int viewWidth, viewHeight;
    Paint tilePaint;

    public HandleView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle); 
        initPaint(context);
    }
    
    public HandleView(Context context, AttributeSet attrs) 
    {
        super(context, attrs, 0); 
        initPaint(context);
    }
    
    public HandleView(Context context) 
    { 
        super(context);
        initPaint(context);
    }    
    

    private void initPaint(Context context)
    {  
        tilePaint = new Paint();
        tilePaint.setAntiAlias(true);
        // A sweep gradient whose two stops are both white acts as a plain white fill.
        tilePaint.setShader(new SweepGradient(0, 0, Color.WHITE, Color.WHITE));
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        float x,y;
        canvas.drawColor(Color.argb(255, 255, 165, 0));
        
        for(y=0; y< getBottom() - getTop(); y+=6)
       {
           for(x=0; x< getRight() - getLeft(); x+=6)
           {
               canvas.drawArc(new RectF(x-1f, y-1f, x+1f, y+1f), 0, 360, true, tilePaint);
               if (x > getRight() - getLeft()) continue;
               if (y > getBottom() - getTop()) continue;
               canvas.drawArc(new RectF(x+3f-1f, y+3f-1f, x+3f+1f, y+3f+1f), 0, 360, true, tilePaint);
               
           }
       }
        
        
        super.onDraw(canvas);
    }  
    
    @Override
    protected void onSizeChanged(int width, int height, 
                                         int oldw, int oldh) 
    {
        viewWidth = width;
        viewHeight = height;
        invalidate();
    }
    
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Each move event calls performClick, so dragging clicks repeatedly; release and
                // other actions fall through to Button's handling.
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }

}
