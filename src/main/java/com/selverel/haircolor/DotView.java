package com.selverel.haircolor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.selverel.haircolor.magnifier.MagnifierDelegate;
import com.selverel.haircolor.tasks.DetectFaceTask;
import com.selverel.libs.widget.ScrollZoomView;
import com.selverel.libs.widget.dotview.Curve;
import com.selverel.math.MFRect;
import com.selverel.math.Polygon;
import com.selverel.math.Vector2D;
import com.selverel.utils.DeviceInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.commons.io.IOUtils;

public class DotView extends ScrollZoomView {
	
	private static final String TAG ="DotView";

	/**
	 * Delegate to onStart face detection and face detection finish
	 *
	 */
	public static interface Delegate {
		public void onFaceDetectionStarts();
		public void onFaceDetectionFinishes(MFRect faceRect);
	}
	
	Paint paint = new Paint();
	
	boolean scaleSetup = false;
	
	// nothing horrible will happen if your position is not the bitmap really
	// dimensions as long as this stays constant
	int bitmapheight = 0;
	int bitmapwidth = 0;

	boolean allowmovement = true;
	
	//draw dots propeties
	float radius = 5;
	float highlightRadius = 7;
	
	boolean allowAllMovement=true;
	
	public MFRect faceBox;
	Vector2D fingerPos = new Vector2D();
	
	int numPoints;
	public MagnifierDelegate pointInfoChanged;

	boolean drawDots = true;
	Path path = new Path();
	private Vector2D[] position;
	private Vector2D[] tempPosition;

	boolean[] moving;
	boolean positionsSet = false;
	boolean fingerMoving = false;
	boolean isOnDot = false;

	float scaledHighlightRadius = highlightRadius;
	float scaledRadius = radius;
	Vector2D startPos, endPos;
	boolean dotsMoved = false;
	
	Delegate mDeleagte;
	
	Matrix inv = new Matrix(); // the transform cache that is the inverse of the original point to on-screen point coords

	/*
	 * information about the face rectangle
	 */
	float faceRectX1= 0, faceRectY1= 0, faceRectX2= 300, faceRectY2= 300;
	
	public DotView(Context context) {
		this(context,null);
	}
	
	/**
	 * fires upon instantiation of this view type in layout xml files
	 * @param context
	 * @param attrs
	 */
	public DotView(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		setBackgroundColor(Color.argb(0, 255, 255, 255));
	}
	
	/*
	 * Delegate-received scroll-zoom.
	 * 
	 * Creates an inverted version of the matrix from the scrollzoom object so we can get back into "image pixel" or "point" (e.g.
	 * "face rect floating points) coordinates
	 * 
	 * (non-Javadoc)
	 * @see com.selverel.libs.widget.ScrollZoomView#onMatrixChanged(android.graphics.Matrix)
	 */
	@Override
	public void onMatrixChanged(Matrix mat) {
		super.onMatrixChanged(mat);
		matrix.set(mat);
		// Every touch is mapped through inv back to image coordinates. It must be recomputed on
		// every change, after matrix holds the new value.
		matrix.invert(inv);
	}
	private Matrix matrix = new Matrix();
	
	
	boolean bPathRemake = true;
	int pathModifiedCount = 0;  // number of times the path has been rebuilt
	public int getModifiedCount() {
		return pathModifiedCount;
	}
	public int resetModifiedCount() {
		int r = pathModifiedCount;
		pathModifiedCount = 0;
		return r;
	}
	Polygon polygon = new Polygon(); // used to test whether a touch lands inside the path
	
	/**
	 * The array is kept as given, and later edits write into it. It must hold at least numPoints
	 * entries, because drawing and touch loops run to numPoints. The path and hit-test polygon are
	 * rebuilt now so a touch right after this call tests the new shape.
	 */
	public void setPosition(Vector2D[] pos) {
		positionsSet = true;
		position = pos;
		bPathRemake = true;
		getPath();
	}
	
	public Vector2D[] getPosition() {
		return position;
	}
	
	public String getFaceRectStr() {
		return faceRectX1 +", " +faceRectX2 +", " +faceRectY1 +", " +faceRectY2;
	}
	
	//TODO: when rotation is involved, this generation will break down, needs to depend on eye center + sizes
	public void setNumDots(int num) {
		numPoints = num;
		moving = new boolean[numPoints];
		tempPosition = new Vector2D[numPoints];
		position = new Vector2D[numPoints];
		
		float w = faceRectX2 - faceRectX1;
		float h = faceRectY2 - faceRectY1;
		
		//edge case - face rect is degenerate
		if (h<=1 || w<=1) {
			throw new RuntimeException("somethings wrong with facerect: " +getFaceRectStr());
		}
		 
		// 14 points
		if (numPoints == 14) {

		//left side
			position[0] = new Vector2D((float)(faceRectX1-w*.05), (float)(faceRectY1+h*.3));
			position[1] = new Vector2D((float)(faceRectX1-w*.055), (float)(faceRectY1+h*.1));
			position[2] = new Vector2D((float)(faceRectX1-w*.02), (float)(faceRectY1-h*.15));
			position[3] = new Vector2D((float)(faceRectX1+w*.11), (float)(faceRectY1-h*.3));
	
		//top
			position[4] = new Vector2D((float)(faceRectX1+w*.35), (float)(faceRectY1-h*.45));
			position[5] = new Vector2D((float)(faceRectX2-w*.35), (float)(faceRectY1-h*.45));
		
		//right	side
			position[6] = new Vector2D((float)(faceRectX2-w*.038), (float)(faceRectY1-h*.25));
			position[7] = new Vector2D((float)(faceRectX2+w*.04), (float)(faceRectY1-h*.05));
			position[8] = new Vector2D((float)(faceRectX2+w*.05), (float)(faceRectY1+h*.3));
			position[9] = new Vector2D((float)(faceRectX2-w*.11), (float)(faceRectY1+h*.04));
		
		//bottom
			position[10] = new Vector2D((float)(faceRectX2-w*.25), (float)(faceRectY1-h*.06));
			position[11] = new Vector2D((float)(faceRectX1+w*.5), (float)(faceRectY1-h*.121));
			position[12] = new Vector2D((float)(faceRectX1+w*.25), (float)(faceRectY1-h*.06));
			position[13] = new Vector2D((float)(faceRectX1+w*.11), (float)(faceRectY1+h*.04));
		} else if (numPoints == 17) {
			position[0] = new Vector2D((float)(faceRectX1-w*.1), (float)(faceRectY2+h*.12));
			position[1] = new Vector2D((float)(faceRectX1-w*.1), (float)(faceRectY2-h*.1));
			position[2] = new Vector2D((float)(faceRectX1-w*.16), (float)(faceRectY1+h*.3));
			position[3] = new Vector2D((float)(faceRectX1-w*.08), (float)(faceRectY1-h*.1));
			position[4] = new Vector2D((float)(faceRectX1+w*.28), (float)(faceRectY1-h*.4));
			position[5] = new Vector2D((float)(faceRectX2-w*.28), (float)(faceRectY1-h*.4));
			position[6] = new Vector2D((float)(faceRectX2+w*.08), (float)(faceRectY1-h*.1));
			position[7] = new Vector2D((float)(faceRectX2+w*.16), (float)(faceRectY1+h*.3));
			position[8] = new Vector2D((float)(faceRectX2+w*.1), (float)(faceRectY2-h*.1));
			position[9] = new Vector2D((float)(faceRectX2+w*.1), (float)(faceRectY2+h*.12));
			position[10] = new Vector2D((float)(faceRectX2-w*.1), (float)(faceRectY2+h*.1));
			position[11] = new Vector2D((float)(faceRectX2-w*.05), (float)(faceRectY1+h*.5));
			position[12] = new Vector2D((float)(faceRectX2-w*.2), (float)(faceRectY1+h*.07));
			position[13] = new Vector2D((float)(faceRectX2-w*.5), (float)(faceRectY1-h*.07));
			position[14] = new Vector2D((float)(faceRectX1+w*.2), (float)(faceRectY1+h*.1));
			position[15] = new Vector2D((float)(faceRectX1+w*.05), (float)(faceRectY1+h*.5));
			position[16] = new Vector2D((float)(faceRectX1+w*.1), (float)(faceRectY2+h*.05));
		} else if (numPoints == 20) {
			position[0] = new Vector2D((float)(faceRectX1-w*.25), faceRectY2+h);
			position[1] = new Vector2D((float)(faceRectX1-w*.17), (float)(faceRectY2+h*.3));
			position[2] = new Vector2D((float)(faceRectX1-w*.23), (float)(faceRectY2+h*.0));
			position[3] = new Vector2D((float)(faceRectX1-w*.14), (float)(faceRectY1+h*.1));
			position[4] = new Vector2D((float)(faceRectX1+w*.23), (float)(faceRectY1-h*.4));
			position[5] = new Vector2D((float)(faceRectX2-w*.23), (float)(faceRectY1-h*.4));
			position[6] = new Vector2D((float)(faceRectX2+w*.2), (float)(faceRectY1+h*.1));
			position[7] = new Vector2D((float)(faceRectX2+w*.23), (float)(faceRectY2+h*.0));
			position[8] = new Vector2D((float)(faceRectX2+w*.3), (float)(faceRectY2+h*.3));
			position[9] = new Vector2D((float)(faceRectX2+w*.25), faceRectY2+h);
			position[10] = new Vector2D((float)(faceRectX2-w*.05), (float)(faceRectY2+h*.57));
			position[11] = new Vector2D((float)(faceRectX2+w*.0), (float)(faceRectY2+h*.25));
			position[12] = new Vector2D((float)(faceRectX2+w*.05), (float)(faceRectY2-h*.25));
			position[13] = new Vector2D((float)(faceRectX2-w*.3), (float)(faceRectY1+h*.07));
			position[14] = new Vector2D((float)(faceRectX1+w*.05), (float)(faceRectY1+h*.12));
			position[15] = new Vector2D((float)(faceRectX1+w*.09), (float)(faceRectY2-h*.1));
			position[16] = new Vector2D((float)(faceRectX1+w*.17), (float)(faceRectY2+h*.36));
			position[17] = new Vector2D((float)(faceRectX1-w*.0), (float)(faceRectY2+h*.5));
			position[18] = new Vector2D((float)(faceRectX1-w*.08), (float)(faceRectY2+h*.67));
			position[19] = new Vector2D((float)(faceRectX1-w*.1), (float)(faceRectY2+h*.8));
		}

		// New arrays start with nothing selected. This loop keeps that rule explicit for the
		// selection flags.
		for (int i = 0; i < numPoints; i++) {
			moving[i] = false;
		}
		positionsSet = true;
		bPathRemake = true;
		invalidate();
	}
	
	public void setDrawDots(boolean set) {
		drawDots = set;
		invalidate();
	}
	
	public void setAllMovement(boolean set) {
		allowAllMovement = set;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// The canvas uses image coordinates from here on. The stroke width is divided by the zoom
		// so the outline stays about 1 dp on screen. At scale 2 it is half a dp in image units.
		canvas.concat(matrix);
		super.onDraw(canvas);
		if (positionsSet && drawDots) {
			getPath();
			paint.setStyle(Paint.Style.STROKE);
			float w = DeviceInfo.dpToPixels(1)/getScaleAmount();
			paint.setStrokeWidth(w);
			paint.setColor(Color.argb(143,0,255,0));
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			// 255/8 is 31 in integer division, so the fill is faint.
			paint.setColor(Color.argb(255/8, 0,255,255));
			canvas.drawPath(path, paint);
		}
		
		// Radii are only enlarged when zoomed out, so dots stay tappable. Radius 5 at scale 0.5
		// becomes 10. At scale 1 or more, the last computed values are kept.
		if (getScaleAmount() < 1)
		{
			scaledHighlightRadius = highlightRadius/getScaleAmount();
			scaledRadius = radius/getScaleAmount();
		}
		
		for (int i = 0; i < numPoints; i++) {
			if (drawDots) 
			{
				if (moving[i]) {
					paint.setColor(0x4FFF0000);
					canvas.drawCircle(position[i].x,position[i].y,scaledHighlightRadius,paint);
				}
				else {
					paint.setColor(0x4F00FF00);
					canvas.drawCircle(position[i].x,position[i].y,scaledRadius,paint);
				}
			}
		}
		
	}
	
	/**
	 * 
	 * @param origWidth
	 * @param origHeight
	 */
	public void zoom(float origWidth, float origHeight) {
		matrix.reset();
			// Fits the image width to the view width. Example: a 1080 px view and a 540 px image
			// give r = 2.
			float r = getWidth() / origWidth;
			matrix.postScale(r, r);
			setInnerTransformMatrix(matrix);
	}

	/**
	 * Reads only the Y scale. This is correct for the uniform, unrotated scale that zoom() builds
	 * with postScale(r, r).
	 */
	public float getScaleAmount() {
		
		float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);
		
		return matrixValues[Matrix.MSCALE_Y];
	}
	
	/**
	 * Path and polygon are rebuilt together, so drawing and the inside-shape touch test always
	 * agree. The count rises once per rebuild.
	 */
	public void getPath() {
		if (bPathRemake) {
			Curve.createPath(position, true, Math.PI/2, path);
			polygon.set(position);
			bPathRemake = false;
			//TODO should test to see if path has really been modified instead of attempting to back-model that here
			pathModifiedCount++;
		}
	}

	public void setmovementpermission(boolean movement) {
		allowmovement = movement;
	}
	
	public boolean getmovementpermission() {
		return allowmovement;
	}
	
	/**
	 * Face detection runs only when no face with a nonzero area is passed. Otherwise the face rect
	 * fields keep their current values.
	 */
	public void setDimensions(final Bitmap bmp, MFRect face) {
		bitmapwidth = bmp.getWidth();
		bitmapheight = bmp.getHeight();
		
		setContentSize(bitmapwidth, bitmapheight);
		faceBox = face;
		
		DetectFaceTask task = new DetectFaceTask() {
			@Override
			public void beforeDetectingFace() {
				if (mDeleagte != null) {
					mDeleagte.onFaceDetectionStarts();
				}
			}
			@Override
			public Bitmap loadBitmap() {
				return bmp;
			}
			@Override
			public void afterDetectingFace(MFRect detectedBox) {
				faceBox = detectedBox;
				// Fallback rect is 40% of the bitmap width and 4/3 as tall, centered. For a 1000 px
				// wide bitmap it is 400 wide and 533 tall with X1 = 300.
				if (faceBox==null || faceBox.width * faceBox.height <= 0f) { // no face found, use a default rect centered in the bitmap
					float rectWidth = (float)(bitmapwidth * 0.4);
					float rectHeight = (int)((rectWidth*4/3));
							
					faceRectX1 = (bitmapwidth-rectWidth)/2f;
					faceRectY1 = (bitmapheight-rectHeight)/2f;
					faceRectX2 = faceRectX1 + rectWidth;
					faceRectY2 = faceRectY1 + rectHeight;
										
				} else {
					// Shifts the detected box left by a fifth of its width.
					faceRectX1 = faceBox.x - faceBox.width/(5f);
					faceRectY1 = faceBox.y;
					faceRectX2 = faceBox.x + faceBox.height - faceBox.width/(5f);
					faceRectY2 = faceBox.y + faceBox.height;
				}
				// The dots are hidden until setNumDots or setPosition places them against the new
				// face rect.
				positionsSet=false;
				bPathRemake = true;
				
				if (mDeleagte != null) {
					mDeleagte.onFaceDetectionFinishes(faceBox);
				}
				
				invalidate();
			}
		};
		if (faceBox == null || faceBox.width * faceBox.height == 0){
			task.execute();
		}
		
	}
	
	/**
	 * Puts dragged dots back to where they were at ACTION_DOWN.
	 */
	public void dotReturnPosition() {
		for (int i = 0; i < numPoints; i++) {
			if (moving[i]) {
				position[i].set(tempPosition[i]);
				moving[i] = false;
				invalidate();
			}
		}
	}
	
	/**
	 * return the index of the closest point
	 * @param point
	 * @return
	 */
	int closestPoint(Vector2D point) {
		int best_i = -1;
		double bestDis = Double.MAX_VALUE;
		
		for (int i=0; i<position.length; i++) {
			double dis = point.dis2(position[i]);
			if (dis < bestDis) {
				bestDis = dis;
				best_i = i;
			}
		}
		
		return best_i;
	}
	
	boolean forSuperTouches=false; //true when it should go to ScrollZoomView's onTouch not this local version, for multitouch

	/*
	 * Handles the on-dots dragging movement in screen coords by translating them back to point coords onto a Path stored in points;
	 * 
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!drawDots) {
			return false;
		}
		
		if (!allowmovement) {
			return false;
		}

		// Each new gesture starts out as a possible dot drag.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			forSuperTouches = false;
		}
		
		// A second finger ends any dot drag before control passes to the parent.
		if (event.getPointerCount() >=2  && !forSuperTouches) {
			endedPointMoving();
		}
			
		// Once the parent has the gesture, it keeps it until the next ACTION_DOWN, even after
		// fingers lift.
		if (event.getPointerCount() >= 2 || forSuperTouches) { //multitouch--> use parents functionality
			forSuperTouches = true;
			return super.onTouchEvent(event);
		}
		
		float current[] = new float[2]; // current screen coords in & out of super-class's mapping code
		float temp[] = new float[2]; // temp for everything else code-wise

		current[0] = event.getX();
		current[1] = event.getY();
		
		inv.mapPoints(current); //map to 'position'
		
		// The path is flagged on every single-finger event, so the next draw rebuilds it.
		bPathRemake = true;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startPos = new Vector2D(current[0], current[1]);
			// Snapshot for drags. Moves are applied as snapshot plus total offset from startPos,
			// not step by step, so rounding does not build up.
			for (int i=0; i<numPoints; i++) {
				tempPosition[i] = new Vector2D(position[i]);
			}
			// The hit box is about 0.6 of DeviceInfo.ppc() on screen, converted to image units. It
			// is tested per axis, so the area is a square.
			double thres = DeviceInfo.ppc()*0.6/getScaleAmount();
			int closest = closestPoint(startPos);
			temp[0] = position[closest].x;
			temp[1] = position[closest].y;
			
			if (Math.abs(current[0]-temp[0]) <= thres && Math.abs(current[1]-temp[1]) <= thres) // Selecting the closest point to the pointer
			{
				isOnDot = true;
				moving[closest] = true;
				// The magnifier gets screen coordinates, not image coordinates.
				matrix.mapPoints(temp);
				fingerPos = new Vector2D(temp);
				if (pointInfoChanged!= null) {
					pointInfoChanged.onStarted(fingerPos, getScaleAmount());
				}
				
			} else if (polygon.contains(current[0], current[1])) {
				fingerMoving = true;
				
			} else {		//for just one-finger scrolling
				// Touches outside every dot and outside the shape scroll the view instead.
				forSuperTouches = true;
			} 
			
			return true;
		case MotionEvent.ACTION_UP:
			endPos = new Vector2D(current[0], current[1]);
			endedPointMoving();
			return true;
		case MotionEvent.ACTION_MOVE:
			dotsMoved = true;
			
			Vector2D offset = new Vector2D(current[0], current[1]);
			offset.sub(startPos);
			
			// ACTION_DOWN marks at most one dot, so the first marked dot is the only one moved.
			for (int i=0; i<numPoints; i++) 
			{
				if (moving[i] == true) 
				{
						position[i].x = tempPosition[i].x+offset.x;
						position[i].y = tempPosition[i].y+offset.y;
						//TODO if in debug mode make simple bounds check here and log if going out of area
						//TODO - may also have to totally limit to bounds of bitmap since become non-singular if go outside their range
						
					temp[0] = position[i].x;
					temp[1] = position[i].y;
					matrix.mapPoints(temp);
					
					// Keeps the dragged dot inside the bitmap, within 0..bitmapwidth and
					// 0..bitmapheight.
					if (position[i].x < 0) position[i].x=0;
					if (position[i].y < 0) position[i].y=0;
					if (position[i].x > bitmapwidth) position[i].x=bitmapwidth;
					if (position[i].y > bitmapheight) position[i].y=bitmapheight;

					temp[0] = position[i].x;
					temp[1] = position[i].y;
					matrix.mapPoints(temp);
					
					fingerPos = new Vector2D(temp);
					if (pointInfoChanged!=null) {
						pointInfoChanged.onChanged(fingerPos, getScaleAmount());
					}
				
					invalidate();
					return true;
				}
			}
			// Dragging from inside the shape moves all dots by the same offset. These moves are
			// not clamped.
			if (fingerMoving == true) {
				for (int i=0; i<numPoints; i++) 
				{
					position[i].x = tempPosition[i].x+offset.x;
					position[i].y = tempPosition[i].y+offset.y;	
				}
				invalidate();
				return true;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP://if multitouch ended, allow dots eventrually.
			endedPointMoving();
			fingerMoving=false;
			return false;
		}
		return false;
	}
	
	/**
	 * Clears every selection and tells the magnifier the drag is over. Requires setNumDots to have
	 * run, because moving is iterated.
	 */
	public void endedPointMoving() {
		for (int i=0; i <moving.length; i++) {
			moving[i] = false;
		}
		fingerMoving = false;
		isOnDot=false;
		invalidate();
		if (pointInfoChanged!= null) {
			pointInfoChanged.onEnded();
		}
	}
	
	private void dumpCoords() {
		File extDir = Environment.getExternalStorageDirectory();
		File out = new File(extDir, "coords.txt");

		OutputStream s = null;
		OutputStreamWriter w = null;

		try {
			s = new FileOutputStream(out);
			w = new OutputStreamWriter(s);

			for (int i=0; i<position.length; i++) {
				w.write("<string>"+position[i].x+", "+position[i].y+"</string>\n");
			}

		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		} finally {
			IOUtils.closeQuietly(w);
			IOUtils.closeQuietly(s);
		}
		
		Log.d(TAG, "coords dumped to " +out.toString());
	}
	public void setDelegate(Delegate d) {
		mDeleagte = d;
	}

}
