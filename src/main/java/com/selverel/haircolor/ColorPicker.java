/*
 * Draws a hue/lightness palette into a bitmap, lets the user drag a crosshair over it, and turns
 * the touched point into an RGB color. setDimensions allocates the palette bitmap and
 * redrawPalette fills it; setSaturation redraws it with a new saturation. onTouchEvent moves the
 * crosshair and, on down and move, calls mapRGB, which repeats the per-pixel math for one point
 * and stores the channels and the packed color that the getters return. setDimensions must run
 * before the view is drawn or touched, since onDraw, redrawPalette and mapRGB read colors without
 * a null check.
 */
package com.selverel.haircolor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View{

	
	Bitmap colors=null;
	Bitmap cross = null;
	int width,height;
	/**
	 * Channel values from the last mapRGB call; finalColor packs them in the same byte order as
	 * the palette pixels.
	 */
	int finalR;
	int finalG;
	int finalB;
	int finalColor;
	
	// selection
	float currentX=0;
	float currentY=0;
	// saturation
	float sat=1;
	
	
	private static final String TAG = "ColorPicker";
	
	public ColorPicker(Context context,  AttributeSet attrs)
	{
		super( context,  attrs );
		
		cross = BitmapFactory.decodeResource(getResources(), R.drawable.xhair);

	}
	
	public void setDimensions(int w,int h){
		
		width = w;
		height = h;
		
		colors = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		
		redrawPalette();
		
	}
	
	public void setSaturation(float s){
		sat = s;
		redrawPalette();
	}
	
	@Override
	public void onDraw(Canvas canvas){
		
		canvas.drawBitmap(colors,0,0, null);
		
		// Offsets by half the crosshair bitmap's size so its center sits on the touched point.
		canvas.drawBitmap(cross, currentX-(cross.getWidth()/2), currentY-(cross.getHeight()/2),null);
		
	}
	
	void redrawPalette(){

		
		for (int y = colors.getHeight() - 1; y >= 0; --y) 
			for (int x = 0; x < colors.getWidth(); ++x)
			{
				// hue runs along x, lightness grows towards the top
				
				float H = x*360/colors.getWidth();
				// L runs from 0 on the bottom row to (h-1)/h on the top row, so it never reaches
				// 1; with h = 100 the top row gives 0.99 and a channel of at most (int)(256*0.99)
				// = 253, which fits in one byte.
				float L = (float)(colors.getHeight()-1-y)/colors.getHeight();
				float S = sat;

				
				float R = 0;
				float G = 0;
				float B = 0;
				
				// Chroma scales with lightness, so at sat = 1 the bottom row is black and the top
				// row holds the pure hue; m = L - C below adds L*(1-sat) to every channel, lifting
				// colors toward gray.
				float C = L*S;
				// Hp picks one of six 60-degree sectors; x is an int, so H above is whole degrees.
				// Example: width 360, x = 90 gives H = 90, Hp = 1.5, X = C*(1-|1-1+0.5|) = 0.5C,
				// and case 1 sets R = 0.5C, G = C, B = 0.
				float Hp = H/60;
				float X = (float)( C*(1.0-Math.abs(((int)Hp)%2 - 1.0 + ( Hp- (int)Hp ) ))) ;
				
				// crude check for valid combination
				if( Hp>6 || Hp <0 )
				{
					R = 0;
					G = 0;
					B = 0;
				}
				
				switch( (int)Hp )
				{
				case 0:
					R = C; G = X; B = 0;
					break;
				
				case 1:
					R = X; G = C; B = 0;
					break;
				
				case 2:
					R = 0; G = C; B = X;
					break;
				
				case 3: 
					R = 0; G = X; B = C;
					break;
				
				case 4:
					R = X; G = 0; B = C;
					break;
				
				case 5: 
					R = C; G = 0; B = X;
					break;
				
				}
				
				float m = L-C;
				R = R+ m;
				G = G+ m;
				B = B+ m;
				
				int rr = (int)(256*R);
				int bb = (int)(256*B);
				int gg = (int)(256*G);
				
				// Red goes in the lowest byte and blue in bits 16 to 23, with alpha 255; mapRGB
				// packs finalColor in the same order so it matches the pixel under the crosshair.
				int pix = ((rr & 0xFF) << 0) | ((gg & 0xFF) << 8) | ((bb & 0xFF) << 16) | (255 << 24); 
				
				
				colors.setPixel(x, y, pix);

			}
		
		// Requests a redraw so onDraw shows the new palette.
		invalidate();
	}
	
	/**
	 * Same conversion as one pixel of redrawPalette but with float hue math; the results go to the
	 * final fields instead of the bitmap.
	 */
	void mapRGB(float xin,float yin){
		
		
			float H = xin*360/colors.getWidth();
			float L = (colors.getHeight()-1-yin)/colors.getHeight();
			float S = sat;

			
			float R = 0;
			float G = 0;
			float B = 0;
			
			float C = L*S;
			float Hp = H/60;
			float X = (float)( C*(1.0-Math.abs(((int)Hp)%2 - 1.0 + ( Hp- (int)Hp ) ))) ;
			
			// crude check for valid combination
			if( Hp>6 || Hp <0 )
			{
				R = 0;
				G = 0;
				B = 0;
			}
			
			switch( (int)Hp )
			{
			case 0:
				R = C; G = X; B = 0;
				break;
			
			case 1:
				R = X; G = C; B = 0;
				break;
			
			case 2:
				R = 0; G = C; B = X;
				break;
			
			case 3: 
				R = 0; G = X; B = C;
				break;
			
			case 4:
				R = X; G = 0; B = C;
				break;
			
			case 5: 
				R = C; G = 0; B = X;
				break;
			
			}

			float m = L-C;
			R = R+ m;
			G = G+ m;
			B = B+ m;
			
			finalR = (int)(256*R);
			finalB = (int)(256*B);
			finalG = (int)(256*G);
			
			finalColor =  0xFF000000 + ((finalB << 16) & 0xFF0000) + ((finalG << 8) & 0xFF00) + (finalR & 0xFF);
			

		
		
	}
	public int getColor(){
		return finalColor;
	}
	
	public int getR(){
		return finalR;
	}
	
	public int getG(){
		return finalG;
	}
	
	public int getB(){
		return finalB;
	}

	  @Override
	  public boolean onTouchEvent(MotionEvent event) {
	   
		  float xin = event.getX();
		  float yin = event.getY();
	    
		  boolean handled = false;
		  
		  // Bounds come from getLeft through getBottom, the view's position in its parent; a point
		  // outside them is ignored and the method returns false.
		  RectF objBounds = new RectF(getLeft(), getTop(), getRight(), getBottom());
		  
		  if ( objBounds.contains(xin,yin ) ) {
			  
			  // Shifts the point by the bounds' left and top before storing it as the crosshair
			  // position.
			  xin -= objBounds.left;
			  yin -= objBounds.top;
			  currentX = xin;
			  currentY = yin;
			  
			  int xint = (int) xin;
			  int yint = (int) yin;

			  // Only down and move recompute the color; any other action inside the bounds still
			  // moves the crosshair and redraws.
			  switch (event.getAction() & MotionEvent.ACTION_MASK) {
			    case MotionEvent.ACTION_DOWN:
			    {
			    	
			    	mapRGB(xint,yint);
			    	
			    }
			     break;
			    case MotionEvent.ACTION_MOVE:
			    {

			    	mapRGB(xint,yint);

			    }

			      break;
			  }

			  Log.d(TAG,"custom: final R = " + finalR + ", final B = " + finalB + ", finalG = " + finalG
						+ ", finalColor = #" + Integer.toHexString(finalColor));
			  
			  invalidate();
			  handled = true;
		 }

	    return handled;
	  }

	
	
}
