/*
 * Styles a bottom bar by screen size: screens under 17 get text size 10, larger ones get 16 plus
 * 10 dp edge padding. The separator background is sized from the current item count, so items must
 * be added before this is called.
 */
package com.selverel.haircolor;

import com.selverel.libs.drawable.SeparatorDrawable;
import com.selverel.libs.widget.BarMenu;
import com.selverel.utils.DeviceInfo;

public class Style {

    public static void styleBar(BarMenu bottomBar) {
        if (DeviceInfo.screenSize() < 17.0)
            bottomBar.setTextSize(10);
        else {
            bottomBar.setTextSize(16);
            bottomBar.setEdgePadding(DeviceInfo.dpToPixels(10));
        }
        SeparatorDrawable drawable = new SeparatorDrawable(bottomBar.getItemCount());
        drawable.setColor(0xff222222);
        drawable.setHeight(.75, true);
        bottomBar.setBackgroundDrawable(drawable);
    }
        
}
