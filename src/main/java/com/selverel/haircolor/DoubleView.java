/*
 * Shows a before and an after bitmap in two views inflated from a layout, and hands each touch on
 * the frame to both views so they react together. Because onInterceptTouchEvent returns true, the
 * children never get touches directly; the frame's own listener, onTouch, feeds every event to
 * both.
 */
package com.selverel.haircolor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.selverel.libs.widget.BitmapView;

public class DoubleView extends FrameLayout implements View.OnTouchListener {
		
	BitmapView beforeMMV;
	BitmapView afterMMV;
	
	public DoubleView (Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOnTouchListener(this);
		
		// The cast means this view must be created with an Activity context; any other context
		// throws ClassCastException.
		Activity ctx = (Activity)context;
		ctx.getLayoutInflater().inflate(R.layout.doubleview, this);
				
		beforeMMV = (BitmapView) findViewById(R.id.beforeMMV);
		afterMMV = (BitmapView) findViewById(R.id.afterMMV);
		
		beforeMMV.setBackgroundColor(0x7F000000);
		afterMMV.setBackgroundColor(0x7F000000);
	}
	
	public boolean setBitmap(Bitmap beforeBMP, Bitmap afterBMP) {
		beforeMMV.setBitmap(beforeBMP);
		afterMMV.setBitmap(afterBMP);
		return true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        beforeMMV.onTouchEvent(event);
        afterMMV.onTouchEvent(event);
        return true;
	}
	@Override
	public boolean onInterceptTouchEvent (MotionEvent ev) {
		return true;
	}

}
