/*
 * Shows a photo that the user can pan and zoom, with a fixed semi-transparent white box drawn over
 * it for lining up a face. ScrollZoomView reports its transform through onMatrixChanged, which
 * copies it into matrix for onDraw to use. setBitmap must run before anything is drawn, and the
 * host activity must be assigned to context before rotation, scaling, exit or the helper text need
 * it. rotateFace turns the bitmap a quarter turn. When memory runs out, it shrinks the bitmap with
 * scaleDown, which round-trips through a JPEG file in app storage, and then tries again.
 */
package com.selverel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.selverel.activities.MainMenu;
import com.selverel.libs.widget.ScrollZoomView;
import com.selverel.utils.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompareView extends ScrollZoomView {
	
	public static String TAG = "CompareView";
    
	public static double COMPARE_ASPECT_RATIO = 1.5;
	public Paint mainPaint;
	public boolean scaleSetup = false;
	public Bitmap bmp;
	/**
	 * The host activity, used for strings, private files, the helper views and leaving to the main
	 * menu.
	 */
	public Activity context;
	/**
	 * Built once on the first draw and kept afterwards, so a later size change does not move it.
	 */
	public RectF alignRect;
	private int startX, endX, startY, endY;
	
	/**
	 * Copy of the scroll-zoom transform, kept up to date by onMatrixChanged and used to place bmp
	 * in onDraw.
	 */
	Matrix matrix =  new Matrix();
	public Matrix rotateMatrix = new Matrix();
	public Matrix halfMatrix = new Matrix();
	
	public CompareView(Context context, AttributeSet attrs) {
		super(context,attrs);
		setBackgroundColor(Color.BLACK);
	}
	
    public void onMatrixChanged(Matrix mat) {    
    	super.onMatrixChanged(mat);
    	matrix.set(mat);
	}
    
	@Override
	public void onDraw(Canvas canvas) {
		if(isInEditMode()) {
			canvas.drawRGB(250, 55, 55);
			return;
		}
		
		if(bmp == null) return;
		canvas.drawBitmap(bmp, matrix, mainPaint);
		
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setAlpha(150);
		p.setDither(true);
		p.setAntiAlias(true);
		
		p.setStyle(Paint.Style.STROKE);
		// Integer division: a 480 px wide view gives a 5 px stroke.
		p.setStrokeWidth(getWidth()/90);
		
		if(alignRect == null) {
			// Margins are a sixteenth of the width on each side, and the height is 1.3 times the
			// box width, centred vertically; for a 480 by 800 view that is 30 to 450 across and
			// 127 to 673 down.
			startX = getWidth()/16;
			endX = getWidth() - getWidth()/16;
			int widthL = endX-startX;

			int heightL = (int)(widthL*1.3);
			
			startY = (getHeight()/2)-heightL/2;
			endY = (getHeight()/2)+heightL/2;			
			
			alignRect = new RectF(startX, startY, endX, endY);
		}
		
		canvas.drawRect(alignRect, p);
	}

	public boolean rotateFace() {
		Matrix rotMatrix = new Matrix();
		rotMatrix.postRotate(90f);
		boolean success = false;
		try {
			if(bmp != null) {
				// Rotating 90 degrees swaps width and height, so the content size is reset to
				// match.
				bmp = Bitmap.createBitmap(this.bmp, 0, 0, this.bmp.getWidth(), this.bmp.getHeight(), rotMatrix, true);
				setContentSize(bmp.getWidth(), bmp.getHeight());
				success = true;
			}
			else {
				Toast.makeText(getContext(), context.getString(R.string.picture_error), Toast.LENGTH_SHORT).show();
				exitActivityToMM();
			}
		}
		catch(OutOfMemoryError e) {
			try {
				scaleDown(2);
				rotateFace();
			} catch (IOException e1) {			
			}			
		}
		return success;
	}
	
	public void scaleDown(int scale) throws IOException{
		// Round-trips through a JPEG at quality 75 so BitmapFactory can decode it with a sample
		// size; a scale of 2 halves each side, leaving a quarter of the pixels.
		FileOutputStream out = context.openFileOutput("resizingTheFace", Context.MODE_PRIVATE);
	    this.bmp.compress(Bitmap.CompressFormat.JPEG, 75, out);
	    out.close();
	    
	    FileInputStream in = context.openFileInput("resizingTheFace");
		
	    BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inSampleSize = scale;
		Bitmap bmpTemp = null;
		try{
			bmpTemp = BitmapFactory.decodeStream(in, null, opts);
			in.close();
		}
		catch(OutOfMemoryError e){
			in.close();
			System.gc();
			
			scaleDown(scale*2);
			return;
		}
		
		bmp = bmpTemp;
	}
	
	@Override
    public void onAttachedToWindow() { 
		// In the layout editor nothing is set up and the method returns early.
		if(!isInEditMode()) {
	    	mainPaint = new Paint();
	    	mainPaint.setFilterBitmap(true);
	    	mainPaint.setDither(true);
    	} else return;

		// If context has not been set yet, the fade-in and helper text are skipped; without a
		// helperlayout view the helper text is left as it is.
		if(context != null) {
			View v = context.findViewById(com.selverel.haircolor.R.id.helperlayout);
			if(v != null) {
				v.startAnimation(AnimationUtils.loadAnimation(getContext(), com.selverel.haircolor.R.anim.fadein));
				TextView helper_title = (TextView)context.findViewById(com.selverel.haircolor.R.id.helper_title);
				helper_title.setText("Position the face in the box");
				TextView helper_text = (TextView)context.findViewById(com.selverel.haircolor.R.id.helper_text);
				helper_text.setText(context.getString(R.string.adjust_points_tip_1) + "\n" + context.getString(R.string.adjust_points_tip_2));
			}
		}
	}
	
	/**
	 * bits must not be null, as its size is read at once; clearing scaleSetup and invalidating
	 * make the next draw use the new bitmap.
	 */
	public void setBitmap(Bitmap bits) {
		this.bmp = bits;
		scaleSetup = false;
		setContentSize(this.bmp.getWidth(), this.bmp.getHeight());
		invalidate();
	}		

	public void exitActivityToMM() {
		// FLAG_ACTIVITY_CLEAR_TOP brings back an existing main menu and closes the activities
		// above it, and the host is finished as well.
		Intent intent = new Intent(context, MainMenu.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        context.finish();
        System.gc();		
	}

	public void onBackPressed() {
	   	exitActivityToMM();			
	}		
}
