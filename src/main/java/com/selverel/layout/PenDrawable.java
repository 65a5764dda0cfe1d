/*
 * Draws one pen icon from a tip bitmap and a bottom bitmap, tinted with the pen's colour. The tip
 * is fitted to the start of the bounds with its aspect ratio kept, and the bottom takes the rest
 * along the longer axis; both are recomputed whenever the bitmaps or bounds change. draw fills the
 * union of the two rectangles with the colour in an offscreen layer and multiplies the bitmaps
 * over it, so white bitmap pixels show the pen colour. When touchOver is set, a yellow border is
 * drawn first. Both bitmaps must be set before draw runs.
 */
package com.selverel.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class PenDrawable extends Drawable
{
	private Paint paint = new Paint();
	Paint tipPaint = new Paint();
	public RectF wholeBound = new RectF();
	public boolean touchOver = false;
	Path triangle = new Path();
	Paint highLightPaint = new Paint();
	Paint bgPaint  = new Paint();
	/**
	 * Both stay null until bitmaps are set; draw and onBoundsChange read them without checks.
	 */
	public Rect tipBound, bottomBound;
	private int bgColor, border;
	private Bitmap penTip, penBottom;
	
	public PenDrawable(int color, int highlightBorder )
	{
		paint.setDither(true);
		paint.setFilterBitmap(true);
		bgColor = color;
		border = highlightBorder;
		tipPaint.setFilterBitmap(true);
		// MULTIPLY makes each output pixel the bitmap colour times what the layer already holds,
		// so white keeps the background colour and darker pixels shade it.
		tipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
	}
	
	public void setBmps(Bitmap tip, Bitmap bot)
	{
		setTip(tip);
		setBottom(bot);
	}
	
	public void setTip(Bitmap tipBmp)
	{
		penTip = tipBmp;
		setTipSize();
	}
	
	public void setBottom(Bitmap bottomBmp)
	{
		penBottom = bottomBmp;
		setBottomSize();
	}
	
	/**
	 * The tip fills the full width, with its height taken from the bitmap's ratio; if that is too
	 * tall, the height is clamped and the width shrunk. E.g. a 40x20 bitmap in 100x30 bounds gives
	 * height 50, so the bottom becomes 30 and right becomes left+60.
	 */
	public void setTipSize()
	{
		if(penTip != null)
		{
			int intrWidth = penTip.getWidth();
			int intrHeight = penTip.getHeight();
			float ratio = (float)intrHeight / intrWidth;//to keep the aspect ratio better
			if(tipBound == null)
				tipBound = new Rect();
			tipBound.left = getBounds().left;
			tipBound.top = getBounds().top;
		 	tipBound.right = getBounds().right;
		 	tipBound.bottom = tipBound.top + Math.round(tipBound.width() * ratio);
		 	if(tipBound.height() > getBounds().height())
		 	{ 
		 		tipBound.bottom = getBounds().bottom;
		 		tipBound.right = tipBound.left + Math.round(tipBound.height() / ratio);
		 	}
		}
	} 
	
	/**
	 * Square bounds count as vertical.
	 */
	public boolean isHorizontal()
	{
		Rect theRect = getBounds();
		int w = theRect.width();
		int h = theRect.height();
		return (w > h);
	}

	/**
	 * Must run after setTipSize because it starts where the tip ends: at tipBound.right when
	 * horizontal, at tipBound.bottom when vertical.
	 */
	public void setBottomSize()
	{
		if(penBottom!= null)
		{
			if(bottomBound == null)
				bottomBound = new Rect();
			bottomBound.left = getBounds().left;
			bottomBound.right = getBounds().right;
			bottomBound.top = getBounds().top;
			bottomBound.bottom = getBounds().bottom;
			
			if(isHorizontal())
				bottomBound.left  = tipBound.right;//width will change
			else
				bottomBound.top = tipBound.bottom; //height will change
		}
	}
	

	
	public void onBoundsChange(Rect newBound)
	{
		super.onBoundsChange(newBound);
		setTipSize();
		setBottomSize();
		triangle.rewind();
		triangle.lineTo(tipBound.left, tipBound.bottom);
		triangle.lineTo(tipBound.left + tipBound.width()/2, tipBound.top);
		triangle.lineTo(tipBound.right, tipBound.bottom);
		triangle.lineTo(tipBound.left, tipBound.bottom);
		triangle.close();
	}
	
	/**
	 * The border is drawn before the layer is saved, so it is not multiplied with the pen colour;
	 * the layer is clipped to the pen rectangles, so drawPaint fills only that area.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		bgPaint.setColor(bgColor);
		int sidePadding = 3;
		int thickness = 5;
		highLightPaint.setColor(Color.YELLOW);
		if(touchOver)
			drawRectBorder(canvas, highLightPaint, sidePadding, getBounds().height(), getBounds().width(), thickness);

		//to deal with transparency
		wholeBound.set(tipBound);
		wholeBound.union(bottomBound.left, bottomBound.top, bottomBound.right, bottomBound.bottom);		
		int layer = canvas.saveLayer(wholeBound, null, Canvas.ALL_SAVE_FLAG);
		canvas.drawPaint(bgPaint);
		canvas.drawBitmap(penTip, null, tipBound, tipPaint);
		canvas.drawBitmap(penBottom, null, bottomBound, tipPaint);		
		canvas.restoreToCount(layer);
	}
	/**
	 * Draws border nested one-pixel frames, each one pixel further inward, starting border pixels
	 * outside the bounds; with border 5 and width 50, the vertical lines fall at x -5 to -1 and 54
	 * down to 50.
	 */
	private void drawRectBorder(Canvas theCanvas, Paint paint, int sidePadding, int h, int w, int border)
	{
		int left = -border;
		int top = left;
		int bottom = h + 1;
		int right = w + (border - 1);
		
		for(int x = 0; x < border; x++)
		{
			//left border
			theCanvas.drawLine(left + x, top + x, left + x, bottom - x, paint);
			//top border
			theCanvas.drawLine(left + x + 1, top + x, right - x, top + x, paint);
			//bottom border
			theCanvas.drawLine(left + x, bottom - x, right - x + 1, bottom - x, paint);
			//right border
			theCanvas.drawLine(right - x , top + x, right - x, bottom - x, paint);
		}
	}
	
	@Override
	public void setAlpha(int alpha) 
	{
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// Ignore
	}

	@Override
	public int getOpacity() {
		// Reports the drawable as opaque, regardless of the bitmaps' transparent pixels.
		return PixelFormat.OPAQUE;
	}
}
