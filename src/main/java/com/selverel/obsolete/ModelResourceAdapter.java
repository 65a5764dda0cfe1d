/*
 * Serves model images by index from an array of ids decoded through BitmapUtils.easyDecode.
 * setImages must be called before getCount or any lookup, and setContext before getDrawable.
 * getDrawable reads the display density to choose SCALE and passes it to getBitmap. It wraps the
 * result with the factory if one is set, and otherwise in a BitmapDrawable.
 */
package com.selverel.obsolete;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.selverel.libs.utils.BitmapUtils;

public class ModelResourceAdapter extends ModelPickerActivity.ModelPickerAdapter {
  private static final String TAG = "ModelResourceAdapter";
  
    // You don't need to implement a factory of your own to make
    // the drawable. If you don't, we'll make one for you.
    public ModelPickerActivity.DrawableFactory factory;
    public ModelResourceAdapter() {
        super();
    }
    
    // ids handed to BitmapUtils.easyDecode
    public String[] imageIDs = null;
    
    /**
     * getDrawable overwrites this for low, medium, high and extra-high densities; any other
     * density keeps the last value, which starts at 5.
     */
    int SCALE = 5;
    
    public void setImages(String[] ids) {
      imageIDs = ids;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException until setImages has been called.
        return imageIDs.length;
    }

    /**
     * Rejects scale values outside 1 to 4096*1024 (4194304) with a RuntimeException; the image is
     * then decoded as RGB_565.
     */
    public Bitmap getBitmap(int im, int scale) {
      if (scale <= 0) {
        throw new RuntimeException("Scale is invalid = " + scale);
      } else if (scale > 4096*1024) {
        throw new RuntimeException("scale is unreasonably big = " + scale);
      }
      
      BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = null;

        opts.inSampleSize = scale; // Otherwise it's pretty big
        opts.inScaled = false;
        Bitmap b = null;
        System.gc();
        try {
          // OutOfMemoryError is caught, so a failed decode returns null.
          b = BitmapUtils.easyDecode(imageIDs[im], Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
        }
        return b;
    }
    
    @Override
    public Bitmap getBitmapUnscaled(int im) {
      Bitmap bm = null;
      try {
        bm = BitmapUtils.easyDecode(imageIDs[im], Bitmap.Config.ARGB_8888);
      }catch (OutOfMemoryError e) {
      }
      
      return bm;
    }
    
    @Override
    public void deleteModel(int toDelete) {
      // do nothing
    }

    // builds the drawable from a bitmap scaled down by the screen density
    public Drawable getDrawable(int position) {
       // Get some information about the display
      DisplayMetrics dm = new DisplayMetrics();
      WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
      wm.getDefaultDisplay().getMetrics(dm);

      // An extra-high screen uses 2, a high one 3, and medium or low ones 5.
      switch (dm.densityDpi) {
      case DisplayMetrics.DENSITY_HIGH:
        SCALE = 3;
        break;
      case DisplayMetrics.DENSITY_MEDIUM:
        SCALE = 5;
        break;
      case DisplayMetrics.DENSITY_LOW:
        SCALE = 5;
        break;
      case DisplayMetrics.DENSITY_XHIGH:
        SCALE = 2;
        break;
      }      
      
      Bitmap b = getBitmap(position, SCALE);

        // A null bitmap from getBitmap is handed on as is, to the factory or to the
        // BitmapDrawable.
        if (factory != null) 
        	return factory.createDrawable(b);
        else
        	return new BitmapDrawable(getContext().getResources(), b);
    }

}
