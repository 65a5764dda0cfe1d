/*
 * Shows an image filling a frame, with a small delete icon in its top-left corner that stays
 * hidden until showDelete is called. The main image's tag holds the id given to setId. A click on
 * the visible icon hands this view and that tag to the delegate set through setDelegate, which is
 * how a containing grid learns which item to remove.
 */
package com.selverel.haircolor.activities.modelselectoractivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selverel.haircolor.R;
import com.selverel.haircolor.activities.modelselectoractivity.interfaces.DeletableView;
import com.selverel.haircolor.activities.modelselectoractivity.interfaces.DeletableViewDelegate;
import com.selverel.utils.DeviceInfo;

public class DeletableButton extends FrameLayout implements DeletableView {
    ImageView mMainView;
    ImageView mDeleteView;
    DeletableViewDelegate mDelegate;

    public DeletableButton(Context context) {
        super(context);
        init();
    }

    public DeletableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        mMainView = new ImageView(getContext());
        addView(mMainView);
        // The cast to FrameLayout.LayoutParams works only because addView ran first and gave the
        // child default frame params; before that getLayoutParams returns null.
        LayoutParams params = (LayoutParams) mMainView.getLayoutParams();
        params.height = LayoutParams.MATCH_PARENT;
        params.width = LayoutParams.MATCH_PARENT;
        mMainView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Integer padding = DeviceInfo.dpToPixels(3);
        mMainView.setPadding(padding, padding, padding, padding);

        mDeleteView = new ImageView(getContext());
        addView(mDeleteView);
        params = (LayoutParams) mDeleteView.getLayoutParams();
        params.width = DeviceInfo.dpToPixels(25);
        params.height = DeviceInfo.dpToPixels(25);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        padding = DeviceInfo.dpToPixels(5);
        mDeleteView.setPadding(padding, padding, padding, padding);
        // The icon starts hidden; showDelete and dismissDelete only toggle this visibility.
        mDeleteView.setVisibility(View.GONE);
        mDeleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no delegate the click does nothing; the tag is whatever setId last stored,
                // or null.
                if (mDelegate != null)
                    mDelegate.onDelete(DeletableButton.this, mMainView.getTag());
            }
        });
        mDeleteView.setBackgroundColor(Color.TRANSPARENT);
        mDeleteView.setImageDrawable(getResources().getDrawable(R.drawable.closedark));
    }

    public void setImage(Bitmap image) {
        mMainView.setImageBitmap(image);
    }

    public void setDrawable(Drawable dr) {
        mMainView.setImageDrawable(dr);
    }

    public void showDelete() {
        mDeleteView.setVisibility(View.VISIBLE);
    }

    public void dismissDelete() {
        mDeleteView.setVisibility(View.GONE);
    }

    /**
     * This takes an Object, so it overloads rather than overrides View.setId(int), and the value
     * lives on the inner image, not on this frame.
     */
    public void setId(Object id) {
        mMainView.setTag(id);
    }

    public void setDelegate(DeletableViewDelegate delegate) {
        mDelegate = delegate;
    }

}
