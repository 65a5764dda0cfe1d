/*
 * A bar of tool tiles built from layout_extrabar, with glasses, crayon, polar, accessory, decor
 * and, with a camera, mirror. Tapping a tile hides the tile list, shows a sub-panel and reports a
 * StateEnum to the Delegate. The sub-panels are three AddonItemManager views, the accessories
 * layout or the drawing tools. showMain hides every sub-panel, restores the list and reports idle.
 * The constructor must inflate through loadExtras before any view lookup. AspectSet gives every
 * tile one shared aspect.
 */
package com.selverel.hairstyles.common.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.flurry.android.FlurryAgent;
import com.selverel.data.AddonItemManager;
import com.selverel.haircolor.R;
import com.selverel.layout.DrawingToolLayout;
import com.selverel.layout.ScreenInfoLayout;
import com.selverel.libs.drawable.AspectDrawable;
import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.widget.BannerImage;
import com.selverel.libs.widget.TimeDisplayLayout;
import com.selverel.libs.widget.WidgetManager;
import com.selverel.utils.DeviceInfo;

import java.util.ArrayList;

public class ExtraBar extends FrameLayout implements DrawingToolLayout.Delegate {
  private static final String TAG = "ExtraBar";
  public Delegate delegate;
  public Activity activity;
  /**
   * Holds the aspect layer of every tile made by makeToolItem, so one aspect can later be applied
   * to all of them.
   */
  AspectSet aspectSet = new AspectSet();
  LinearLayout extrasLayout;
  /**
   * Stays false until the end of the constructor, so onVisibilityChanged ignores calls made before
   * the managers and drawing tools exist.
   */
  boolean ready = false;
  /**
   * The last own visibility that onVisibilityChanged acted on, starting at GONE.
   */
  int lastVisibility = View.GONE;
  LinearLayout accessoriesLayout;
  DrawingToolLayout drawingTools;
  ScreenInfoLayout timeDisplay;
  AddonItemManager addonItemManager;
  AddonItemManager gemsItemManager;
  AddonItemManager glassesItemManager;

  /**
   * Keeps the AspectDrawable layers so all tiles can be forced to the highest, lowest or average
   * of their original aspects.
   */
  static class AspectSet {
    ArrayList<AspectDrawable> aspects = new ArrayList<AspectDrawable>();

    /**
     * Puts an AspectDrawable sized to the drawable's intrinsic width and height into a layer with
     * it, and registers the aspect layer for later adjustment.
     */
    Drawable createFor(Drawable dr) {
      AspectDrawable asdr = new AspectDrawable();
      asdr.setDim(dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
      LayerDrawable drawable = ButtonDrawable.layer(asdr, dr);
      aspects.add(asdr);
      return drawable;
    }

    /**
     * Starting from 0, every registered layer gets the largest original aspect; with aspects 0.8
     * and 1.25 all become 1.25.
     */
    public void setHighest() {
      double highest = 0;
      int i;
      for (i = 0; i < aspects.size(); ++i) {
        double aspect = aspects.get(i).getOriginalAspect();
        if (aspect > highest)
          highest = aspect;
      }
      for (i = 0; i < aspects.size(); ++i) {
        aspects.get(i).setAspect(highest);
      }
    }

    /**
     * Every layer gets the mean original aspect; for aspects 1.0 and 2.0, the sum 3.0 divided by 2
     * gives 1.5 for both.
     */
    public void setAverageAspect() {
      double average = 0;
      int i;
      for (i = 0; i < aspects.size(); ++i) {
        double aspect = aspects.get(i).getOriginalAspect();
        average += aspect;
      }
      average /= aspects.size();
      for (i = 0; i < aspects.size(); ++i) {
        aspects.get(i).setAspect(average);
      }
    }
    
    public void setLowest() {
      // Any original aspect below this start value replaces it, and the minimum is then applied to
      // every layer.
      double lowest = 65535;
      int i;
      for (i = 0; i < aspects.size(); ++i) {
        double aspect = aspects.get(i).getOriginalAspect();
        if (aspect < lowest)
          lowest = aspect;
      }
      for (i = 0; i < aspects.size(); ++i) {
        aspects.get(i).setAspect(lowest);
      }
    }
    
  };

  /**
   * The order matters: loadExtras inflates the layout into this view, and only then can the
   * lookups for accessories, gems and glasses find their containers.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public ExtraBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    WidgetManager.makeWidget(this);
    if (DeviceInfo.getAPILevel() >= Build.VERSION_CODES.HONEYCOMB)
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    loadExtras();
    accessoriesLayout = (LinearLayout) findViewById(R.id.accessories);
    
    // Each manager fills the container found under its id with items from the given asset folder,
    // tagged with a SKU string.
    addonItemManager = new AddonItemManager(getContext());
    addonItemManager.loadFolder((ViewGroup)WidgetManager.findViewById(this, R.id.accessories), 
        "asset://accessories/01_items", 3, ExtraBar.SKU.accessories);
    
    gemsItemManager = new AddonItemManager(getContext());
    gemsItemManager.loadFolder((ViewGroup)WidgetManager.findViewById(this, R.id.gems), 
        "asset://accessories/02_gems", 3, ExtraBar.SKU.jewels);
    
    glassesItemManager = new AddonItemManager(getContext());
    glassesItemManager.loadFolder((ViewGroup)WidgetManager.findViewById(this, R.id.glasses), 
        "asset://accessories/glasses", 3, ExtraBar.SKU.sunglasses, true);
    
    // The drawing tools are added hidden and pinned to the bottom; the crayon tile shows them.
    drawingTools = new DrawingToolLayout(getContext());
    LayoutParams params = new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.BOTTOM;
    drawingTools.setLayoutParams(params);
    drawingTools.setVisibility(View.GONE);
    addView(drawingTools);
    drawingTools.delegate = this;
    
    // The time display is built here but not added to this view; toggleTimeDisplay attaches it.
    timeDisplay = new ScreenInfoLayout(getContext());
    TimeDisplayLayout tdLayout = new TimeDisplayLayout(getContext());
    timeDisplay.addView(tdLayout);
    timeDisplay.wrapContent();
    timeDisplay.setBackgroundColor(0x88000000);
    int padding = DeviceInfo.dpToPixels(4);
    timeDisplay.setPadding(padding, padding, padding, padding);
    timeDisplay.fixSize();
    timeDisplay.setVisibility(View.GONE);
    ready = true;
  }

  public ExtraBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ExtraBar(Context context) {
    this(context, null, 0);
  }


  /**
   * All three item managers report to the same delegate; they exist from the constructor on, so
   * this can be called any time after construction.
   */
  public void setAddonDelegate(AddonItemManager.Delegate delegate) {
    addonItemManager.delegate = delegate;
    gemsItemManager.delegate = delegate;
    glassesItemManager.delegate = delegate;
    addonItemManager.delegate = delegate;
  }
  /**
   * SKU strings passed to the item managers and to addExtraItem.
   */
  public static class SKU {
    public static String
        superUpgrade = "superupgrade",
        accessories = "accessories",
        sunglasses = "sunglasses",
        jewels = "jewels",
        pictures = "pictures",
        crayons = "crayons",
        hairstyles = "hairstyles",
        haircolors = "haircolor",
        filters = "filters",
        magazineCovers = "magazinecovers",
        magictouch = "magictouch",
        mirror = "mirror";
  }

  /**
   * Hides every sub-panel and shows the tile list again, then reports idle; the delegate's answer
   * is not checked.
   */
  public void showMain() {
    gemsItemManager.view.setVisibility(View.GONE);
    glassesItemManager.view.setVisibility(View.GONE);
    addonItemManager.view.setVisibility(View.GONE);
    drawingTools.setVisibility(View.GONE);
    extrasLayout.setVisibility(View.VISIBLE);
    changeState(ExtraBar.StateEnum.idle);
  }

  /**
   * Sets the gravity on each child's FrameLayout params without requesting a new layout.
   */
  void setChildGravities(FrameLayout parent, int gravity) {
    for (int i = 0; i < parent.getChildCount(); ++i) {
      LayoutParams params = (LayoutParams)(parent.getChildAt(i)).getLayoutParams();
      params.gravity = gravity;
    }
  }

  /**
   * extrasLayout sits in a frame whose parent is a horizontal or vertical scroll view. The frame
   * is measured at wrap size first, then centered if it is smaller than the scroll view along the
   * scroll direction.
   */
  @Override
  public void onMeasure(int widthSpec, int heightSpec) {
    FrameLayout f = (FrameLayout)extrasLayout.getParent();
    View v = (View)f.getParent();
    LayoutParams fp = (LayoutParams)f.getLayoutParams();
    fp.width = LayoutParams.WRAP_CONTENT;
    fp.height = LayoutParams.WRAP_CONTENT;
    // This first pass only yields the frame's natural size for the comparison below.
    super.onMeasure(widthSpec, heightSpec);
    int gravity = 0;
    if (v instanceof HorizontalScrollView) {
      if (f.getMeasuredWidth() < v.getMeasuredWidth()) {
        gravity = Gravity.CENTER;
      }
    }
    else if (v instanceof ScrollView) {
      if (f.getMeasuredHeight() < v.getMeasuredHeight())
        gravity = Gravity.CENTER;
    }
    else
      f.setBackgroundColor(0x7fff0000);
    // Gravity 0 means no centering, so content that fills or overflows the scroll view starts at
    // its edge.
    fp.gravity = gravity;
    // A second pass is needed so the gravity just chosen takes effect.
    super.onMeasure(widthSpec, heightSpec);
  }

  /**
   * Switches every list to the given orientation and moves the scroll content into the matching
   * scroll view.
   */
  public void setOrientation(int orientation) {
    extrasLayout.setOrientation(orientation);
    accessoriesLayout.setOrientation(orientation);
    addonItemManager.setOrientation(orientation);
    gemsItemManager.setOrientation(orientation);
    glassesItemManager.setOrientation(orientation);

    HorizontalScrollView hScroll = (HorizontalScrollView) WidgetManager.findViewById(this, R.id.hScroll);
    ScrollView vScroll = (ScrollView) WidgetManager.findViewById(this, R.id.vScroll);
    int padding = DeviceInfo.dpToPixels(4);

    if (orientation == LinearLayout.HORIZONTAL) {
      // A scroll view holds a single child, so the content is moved only when the target is empty;
      // calling twice with the same orientation does not move it again.
      if (hScroll.getChildCount() == 0) {
        View v = vScroll.getChildAt(0);
        vScroll.removeViewAt(0);
        hScroll.addView(v);
      }
      hScroll.setVisibility(View.VISIBLE);
      vScroll.setVisibility(View.GONE);
      extrasLayout.setPadding(0, padding, 0, padding);
    }
    else {
      if (vScroll.getChildCount() == 0) {
        View v = hScroll.getChildAt(0);
        hScroll.removeViewAt(0);
        vScroll.addView(v);
      }
      hScroll.setVisibility(View.GONE);
      vScroll.setVisibility(View.VISIBLE);	
      extrasLayout.setPadding(padding, 0, padding, 0);
    }
    drawingTools.setOrientation(orientation);
  }

  public enum ExtraEnum {mirror, decor, clock, crayon, glasses, polar, postit, accessory };

  /**
   * The tile list is hidden whenever a sub-panel is open, so back first returns to the list
   * through onBackPressed.
   */
  public boolean canGoBack() {
    return extrasLayout.getVisibility() != View.VISIBLE;
  }

  public void onBackPressed() {
    showMain();
  }
  
  public static enum StateEnum { painting, accessories, idle };

  /**
   * With no delegate every change is accepted; only the crayon tile acts on the result.
   */
  boolean changeState(StateEnum state) {
    if (delegate != null)
      return delegate.onStateChanged(this, state);
    return true;
  }
  
  /**
   * Inflates the bar, finds the tile list and adds the tiles in display order, then gives all of
   * them the average aspect.
   */
  public void loadExtras() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.layout_extrabar, this);
    extrasLayout = (LinearLayout)WidgetManager.findViewById(this, R.id.extrasList);
    String dir = "asset://extras";
    addExtraItem(dir + "/glasses.png", new OnClickListener() {
      @Override
      public void onClick(View view) {
        glassesItemManager.view.setVisibility(View.VISIBLE);
        extrasLayout.setVisibility(View.GONE);
        changeState(ExtraBar.StateEnum.accessories);
      }
    });
    addExtraItem(dir + "/crayon.png", new OnClickListener() {
      @Override
      public void onClick(View view) {
        // the drawing tools are shown only if the delegate accepts the state change
        if (changeState(StateEnum.painting)) {
          drawingTools.setVisibility(View.VISIBLE);     
          extrasLayout.setVisibility(View.GONE);
          // the painter starts with the pen and size that the tools show as selected
          functionToolsSelect(drawingTools, drawingTools.isEraser, drawingTools.penSize, drawingTools.colorSelected);
        }
      }
    }, SKU.crayons);
    addExtraItem(dir + "/polar.png", new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (delegate != null)
          delegate.onPolarClick(ExtraBar.this);
      }
    }, SKU.pictures);
    addExtraItem(dir + "/accessory.png", new OnClickListener() {
      @Override
      public void onClick(View view) {
        accessoriesLayout.setVisibility(View.VISIBLE);
        extrasLayout.setVisibility(View.GONE);       
        changeState(ExtraBar.StateEnum.accessories);
      }
    });
    addExtraItem(dir + "/decor.png", new OnClickListener() {
      @Override
      public void onClick(View view) {
        gemsItemManager.view.setVisibility(View.VISIBLE);
        extrasLayout.setVisibility(View.GONE);
        changeState(ExtraBar.StateEnum.accessories);
      }
    });

    // The mirror tile is added only on devices that report camera support.
    if (DeviceInfo.supportsCamera())
    addExtraItem(dir + "/mirroricon.png", new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (delegate != null)
          delegate.onCameraDisplay(ExtraBar.this);
      }
    }, SKU.mirror);


    // Runs after every tile exists; tiles added later keep their own aspect until one of the
    // AspectSet methods runs again.
    aspectSet.setAverageAspect();
  }
  
  /**
   * Returns true when the view ends up VISIBLE; both INVISIBLE and GONE count as hidden and become
   * VISIBLE.
   */
  public static boolean toggleVisibility(View view) {
    boolean visible = false;
    if (view.getVisibility() == View.VISIBLE)
      view.setVisibility(View.GONE);
    else {
      view.setVisibility(View.VISIBLE);
      visible = true;
    }
    return visible;
  }
  
  /**
   * The display is attached on every call, and the event is logged only when the toggle shows it.
   */
  public void toggleTimeDisplay() {
    timeDisplay.attach(this);
    if (toggleVisibility(timeDisplay)) {
      timeDisplay.bringToFront();
      // Centering is posted with a 1 ms delay so it runs after the newly shown display has been
      // laid out.
      timeDisplay.postDelayed(new Runnable() {
        @Override
        public void run() {
          timeDisplay.center();
        }
      }, 1L);
      FlurryAgent.onEvent("show_time");
    }    
  }

  public void addExtraItem(String asset, OnClickListener onClick) {
    addExtraItem(asset, onClick, null);
  }
  
  /**
   * Tiles appear in the order this is called, each wrapped in a frame with a button background.
   */
  public void addExtraItem(String asset, OnClickListener onClick, String sku) {
    View iview = makeToolItem(asset, sku);
    extrasLayout.addView(iview);
    iview.setOnClickListener(onClick);
  }

  static final int PHONE_DIVISIONS = 5;
  /**
   * The smallest screen width is split into seven slots, raised to a floor from ppc(). For a width
   * of 480, 480 / 7 gives 68, and a ppc() of 100 gives a floor of about 98, so the floor is used.
   * For a width of 1440 the result is 205, which is above the floor and is kept.
   */
  static int getBasicSize() {
    int size = DeviceInfo.getSmallestWidth() / (PHONE_DIVISIONS + 2);
    int min = (int)Math.ceil(DeviceInfo.ppc() * .49 * 2.);
    if (size < min)
      size = min;
    return size;
  }

  /**
   * The frame takes over the view's old layout params, with their size and margins, while the view
   * is re-parented at wrap size, centered in the frame.
   */
  public FrameLayout wrapFrame(View v) {
    FrameLayout frame = new FrameLayout(getContext());
    ViewGroup.LayoutParams params = v.getLayoutParams();
    LayoutParams fparams = new 
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    fparams.gravity = Gravity.CENTER;
    v.setLayoutParams(fparams);
    frame.setLayoutParams(params);
    frame.addView(v);
    return frame;
  }

  public View makeToolItem(String asset, String sku) {
    BannerImage iview = new BannerImage(getContext());
    ReloadableBitmapDrawable rdrawable = new ReloadableBitmapDrawable(asset);
    Drawable drawable = rdrawable;
    // An empty SKU string is treated the same as no SKU.
    if (sku != null && sku.length() <= 0)
      sku = null;
    if (sku != null) {
    }
    // The drawable is registered with aspectSet here, which is how the average in loadExtras
    // reaches each tile.
    drawable = aspectSet.createFor(drawable);
    iview.setImageDrawable(drawable);
    int size = getBasicSize();
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
    params.leftMargin = params.rightMargin = DeviceInfo.dpToPixels(10);
    iview.setLayoutParams(params);
    FrameLayout frame = wrapFrame(iview);
    frame.setBackgroundDrawable(new ButtonDrawable());
    return frame;
  }
  
  @Override
  public void closeDrawingTool(DrawingToolLayout dtLayout) {
    showMain();
  }
  @Override
  public void functionToolsSelect(DrawingToolLayout dtLayout, boolean usingEraser, int penSize, int color) {
    if (delegate != null) {
      if (usingEraser)
        color = 0;
      delegate.onColorSelected(this, color, penSize);
    }
  }
  @Override
  public void onVisibilityChanged(View changedView, int visibility)
  {
    super.onVisibilityChanged(changedView, visibility);
    // Only changes to this view itself count, and only after construction. A change is ignored
    // unless the new or previous visibility is VISIBLE, or if it repeats the last one. Hiding the
    // bar therefore resets it to the tile list.
    if (ready && changedView == this) {
      if (!(visibility == View.VISIBLE || lastVisibility == View.VISIBLE))
        return;
      if (visibility == lastVisibility)
        return;
      lastVisibility = visibility;
      if (getVisibility() != View.VISIBLE) {
        showMain();
      }
    }
  }

  /**
   * onStateChanged decides whether the painting panel opens; the other callbacks are notifications
   * fired by tile taps.
   */
  public static interface Delegate {
    public void onColorSelected(ExtraBar extraBar, int color, int size);
    public void onPolarClick(ExtraBar extraBar);
    public void onPostItClick(ExtraBar extraBar);
    public void onCameraDisplay(ExtraBar extraBar);
    public void onTimeDisplay(ExtraBar extraBar);
    public boolean onStateChanged(ExtraBar extraBar, StateEnum state);
  }
}
