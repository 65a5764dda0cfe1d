/*
 * A TextView configured as a BarMenu button with a 32dp top icon, a white single-line label, and a
 * click listener that reports to the owning menu's delegate. Disabling it also drops its alpha.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.utils.DeviceInfo;

/**
 * One BarMenu item: the icon above the label. A click hands the item's id to the menu's delegate;
 * a disabled item takes no clicks and is dimmed.
 */
public class BarButton extends TextView {
    /**
     * Matched with equals by BarMenu.getButton.
     */
    final Object id;

    BarButton(Context context, final BarMenu menu, Object id, Drawable icon, String label) {
        super(context);
        this.id = id;
        int size = DeviceInfo.dpToPixels(32);
        // Bounds are required because setCompoundDrawables draws with them; any icon is scaled to
        // a 32dp square.
        icon.setBounds(0, 0, size, size);
        setCompoundDrawables(null, icon, null, null);
        setText(label);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setSingleLine();
        setBackgroundDrawable(new ButtonDrawable());
        int p = DeviceInfo.dpToPixels(4);
        setPadding(p, p, p, p);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delegate is read at click time, so it can be set after items are added; a
                // null delegate makes clicks do nothing.
                if (menu.delegate != null)
                    menu.delegate.barPressed(menu, BarButton.this, BarButton.this.id);
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled TextView ignores clicks; 0.4 alpha dims it.
        setAlpha(enabled ? 1f : .4f);
    }
}
