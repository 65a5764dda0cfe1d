/*
 * Defines request and result constants for picking models, and an abstract, observable adapter
 * that supplies model images by index. Subclasses provide the count, bitmaps, drawables and
 * deletion, and the adapter builds on them to make a drawable array or a mutable bitmap.
 * setContext must be called before subclasses use getContext.
 */
package com.selverel.obsolete;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.Observable;

public class ModelPickerActivity {
	private static final String TAG = "ModelPicker";

  // The dimensions of the images in the model picker gallery.
	public static final int GALLERY_DIMENSIONS = 100;
	
	// The request ids.
  public static final int GET_PRIVATE_MODELS = 1;
  public static final int GET_PUBLIC_MODELS = 2;
	
	// The result code for a canceled pick.
	public static final int CANCELED = 4;
	

  // The drawable that will be used to represent the given Bitmap
  // in the adapter's list.
	public interface DrawableFactory {
		public Drawable createDrawable(Bitmap b);
	}
	
	
	
  // A generic adapter for images
	public static abstract class ModelPickerAdapter extends Observable {
	  Context context;
	  
	  public void setContext(Context c) {
	    context = c;
	  }
	  
	  public Context getContext() {
	    return context;
	  }
	  
	  // where im is the number of the model picker item you want
	  // the size and config of the returned bitmap is undefined!!!
	  public abstract Bitmap getBitmapUnscaled(int im);
	  
	  // number of items in set
	  public abstract int getCount();
	  
	  // the long way of displaying the model
	  public abstract Drawable getDrawable(int im);
	  
	  public abstract void deleteModel(int im);
	  
	  // the short way of displaying the model
    public Drawable[] getDrawableArray() {
      // Calls getDrawable once per index from 0 to getCount()-1, so array order matches item
      // numbers; a count of 0 gives an empty array.
      int count = getCount();
      Drawable[] array = new Drawable[count];
      
      for (int i = 0; i < count; ++i) {
        array[i] = getDrawable(i);
      }
      
      return array;
    }
    
    // this will make sure the bitmap is mutable
    public Bitmap getMutableUnscaledBitmap(int im) {
      Bitmap b = getBitmapUnscaled(im);
      
      // An immutable result is copied into a mutable ARGB_8888 bitmap and the original is
      // recycled, so nothing else should keep using that original. A null result is passed through
      // unchanged.
      if (b != null && !b.isMutable()) {
        Bitmap b2 = b.copy(Bitmap.Config.ARGB_8888, true);
        b.recycle();
        b = b2;
      }
      
      return b;
    }
	}
}
