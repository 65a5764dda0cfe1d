/*
 * Shows one ImageView per entry in colors, each holding a PenDrawable, in a strip that lays out
 * horizontally or vertically. A touch picks the pen by dividing the strip evenly along its
 * orientation and highlights it. A release inside the strip reports the colour to the delegate, or
 * asks it to close when the strip is not closable. A release outside restores the highlight held
 * before the touch. The pen bitmaps are decoded once and rotated to match the orientation. Each
 * measure pass resizes every pen to its share of the available length.
 */
package com.selverel.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selverel.libs.PhoneCameraHelper;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;

public class PenLayout extends LinearLayout
{
	public static interface Delegate {
		void onColorSelected(PenLayout p, int colorIndex, int color);
		void closePenTool(PenLayout p);
	}
	
	private static  long[] colors_ = {
		0xFFFFFFFFL,
		0xFF00EDFBL,
		0xFF1CAEEFL, 
		0xFF1C7DD6L,
		0xFF2161E9L,
		0xFF231BE5L, 
		0xFF0E0B97L,
		0xFF5813E6L,
		0xFFA268E6L, 
		0xFFA662A5L,
		0xFF5D0460L, 
		0xFF9C7000L, 
		0xFFEDC768L, 
		0xFF34D87BL, 
		0xFF1F5C00L, 
		0x222222L
	};
	/**
	 * Filled by the static block below, with the same length and order as colors_.
	 */
	static int colors[] = new int[colors_.length];
	// make every color opaque and swap its red and blue channels
	static {
		for(int i=0; i<colors.length; i++){
		   colors[i] = (int)(colors_[i] & 0x00ffffff);
		   colors[i] |= 0xff000000;
		   int c = colors[i];
		   // Alpha and green stay; bits 16-23 move to 0-7 and back. E.g. 0xFF112233 becomes
		   // 0xFF332211. The earlier mask and OR also force an opaque alpha on the last entry.
		   colors[i] = (c &0xff000000) | ((c>>16)&0xff) | ((c<<16)&0x00ff0000) | (c & 0x0000ff00);
		}
	}

	private int padding = 3;
	private int thickness = 8;
	private int border = 10;
	/**
	 * Toggled on each inside release: a strip that is not closable reports a colour while show is
	 * false, and asks to close while it is true.
	 */
	boolean show = false;

	private String TAG = "Layout Drawable";
	private int width, height;
	/**
	 * Set after init, so it is false while init runs, and false for strips built from XML; it is
	 * read only by the touch handler.
	 */
	private boolean closable;
	/**
	 * The index of the highlighted pen.
	 */
	public int highlightedIndex;
	public Delegate  delegate;
	
	
	public PenLayout(Context context, AttributeSet as)
	{
		super(context,as);
		init();
	}
	public PenLayout(Context context,boolean closable)
	{
        super(context);
		init();
		this.closable = closable;
	}
	
	public void setShow(boolean s){show = s;}
	
	private boolean touchDown = false;
 
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    	void init()
	{
		// setLayerType exists only from Honeycomb on, so older devices skip it.
		if(DeviceInfo.getAPILevel() >= Build.VERSION_CODES.HONEYCOMB)
		{
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		setDrawingCacheEnabled(false);
		width = 0;
		height = 0;
		setClickable(true);
		setFocusable(true);
		touchDown = false;
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int xPosition = (int)event.getX();
				int yPosition = (int)event.getY();
				boolean handleTouch = false;
				// Down and move both re-highlight the pen under the finger; only a down snapshots
				// the previous index, so a drag can still be undone on release.
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
				{
					handleTouch = true;
					touchDown = true;
					// Only x is checked here; leaving the strip sideways restores the pre-touch
					// highlight and stops consuming the gesture.
					if (!(xPosition < 0 || xPosition >= v.getWidth()))
					{
						if (event.getAction() == MotionEvent.ACTION_DOWN)
							oldColorIndex = highlightedIndex;
						highlightedIndex = findHighLightedChild(xPosition, yPosition);

						// On the very first touch oldColorIndex is still -1, so it takes the new
						// index, which leaves a valid index to restore later.
						if (oldColorIndex < 0)
						{
							oldColorIndex = highlightedIndex;
						}
						triggerChild(highlightedIndex);
						invalidate();
					}
					else {
						highlightedIndex = oldColorIndex;
						triggerChild(highlightedIndex);
						handleTouch = false;
					}
				}
				else if(touchDown && event.getAction() == MotionEvent.ACTION_UP)
				{
					handleTouch = true;
					// A release on or beyond any edge restores the previous highlight and reports
					// nothing.
					if (xPosition <= 0 || yPosition <= 0 || xPosition >= v.getWidth() || yPosition >= v.getHeight())
					{
						highlightedIndex = oldColorIndex;
						triggerChild(highlightedIndex);
					}
					else
					{
                        Log.d(TAG, "COLOR UP CALLED!!!!!!!");
						highlightedIndex = findHighLightedChild(xPosition, yPosition);
						if (show && !closable)
						{
							show = false;
							delegate.closePenTool((PenLayout) v);
						}
						else
						{
							if (delegate != null) {
                                show = true;
                                Log.d(TAG, "COLOR SELECT CALLED!!!!!!!");
                                delegate.onColorSelected((PenLayout) v, findHighLightedChild(xPosition, yPosition), colors[findHighLightedChild(xPosition, yPosition)]);
                            }
                            else {
                                Log.d(TAG, "COLOR DELEGATE IS NULL!!!");
                                handleTouch = false;
                            }
						}
					}
				}
				return handleTouch;
			}
		});
		addPens();
 	}

	/**
	 * Index must be between 0 and colors.length-1; the delegate is notified only when one is set.
	 */
	public void setColorIndex(int index) {
		triggerChild(index);
		if(delegate!=null) delegate.onColorSelected(this, index, colors[index]);
	}
	
 	int oldColorIndex = -1;
 	
 	/**
 	 * Splits the strip evenly by colour count, multiplying before dividing; e.g. width 800, 16
 	 * colours, x 130 gives 16*130/800 = 2, and the result is clamped to the children that exist.
 	 */
 	public int findHighLightedChild(int xPosition, int yPosition)
	{
		 int orient = getOrientation();
		 int childPosition;
		if(orient == HORIZONTAL)
			 childPosition = colors.length * xPosition / getWidth();
		else
			 childPosition = colors.length * yPosition / getHeight();
		if(childPosition >= getChildCount())
			childPosition = getChildCount()-1;
		else if(childPosition < 0)
			childPosition = 0;
		return childPosition;
	}
 	
	/**
	 * Assumes that every child is an ImageView holding a PenDrawable, as addPen creates them.
	 */
	public void disabloHighLight()
	{
		for(int x = 0; x < getChildCount(); x++)
		{
			((PenDrawable)((ImageView)getChildAt(x)).getDrawable()).touchOver = false;
			((PenDrawable)((ImageView)getChildAt(x)).getDrawable()).invalidateSelf();
		}
	}

	/**
	 * Clears all first, so at most one pen shows the border afterwards.
	 */
	public void triggerChild(int childIndex)
	{
			disabloHighLight();
		    Log.d(TAG, "child total = "+getChildCount()+" child at "+childIndex);
		    ((PenDrawable)((ImageView)getChildAt(childIndex)).getDrawable()).touchOver = true;
			((PenDrawable)((ImageView)getChildAt(childIndex)).getDrawable()).invalidateSelf();
	}
	Paint paint = new Paint();
	Bitmap penTip = null;
	Bitmap penBottom = null;

	@Override
	public void onDraw(Canvas canvas)
	{
		paint.setColor(0x8FFFFF00);
	}
	
    /**
     * The 1x1 size is a placeholder; updatePenSizes replaces it on the first measure.
     */
    void addPens()
	{		 
		height = 1;
		width = 1;
		loadPenBitmaps();
		for(int i=0; i<colors.length; i++)
			addPen( colors[i]);
		invalidate();
	}
	
	/**
	 * Horizontal: each pen gets w/count wide, and its height follows the bitmap ratio with 10 dp
	 * added, plus padding. E.g. w 800 with 16 colours gives 50; a 20x60 bitmap at 30 px per 10 dp
	 * gives ratio 4.5, so the height is 225+6 = 231. Vertical swaps the roles.
	 */
	void updatePenSizes(int w, int h)
	{	
		if(getOrientation() == HORIZONTAL)
		{
			int penH = penTip.getHeight();
			penH += DeviceInfo.dpToPixels(10); //to deal with the white gap on each side of the pen image
			int penW = penTip.getWidth();
			float ratio = (float)penH / penW;//to keep the aspect ratio better
			width = w;
			Log.d(TAG, "width screen = "+width); 
			Log.d(TAG, "colors . length  = "+colors.length);
			width = width / colors.length;
			height = (int)(width * ratio);
			height += padding * 2;
		}
		else
		{
			height = h / colors.length;
			int penW = penTip.getWidth();
			penW += DeviceInfo.dpToPixels(10); //to deal with the white gap on each side of the pen image
			int penH = penTip.getHeight();
			float ratio = (float)penW / penH;//to keep the aspect ratio better
			width = Math.round(height * ratio);
			width += padding * 2;
		}
		for(int i = 0; i < getChildCount(); i++)
		{
			ImageView v = ((ImageView)getChildAt(i));
			ViewGroup.LayoutParams params = v.getLayoutParams();
			params.width = width;
			params.height = height;
			v.setLayoutParams(params);
			((PenDrawable)v.getDrawable()).setBmps( penTip, penBottom);
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		int w = View.MeasureSpec.getSize(widthSpec);
		int h = View.MeasureSpec.getSize(heightSpec);
		// The bitmaps are loaded and rotated before sizing so that their dimensions match the
		// current orientation; super then measures using the updated child params.
		loadPenBitmaps();
		updatePenSizes(w,h);
		super.onMeasure(widthSpec, heightSpec);
	}

	/**
	 * A bottom bitmap one pixel tall is rotated -90 degrees for a vertical strip, and one pixel
	 * wide is rotated back for a horizontal strip; returns whether a rotation happened.
	 */
	boolean loadPenBitmaps()
	{
        boolean changed = false;
		if(penTip == null)
			penTip = BitmapUtils.easyDecode("asset://drawselector/pentip.png");
		if(penBottom== null)
			penBottom = BitmapUtils.easyDecode("asset://drawselector/penbottom.png");

        final int rotation = -90;
		if(getOrientation() == VERTICAL && penBottom.getHeight() == 1)
        {
			penBottom = PhoneCameraHelper.rotate(penBottom, rotation);
			penTip    = PhoneCameraHelper.rotate(penTip, rotation);
            changed = true;
        }
		if(getOrientation() == HORIZONTAL && penBottom.getWidth() == 1)
        {
			penBottom = PhoneCameraHelper.rotate(penBottom, -rotation);
			penTip    = PhoneCameraHelper.rotate(penTip, -rotation);
            changed = true;
        }
        return changed;
	}

	/**
	 * The pen takes the current width and height fields, which are 1x1 while addPens runs; the
	 * padding leaves room for the drawable's highlight border.
	 */
	public void addPen(int color)
	{
		ImageView newPen = new ImageView(getContext());
		newPen.setPadding(padding, padding, padding, padding);
		PenDrawable newPenDrawable = new PenDrawable(color, border);
		loadPenBitmaps();
		newPenDrawable.setBmps( penTip, penBottom);
		newPen.setImageDrawable(newPenDrawable);
		LinearLayout.LayoutParams layoutPara = new LinearLayout.LayoutParams(width, height);
		Log.d("HEIGHT", "HEIGHT = "+height);
		layoutPara.height = height;
		layoutPara.width = width;
		newPen.setLayoutParams(layoutPara);
		addView(newPen);
	}
}
