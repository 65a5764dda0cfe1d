/*
 * Shows two equal-sized bitmaps fitted into one centred rectangle, drawRect, with "before" to the
 * left of a vertical split and "after" to the right. The split sits at sliderPos, a fraction of
 * drawRect's width. A horizontal drag moves it: onStarted records the starting position, onUpdated
 * adds the drag's x offset divided by drawRect's width, and setSliderPos clamps the result and
 * ignores sub-pixel changes. updateSpecs recomputes drawRect; setBeforeAfter, onSizeChanged and
 * onMeasure all call it. onMeasure and onDraw read the before bitmap's size, so setBeforeAfter has
 * to run before the view is measured or drawn.
 */
package com.selverel.haircolor.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.libs.utils.events.TouchEvent;
import com.selverel.libs.utils.events.TouchMoveAllGesture;
import com.selverel.math.Vector2D;
import com.selverel.utils.DeviceInfo;

public class BeforeAfterSplitView extends View implements TouchMoveAllGesture.OnUpdatedListener, TouchMoveAllGesture.OnStartedListener {
	private static final String TAG = BeforeAfterSplitView.class.getSimpleName();
	
	Bitmap before, after;
	/**
	 * Fraction of drawRect's width, not the view's width, at which the split is drawn.
	 */
	double sliderPos = 0.5; // 0 to 1
	/**
	 * Aspect-preserving fit of the bitmap, centred in view coordinates; it is valid only after the
	 * last updateSpecs call.
	 */
	Rect drawRect = new Rect();
	Rect beforeRect = new Rect(), afterRect = new Rect();
	RectF beforeRectDst = new RectF(), afterRectDst = new RectF();
	Paint paint = new Paint();
	float strokeWidth = DeviceInfo.dpToPixels(3);
	/**
	 * The drag is relative to this value, so each update is computed from the position at gesture
	 * start rather than accumulated step by step.
	 */
	double prevSliderPos = 0.0; // used for dragging
	TouchEvent touchEvent = new TouchEvent();
	TouchMoveAllGesture moveGesture = new TouchMoveAllGesture();
	Handler handler = new Handler();
	// schedules drawable animation frames on this view's handler
	Drawable.Callback drCallBack = new Drawable.Callback() {
		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what, who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			handler.postAtTime(what, who, when);
		}

		@Override
		public void invalidateDrawable(Drawable who) {
			invalidate();
		}
	};
	
	public BeforeAfterSplitView(Context context) {
		this(context, null);
	}

	public BeforeAfterSplitView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BeforeAfterSplitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		moveGesture.setOnStartedListener(this);
		moveGesture.setOnUpdatedListener(this);
		setClickable(true); // so we can be dragged
	}

	public void setBeforeAfter(Bitmap before, Bitmap after) {
		this.before = before;
		this.after = after;
		// Both bitmaps are drawn into the same drawRect, so they must match in size for the halves
		// to line up.
		if( this.before.getWidth() != this.after.getWidth() )
			throw new RuntimeException("befores width is different than afters");
		if( this.after.getHeight() != this.before.getHeight() )
			throw new RuntimeException("befores height is different than afters");
		// Before the first layout the view size is 0x0, giving an empty drawRect; onSizeChanged
		// recomputes it once a real size arrives.
		updateSpecs(getWidth(), getHeight());
		requestLayout();
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int beforeX = (int)(sliderPos*before.getWidth());
		// The split's x in view coordinates; e.g. drawRect left 40, width 400, sliderPos 0.5 gives
		// splitX 240, and a 800-pixel-wide bitmap gives beforeX (200*800)/400 = 400.
		int splitX = (int)(sliderPos*drawRect.width()+drawRect.left);
		// to get to splitX (a destination coord), scale beforeX (a src coord)
		beforeX = (int)((double)((splitX-drawRect.left)*before.getWidth())/drawRect.width());
		beforeRect.set(0, 0, beforeX, before.getHeight());
		beforeRectDst.set(drawRect.left, drawRect.top, splitX, drawRect.bottom);
		afterRect.set(beforeX, 0, after.getWidth(), after.getHeight());
		afterRectDst.set(splitX, drawRect.top, drawRect.right, drawRect.bottom);
		
		// The bitmaps are scaled without filtering or antialiasing.
		paint.setAntiAlias(false);
		paint.setDither(false);
		paint.setFilterBitmap(false);
		
		paint.setColor(Color.WHITE);
		// Each bitmap is drawn whole into drawRect and clipped to its own side, so both scale
		// identically and meet exactly at splitX.
		canvas.save();
		canvas.clipRect(beforeRectDst);
		canvas.drawBitmap(before, null, drawRect, paint);
		canvas.restore();
		
		canvas.save();
		canvas.clipRect(afterRectDst);
		canvas.drawBitmap(after, null, drawRect, paint);
		canvas.restore();
		
		// A translucent divider, 3dp wide, runs the full view height at splitX.
		paint.setColor(0x3000AAFF);
		paint.setStrokeWidth(strokeWidth);
		canvas.drawLine(splitX, 0, splitX, getHeight(), paint);
	}

	public void updateSpecs(int width, int height) {
		// The fit tries the full width first and falls back to the full height if too tall; e.g.
		// an 800x600 bitmap in a 400x500 view gives 400x300 at (0,100), and in a 400x200 view
		// gives 267x200 at (66,0).
		double ratio = (double)before.getWidth()/before.getHeight();
		int imgW, imgH;
		
		imgW = width;
		imgH = (int)Math.round(imgW/ratio);
		if( imgH > height ) {
			imgH = height;
			imgW = (int)Math.round(imgH*ratio);
		}
		int x0 = (width-imgW)/2;
		int y0 = (height-imgH)/2;
		drawRect.set(x0, y0, x0+imgW, y0+imgH);
	}
	
	/**	
	 * 	sets slider pos directly, clamped to [0,1]
	 */
	public void setSliderPos(double pos) {
		if( pos > 1.0 ) pos = 1.0;
		if( pos < 0.0 ) pos = 0.0;
		// The granularity is one view pixel, e.g. 0.002 for width 500; at width 0 it is infinite,
		// so every call returns early before layout.
		double smallest = 1.0/getWidth();
		if( Math.abs(this.sliderPos-pos) < smallest ) return; // unchanged at this granularity? (special case)
		this.sliderPos = pos;
		invalidate();
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wMode, hMode, wSize, hSize;
		wMode = MeasureSpec.getMode(widthMeasureSpec);
		hMode = MeasureSpec.getMode(heightMeasureSpec);
		wSize = MeasureSpec.getSize(widthMeasureSpec);
		hSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// When both axes are unconstrained, the view asks for the bitmap's natural size; when only
		// one is, that axis is made unbounded so the other axis alone limits the fit.
		if( wMode == MeasureSpec.UNSPECIFIED && hMode == wMode ) {
			wSize = before.getWidth();
			hSize = before.getHeight();
		}
		else if( wMode == MeasureSpec.UNSPECIFIED && hMode != wMode ) {
			wSize = Integer.MAX_VALUE;
		}
		else if( hMode == MeasureSpec.UNSPECIFIED && wMode != hMode ) {
			hSize = Integer.MAX_VALUE;
		}
		
		// With both sizes exact the spec sizes are taken as they are, and drawRect is refreshed
		// later by onSizeChanged.
		if( wMode == MeasureSpec.EXACTLY && hMode == MeasureSpec.EXACTLY )
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else {
			//note: assumes no padding (b/c overriding onMeasure with no padding)
			//note also: no margins either (b/c overriding onMeasure ... its basically -because- super.onMeasure sets the margins)
			
			if( wMode == MeasureSpec.EXACTLY ) {
				// With an exact width, the height shrinks to the fitted image; e.g. width 400 and
				// at most 1000 high with an 800x600 bitmap reports height 300, and drawRect is
				// then refitted to 400x300.
				updateSpecs(wSize, hSize);
				hSize = drawRect.height();
				updateSpecs(wSize, hSize); // backtrack
			}
			if( hMode == MeasureSpec.EXACTLY ) {
				// Same as above with the axes swapped: the exact height is kept and the reported
				// width becomes the fitted image width.
				updateSpecs(wSize, hSize);
				wSize = drawRect.width();
				updateSpecs(wSize, hSize); // backtrack
			}
			// When neither axis is exact, the view shrinks to the fitted image. The second
			// updateSpecs recomputes drawRect for the size actually reported.
			if( wMode != MeasureSpec.EXACTLY && hMode != MeasureSpec.EXACTLY ) {
				updateSpecs(wSize, hSize); // compute a basik width or height
				wSize = drawRect.width();
				hSize = drawRect.height();
				updateSpecs(wSize, hSize); // backtrack
			}
			
			setMeasuredDimension(wSize, hSize);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The raw event is wrapped first because the gesture consumes the wrapped form; returning
		// true keeps the whole touch stream coming to this view.
		touchEvent.onTouchEvent(event);
		moveGesture.onTouchEvent(touchEvent);
		return true;
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Guarded because updateSpecs reads the before bitmap's size.
		if( before != null && after != null )
			updateSpecs(w,h);
	}

	public void onStarted(TouchMoveAllGesture gesture) {
		prevSliderPos = this.sliderPos;
	}

	public void onUpdated(TouchMoveAllGesture gesture, Vector2D displacement) {
		// displacement.x is treated as the offset since the drag began; e.g. start 0.5, drawRect
		// width 400 and x 100 give 0.75.
		double pos = prevSliderPos + (double)displacement.x/drawRect.width();
		setSliderPos(pos);
	}

}
