/*
 * Wraps a BarMenu that fills this frame, with one item per BarEnum constant; each item shows its
 * asset image and label and carries the constant as its data. A press is turned back into that
 * constant and forwarded to the Delegate, if one is set. Items are added before styling because
 * the separator background is sized to the item count.
 */
package com.selverel.haircolor.activities.haircoloractivity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.selverel.haircolor.Style;
import com.selverel.haircolor.helper.AssetHelper;
import com.selverel.libs.widget.BarButton;
import com.selverel.libs.widget.BarMenu;

import java.io.IOException;

public class HairColorActivityMenuBar extends FrameLayout implements BarMenu.BarMenuClicked {

    /**
     * Declaration order sets each item's position, which enableItem relies on through ordinal().
     */
    public static enum BarEnum {
        NEW_PHOTO("barmenu/newphoto.png"),
        ADJUST("barmenu/adjust.png"),
        FINALIZE("barmenu/finalize.png"),
        CLEAR("barmenu/clear.png"),
        EXTRAS("barmenu/extras.png"),
        ; 

        private String imagePath;
        
        BarEnum (String imagePath) {
            this.imagePath = imagePath;
        }
        
        public String getImagePath() {
            return imagePath;
        }
        
        @Override
        public String toString() {
            String s;
            switch (this) {
            case NEW_PHOTO:
                s = "New Photo";
                break;
            case ADJUST:
                s = "Adjust";
                break;
            case FINALIZE:
                s = "Finalize";
                break;
            case CLEAR:
                s = "Clear";
                break;
            case EXTRAS:
                s = "Extras";
                break;
            default:
                // A constant added without a label here throws at runtime, and init calls toString
                // for every constant, so building the bar would fail.
                throw new RuntimeException("Invalid enum");
            }
            return s;
        }
    }


    BarMenu mBarMenu;
    Delegate mDelegate;

    public HairColorActivityMenuBar(Context context) {
        super(context);
        init();
    }

    public HairColorActivityMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    protected void init() {
        mBarMenu = new BarMenu(getContext());
        addView(mBarMenu);
        // The child gets default layout params only once addView runs, so the fill-the-frame size
        // is set afterwards.
        mBarMenu.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        mBarMenu.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        
        try {
            for (BarEnum barEnum : BarEnum.values()) {
                mBarMenu.addItem(AssetHelper.prependScheme(barEnum.getImagePath()), barEnum.toString(), barEnum);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mBarMenu.delegate = this;
        Style.styleBar(mBarMenu);
    }

    @Override
    public void barPressed(BarMenu barMenu, BarButton barButton, Object data) {
        if (mDelegate != null) {
            // The cast holds because every item was added with its BarEnum as data.
            BarEnum barEnum = (BarEnum)data;
            mDelegate.menuDidSelect(barEnum);
        }
    }
    
    public void enableAll() {
        mBarMenu.setAllItemsEnabled(true);
    }
    
    public void disableAll() {
        mBarMenu.setAllItemsEnabled(false);
    }

    public void enableItem(BarEnum barEnum) {
        mBarMenu.setItemEnabled(barEnum.ordinal(), true);
    }
    
    public void updateItemText(BarEnum barEnum, String text) {
        BarButton b = mBarMenu.getButton(barEnum);
        b.setText(text);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }
    
    public BarMenu getBarMenu() {
        return mBarMenu;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Inner Classes
    //------------------------------------------------------------------------------------------------------------------
    public interface Delegate {
        public void menuDidSelect(BarEnum barEnum);
    }

}
