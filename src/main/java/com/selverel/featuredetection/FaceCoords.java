/*
 * Holds twenty face landmark points in one array split into fixed ranges: left eye 0–3, right eye
 * 4–7, left brow 8–10, right brow 11–13 and lips 14–19. Points are laid out either from a face
 * rectangle (defaultpoints) or from server detection (usePointsFromServer). Brows are then derived
 * from the eyes, the lips reshaped and everything clamped to the bitmap. The range helpers read
 * arrays through getPoints and write them back through setPoints. Derived boxes for the face and
 * each eye, and a nearest-point lookup for touches, are built from the same array.
 */
package com.selverel.featuredetection;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.FloatMath;

import com.selverel.math.MFRect;
import com.selverel.math.Vector2D;
import com.selverel.net.MFClient;

public class FaceCoords {
	public final String TAG = "FaceCoords";
	
	public static final int EYE_LEFT_START=0;
	public static final int EYE_RIGHT_START=4;
	public static final int BROW_LEFT_START=8;
	public static final int BROW_RIGHT_START=11;
	public static final int LIPS_START=14;
	int selected_point;
	Vector2D old_point=new Vector2D();
	/**
	 * A one-shot flag that shouldModFace reads and clears.
	 */
	public boolean modface=false;
	public boolean isFirstMove=false;
	
	
	Vector2D lastTouch=new Vector2D();
	Vector2D curTouch=new Vector2D();
	public Vector2D[] allPoints=new Vector2D[20];

	public FaceCoords() {
		for(int i =0; i < allPoints.length; i++) {
			allPoints[i] = new Vector2D();
		}
	}

	/**
	 * Clamps each point into [0, w-1] x [0, h-1]. For a 640x480 image, (700, -5) becomes (639, 0).
	 */
	public void boundPoints(Bitmap image) {
		int w = image.getWidth();
		int h = image.getHeight();
		for (Vector2D point : allPoints) {
			if (point.x >= w) point.x = (w - 1);
			if (point.y >= h) point.y = (h - 1);
			if (point.x < 0) point.x = 0;
			if (point.y < 0) point.y = 0;
		}
	}
		
	/**
	 * With w set to 5% of the lip bounds width, lip 4 takes lip 5's position and the two move w
	 * apart. Lips 1 and 2 both take the average of the old 1, 2 and 3 and then split by w. Lip 3
	 * receives the old lip 4, which was saved before being overwritten. For a 100-wide lip box, w
	 * = 5.
	 */
	public void downGradeLips(){
		
		Vector2D[] lips = getLipPoints();
		Vector2D tmp=lips[4].newCopy();
		MFRect rect = new MFRect(lips);
		float w = rect.width * 0.05f;
		
		lips[4].set(lips[5]);
		lips[4].x += w;
		lips[5].x -= w;
		Vector2D center=lips[1].newCopy();
		center.add(lips[2]);
		center.add(lips[3]);
		center.divide(3);
		lips[1].set(center);
		lips[2].set(center);
		lips[1].x -= w;
		lips[2].x += w;
		lips[3] = tmp.newCopy();
		setLipPoints(lips);
	}
	
	
	/**
	 * Derives three brow points from that side's eye points, so the eye points must be set first.
	 * For an eye box 40 wide, the first brow point sits 4 left of and 20 above eye point 0. The
	 * third point uses eye point 0's y, not eye point 2's.
	 */
	private void defaultBrow(boolean right){
		int start;
		int eye;
		if(right){
			start=BROW_RIGHT_START;
			eye=EYE_RIGHT_START;
		}else{
			start=BROW_LEFT_START;
			eye=EYE_LEFT_START;
		}
		MFRect rect = new MFRect(getEyePoints(right));
		allPoints[start].set(allPoints[eye].x - rect.width * 0.1f, allPoints[eye].y - rect.width * 0.1f*5);
		allPoints[start + 1].set(allPoints[eye + 1].x, allPoints[eye + 1].y - rect.height * 0.15f * 5);
		allPoints[start+2].set(allPoints[eye+2].x + rect.width * 0.1f, allPoints[eye].y - rect.width * 0.1f*5);
		
	}
	
	public void defaultBrows(){
		defaultBrow(false);
		defaultBrow(true);	
	}

	/**
	 * The eye line lies 40% down the rectangle. For a rect 400 wide at left 0, top 0 and height
	 * 500, it sits at y = 200 and the right eye spans x 250–360. Points 1 and 3 start at the
	 * midpoint and are moved vertically by sz and -sz, where sz = 0.3 * (250-360) = -33. The
	 * matching brow is set at the end.
	 */
	private void defaulteye(RectF rect, boolean right){	
		int start;
		if(right){
			start=EYE_RIGHT_START;
		}else{
			start=EYE_LEFT_START;	
		}
		
		float centery = rect.top + rect.height()  * 4 / 10;
		if (right) {
			allPoints[start].set(rect.centerX() + rect.width() / 8, centery);
			allPoints[start + 2].set(rect.right - rect.width() / 10, centery);
		}
		else {
			allPoints[start].set( rect.left + rect.width() / 10, centery);
			allPoints[start+2].set(rect.centerX() - rect.width() / 8, centery);	
		}
		allPoints[start + 1].set(allPoints[start]);
		allPoints[start + 1].add(allPoints[start + 2]);
		allPoints[start + 1].scale(0.5f);
		
		allPoints[start + 3].set(allPoints[start + 1]);
		
		float sz = allPoints[start].x - allPoints[start+2].x;
		sz *= 0.3;
		allPoints[start+1].move(0, sz);
		allPoints[start+3].move(0, -sz);
		defaultBrow(right);
	}
	private void defaultLips(MFRect frect){
		
		Vector2D[] lips = this.getLipPoints();	
		// Mouth corners sit 2/9 of the face width either side of centre, at 82.5% of its height;
		// the other points are placed height/16 above or below.
		lips[0].x =frect.x + frect.width / 2 - frect.width * 2 / 9;
		lips[0].y =frect.height * 0.825f + frect.y;
		lips[2].x =frect.x + frect.width / 2;
		lips[2].y =lips[0].y - frect.height / 16;
		lips[3].x = frect.x + frect.width / 2 + frect.width * 2 / 9;
		lips[3].y =lips[0].y;
		lips[1].set(lips[2]);
		lips[5].x = lips[1].x;
		lips[5].y = lips[0].y + frect.height / 16;
		lips[4].set(lips[2]);
		
		float w = frect.width * 0.05f;
		lips[1].x -= w;
		lips[2].x += w;
		lips[4].y = lips[5].y;
		lips[4].x += w;
		lips[5].x -= w;
		setLipPoints(lips);	
	}
	/**
	 * Sets both eyes (and with them both brows), then the lips.
	 */
	public void defaultpoints(RectF rect){
		defaulteye(rect, true);
		defaulteye(rect, false);
		defaultLips(new MFRect(rect));
	}

	public Vector2D[] getPoints(int start, int count)  {
		
		Vector2D[] p=new Vector2D[count];
		for(int i=0;i<p.length;i++){
			p[i]=new Vector2D();
		}
		
		Vector2D.memcpy(p, allPoints, start, count);
		return p;
	}
	/**
	 * Writes points.length entries from start. Going past index 19 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setPoints(Vector2D[] points, int start) {
		int len = points.length;
		for (int i = 0; i < len; i++) {
			allPoints[i + start].x = points[i].x;
			allPoints[i + start].y = points[i].y;
		}
	}

	public Vector2D[] getEyePointsl(){
		return getPoints(EYE_LEFT_START,4);
	}
	
	public Vector2D[] getEyePointsr(){
		return getPoints(EYE_RIGHT_START,4);
	}
	
	public Vector2D[] getEyePoints(boolean r){
		
		return r ? getEyePointsr() : getEyePointsl();
		
	}
	
	public void setEyePoints(Vector2D[] points,boolean r){
		if(r){
			setPoints(points,EYE_RIGHT_START);
		}
		
		else{
			setPoints(points,EYE_LEFT_START);
		}
		
	}

	public Vector2D[] getBrowPoints(boolean right) {
		return right ? getPoints(BROW_RIGHT_START, 3) : getPoints(BROW_LEFT_START, 3);
	}

	public Vector2D[] getLipPoints() {
		return getPoints(LIPS_START,6);
	}
	
	public void setLipPoints(Vector2D[] points){
		setPoints(points,LIPS_START);
	}

	/**
	 * Spans from left eye point 0 to right eye point 2 (index 6) and from eye point 1 down to the
	 * lip bottom. It is then enlarged about its centre, so a 200-wide span becomes 337.5 with x
	 * moved 68.75 left.
	 */
	public MFRect getFaceBox() {
		MFRect face = new MFRect();
		face.x = (allPoints[0].x);
		face.y = (allPoints[1].y);
		MFRect lipBounds = new MFRect(getLipPoints());
		face.width = (allPoints[6].x - face.x);
		face.height = (lipBounds.y + lipBounds.height - face.y);
		float wscale = 1.6875f, hscale = 1.35f;
		face.x -= face.width * (wscale - 1) / 2;
		face.y -= face.height * (hscale - 1) / 2;
		face.width *= wscale;
		face.height *= hscale;
		return face;
	}
	
	/**
	 * Shifts the caller's p up by 30 before measuring, and this change stays on p. Coordinates are
	 * compared as interleaved x,y pairs, so the pair offset is halved to get the point index.
	 */
	public int closestPointIndex(Vector2D p){
		int best_i = -1;
		float best_dis = Float.MAX_VALUE;
		p.y-=30;//above finger
		float[] transformedPoints = Vector2D.toFloats(allPoints, 0, allPoints.length - 1);
		for (int i = 0; i < transformedPoints.length; i+=2) {
			float x = transformedPoints[i];
			float y = transformedPoints[i + 1];
			float dx = p.x - x, dy = p.y - y;
			float dis = FloatMath.sqrt(dx * dx + dy * dy);
			if (dis < best_dis) {
				best_dis = dis;
				best_i = i;
			}
		}
		return best_i / 2;
	}
	
	public MFRect eyebox(boolean right) {
		MFRect where = new MFRect();
		// Right: from eye point 4 across to brow point 13, and from brow point 12 down to eye
		// point 4. Left: from brow point 8 across to eye point 2, and from brow point 9 down to
		// eye point 2.
		if (right) {
			where.x = allPoints[EYE_RIGHT_START].x;
			where.y = allPoints[12].y;
			where.width = allPoints[13].x - where.x;
			where.height = allPoints[EYE_RIGHT_START].y - where.y;
		} else {
			where.x = allPoints[BROW_LEFT_START].x;
			where.y = allPoints[9].y;
			where.width = allPoints[2].x - where.x;
			where.height = allPoints[2].y - where.y;
		}
		where.x -= where.width * 0.3 / 2;
		where.width *= 1.3f;
		where.y -= where.height * 0.3;
		where.height = where.height + where.height * 0.3f;
		// Keeps degenerate or inverted boxes at a minimum size of 1.
		if (where.height <= 0) where.height = 1;
		if (where.width <= 0) where.width = 1;
		return where;
	}
	
	
	/**
	 * Returns true at most once per time the flag is set.
	 */
	public boolean shouldModFace(){
		final boolean wasModified = modface;
		modface=false;
		return wasModified;
	}
	
	/**
	 * Throws if start + length runs past nums.
	 */
	public float[] floatSection(int[] nums, int start, int length)
	{
		float [] floats = new float[length];
		for(int i=0;i<length;i++)
		{
			floats[i] = nums[i+start];
		}
		return floats;
	}
	
	
	public boolean usePointsFromServer(Bitmap bmp)
	{	
		boolean found = false;
		MFClient client = MFClient.getShared();
		int [] points = client.featureDetect(bmp);
		// Needs at least 32 values. Values 0–3 are not used, 4–11 fill the left eye, 12–19 the
		// right eye and 20–31 the six lip points.
		if(points!=null && points.length >= 32)
		{
			float [] secPoints = floatSection(points, 4, 8);
			Vector2D[] vectors = Vector2D.toVector2Ds(secPoints);
			setEyePoints(vectors, false);
			
			vectors = Vector2D.toVector2Ds(floatSection(points, 12, 8));
			setEyePoints(vectors, true);
			
			vectors = Vector2D.toVector2Ds(floatSection(points, 20, 12));
			setLipPoints(vectors);
			
			// Brows are derived after the eyes are set, and clamping runs last so the adjusted
			// points are bounded too. On failure the points stay as they were.
			defaultBrows();
			downGradeLips();
			boundPoints(bmp);
			found = true;
		}
		return found;
	}
	
}
