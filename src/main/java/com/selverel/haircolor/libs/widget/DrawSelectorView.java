/*
 * A horizontal picker with one cell per brush size followed by one eraser cell, each cell
 * getBrushSep() pixels wide. A touch-down records which cell lies under the finger. The click that
 * follows either selects that brush or toggles the eraser, then redraws and reports the brush
 * size, brush index and eraser flag to the listener. Brush sizes are converted from dp to pixels
 * once in the constructor, and the view always measures itself at exactly the size of its cells.
 */
package com.selverel.haircolor.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.widget.WidgetManager;
import com.selverel.utils.DeviceInfo;

public class DrawSelectorView extends View {
	
	public interface OnChangedListener {
		/** size is in pixels */
		public void onChanged(int size, int brushIndex, boolean eraserSelected);
	}
	
	/** Sizes, in pixels */
	int[] brushSizes = new int[] { 15, 25, 30, };
	/**
	 * The eraser toggle leaves this unchanged, so the listener still gets the last brush's size
	 * while the eraser is on.
	 */
	int selectedBrush = 0;
	boolean erase = false;
	Bitmap eraser, eraserSel;
	OnChangedListener mOnChanged = null;
	Paint paint = new Paint();
	int eraserWidth;
	RectF eraserRect = new RectF();
	int touchedItem = -1; /** index of the item under the last touch down */
	
	public DrawSelectorView(Context context) {
		this(context, null);
	}

	public DrawSelectorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	

	public DrawSelectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WidgetManager.makeWidget(this);
		eraser = BitmapUtils.easyDecode("asset://drawselector/eraser.png", Bitmap.Config.RGB_565);
		eraserSel = BitmapUtils.easyDecode("asset://drawselector/eraserselected.png", Bitmap.Config.RGB_565);
		eraserWidth = DeviceInfo.dpToPixels(42);
		
		setClickable(true);
		// Clicks go to itemClicked, which relies on touchedItem having been set by the preceding
		// ACTION_DOWN; with none (-1), a click changes no item.
		super.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				itemClicked();
			}
		});
		
		// The array is created per instance by its field initializer, so each instance converts
		// its own values exactly once; all later layout maths uses pixels.
		for( int i = 0; i < brushSizes.length; i++ )
			brushSizes[i] = DeviceInfo.dpToPixels(brushSizes[i]);
	}
	
	/**
	 * The cell width is the last (largest) brush plus 5dp; at density 1 that is 30 + 5 = 35.
	 */
	int getBrushSep() {
		int brushSep = brushSizes[brushSizes.length-1];
		brushSep += DeviceInfo.dpToPixels(5);
		return brushSep;
	}
	
	int getItemSize() {
		// The item is 5dp smaller than its cell, e.g. 30 inside a 35 cell; the eraser icon is
		// drawn at this size.
		return getBrushSep()-DeviceInfo.dpToPixels(5);
	}
	
	int getNeededWidth() {
		// One cell per brush plus one for the eraser, e.g. 35 * 4 = 140 at density 1.
		return getBrushSep()*(brushSizes.length+1);
	}
	
	int getNeededHeight() {
		return getBrushSep();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		int brushSep = getBrushSep();
		int eraserWidth = getItemSize();
		int x0 = 0, y0, x, y;
		y0 = getHeight()/2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFAABBCC);
		paint.setAntiAlias(true);
		
		// Each circle is centred in its cell with diameter equal to its brush size: filled in a
		// highlight colour when selected, then outlined in black 2dp.
		for(int i = 0; i < brushSizes.length; i++ ) {
			x0 = i*brushSep;
			if( i == selectedBrush )
				paint.setColor(0xFFFFAAFF);
			else
				paint.setColor(0xFFAABBCC);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(x0+brushSep/2, y0, brushSizes[i]/2.0f, paint);
			
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(DeviceInfo.dpToPixels(2));
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(x0+brushSep/2, y0, brushSizes[i]/2.0f, paint);
		}
		
		// The eraser square goes in the cell after the brushes and is centred in it; e.g. sep 35
		// and item 30 give x0 = 105 + 2 = 107 and y0 = (35 - 30) / 2 = 2.
		x0 = brushSizes.length*brushSep;
		x0 += (brushSep-eraserWidth)/2;
		y0 = (getHeight()-eraserWidth)/2;
		
		eraserRect.set(x0, y0, x0+eraserWidth, y0+eraserWidth);
		Bitmap bmp = erase ? eraserSel : eraser;
		canvas.drawBitmap(bmp, null, eraserRect, paint);
		
		y0 = (getHeight()-eraserWidth/2)/2;
		y = getHeight()-y0;
		paint.setColor(0x5F112211);
		paint.setStrokeWidth(DeviceInfo.dpToPixels(1));
		for( int i = 0; i < brushSizes.length; i++ ) {
			x = (i+1)*brushSep;
		}
	}
	
	void checkMode(int measuredDimen, int needed) {
		int mode = MeasureSpec.getMode(measuredDimen);
		if( mode == MeasureSpec.AT_MOST ) {
			int dimen = MeasureSpec.getSize(measuredDimen);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		checkMode(widthMeasureSpec, getNeededWidth());
		checkMode(heightMeasureSpec, getNeededHeight());
		// The needed size is reported whatever the parent's specs allow.
		setMeasuredDimension(getNeededWidth(), getNeededHeight());
	}
	
	void itemClicked() {
		// Index brushSizes.length is the eraser cell; any other out-of-range index changes
		// nothing, yet still redraws and notifies the listener.
		if( touchedItem >= 0 && touchedItem < brushSizes.length )
			selectedBrush = touchedItem;
		else if( touchedItem == brushSizes.length ) { // eraser
			erase = !erase;
		}
		invalidate();
		if( mOnChanged != null )
			mOnChanged.onChanged(brushSizes[selectedBrush],selectedBrush, erase);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if( event.getActionMasked() == MotionEvent.ACTION_DOWN ) {
			// The x position is divided by the cell width and truncated; e.g. x 80 with sep 35
			// gives item 2, and x just below 0 also truncates to 0.
			final int index = (int)(event.getX()/getBrushSep());
			touchedItem = index;
		}
		// The default handling is kept so View still detects the click that leads to itemClicked.
		return super.onTouchEvent(event);
	}
	
	public void setOnChangedListener(OnChangedListener l) {
		mOnChanged = l;
	}
	
}
