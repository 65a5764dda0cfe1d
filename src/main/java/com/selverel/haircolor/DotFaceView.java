/*
 * Stacks the face editing layers in one FrameLayout: the photo, the dot overlay, a magnifier,
 * alpha-only highlight and lowlight masks, stickers, preview photos, a painting layer and a
 * dimming cover, added in that order so later views draw on top. setImage sizes every layer to the
 * bitmap, and a shared SynchMatrixListener keeps seven layers' zoom in step. setEditingMode
 * decides which layer takes touches, and the hair brush color follows the mask that matches the
 * mode. Mask edits and face detection events go on to optional delegates, and drawFinal renders
 * stickers, photos and paint onto an output canvas.
 */
package com.selverel.haircolor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selverel.libs.helper.SynchMatrixListener;
import com.selverel.libs.widget.AddonView;
import com.selverel.libs.widget.BitmapPaintView;
import com.selverel.libs.widget.BitmapView;
import com.selverel.libs.widget.PhotosDisplay;
import com.selverel.math.MFRect;
import com.selverel.utils.DeviceInfo;

public class DotFaceView extends FrameLayout implements BitmapPaintView.Delegate, DotView.Delegate{
	public static final String TAG = DotFaceView.class.getSimpleName();

	public interface Delegate
	{
		public void onLightsChanged(DotFaceView dotFaceView);
	}

	public interface FaceDetectionDelegate
	{
		public void onFaceDetectionStarts();
		public void onFaceDetectionFinishes(MFRect faceBox);
	}

	/**
	 * Receives face detection start and finish events forwarded from this view; may be null.
	 */
	public FaceDetectionDelegate faceDetectionDelegate;
	
	Bitmap image;

	/**
	 * Told whenever either light mask changes; may be null.
	 */
	public Delegate delegate;
	
	// face photo to display
	BitmapView displayedPic;
	// preview photos
	PhotosDisplay photoPics;
	// dots over content
	DotView displayedDot;
	// light mask to be filled in
	BitmapPaintView lowLightPaint;
	BitmapPaintView highLightPaint;
	// paint on face
	BitmapPaintView painter;
	// magnifying glass
	Magnifier displayedMagnifier;
	// stickers displayed
	AddonView displayedItems;
	// black screen
	View dimmingView;
	
	/**
	 * Mirrors whether dots are drawn; setMoveDot updates both together.
	 */
	boolean moveDot = true;

	public DotFaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	enum EditModeEnum {
		adjust,
		color,
        highlight,
		lowlight,
		items,
        painting,
	}
		
	/**
	 * Null until the first setEditingMode call, so setHairDrawColor changes no brush before then.
	 */
	EditModeEnum editMode = null;
	
	
	protected void init(){
		
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		setBackgroundColor(Color.WHITE);
		
		// views to display
		displayedPic = new BitmapView(getContext());
		photoPics = new PhotosDisplay(getContext());
		displayedDot = new DotView(getContext());
        lowLightPaint = new BitmapPaintView(getContext());
		highLightPaint = new BitmapPaintView(getContext());
        painter = new BitmapPaintView(getContext());
		displayedMagnifier = new Magnifier(getContext());
		displayedItems = new AddonView(getContext());
		dimmingView  = new ImageView(getContext());

		// add to fine grained members list
		addView(displayedPic);
		addView(displayedDot);
		addView(displayedMagnifier);
		addView(lowLightPaint);
		addView(highLightPaint);
		addView(displayedItems);
		addView(photoPics);
		addView(painter);
		addView(dimmingView);
		
		// need to update magnifying glass as we move things
		displayedDot.setDelegate(this);

		// These params are non-null only because addView above gave the child default layout
		// params.
		dimmingView.getLayoutParams().height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		dimmingView.getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		// Alpha 127 of 255 gives roughly half-opaque black; being clickable, the cover takes
		// touches so the layers beneath get none while it is visible.
		dimmingView.setBackgroundColor(Color.argb(127, 0, 0, 0));
		dimmingView.setClickable(true);
		dimmingView.setVisibility(View.GONE);
		
		// magnifying glass need delegates 
		 displayedDot.pointInfoChanged = displayedMagnifier;
        
		 // delegates, who to magnify
		 displayedMagnifier.magnifyDot = displayedDot;
		 displayedMagnifier.magnifyFace = displayedPic;
		 
		 // synch zoom
		 SynchMatrixListener syncho = new SynchMatrixListener();
		 syncho.add(displayedPic);
		 syncho.add(displayedDot);
		 syncho.add(displayedItems);

		 syncho.add(lowLightPaint);
		 syncho.add(highLightPaint);
		 syncho.add(photoPics);
		 syncho.add(painter);

		 // The zoom limit scales with DeviceInfo.ppc(); the magnifier and dimming view are not in
		 // this sync group.
		 syncho.setMaxZoom((float) (30.0*DeviceInfo.ppc()));
		 
		// not to do anything
		 	displayedItems.enableTouchEvent(false);
		 	
		 	// Stickers, preview photos and paint start with touches off; setEditingMode turns on
		 	// the one a mode needs.
		 	photoPics.enableTouchEvent(false);
			painter.enableTouchEvent(false);

			
			lowLightPaint.setDrawIndexes(true);
			highLightPaint.setDrawIndexes(true);

			lowLightPaint.setShowBitmap(false);
			highLightPaint.setShowBitmap(false);

			lowLightPaint.delegate = this;
			highLightPaint.delegate = this;

			// Default brush size for both masks until setHairDrawSize changes it.
			highLightPaint.setBrushSize( 3);
			lowLightPaint.setBrushSize(3);

	}			
	
	public void setNumDots(int npoints)
	{
		displayedDot.setNumDots(npoints);
	}

	public void zoomToFace(int padding)
	{
		RectF r = new RectF();
		MFRect fbox = displayedDot.faceBox;

		// A missing face box or one with zero area leaves the zoom unchanged.
		if (fbox==null || fbox.width*fbox.height==0)
			return;

		// Converts origin plus size to edges: x = 10, y = 20, width 100, height 50 give (10, 20,
		// 110, 70).
		r.set(fbox.x, fbox.y, fbox.x+fbox.width, fbox.y+fbox.height);

		// The padding is negated before it reaches showRect.
		displayedPic.showRect(r, false, -padding);
	}

	public boolean setImage (Bitmap bmp, MFRect faceBox)
	{
		image = bmp;
		
		// A null bitmap is still stored, false is returned and no layer is resized.
		if (image==null)
			return false;

		displayedDot.setDimensions(bmp, faceBox);

		displayedPic.setBitmap(bmp);
		
		// Runs after setBitmap because lowQuality reads displayedPic's drawable.
		lowQuality();
		
		displayedItems.setContentSize(bmp.getWidth(), bmp.getHeight());

		painter.allocate(bmp.getWidth(), bmp.getHeight());
		
		photoPics.setContentSize(bmp.getWidth(), bmp.getHeight());
		
		// ALPHA_8 stores one byte per pixel, alpha only.
		lowLightPaint.allocate(bmp.getWidth(), bmp.getHeight(),Bitmap.Config.ALPHA_8);
        highLightPaint.allocate(bmp.getWidth(), bmp.getHeight(),Bitmap.Config.ALPHA_8);

		return true;
		
	}

	/**
	 * Turns off filtering, anti-aliasing and dithering on the photo's drawable; does nothing when
	 * there is none.
	 */
	public void lowQuality()
	{
		BitmapDrawable dr = (BitmapDrawable) displayedPic.getDrawable();
		if (dr != null) {
			dr.setFilterBitmap(false);
			dr.setAntiAlias(false);
			dr.setDither(false);
		}
	}
	
	public void setHairDrawColor(int color)
	{
		// Only the mask for the current mode gets the color; in any other mode the call is
		// ignored.
		if (editMode == EditModeEnum.highlight) {
			highLightPaint.setBrushColor(color);
		} else if (editMode == EditModeEnum.lowlight)
			lowLightPaint.setBrushColor(color);

	}
	
	/**
	 * Size and erase apply to both masks whatever the mode.
	 */
	public void setHairDrawSize(int size)
	{
		highLightPaint.setBrushSize( size);
		lowLightPaint.setBrushSize(size);
	}


	public void setHairDrawErase(boolean erase)
	{
		
		highLightPaint.setErase(erase);
		lowLightPaint.setErase(erase);
	}

	
	public boolean getMoveDot()
	{
		return moveDot;
	}
	
	public void setMoveDot(boolean set)
	{
		moveDot = set;
		
		displayedDot.setDrawDots(set);
	}
	
	
	/**
	 * The call order sets stacking on the output: stickers, then preview photos, then paint on
	 * top; the light masks and dots are not drawn here.
	 */
	public void drawFinal(Canvas imageCanvas) {

		displayedItems.drawFinal(imageCanvas);
		photoPics.drawFinal(imageCanvas);
		painter.drawBitmap(imageCanvas);
	}

	public void setEditingMode(EditModeEnum edit)
	{
		// Selecting the current mode again does nothing.
		if( editMode != edit )
		{
			editMode = edit;
			
			// Items mode is the only one where stickers and preview photos can move.
			if( editMode == EditModeEnum.items )
			{
				displayedItems.setAllowMovement(true);
				photoPics.setAllowMovement(true);
				painter.enableTouchEvent(false);
			}
			else
			{
				displayedItems.setAllowMovement(false);
				photoPics.setAllowMovement(false);
				
			}
				
				
			if( editMode == EditModeEnum.color )
				;
				
			// Each mask, and the painter below, takes touches only in its own mode, so at most one
			// of the three is active.
			if( editMode == EditModeEnum.highlight )
				highLightPaint.enableTouchEvent(true);
			else
				highLightPaint.enableTouchEvent(false);
				
			
			if( editMode == EditModeEnum.lowlight )
				lowLightPaint.enableTouchEvent(true);
			else
				lowLightPaint.enableTouchEvent(false);
			
			if( editMode == EditModeEnum.painting)
				painter.enableTouchEvent(true);
			else
				painter.enableTouchEvent(false);
			
			switch (editMode) {
			case adjust:
				break;
			case color:
				break;
			case highlight:
				break;
			case painting:
                break;
            case lowlight:
				break;
            case items:
                break;
            default:
                break;
			}
			
			Log.d(TAG, "editing mode set to " + edit);
		}
	}
	
	public EditModeEnum getEditingMode()
	{
		return editMode;
	}
	
	public void showAfter(boolean after)
	{
		
		// INVISIBLE hides the layers but keeps their layout space, unlike GONE.
		int visibility = after ? View.VISIBLE:View.INVISIBLE;

		displayedItems.setVisibility(visibility);
		photoPics.setVisibility(visibility);
		painter.setVisibility(visibility);

		// highlight and lowlight stay visible so they can be drawn on
	}

	/**
	 * Clears every drawing layer and removes the dimming cover; the photo and dots are left as
	 * they are.
	 */
	public void reset()
	{
		displayedItems.clearAll();
		highLightPaint.clearAll();
		lowLightPaint.clearAll();
		painter.clearAll();
		photoPics.clearAll();
		dimmingView.setVisibility(View.GONE);

	}

	public void dim(boolean dim)
	{
		dimmingView.setVisibility(dim ? View.VISIBLE:View.GONE);
	}

	public void setFaceDetectionDelegate(FaceDetectionDelegate faceDetectionDelegate) {
		this.faceDetectionDelegate  = faceDetectionDelegate;
	}

	/**
	 * Called by either light mask; forwards to delegate when one is set.
	 */
	@Override
	public void onChanged(BitmapPaintView bitmapPaintView) {
		if(delegate!=null){
			delegate.onLightsChanged(this);
		}
	}

	/**
	 * Forwards to faceDetectionDelegate when set; otherwise the event is dropped.
	 */
	@Override
	public void onFaceDetectionStarts() {
		if(faceDetectionDelegate!=null){
			faceDetectionDelegate.onFaceDetectionStarts();
		}
	}

	@Override
	public void onFaceDetectionFinishes(MFRect facebox) {
		if(faceDetectionDelegate!=null){
			faceDetectionDelegate.onFaceDetectionFinishes(facebox);
		}
	}

}
