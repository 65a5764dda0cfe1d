/*
 * Overlay panel inflated from a layout holding three image buttons for short, mid and long hair,
 * on a translucent black background. Each button reports its fixed HairLength to the delegate when
 * clicked; with no delegate set, clicks are ignored. The panel is clickable, so touches on it are
 * consumed rather than passed to views beneath.
 */
package com.selverel.haircolor.activities.haircoloractivity;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.selverel.haircolor.R;
import com.selverel.libs.drawable.ButtonDrawable;

public class HairLengthSelector extends LinearLayout {

    public static enum HairLength {
        /**
         * numDots is a public value fixed per constant, rising with length: 14, 17, then 20.
         */
        SHORT(14),
        MID(17),
        LONG(20),
        ;
        
        public int numDots;
        
        HairLength(int numDots) {
            this.numDots = numDots;
        }
    }
    
    ImageButton shortButton;
    ImageButton midButton;
    ImageButton longButton;
    Delegate mDelegate;

    public HairLengthSelector(Context context) {
        super(context);
        init();
    }

    public HairLengthSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        // An alpha of 0x99 (153 of 255) makes the backdrop about 60 percent opaque black.
        setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        setClickable(true);
        setOrientation(VERTICAL);

        // Inflating with this view as root attaches the layout's children here, so findViewById
        // below finds the buttons; the layout must define all three ids.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_hairlength_selector, this);

        shortButton = (ImageButton)findViewById(R.id.hairlength_selector_shortbutton);
        midButton = (ImageButton)findViewById(R.id.hairlength_selector_midbutton);
        longButton = (ImageButton)findViewById(R.id.hairlength_selector_longbutton);

        // Each button gets a separate instance, since a drawable's bounds and state belong to one
        // view.
        shortButton.setBackgroundDrawable(new ButtonDrawable());
        midButton.setBackgroundDrawable(new ButtonDrawable());
        longButton.setBackgroundDrawable(new ButtonDrawable());
        
        shortButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mDelegate != null) {
                    mDelegate.onHairLengthSelected(HairLength.SHORT);
                }
            }
        });
        midButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mDelegate != null) {
                    mDelegate.onHairLengthSelected(HairLength.MID);
                }
            }
        });
        longButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mDelegate != null) {
                    mDelegate.onHairLengthSelected(HairLength.LONG);
                }
            }
        });
    }
    
    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public static interface Delegate {
        public void onHairLengthSelected(HairLength hairLength);
    }

}
