/*
 * Adapter for the private model picker, built from the image files in the "bitmaps" folder of the
 * app's external files directory. populateImages reads that folder and fills parallel lists of
 * file names, downsampled thumbnails and files, sizing thumbnails to a fraction of screen width.
 * getDrawable wraps a thumbnail for display, and getBitmapUnscaled decodes the full file again.
 * deleteModel removes an image together with its matching positions text file, then rebuilds the
 * lists and notifies observers.
 */
package com.selverel.haircolor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.selverel.obsolete.ModelPickerActivity;

import java.io.File;
import java.util.ArrayList;

public class PrivateResourceAdaptor extends ModelPickerActivity.ModelPickerAdapter {

    private static final String TAG = "PrivateResourceAdaptor";
	Context ctx;
	public ArrayList<Bitmap> images = new ArrayList<Bitmap>();
	public ArrayList<File> filePaths = new ArrayList<File>();
	public String[] fileNames ;

	public ModelPickerActivity.DrawableFactory factory;

	/**
	 * Screen width is divided by this to get the thumbnail target size. It is reset per density in
	 * populateImages.
	 */
	float DESIREDSIZE = 4;	/* size on the device divided by this number */
	float size;

	@Override
	public void setContext(Context ctx)
	{
		super.setContext( ctx );
		this.ctx = ctx;
	}

	public void populateImages()
	{
		float bitmapHeight, bitmapWidth, divFactor;

        try{


        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        Display display = wm.getDefaultDisplay();

        int width = display.getWidth();
        display.getHeight();

        // Densities not listed keep the current DESIREDSIZE.
        switch(metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW: DESIREDSIZE = 7;
                break;
            case DisplayMetrics.DENSITY_MEDIUM: DESIREDSIZE = 5;
                break;
            case DisplayMetrics.DENSITY_HIGH: DESIREDSIZE = 3;
                break;
            case DisplayMetrics.DENSITY_XHIGH: DESIREDSIZE = 4;
                break;
            default: break;
        }

        // For example, a 720 pixel wide xhigh screen gives 720 / 4 = 180.
        size = width/DESIREDSIZE;

		images = new ArrayList<Bitmap>();
		filePaths = new ArrayList<File>();

		// the app's external files directory
		File directory = new File(this.getContext().getExternalFilesDir(null).toString());

        File bitmapsDirectory = new File(directory.toString() , "bitmaps" );
		bitmapsDirectory.mkdirs();

		// Index i in fileNames, images and filePaths refers to the same file. getBitmapUnscaled
		// and deleteModel rely on this.
		fileNames = bitmapsDirectory.list();

		String directoryName = bitmapsDirectory.toString();
		directoryName += "/";

		int length = bitmapsDirectory.listFiles().length;
		for ( int i = 0; i < length; i++ ) {
		    BitmapFactory.Options bitmapModification = new BitmapFactory.Options();

		    // Each file is decoded at full size here just to read its dimensions.
		    bitmapHeight = BitmapFactory.decodeFile(directoryName + fileNames[i]).getHeight();
		    bitmapWidth = BitmapFactory.decodeFile(directoryName + fileNames[i]).getWidth();
            Log.d(TAG, "MODELDISPLAYS: bitmapheight = " + bitmapHeight);
            Log.d(TAG, "MODELDISPLAYS: bitmapWidth = " + bitmapWidth);
		   // A 2048 x 1536 image with size 180 gives 2048 / 180 ≈ 11.4, so inSampleSize 11; the
		   // decoder rounds that down to a power of two, 8, producing 256 x 192. Images smaller
		   // than size give 0, which the decoder treats as 1.
		   divFactor = Math.max(bitmapHeight, bitmapWidth)/size;
	    	Log.d(TAG, "MODELDISPLAYS: divFactor = " + divFactor);

	    	bitmapModification.inSampleSize = (int)divFactor;

			images.add( BitmapFactory.decodeFile(directoryName + fileNames[i], bitmapModification ) );
			filePaths.add( new File(directoryName + fileNames[i]) );
		}

    }
    catch(NullPointerException e) {
        images.clear();
        filePaths.clear();
        fileNames = new String[0];
    }
    catch(OutOfMemoryError e) {
        images.clear();
        filePaths.clear();
        fileNames = new String[0];
    }
	}

	@Override
	public int getCount()
	{
		return images != null ? images.size() : 0;
	}

	public Bitmap getBitmap(int ID)
	{
		return images.get( ID );
	}


	@Override
	public Bitmap getBitmapUnscaled(int ID)
	{
		Bitmap modelBitmap = null;
		// Returns null for IDs past the end of the file name list.
		if(ID < fileNames.length){
			File directory = new File(this.getContext().getExternalFilesDir(null).toString());
			File bitmapsDirectory = new File(directory.toString() , "bitmaps" );
			bitmapsDirectory.mkdirs();

			String directoryName = bitmapsDirectory.toString();
			directoryName += "/";
			modelBitmap = BitmapFactory.decodeFile(directoryName + fileNames[ID] );
		}

		return modelBitmap;
	}

	@Override
	public void deleteModel(int ID)
	{
		Log.d(TAG, "deleting: position = " + ID);
		String tempFileName = fileNames[ID];
		// Drops a four-character extension, so "model1.png" maps to positions/model1.txt.
		tempFileName = tempFileName.substring(0, tempFileName.length()-4);

		File directory = new File(this.getContext().getExternalFilesDir(null).toString());
		File txtDirectory = new File(directory.toString() , "positions" );
		File toDelete = new File(txtDirectory, tempFileName + ".txt");
		toDelete.delete();

		File fileToDelete = filePaths.get(ID);
		fileToDelete.delete();
		// All lists are then rebuilt from disk, so the removal only matters until populateImages
		// runs.
		filePaths.remove( ID );

		populateImages();

		setChanged();
		notifyObservers();
	}

	@Override
	public Drawable getDrawable( int position )
	{
		Bitmap bmp = getBitmap( position );
		Drawable drawable;
		// Without a factory, a plain drawable is used with fixed 50 x 50 bounds.
		if( factory != null ) drawable = factory.createDrawable( bmp );
		else {
			drawable = new BitmapDrawable( bmp );
			drawable.setBounds( 0, 0, 50, 50 );
			drawable.invalidateSelf();
		}
		return drawable;
	}
}
