/*
 * Reads an optional drawable from the BannerImage styleable in XML and shows it once the base
 * ImageView has been set up.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selverel.haircolor.R;

/**
 * An image view; in XML its image can come from its own src attribute.
 */
public class BannerImage extends ImageView {

    public BannerImage(Context context) {
        super(context);
    }

    public BannerImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When the attribute is absent d is null, and the image the base constructor set stays.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerImage);
        Drawable d = a.getDrawable(R.styleable.BannerImage_src);
        if (d != null)
            setImageDrawable(d);
        // TypedArray is a shared resource and must be recycled after use.
        a.recycle();
    }
}
