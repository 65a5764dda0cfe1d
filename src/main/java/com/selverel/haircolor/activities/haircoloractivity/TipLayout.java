/*
 * Translucent vertical overlay inflated from a layout, with a title and two tip lines, each set
 * through its own setter. Because it is clickable, it absorbs touches meant for the views behind
 * it.
 */
package com.selverel.haircolor.activities.haircoloractivity;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.haircolor.R;

public class TipLayout extends LinearLayout {
   
   TextView mTitle;
   TextView mTip1;
   TextView mTip2;
   
   public TipLayout(Context context) {
      super(context);
      init();
   }
   
   public TipLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }
   
   protected void init() {
      setClickable(true);
      setOrientation(LinearLayout.VERTICAL);
      setBackgroundColor(Color.argb(0x99, 0, 0, 0));
      LayoutInflater.from(getContext()).inflate(R.layout.layout_tip, this);
      
      // The layout must define these ids; a missing one leaves its field null, and the matching
      // setter then throws.
      mTitle = (TextView)findViewById(R.id.tip_layout_title);
      mTip1 = (TextView)findViewById(R.id.tip_layout_tip1);
      mTip2 = (TextView)findViewById(R.id.tip_layout_tip2);
   }
   
   public void setTitle(String title) {
      mTitle.setText(title);
   }
   
   public void setTip1(String title) {
      mTip1.setText(title);
   }
   
   public void setTip2(String title) {
      mTip2.setText(title);
   }

}
