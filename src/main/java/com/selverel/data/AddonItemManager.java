package com.selverel.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.utils.AppKeys;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/**
 * Class to load assets from folders. 
 * It loads the images of a folder into items as size-limited drawables, and on click triggers callbacks with
 * the decoded images
 * 
 */
public class AddonItemManager {
	private static final String TAG = "AddonItemManager";
	/**
	 * Assigned at the start of loadFolder, even when the listing then fails; setOrientation acts
	 * on it only if it is a LinearLayout.
	 */
	public ViewGroup view;
	Context context;
	/**
	 * May be null: a click still decodes the image but then notifies no one.
	 */
	public Delegate delegate;

	public interface Delegate {
		void onAddonSelected(AddonItemManager m, Bitmap itemSelected, String iapSKU);
	}
	
	public AddonItemManager(Context ctx) {
		this.context = ctx;
	}
	
	ReloadableBitmapDrawable getDrawableFromAsset(String asset) {
		BitmapUtils.createReopenable(asset);
		
		return new ReloadableBitmapDrawable(asset);
	}
	
	public void loadFolder(ViewGroup view, String fullPath) {
		loadFolder(view, fullPath, -1, null, false);
	}
	public void loadFolder(ViewGroup view, String fullPath, int freeItems, String sku) {
		loadFolder(view, fullPath, freeItems, sku, false);
	}
	/**
	 * The first freeItems images get a null SKU and the rest get sku; for example, with freeItems
	 * 2 and images a, b, c, only c carries the SKU. A failed or empty listing returns before any
	 * button is added.
	 */
	public void loadFolder(ViewGroup view, String fullPath, int freeItems, String sku, boolean reverse) {
		this.view = view;

		LUri file = new LUri(fullPath);

		// A negative count means every image is free.
		if (freeItems < 0) freeItems = Integer.MAX_VALUE;
		String[] files;
		try {
			files = file.list();
		} catch (IOException e) {
			return;
		}
		
		// LUri.list also returns null for an empty folder, so an empty folder is logged as a load
		// failure.
		if (files == null) {
			Log.e(TAG, "could not load " + fullPath);
			return;
		} 
		
		// Reverse mode sorts names in descending natural String order.
		if (reverse) {
			Arrays.sort(files, Collections.reverseOrder());
		} else {
			Arrays.sort(files);
		}
		
		for (int i = 0; i < files.length; i++) {
			String fn = fullPath+"/"+files[i];
			// Any name containing "_thumb" is skipped, so those files never get a button of their
			// own.
			if (fn.contains("_thumb")) {
				continue;
			} else {
				String ending = fn.toLowerCase(Locale.US);
				// The check runs on the lowercased full path and has no dot, so "x.PNG" matches.
				if (ending.endsWith("png") || ending.endsWith("jpg") || ending.endsWith("jpeg")) {
					fn = fn.replaceAll("_thumb", "");
					ReloadableBitmapDrawable drawable = getDrawableFromAsset(fn);
					drawable.maxPixelCount = com.selverel.libs.utils.BitmapUtils.getPixelCountForSize(300);
					
					// Only images reached after the free count has dropped to zero are tied to the
					// SKU.
					view.addView(createGoodieIVWithDrawableImage(drawable, BitmapUtils.createReopenable(fn), freeItems <= 0 ? sku : null));
					
					freeItems--;
				} else {
					//unrecognized resource
				} 
			}
		}
		
		// Runs after the loop, including when no image matched.
		ReloadableBitmapDrawable.makeScrollReloadable(view);
	}

	ImageButton createGoodieIVWithDrawableImage(Drawable drawable, final BitmapUtils.ReopenableStream rstream, final String sku) {
		ImageButton goodieThumb = createDrawableImage(drawable);
		goodieThumb.setBackgroundColor(Color.TRANSPARENT);
		
		// Cells are 80dp tall. For a 200x100 drawable with 80px cells and 3px padding, w = 160+6 =
		// 166, which is wider than 80, so w becomes 80 and h = 40+6 = 46. A 100x200 drawable gives
		// w = 46 and h = 80.
		int cell_h = DeviceInfo.dpToPixels(80);
		double cell_aspect = drawable.getIntrinsicWidth() / (double) drawable.getIntrinsicHeight();
		int w = (int) Math.round(cell_h * cell_aspect) + imagePadding()*2;
		int h;
		if (w > cell_h) {
			w = cell_h;
			h = (int) Math.round(w / cell_aspect) + imagePadding()*2;
		} else {
			h = cell_h;
		}
		// This replaces the transparent background set above.
		goodieThumb.setBackgroundDrawable(new ButtonDrawable());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
		params.gravity = Gravity.CENTER;
		goodieThumb.setLayoutParams(params);
		final AddonItemManager manager = this;
		
		goodieThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AssetManager am = v.getContext().getAssets();
				
				Bitmap goodie = null;
				
				try {
					// The full image is decoded only on click, with 500 passed to decode, so
					// thumbnails never hold the large bitmap.
					goodie = BitmapUtils.decode(rstream, null, 500);
				} catch (IOException e) {
					goodie = null;
				} catch (OutOfMemoryError e) {
					// Running out of memory shows a dialog, while an IOException fails silently.
					// In both cases the delegate is not called.
					DialogUtils.showOk(AddonItemManager.this.context, "Not enough RAM to add accessory");
					goodie = null;
				}
				if (goodie != null && delegate != null) delegate.onAddonSelected(manager, goodie, sku);
			}
		});
		// Overrides the FIT_CENTER set in createDrawableImage, so the drawable is stretched to
		// fill the computed cell.
		goodieThumb.setScaleType(ImageView.ScaleType.FIT_XY);
		
		return goodieThumb;
	}
	
	int imagePadding() {
		return DeviceInfo.dpToPixels(3);
	}
	/**
	 * Applies equal padding on all sides and turns off the drawing cache.
	 */
	ImageButton createDrawableImage(Drawable drawable) {
		ImageButton goodieThumb = new ImageButton(context);
		goodieThumb.setImageDrawable(drawable);
		goodieThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);

		int p = imagePadding();
		goodieThumb.setPadding(p, p, p, p);
		goodieThumb.setClickable(true);
		goodieThumb.setDrawingCacheEnabled(false);
		goodieThumb.setWillNotCacheDrawing(true);
		
		return goodieThumb;
	}

	/**
	 * Does nothing before loadFolder has run or when the view is not a LinearLayout.
	 */
	public void setOrientation(int orientation) {
		if (view instanceof LinearLayout) {
			LinearLayout ll = (LinearLayout) view;
			ll.setOrientation(orientation);
		}
	}

	
	public static class LUri {
		String path;
		AssetManager assetManager;

		public LUri(String fullPath) {
			this(fullPath, AppKeys.getContext().getAssets());
		}

		public LUri(String fullPath, AssetManager assets) {
			this.path = fullPath;
			this.assetManager = assets;
		}
		
		/**
		 * An empty listing becomes null, so callers check for a single failure value. File.list
		 * also yields null for a path that is not a directory.
		 */
		public String[] list() throws IOException {
			String[] ret = null;
			if (isAsset()) {
				ret = assetManager.list(getPath());	
			} else {
				File file = new File(getPath());
				ret = file.list();
			}
			if (ret != null && ret.length == 0) {
				ret = null;
			}
			return ret;
		}

		public String getPath() {
			return isAsset() ? path.substring("asset://".length()) : (path.startsWith("file://") ? path.substring("file://".length()) : path);
		}
		public boolean isAsset() {
			return path.startsWith("asset://");
		}
	}
}
