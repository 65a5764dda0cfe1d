/*
 * Main menu where the user picks a photo source (camera, photo album, Facebook or built-in models)
 * or sends a feedback email. Each source button starts another activity or helper.
 * onActivityResult routes the result to AdjustFace, either as a bitmap stored under "image" in
 * ActivityPasser or as the intent's data URI. phoneCamHelper is created only by camera(), so
 * camera results are recognised only after that button has been used. Back finishes the menu and
 * ends the whole process shortly after.
 */
package com.selverel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.selverel.haircolor.HairColorApplication;
import com.selverel.haircolor.ModelPicker;
import com.selverel.haircolor.PrivateResourceAdaptor;
import com.selverel.haircolor.R;
import com.selverel.haircolor.data.Model;
import com.selverel.libs.PhoneCameraHelper;
import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.ActivityPasser;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.GalleryUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainMenu extends SignalActivity {
	/**
	 * Request codes that tell model-picker and album results apart in onActivityResult.
	 */
	private static final int SELECT_MODEL = 6;
	private static final int SELECT_ALBUM = 7;
	private static final String TAG = "MainMenu";

	public static String LOADING;
	/**
	 * Kept as a field so onActivityResult can ask the same helper whether a result belongs to the
	 * camera.
	 */
	PhoneCameraHelper phoneCamHelper = null;
	
	/**
	 * Filled from the app_name string in onCreate and used in the feedback subject.
	 */
	private static String APP_NAME;
	
	/**
	 * Scales by densityDpi over the 160 dpi baseline; 10 dp at 320 dpi gives 20 px.
	 */
	public static float convertDpToPixel(float dp,Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    return dp * (metrics.densityDpi / 160f);
	}
	
    public static String defLang;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoselect);
        APP_NAME = getString(R.string.app_name);
    }
    
	public void camera(View v) {
		// One device model, matched case-insensitively, gets the needscamera toast near the top
		// instead of the camera helper.
		if(DeviceInfo.getDeviceModel().toLowerCase().equals("kindle fire")) {
			Toast toast = Toast.makeText(getApplicationContext(), R.string.needscamera, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
		} else {
			phoneCamHelper = new PhoneCameraHelper(this);
			phoneCamHelper.takePhoto(this);
		}
	}		
	
	public void models(View v){
		FlurryAgent.onEvent("using model photo");
	    // The picked model comes back to onActivityResult under SELECT_MODEL.
	    startActivityForResult(new Intent(this, ModelPicker.class), SELECT_MODEL);
	}
	public static boolean isInternetConnected(Context c) {
	    ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected only when the service exists and the active network reports itself connected;
		// otherwise a toast is shown as a side effect before false is returned.
		boolean connected = cm != null && cm.getActiveNetworkInfo()!=null 
		&& cm.getActiveNetworkInfo().isConnected();
		if (!connected) {
			Toast toast = Toast.makeText(c, R.string.requiresinternet, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		return connected;
	}

	/**
	 * Called by the Facebook button in the main menu. If there is a network connection,
	 * starts getting a picture from Facebook.
	 * @param v the facebook button
	 */
	public void facebookCallback(View v) {
		if(isInternetConnected(this)) FacebookHelper.getPicture(this);
	}

	
	public void album(View v) {
        Intent intent = new Intent();

        // Show only images
        intent.setType("image/*");
        // ACTION_GET_CONTENT with an image type; the pick comes back under SELECT_ALBUM.
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // Always show the chooser
        startActivityForResult(Intent.createChooser(intent, "Select picture from album"), SELECT_ALBUM);
	}
	
	public void feedback(View v) {
		if(isInternetConnected(this)) {
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			// The subject is the app name followed by the version name, which is empty if the
			// package cannot be found.
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback for " + APP_NAME + " " + getVersionName());
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
			final String model = Build.MODEL;
			// The body has three numbered prompts with blank lines for answers, then a thank-you
			// line with the device model, app version and Android release.
			final String defText = "1) "+getString(com.selverel.utils.R.string.feedback_or_suggestions)+"\n\n\n"
			+"2) "+getString(com.selverel.utils.R.string.contact_you)+"\n\n\n"
			+"3) "+getString(com.selverel.utils.R.string.has_crashed)+"\n\n\n"
			+getString(com.selverel.utils.R.string.thank_feedback)+"\n"+
			"This is a "+model+" "+getString(R.string.running_haircolor)+" " +
			getVersionName()+" " +
			getString(com.selverel.utils.R.string.on_android)+" "+Build.VERSION.RELEASE;
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, defText);
			this.startActivity(Intent.createChooser(emailIntent, getString(com.selverel.utils.R.string.send_mail)));
		}
	}
	
	private String getVersionName() {
		String r = "";
		// The version name comes from the package manager entry for this package; a
		// NameNotFoundException leaves the empty string.
		try { r = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName; }
		catch (PackageManager.NameNotFoundException e) {}
		return r;
	}

	public static Bitmap getImageFromStream(InputStream in, int scale) {
		Log.d(TAG,"getImageFromStream scale = "+scale);
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Each OutOfMemoryError doubles the sample size, retrying on the same stream from its start
		// again: 1, 2, 4 and so on. A scale of 1 keeps the default sampling.
		if(scale != 1) opts.inSampleSize = scale;
		Bitmap bitmap = null;
		System.gc();
		// A BufferedInputStream supplies mark and reset when the stream lacks them, and the mark
		// limit of Integer.MAX_VALUE keeps the mark valid however much a failed decode read. If
		// the rewind fails, null is returned.
		if(!in.markSupported()) in = new BufferedInputStream(in);
		in.mark(Integer.MAX_VALUE);
		try{
			bitmap = BitmapFactory.decodeStream(in, null, opts);
		}
		catch(OutOfMemoryError e){
			try { in.reset(); } catch (IOException e1) { return null; }
			bitmap = getImageFromStream(in, scale*2);
		}
		return bitmap;
	}
	
	/**
	 * Hands the path on to AdjustFace as the intent URI.
	 */
	public void gotAlbumFile(String filePath){
		Intent data = new Intent(this, AdjustFace.class);
		// AdjustFace reads the path back through getIntent().getData() and decodes it.
		data.setData(Uri.parse(filePath));
		startActivity(data);
		
		FlurryAgent.onEvent("using album photo");
	}
	
	/** Returns an intent that the model picker returns */
	public static Intent getModelIntent(int resultCode, Intent data) {
		// Builds result extras that mark a model pick and carry the result code, the model index
		// (-1 when absent) and the private flag; the chosen image itself goes under "image" in
		// ActivityPasser, not into the intent.
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putBoolean("isModel", true);
		b.putString("type", "model");
		b.putInt("model",resultCode);
		int modelIndex = data.getIntExtra("modelInt", -1);
		boolean privateSelected = data.getBooleanExtra("privateSelected", false);
		b.putInt("modelInt", data.getIntExtra("modelInt", -1));
		b.putBoolean("privateSelected", data.getBooleanExtra("privateSelected", false));
		
		i.putExtras(b);
		String[] modelImages = HairColorApplication.modelImages;
		Bitmap modelImage;
		String filename = "";
		Log.d(TAG,"PRIVATEMODEL: resultCode = "+resultCode);
		// Private models are loaded unscaled from PrivateResourceAdaptor. A null image,
		// OutOfMemoryError or NullPointerException shows a toast and returns null, so callers must
		// handle null.
		if(privateSelected) {
			PrivateResourceAdaptor models = new PrivateResourceAdaptor();
			models.setContext(AppKeys.getContext());
			models.populateImages();
			try {
				modelImage = models.getBitmapUnscaled(modelIndex);
				ActivityPasser.set("image", modelImage);
				if(modelImage == null) { DialogUtils.makeToast("Error code 669. Please try again"); return null; }
			} catch(OutOfMemoryError e) {
				DialogUtils.makeToast(AppKeys.getContext().getString(R.string.memory));
				return null;
			}catch(NullPointerException e) {
				DialogUtils.makeToast("Error code 683. Please try again");
				return null;
			}
	
			if(modelIndex < models.fileNames.length) {
				filename = models.fileNames[modelIndex];
				// Drops the last four characters, so "model.jpg" becomes "model"; an index past
				// the file list stores an empty name instead.
				filename = filename.substring(0,filename.length()-4);
				ActivityPasser.putString("filename", filename);
			} else ActivityPasser.putString("filename", "");
			
		} else {
			try {
				// Built-in models decode the path at modelIndex in
				// HairColorApplication.modelImages, and their errors end the same way as above.
				modelImage = BitmapUtils.easyDecode(modelImages[modelIndex]);
				ActivityPasser.set("image", modelImage);   
			} catch(OutOfMemoryError e) {
				DialogUtils.makeToast(AppKeys.getContext().getString(R.string.memory));
				return null;
			}catch(NullPointerException e) {
				DialogUtils.makeToast("Error code 710. Please try again");
				return null;
			}
		}
		
		ActivityPasser.putInt("model", 8);				
		
		return i;
	}
	
	/**
	 * Handles a photo obtained from the camera, Facebook or the album.
	 **/
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Facebook handling gets the first chance, and a cancel ends processing. A camera result
		// then puts its bitmap under "image" and opens AdjustFace. Album results are handed
		// to GalleryUtils, which calls gotAlbumFile when the file is ready; a model pick hands on
		// the chosen model's image path.
		if (FacebookHelper.onActivityResult(this, requestCode, resultCode, data)
			|| resultCode == RESULT_CANCELED) {
			return;
		} else {
			boolean camImage = false;
			// Stays false when the camera was never opened from this menu.
			if(phoneCamHelper != null) camImage = phoneCamHelper.onActivityResult(this, requestCode, resultCode, data);
			if(camImage) {   	
				// The camera bitmap travels through ActivityPasser, so AdjustFace is started
				// without data.
				Bitmap bmp = phoneCamHelper.getBitmap(this, requestCode, resultCode, data);
	    		ActivityPasser.put("image", bmp);
				FlurryAgent.logEvent("using camera photo");
				startActivity(new Intent(this, AdjustFace.class));
			} else {
				// A Facebook photo-picker result hands its data URI straight to AdjustFace.
				if(requestCode == FacebookHelper.REQUEST_PHOTO_PICKER) {
					Intent i = new Intent(this, AdjustFace.class);
					i.setData(data.getData());
					startActivity(i);
				}
								
				// Album and model results need data; without it nothing more happens.
				if(data != null){
					if(requestCode == SELECT_ALBUM) {
						// The file name arrives through the listener, which passes it to
						// gotAlbumFile.
						GalleryUtils galleryUtils = new GalleryUtils(this, this);
						galleryUtils.start(requestCode, resultCode, data, new GalleryUtils.OnFileObtainedListener(){
							public void OnFileObtained(String fileName){
								gotAlbumFile(fileName);
							}
						});
					}
					else if(requestCode == SELECT_MODEL) {
						// The picker returns a Model object as a serializable extra keyed by the
						// modelObject name; its image path becomes AdjustFace's data URI.
						Model model = (Model)data.getSerializableExtra(ModelPicker.Params.modelObject.name());
						startActivity(new Intent(this, AdjustFace.class).setData(Uri.parse(model.getModelImagePath())));
					}
				}
			
			}						
		}
		
	}
	
	@Override public void onBackPressed() { killProcess(); }
	
	public void killProcess() {
		finish();
		// The kill is posted 100 ms after finish() through the fbBut view's queue, so that view
		// must be in the layout or findViewById returns null.
		findViewById(R.id.fbBut).postDelayed(new Runnable() { 
	        public void run() {
	        	android.os.Process.killProcess(android.os.Process.myPid());
	    }}, 100); 	
	}
	
    @Override
    public void onStart() {
   	   super.onStart();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
    }
    
    @Override
    public void onPause() {
       super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	Log.d(TAG, "onConfigurationChanged 1");
    	super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged 2");
    }
    
    @Override
    protected void onDestroy() {
    	Log.i(TAG, "MM onDestroy");
        super.onDestroy();
        System.gc();
    }      
}
