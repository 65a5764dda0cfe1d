/*
 * Builds the custom color panel by inflating the colorpicker layout and sizing the picker, slider,
 * color swatch and select button as fractions of the given width and height, with other fractions
 * on extra-large screens. It owns touch handling for the whole panel: every touch outside the
 * select button is intercepted, passed first to the slider and then to the picker, and the
 * picker's current color is pushed into the swatch. A slider change is carried over by resetting
 * the picker's saturation and recomputing the color at the crosshair.
 */
package com.selverel.haircolor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class CustomColorView extends FrameLayout {

	ColorPicker colorPicker;
	ColorDisplay colorDisplay;
	Slider slider;
	Button select;
	int customR;
	int customB;
	int customG;
	
	CustomColorViewDelegate delegate;
	
	int width,height;
	
	private static final String TAG = "CustomColorView";
	
	public CustomColorView(Context context,int w,int h) {
		super(context);
		
		width = w;
		height = h;
	
		// The context must be an Activity, since its layout inflater is used; any other context
		// fails this cast.
		Activity ctx = (Activity)context;
		
		LayoutInflater inflator = ctx.getLayoutInflater();
		View inflatedView = inflator.inflate(R.layout.colorpicker, this);
		
		colorPicker = (ColorPicker) inflatedView.findViewById(R.id.colorPicker);
		colorDisplay = (ColorDisplay) inflatedView.findViewById(R.id.colordisplay);
		slider = (Slider) inflatedView.findViewById(R.id.slidebar);
		select = (Button) inflatedView.findViewById(R.id.select);
		
		// resize
		ViewGroup.LayoutParams params;
		
		params = colorPicker.getLayoutParams();
		// Example with w = 700, h = 1400: the picker gets 600 by 200, the swatch 500 by 70, the
		// slider 35 by 200 and the button 116 by 70.
		params.width = w*6/7;
		params.height = h/7;
		colorPicker.setLayoutParams(params);
		
		params = select.getLayoutParams();
		params.height = h/20;
		params.width = w/6;
		select.setLayoutParams(params);
		
		params = colorDisplay.getLayoutParams();
		params.width = w*5/7;
		params.height = h/20;
		colorDisplay.setLayoutParams(params);
		
		params = slider.getLayoutParams();
		params.width = w/20;
		params.height = h/7;
		slider.setLayoutParams(params);
		slider.setDimensions(w/20, h/7);

		// init size
		colorPicker.setDimensions(w*6/7, h/7);
		// The palette must exist before mapRGB and getColor; the first color is taken at the
		// crosshair's starting point (0, 0), the top-left pixel.
		colorPicker.setSaturation(1);
		colorPicker.mapRGB(colorPicker.currentX, colorPicker.currentY);
		colorDisplay.setColor(colorPicker.getColor());
		

		int screenSize = getResources().getConfiguration().screenLayout &
		    Configuration.SCREENLAYOUT_SIZE_MASK;

		// Extra-large screens redo the sizing with wider fractions and allocate the picker bitmap
		// again at the new width.
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
		    
			params = slider.getLayoutParams();
			params.width = w/15;
			params.height = h/7;
			slider.setLayoutParams(params);
			slider.setDimensions(w/15, h/7);
			
			
			params = select.getLayoutParams();
			params.height = h/20;
			params.width = w/6;
			select.setLayoutParams(params);	
			

			params = colorPicker.getLayoutParams();
			params.width = w*8/9;
			params.height = h/7;
			colorPicker.setLayoutParams(params);
			
			params = colorDisplay.getLayoutParams();
			params.width = w*7/9;
			params.height = h/20;
			colorDisplay.setLayoutParams(params);
			
			
			colorPicker.setDimensions(w*8/9, h/7);
		}
		
	
		
	}
	
	/**
	 * Scales by densityDpi/160, so 10 dp at 320 dpi gives 20 px.
	 */
	public static float convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    return dp * (metrics.densityDpi / 160f);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The slider sees the event first so a saturation change is applied before the picker maps
		// the touch; isChanged is cleared afterward so later events do not apply it again.
		slider.onTouchEvent(event);
		
		if( slider.isChanged ){
			
			colorPicker.setSaturation(slider.getSaturation());
			colorPicker.mapRGB(colorPicker.currentX, colorPicker.currentY);
			colorDisplay.setColor(colorPicker.getColor());
			slider.isChanged=false;
		}
			
		colorPicker.onTouchEvent(event);
		colorDisplay.setColor(colorPicker.getColor());
		
		// Always consumes the event so the rest of the gesture keeps arriving here.
		return true;
	}
	
	// intercept every touch except those on the select button
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		
		LinearLayout container = (LinearLayout) findViewById(R.id.bottomRow);
		
		// Only a touch strictly inside the button's horizontal span and the bottom row's vertical
		// span reaches the button; the edges themselves are intercepted.
		if( ev.getX() > select.getLeft() && ev.getX() < select.getRight() && ev.getY() > container.getTop() && ev.getY() < container.getBottom()
				)
			return false;
		
		return true;
		
	}
	
	
	public interface CustomColorViewDelegate
	{
			public void colorSelected(int[] rgb);
	}
	
	
	
}
