/*
 * Lets the user line up a face in a box over a photo and crops that part out for the hair colour
 * screen. onCreate loads the photo from the intent URI, or takes a bitmap left under "image" in
 * ActivityPasser, and hands it to the CompareView. alignFaceBtn turns an on-screen box into bitmap
 * coordinates through the inverse of the view's transform and stores it in facebox. It then crops
 * the photo and passes the crop under "image" to HairColorActivity. rotateFaceBtn and back
 * navigation act on the same bitmap, which bmp and the view share.
 */
package com.selverel.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.selverel.CompareView;
import com.selverel.haircolor.HairColorActivity;
import com.selverel.haircolor.R;
import com.selverel.libs.PhoneCameraHelper;
import com.selverel.math.MFPoint;
import com.selverel.math.MFRect2;
import com.selverel.math.MFSize;
import com.selverel.utils.ActivityPasser;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AdjustFace extends Activity {
	private final static String TAG = "AdjustFace";  
	public Bitmap bmp;
	private CompareView compV;
	/**
	 * Box of the last aligned face in bitmap coordinates, set by alignFaceBtn and readable from
	 * other classes.
	 */
	public static MFRect2 facebox = null;
	/**
	 * Set on the first tap of the align button so that repeated taps do nothing.
	 */
	private boolean alignedFace = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isHoneycomb is set by SplashScreenActivity; before API 11 the title bar is removed, and
        // requestFeature has to come before setContentView.
        if(!SplashScreenActivity.isHoneycomb) getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adjust_face);

        this.compV = (CompareView)findViewById(R.id.cvaf);

		Uri photoUri = this.getIntent().getData();

		if (photoUri != null) {
			try {
				this.bmp = PhoneCameraHelper.decodeFileForIP(photoUri.toString());        		        		
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

        // A bitmap under "image" wins over the one decoded from the URI; with neither, the
        // activity closes.
        if(ActivityPasser.get("image") != null) this.bmp = (Bitmap)ActivityPasser.get("image");
        if (this.bmp == null) {
        	this.finish();
        	return;
        }
        this.compV.setBitmap(this.bmp);      
        // Clears the handoff so the passer no longer holds the bitmap; the view and this activity
        // keep their own references.
        ActivityPasser.clear();
		this.compV.context = this;
		if(ActivityPasser.getInt("fromalbum", 0) > 0) {}
		Log.d(TAG, "AdjustFace1 onCreate bmp = " + bmp);
    }
    
	/**
	 * Copies the given rect of the bitmap, clamped to its bounds, into a new bitmap.
	 */
	public Bitmap crop(Bitmap bits, Rect rect) {
		// Clamping writes into the caller's rect. Right and bottom stop at size minus one, so a
		// rect reaching past a 100 px wide bitmap ends at 99 and leaves out the last column. The
		// rect must still have a positive width and height after clamping, as createBitmap
		// requires.
		if(rect.bottom >= bits.getHeight()) rect.bottom = bits.getHeight()-1;
		if(rect.top < 0) rect.top = 0;
		if(rect.left < 0) rect.left = 0;
		if(rect.right >= bits.getWidth()) rect.right = bits.getWidth()-1;
		Bitmap r = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(r);
		
		Rect dst = new Rect();
		dst.set(0, 0, r.getWidth(), r.getHeight());
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		cv.drawBitmap(bits, rect, dst, paint);
		
    	return r;
	}
	
	public Bitmap crop(Bitmap bits, MFRect2 rect) {
		return crop(bits, rect.toRect());
	}
	
    public void alignFaceBtn(View v) {
    	if(!alignedFace) {
    		alignedFace = true;
    		
    		Log.d(TAG,"done aligning");
    		Intent intent = new Intent(this, HairColorActivity.class);

    		int startX, endX, startY, endY;
 			// The crop box has margins of an eleventh of the width and is 1.452173913 times as
 			// tall as it is wide, centred vertically; for a 440 by 800 view that gives 40 to 400
 			// across and 139 to 661 down.
 			startX = compV.getWidth()/11;
 			endX = compV.getWidth() - compV.getWidth()/11;
 			int widthL = endX - startX;
 			int heightL = (int)(widthL*1.452173913);
 			startY = (compV.getHeight()/2)-heightL/2;
 			endY = (compV.getHeight()/2)+heightL/2;
 			RectF rect = new RectF(startX, startY, endX, endY);
 			Matrix inverse = new Matrix();
 			Matrix viewMatrix = new Matrix();
 			compV.getInnerTransformMatrix(viewMatrix);
 			// The inverse takes the on-screen box into bitmap coordinates. If inversion fails,
 			// inverse stays identity and the box is used in view coordinates.
 			boolean success = viewMatrix.invert(inverse);
 			Log.d(TAG,"inverse success: "+success);
 			inverse.mapRect(rect);
 			
 			// Coordinates are truncated to whole pixels.
 			facebox = new MFRect2(new MFPoint((int)rect.left,(int)rect.top), new MFSize((int)rect.width(),(int)rect.height()));
 			
     		Bitmap croped = crop(this.bmp, facebox);
     		// The full photo is recycled once cropped, and only the crop is passed on.
     		this.bmp.recycle();
     		this.bmp = null;
     		
     		ActivityPasser.clear();

     		ActivityPasser.set("image", croped); 
    		this.startActivity(intent);
    		this.finish();
    	}
    }
    
    public void rotateFaceBtn(View v) {
    	compV.rotateFace();
    	// rotateFace gives the view its own bitmap, so the activity's old reference is recycled
    	// and then pointed at the view's; a failed rotation leaves the view on the old one.
    	if (this.bmp != compV.bmp)
    		this.bmp.recycle();
    	this.bmp = compV.bmp;
    	compV.invalidate();
    	System.gc();
    	System.gc();
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }       
        
	/**
	 * Returns to an existing main menu with clear-top and finishes this activity; the back button
	 * comes here too.
	 */
	public void exitActivityToMM() {
		Intent intent = new Intent(this, MainMenu.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
        System.gc();
	}
        
	public void onBackPressed() {
    	exitActivityToMM();
    }
}
