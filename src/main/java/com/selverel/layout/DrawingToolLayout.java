/*
 * Builds a drawing-tool panel with a row of buttons (eraser, three pen sizes, close) stacked with
 * a PenLayout colour strip, and hands every change of tool state to its delegate. The fields
 * isEraser, penSize and colorSelected hold that state, and each change passes all three together
 * through functionToolsSelect. Colour picks from the strip come back through onColorSelected,
 * which this class implements as the strip's delegate. init builds the view tree once, then
 * re-runs setOrientation, which reorders the button row and flips the inner layouts whenever the
 * orientation changes. The delegate is called without a null check, so it must be set before the
 * user can tap anything.
 */
package com.selverel.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.selverel.haircolor.R;
import com.selverel.utils.DeviceInfo;

import java.util.ArrayList;

public class DrawingToolLayout extends LinearLayout implements PenLayout.Delegate
{
    protected static final String TAG = "DRAWING TOOL LAYOUT";
	/**
	 * Built in init; the three pen buttons map to penSize 0, 1 and 2 through their click
	 * listeners.
	 */
	ImageView eraser, smallPen, mediumPen, largePen;
	public ImageView closeButton;
	public LinearLayout paintPens, functionButtons;
	public PenLayout paintPenlayout;
	public boolean isEraser = false;
	/**
	 * Starts at 1 so it agrees with the medium button, which init shows highlighted.
	 */
	public int penSize = 1;//0:small, 1: middle, 2: large
	public int colorSelected = Color.WHITE;
	/**
	 * Set in init.
	 */
	int screenShortSide = 1000;
	/**
	 * functionToolsSelect always receives the whole current state, not just the part that changed;
	 * closeDrawingTool is called after the panel has been hidden.
	 */
	public static interface Delegate
    {
        void closeDrawingTool(DrawingToolLayout l);
        void functionToolsSelect(DrawingToolLayout l, boolean eraser, int penSize, int color);
    }
	public Delegate delegate;
	
	public DrawingToolLayout(Context context){super(context); init();}
	public DrawingToolLayout(Context context, AttributeSet atts){super(context, atts); init();}
	
	/**
	 * The visibility check means a second close while already hidden neither hides again nor
	 * notifies the delegate twice; INVISIBLE keeps the panel's space in its parent's layout.
	 */
	public void closeDrawingToolLayout()
	{
		if(getVisibility() == View.VISIBLE)
		{
			setVisibility(View.INVISIBLE);
			delegate.closeDrawingTool(DrawingToolLayout.this);
		}
	}
	
	public void init()
	{
		// Uses the shorter screen side so the button sizes stay the same in either rotation; e.g.
		// 1080x1920 gives 1080, so close is 67 px, eraser 54, pens 60, 72 and 83.
		screenShortSide = DeviceInfo.getScreenWidth();
		if(DeviceInfo.getScreenHeight() < screenShortSide)
			screenShortSide = DeviceInfo.getScreenHeight();
		setClickable(true);

		//paint pen layout
		paintPens = new LinearLayout(getContext());
		paintPens.setOrientation(VERTICAL);
		paintPens.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		//function buttons
		functionButtons = new LinearLayout(getContext());
		LinearLayout.LayoutParams funcButtonsPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		funcButtonsPara.gravity = Gravity.RIGHT;
		functionButtons.setLayoutParams(funcButtonsPara);
		functionButtons.setOrientation(HORIZONTAL);
		
		closeButton = new ImageView(getContext());
		closeButton.setImageResource(R.drawable.closeicon);
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(screenShortSide / 16, screenShortSide / 16);
		// These fixed margins last only until the setOrientation call at the end of init replaces
		// them with dp-based ones.
		closeParams.setMargins(100, 10, 10, 10);
		closeButton.setLayoutParams(closeParams);
		closeButton.setClickable(true);
		closeButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
					closeDrawingToolLayout();				
			}		
		});
		
		// Created closable, so a release on the strip always reports a colour and never asks this
		// class to close it.
		paintPenlayout = new PenLayout(getContext(), true);
		paintPenlayout.delegate = this;
		
		eraser = new ImageView(getContext());
		LinearLayout.LayoutParams eraserParams = new LinearLayout.LayoutParams(screenShortSide / 20, screenShortSide / 20);
        eraserParams.gravity = Gravity.CENTER;
		eraserParams.setMargins(20, 20, 20, 20);
		eraser.setLayoutParams(eraserParams);
		eraser.setClickable(true);
		eraser.setFocusable(true);
		eraser.setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
					// Turning the eraser on clears the strip's highlight and remembers which pen
					// was highlighted; turning it off highlights that pen again.
					if(!isEraser)//to turn on the eraser, to turn off the eraser, select color or pen sizes
					{
						eraser.setImageDrawable(getResources().getDrawable(R.drawable.eraserselected));
						isEraser = true;
                        paintPenlayout.disabloHighLight();
                        lastPenMember = paintPenlayout.highlightedIndex;
					}
					else
					{
						eraser.setImageDrawable(getResources().getDrawable(R.drawable.eraser));
						isEraser = false;
                        // lastPenMember must be a valid child index of the strip; it holds the
                        // index saved when the eraser was last turned on.
                        paintPenlayout.triggerChild(lastPenMember);
                        paintPenlayout.invalidate();
					}
									
					// Runs on both toggles, so the delegate learns of the eraser switching off as
					// well as on.
					delegate.functionToolsSelect(DrawingToolLayout.this, isEraser, penSize, colorSelected);
			}
		});
		
		//size pic buttons
		int padding = DeviceInfo.dpToPixels(5);
		smallPen = new ImageView(getContext());
        smallPen.setImageResource(R.drawable.intensity);
		LinearLayout.LayoutParams smallPenParams = new LinearLayout.LayoutParams(screenShortSide / 18, screenShortSide / 18);
        smallPenParams.gravity = Gravity.CENTER;
		smallPen.setLayoutParams(smallPenParams);
		smallPen.setClickable(true);
		smallPen.setFocusable(true);
		smallPen.setScaleType(ScaleType.FIT_XY);
		smallPen.setPadding(padding, padding, padding, padding);
		
		// No image is set here; the medium pen gets its highlighted drawable in the initial
		// settings below.
		mediumPen = new ImageView(getContext());
        LinearLayout.LayoutParams mediumPenParams = new LinearLayout.LayoutParams(screenShortSide / 15, screenShortSide / 15);
        mediumPenParams.gravity = Gravity.CENTER;
		mediumPen.setLayoutParams(mediumPenParams);
		mediumPen.setClickable(true);
		mediumPen.setFocusable(true);
		mediumPen.setScaleType(ScaleType.FIT_XY);
		mediumPen.setPadding(padding, padding, padding, padding);
		
		largePen = new ImageView(getContext());
        largePen.setImageResource(R.drawable.intensity);
        LinearLayout.LayoutParams largePenParams = new LinearLayout.LayoutParams(screenShortSide / 13, screenShortSide / 13);
		largePenParams.gravity = Gravity.CENTER;
        largePen.setLayoutParams(largePenParams);
		largePen.setClickable(true);
		largePen.setFocusable(true);
		largePen.setScaleType(ScaleType.FIT_XY);
		largePen.setPadding(padding, padding, padding, padding);
		largePen.setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
					setPenSize(2);
					
			}		
		});
		mediumPen.setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
					setPenSize(1);							
			}		
		});
		smallPen.setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
					setPenSize(0);			
			}		
		});
		
		//some initial setting
		isEraser = false;
		eraser.setImageDrawable(getResources().getDrawable(R.drawable.eraser));
		penSize = 1;
		mediumPen.setImageDrawable(getResources().getDrawable(R.drawable.intensityhighlighted));
			
		// Insertion order is eraser, small, medium, large, close; setOrientation depends on close
		// being either first or last.
		functionButtons.addView(eraser);
		functionButtons.addView(smallPen);
		functionButtons.addView(mediumPen);
		functionButtons.addView(largePen);
		functionButtons.addView(closeButton);
		paintPens.addView(functionButtons);
		paintPens.addView(paintPenlayout);
		
		addView(paintPens);

		// The base constructor's own setOrientation call returned early because the children did
		// not exist yet; calling it again now applies the close-button position, margins and inner
		// orientations.
		setOrientation( getOrientation());
	}
	
	/**
	 * Callers pass 0, 1 or 2. A repeated size returns early with no notification; otherwise every
	 * other button goes back to the plain image, the chosen one is highlighted, and the delegate
	 * is told.
	 */
	void setPenSize(int size)
	{
		if(penSize != size)
		{
			penSize = size;					
			if(penSize != 0)
				smallPen.setImageDrawable(getResources().getDrawable(R.drawable.intensity));
			if(penSize != 1)
				mediumPen.setImageDrawable(getResources().getDrawable(R.drawable.intensity));
			if(penSize != 2)
				largePen.setImageDrawable(getResources().getDrawable(R.drawable.intensity));		
			ImageView thePen = null;
			if(penSize == 0)
				thePen = smallPen;
			else if(penSize == 1)
				thePen = mediumPen;
			else if(penSize == 2)
				thePen = largePen;
			thePen.setImageDrawable(getResources().getDrawable(R.drawable.intensityhighlighted));
			delegate.functionToolsSelect(DrawingToolLayout.this, isEraser, penSize, colorSelected);				
		}	
	}
	
	/**
	 * Copies the children out, removes them all and re-adds them backwards; e.g. [eraser, small,
	 * medium, large, close] becomes [close, large, medium, small, eraser].
	 */
	static void reverseOrder(ViewGroup ll)
	{
		ArrayList<View> views = new ArrayList<View>();
		for(int x = 0; x < ll.getChildCount(); x++)
			views.add(ll.getChildAt(x));
		ll.removeAllViews();
		for(int x = views.size() - 1; x >= 0; x--)
			ll.addView(views.get(x));
	}
	
	/**
	 * Horizontal keeps the close button last, with a wide left margin. Vertical puts it first,
	 * with a wide bottom margin. paintPens takes the opposite orientation so the buttons and the
	 * colour strip sit side by side across it. Called by the base constructor before init has made
	 * the children, it only sets the orientation; init applies the rest.
	 */
	@Override 
	public void setOrientation(int orient)
	{   super.setOrientation(orient);
		if(paintPens == null)
			return;

		if(orient == HORIZONTAL)
		{
			paintPens.setOrientation(VERTICAL);
			// Reversing only when close is first keeps repeated calls with the same orientation
			// from flipping the row back and forth.
			if(functionButtons.getChildAt(0) == closeButton)
				reverseOrder(functionButtons);
			LayoutParams params = (LayoutParams)closeButton.getLayoutParams();
			// With 5 dp as the unit, the close button gets a 25 dp gap on its left, separating it
			// from the pen buttons.
			int margin = DeviceInfo.dpToPixels(5);
			params.setMargins(margin * 5, margin, margin, margin);
		}
		else
		{
			paintPens.setOrientation(HORIZONTAL);
			if(functionButtons.getChildAt(0) != closeButton)
				reverseOrder(functionButtons);
			LayoutParams params = (LayoutParams)closeButton.getLayoutParams();
			int margin = DeviceInfo.dpToPixels(5);
			params.setMargins(margin, margin, margin, margin * 5);
		}
		// The strip and the button row follow this layout's orientation, while paintPens takes the
		// opposite one.
		paintPenlayout.setOrientation( orient);
		functionButtons.setOrientation(orient);
	}

    /**
     * Pen index restored when the eraser is turned off; it is overwritten each time the eraser is
     * turned on.
     */
    int lastPenMember = 5;

	/**
	 * Picking a colour always leaves eraser mode, resets the eraser image, and reports the new
	 * colour with the current pen size.
	 */
	@Override
	public void onColorSelected(PenLayout p, int colorIndex, int color)
	{
        Log.d(TAG, "COLOR DRAWING TOOL LAYOUT FUNC TOOL SELECT TO BE CALLED");
        colorSelected = color;
        isEraser = false;
        eraser.setImageDrawable(getResources().getDrawable(R.drawable.eraser));
        delegate.functionToolsSelect(DrawingToolLayout.this, isEraser, penSize, color);
	}

	/**
	 * Left empty because the strip is created closable, and PenLayout calls closePenTool only for
	 * strips that are not closable.
	 */
	@Override
	public void closePenTool(com.selverel.layout.PenLayout p) {
	}
}
