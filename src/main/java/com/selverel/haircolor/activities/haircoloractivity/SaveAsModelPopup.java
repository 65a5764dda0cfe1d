/*
 * Translucent yes/no popup inflated from a layout: yes notifies the delegate, if set, and then
 * hides the popup, while no only hides it. Hiding uses GONE, so the caller must make the popup
 * visible again to show it.
 */
package com.selverel.haircolor.activities.haircoloractivity;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.selverel.haircolor.R;

public class SaveAsModelPopup extends FrameLayout {
   
   Button mYesButton;
   Button mNoButton;
   Delegate mDelegate;
   
   public SaveAsModelPopup(Context context) {
      super(context);
      init();
   }
   
   public SaveAsModelPopup(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }
   
   protected void init() {
      setBackgroundColor(Color.argb(0x99, 0, 0, 0));
      // Clickable so that taps on the backdrop are consumed instead of reaching the views below.
      setClickable(true);
      
      LayoutInflater.from(getContext()).inflate(R.layout.layout_saveasmodel_popup, this);
      
      mYesButton = (Button)findViewById(R.id.saveasmodel_popup_yes_button);
      mNoButton = (Button)findViewById(R.id.saveasmodel_popup_no_button);
      
      mYesButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            if (mDelegate != null) {
               mDelegate.onSaveAsModelClicked();
            }
            // The popup hides whether or not a delegate is set, and only after the callback, so
            // the delegate still sees it visible.
            setVisibility(View.GONE);
         }
      });
      
      mNoButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            setVisibility(View.GONE);
         }
      });
   }
   
   public void setDelegate(Delegate delegate) {
      this.mDelegate = delegate;
   }
   
   public static interface Delegate {
      public void onSaveAsModelClicked();
   }

}
