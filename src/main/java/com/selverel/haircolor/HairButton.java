/*
 * Scales its picture to the current bounds on each draw, then paints the picture, the overlay and,
 * once highlight is on, the highlight bitmap at the bounds' top-left corner, all clipped to a
 * rounded rectangle with 10-pixel corners. Any state change turns highlight on, and nothing here
 * turns it off again. Intrinsic and minimum sizes come from the current picture, which after the
 * first draw is the scaled copy.
 */
package com.selverel.haircolor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

/**
 * Drawable that draws a picture clipped to a rounded rectangle, with an overlay
 * and a highlight once its state changes.
 */
public class HairButton extends Drawable {

	private static final String TAG = "HairButton";
	Bitmap picture;
	Bitmap overlay;
	Bitmap btnHighlight;
	
	Context context;
	
	int width;
	int height;
	
	boolean highlight;
	public HairButton(Bitmap pic,Context con,  Bitmap overlay, Bitmap btnHighlight)
	{
		highlight = false;
		
		picture = pic;
		this.overlay = overlay;
		this.btnHighlight = btnHighlight;
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		// Stroke style and width have no effect on drawBitmap; the paint only needs to exist.
		Paint dummy = new Paint();
		dummy.setColor(Color.BLACK);
		dummy.setStyle(Paint.Style.STROKE);
		dummy.setStrokeWidth(100);
		
	    int destwidth = getBounds().right - getBounds().left;
	    int destheight = getBounds().bottom - getBounds().top;
		int left = getBounds().left;
		int top = getBounds().top;
		
		// the picture is replaced by its scaled copy; keep the old one if scaling runs out of memory
		Bitmap previous = picture;
	    try
	    {
	    	// Replaces the field, so later draws rescale the earlier scaled copy; e.g. 120x80
	    	// bounds turn a 300x200 picture into 120x80.
	    	picture = Bitmap.createScaledBitmap(picture, destwidth, destheight, true);
	    }
	    catch(OutOfMemoryError e)
	    {
	    	picture = previous;
	    }
			

	    RectF content = new RectF(left,top,left+destwidth,top+destheight);
		Path path = new Path();
		if(content != null)
		{
			path.addRoundRect(content, 10, 10, Path.Direction.CW);
			path.close();
		}
		canvas.save();
		// INTERSECT confines all three bitmaps to the rounded path until restore.
		canvas.clipPath(path, Region.Op.INTERSECT);
		canvas.drawBitmap(picture, left, top, dummy);
		canvas.drawBitmap(overlay, left, top, dummy);
		if(highlight == true)
		canvas.drawBitmap(btnHighlight, left, top, dummy);
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		// Translucent because the rounded corners leave uncovered pixels.
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override
	public boolean onStateChange(int[] stateSet)
	{
		
		// Sets highlight whatever the new state is and redraws; returning true reports that the
		// appearance changed.
		highlight = true;
		invalidateSelf();
		return true;
		
	}

	@Override
	public int getIntrinsicHeight()
	{
		return picture.getHeight();
	}
	
	@Override
	public int getIntrinsicWidth()
	{
		return picture.getWidth();
	}
	
	public int getMinHeight()
	{
		return picture.getHeight();
	}
	
	public int getMinWidth()
	{
		return picture.getWidth();
	}
}
