/*
 * A frame layout that flips between a "before" and an "after" bitmap, shown in an inflated image
 * view with a matching text label. Clicking the inflated button area calls changeBF. changeBF
 * flips showingAfter, tells the delegate about the new state, asks the delegate for that state's
 * bitmap, and displays it through setAfter or setBefore. The button background is an asset image
 * decoded once in the constructor and wrapped by ButtonDrawable.layerOnTop. With no delegate set,
 * the label still flips, but null is passed as the bitmap.
 */
package com.selverel.haircolor.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.haircolor.R;
import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.widget.BannerImage;
import com.selverel.libs.widget.WidgetManager;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;

public class BeforeAfterPolar extends FrameLayout {
	
	LinearLayout layout;
	BannerImage image;
	TextView text;
	/**
	 * Which side is shown; setAfter and setBefore set it, and changeBF inverts it.
	 */
	boolean showingAfter = false;
	
	/**
	 * On each toggle, onChanged is called before getBitmap, and both receive the already flipped
	 * state.
	 */
	public interface Delegate {
		void onChanged(BeforeAfterPolar bfp, boolean showingAfter);
		Bitmap getBitmap(BeforeAfterPolar bfp, boolean showingAfter);
	}
	
	public Delegate delegate;
	
	public BeforeAfterPolar(Context context) {
		this(context, null);
	}
	public BeforeAfterPolar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public BeforeAfterPolar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WidgetManager.makeWidget(this);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mf_widget_beforeafterpolar, this);
		
		layout = (LinearLayout)WidgetManager.findViewById(this, R.id.beforeAfterBtn);
		image = (BannerImage)WidgetManager.findViewById(this, R.id.beforeAfter);
		text = (TextView)WidgetManager.findViewById(this, R.id.beforeAfterText);
		Drawable d = null;
		
		try {
			// A decode failure is rethrown unchecked, so the constructor fails rather than leaving
			// the button without a background.
			Bitmap b = BitmapUtils.decode("asset://bfpolar.png", null, 100);
			d = new BitmapDrawable(getResources(), b);
		} catch (IOException e) {
			throw new RuntimeException("could not load bfpolar", e);
		}
		
		d = ButtonDrawable.layerOnTop(d);
		layout.setBackgroundDrawable(d);
		layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeBF();
			}
		});
		// Padding is set after the background because assigning a background drawable can replace
		// the view's padding with the drawable's own.
		int p = DeviceInfo.dpToPixels(10);
		layout.setPadding(p, p, p, p);
	}
	
	public void clear() {
		image.setImageDrawable(null);
	}
	public void setAfter(Bitmap bmp) {
		image.setImageBitmap(bmp);
		text.setText("AFTER");
		showingAfter = true;
	}
	public void setBefore(Bitmap bmp) {
		image.setImageBitmap(bmp);
		text.setText("BEFORE");
		showingAfter = false;
	}
	/**
	 * A cleared image counts as neither side, so this is true only when a drawable is present and
	 * the after state is not set.
	 */
	public boolean isShowingBefore() {
		return !showingAfter && image.getDrawable() != null;
	}
	/**
	 * clear() does not touch showingAfter, so the next changeBF still flips from the last shown
	 * side.
	 */
	public boolean isCleared() {
		return image.getDrawable() == null;
	}
	public int getImageWidth() {
		return image.getWidth();
	}
	public int getImageHeight() {
		return image.getHeight();
	}
	/**
	 * The flag is flipped first so that both delegate calls and the setter see the new side.
	 */
	public void changeBF() {
		this.showingAfter = !showingAfter;
		if( delegate != null )
			delegate.onChanged(this,showingAfter);
		Bitmap bmp = null;
		if( delegate != null )
			bmp = delegate.getBitmap(this,this.showingAfter);
		if( this.showingAfter )
			setAfter(bmp);
		else
			setBefore(bmp);
	}
}
