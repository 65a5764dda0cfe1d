/*
 * A square FrameLayout that stacks WheelMenu views anchored bottom-right. Each wheel is sized by a
 * FuncOfX of the menu's width. onMeasure first settles a square size, then sets each wheel's pixel
 * size and its start radius, taken from the previous wheel's size, and measures again so the
 * children use those sizes.
 */
package com.selverel.libs.widget.wheelmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selverel.libs.widget.WidgetManager;

public class MultiWheelMenu extends FrameLayout {

    public MultiWheelMenu(Context context) {
        this(context, null);
    }

    public MultiWheelMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiWheelMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WidgetManager.makeWidget(this);
    }

    public void destroyWheels() {
        if (wheels!=null) {
            removeAllViews();
            wheels = null;
        }
    }

    public void setWheels(int n) {
        wheels = new WheelMenu[n];
        sizes = new FuncOfX[n];
        // Wheels are created and added from the last index down, so wheel 0 is added last and
        // drawn over the others.
        for (int i=wheels.length-1; i>=0; --i) {
            wheels[i] = new WheelMenu(getContext());
            LayoutParams params = new LayoutParams(0,0);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            wheels[i].setLayoutParams(params);
            addView(wheels[i]); //hacky place
            // sizes already has its full length here, which the default function needs to compute
            // its fraction.
            setFuncOfX(i,null); //set for percent
        }
    }

    public WheelMenu getWheelMenu(int i) {
        return wheels[i];
    }

    //sizes are always with respect to the parent width
    public void setFuncOfX(int i, FuncOfX func) {
        if (func==null) {
            func = new FuncOfX(){
                // The default size is w/2 + p·w/2. With n=3 and w=600, wheels 0..2 get 600, 450,
                // 300. With n=1, the only wheel gets the full width.
                int j = sizes.length-i-1;
                // j and p are fixed when the function is built, from i and the array length.
                double p = sizes.length > 1 ? ((double)j)/(sizes.length-1) : 1;
                @Override
                public double get(double x) {
                    return p *x/2 + x/2;
                }
            };
        }
        sizes[i] = func;
    }

    public void setSizePercent(int i, double p) {
        // p multiplies the width directly, so 0.5 on a 600 px menu gives 300 px.
        setFuncOfX(i, new FuncOfX.Linear(p,0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (wheels!=null) {
            for (int i=0; i<wheels.length; ++i) {
                ViewGroup.LayoutParams layoutParams = wheels[i].getLayoutParams();
                // Resets the wheels so the first pass does not depend on sizes set by an earlier
                // pass.
                wheels[i].getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        //generic layout stuff
        if (wMode==MeasureSpec.EXACTLY && hMode==MeasureSpec.EXACTLY) {
            if (hSize!=wSize) {
                //exact but not square: plain frame layout measure only
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            } //else common measure path.
        }
        else {
            if (wMode==MeasureSpec.EXACTLY) {
                // A single exact side is copied to the other: width EXACTLY 600 with height
                // AT_MOST 1000 measures as 600×600.
                heightMeasureSpec = widthMeasureSpec;
            }
            if (hMode==MeasureSpec.EXACTLY) {
                widthMeasureSpec = heightMeasureSpec;
            }
        }

        // Unreachable when both sides were exact, but with neither exact there is no size to copy.
        if (wMode!=MeasureSpec.EXACTLY && hMode!=MeasureSpec.EXACTLY) {
            throw new RuntimeException("width or height must be specified exactly for wheels");
        }


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        //now measure for custom stuff
        if (wMode==MeasureSpec.EXACTLY || hMode==MeasureSpec.EXACTLY) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            if (w!=h)
                throw new RuntimeException("width must = height for MultiWheelView");
            if (wheels!=null) {
                //we do a relative measure
                int prev=0;
                for(int i=0; i<wheels.length; ++i) {
                    // Default sizes on width 600: wheel 0 gets start radius 0, wheel 1 gets 600
                    // and wheel 2 gets 450, each taken from the previous wheel's size.
                    int wheelSize = (int) Math.round(sizes[i].get(w));
                    wheels[i].getLayoutParams().width=wheelSize;
                    wheels[i].getLayoutParams().height=wheelSize;
                    wheels[i].setStartRadius(prev);
                    prev=wheelSize;
                }
                // A second pass, so FrameLayout measures the wheels with their new exact pixel
                // sizes.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    FuncOfX[] sizes; //function of x vs pixel size (c=0)
    WheelMenu[] wheels;
}
