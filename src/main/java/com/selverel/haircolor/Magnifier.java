/*
 * Draws a circular magnifier lens above the touch point, showing a zoomed view of the face and dot
 * layers under the finger. A gesture source drives it through the delegate methods: onStarted
 * turns the lens on and records the first point, onChanged moves it and updates the zoom input,
 * and onEnded hides it. onMatrixChanged supplies the view transform that onDraw applies before
 * drawing. The lens content is clipped to a circle and shifted up by distAboveFinger so the finger
 * does not cover it.
 */
package com.selverel.haircolor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Region;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.haircolor.magnifier.MagnifierDelegate;
import com.selverel.libs.widget.BitmapView;
import com.selverel.libs.widget.ScrollZoomView;
import com.selverel.math.Vector2D;

/**
 * @hide
 */
public class Magnifier extends ScrollZoomView implements MagnifierDelegate {

	String TAG = "Magnifier";
	
	public DotView magnifyDot;

	public BitmapView magnifyFace;

	int magnifierRadius = 70, distAboveFinger = 130;
	float xPos, yPos;
	Paint paint = new Paint();
	boolean drawMagnifier = false;

	float matrixValuesScaled = 1;
	float scale = 1;
	
	Matrix matrix = new Matrix();
	float width,height;

	/**
	 * magnifyDot and magnifyFace must be assigned before the lens is first drawn, because onDraw
	 * uses both without checking for null.
	 */
	public Magnifier( Context c ){
		super( c );
		setBackgroundColor( 0x00ffffff );
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			setLayerType( View.LAYER_TYPE_SOFTWARE, null );
	}
	
	@Override
	public void onMatrixChanged( Matrix matrix ){
		this.matrix.set( matrix );
	}
	
	@Override
	public void onDraw( Canvas canvas ){
		// Points and radii below are in the coordinates set by the matrix from onMatrixChanged.
		canvas.concat( matrix );
		// draw the magnifier
		if( drawMagnifier ){
			magnifyDot.setBackgroundColor( Color.TRANSPARENT );
			magnifyFace.setBackgroundColor( Color.TRANSPARENT );

			paint.setColor( Color.WHITE );
			paint.setStyle( Style.FILL );
			canvas.drawCircle( xPos, yPos - distAboveFinger, magnifierRadius,
					paint );

			// The dot is drawn with its unscaled radii inside the lens.
			magnifyDot.scaledHighlightRadius = magnifyDot.highlightRadius;
			magnifyDot.scaledRadius = magnifyDot.radius;

			canvas.save();

			// draw a large scaled version of the lense image
			canvas.translate( (xPos - magnifierRadius), yPos - distAboveFinger - magnifierRadius  );
			// Together with the previous translate, the net shift is (0, -distAboveFinger), so
			// content drawn around (xPos, yPos) lands in the lens circle above the finger.
			canvas.translate( -(xPos - magnifierRadius), -(yPos - magnifierRadius)  );
    		Path mask = new Path();
    		mask.addCircle( xPos, yPos, magnifierRadius, Direction.CW );
			// Zooms out once the scaled highlight would fill a quarter of the lens radius or more.
			// With radius 70 the limit is 17.5; a highlight of 35 at scale 1 gives 35 / 17.5 = 2,
			// inverted to 0.5, so the face is drawn at half size.
			if( (matrixValuesScaled * magnifyDot.highlightRadius) >= magnifierRadius*0.25){
				scale = (float) ((matrixValuesScaled * magnifyDot.highlightRadius)/(magnifierRadius * 0.25) ) ;
				
				scale = 1 / scale;
			
				// These four steps scale the content by scale around (xPos, yPos) and then move it
				// up by distAboveFinger, so the touched point stays at the lens center.
				canvas.translate( -xPos, -yPos + distAboveFinger );
				canvas.scale( scale, scale);
				canvas.translate( ((xPos - (scale * xPos)) * (1 / scale)), ((yPos - (scale * yPos)) * (1 / scale)) );
				canvas.translate( xPos * (1/scale), (yPos -  distAboveFinger) * (1/scale) );
				mask.reset();
	    		// The radius is divided by scale because it is given in scaled coordinates; on
	    		// screen it is magnifierRadius again.
	    		mask.addCircle( xPos, yPos, (1/scale) * magnifierRadius, Direction.CW );
	    		canvas.clipPath( mask, Region.Op.INTERSECT );
				super.onDraw( canvas );
				magnifyFace.draw( canvas );
				canvas.restore();
				canvas.save();
				canvas.translate( 0, -distAboveFinger );
	    		mask.reset();
	    		mask.addCircle( xPos, yPos, magnifierRadius , Direction.CW );
	    		canvas.clipPath( mask, Region.Op.INTERSECT );
				magnifyDot.draw( canvas );
				canvas.clipRect( (xPos - magnifierRadius),
						(yPos - magnifierRadius), (xPos + magnifierRadius),
						(yPos + magnifierRadius) );
				canvas.restore();
				paint.setColor( Color.BLACK );
				paint.setStyle( Style.STROKE );
				paint.setStrokeWidth( 10 );
				canvas.drawCircle( xPos, yPos - distAboveFinger, magnifierRadius,
						paint );
			}
			else{
	    		// DRAW THE FACE IN THE MAGNIFIER
	    		canvas.clipPath( mask, Region.Op.INTERSECT );
	    		super.onDraw( canvas );
				magnifyFace.draw( canvas );
				canvas.restore();
				canvas.save();
				// FINISHED DRAWING FACE TO MAGNIFIER
				// DRAW THE DOT IN THE MAGNIFIER
				canvas.translate( 0, -distAboveFinger );
				
	    		canvas.clipPath( mask, Region.Op.INTERSECT );
				magnifyDot.draw( canvas );
				canvas.clipRect( (xPos - magnifierRadius),
						(yPos - magnifierRadius), (xPos + magnifierRadius),
						(yPos + magnifierRadius) );
				
				
				// FINISHED DRAWING DOT TO MAGNIFIER
				// DRAW THE BLACK RING TO THE MAGNIFIER
				canvas.restore();
				
				paint.setColor( Color.BLACK );
				paint.setStyle( Style.STROKE );
				paint.setStrokeWidth( 10 );
				canvas.drawCircle( xPos, yPos - distAboveFinger, magnifierRadius,
						paint );
				// FINISHED DRAWING THE BLACKRING TO THE MAGNIFIER
			}
		}
	}

	public void setDrawMagnifier( boolean draw ){
		drawMagnifier = draw;
		invalidate();
	}
	
	
	@Override
	public boolean onTouchEvent( MotionEvent event ){
		// Returning false leaves touches to the views underneath.
		return false;
	}

	@Override
	public void onStarted( Vector2D point, float scaleBounds ){
		this.setDrawMagnifier( true );
		onChanged( point, scaleBounds );
	}
	
	@Override
	public void onChanged( Vector2D point, float scaleBounds ){
		this.xPos = point.x;
		this.yPos = point.y;
		this.matrixValuesScaled = scaleBounds;
		invalidate();
	}
	
	@Override
	public void onEnded(){
		this.setDrawMagnifier( false );
	}


}
