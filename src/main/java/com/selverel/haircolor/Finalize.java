/*
 * Shows the finished before/after image of a hair recoloring with up to three chosen color
 * swatches, and lets the user save, email, post to Facebook or share the final picture. onCreate
 * takes the bitmaps and color settings from ActivityPasser and clears it once the three
 * HairColorViewer instances have read their swatch bitmaps. It then builds the bottom bar and lays
 * out the views for the current orientation. Bar taps arrive in barPressed, which dispatches on
 * the BarEnum id each button was registered with. setupForOrientation runs at creation and again
 * on each configuration change.
 */
package com.selverel.haircolor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.selverel.haircolor.libs.widget.BeforeAfterSplitView;
import com.selverel.libs.ShareUtils;
import com.selverel.libs.ads.AdmobUtils;
import com.selverel.libs.data.FileCache;
import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.tasks.SaveImageTask;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.widget.BarButton;
import com.selverel.libs.widget.BarMenu;
import com.selverel.libs.widget.WidgetManager;
import com.selverel.utils.ActivityPasser;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

/**
 * Set as the bottom bar's delegate in setupBar, so bar taps reach barPressed.
 */
public class Finalize extends SignalActivity implements BarMenu.BarMenuClicked{
	private static final String TAG = "Finalize";
	TextView beforeText;
	TextView afterText;

	boolean isCustom = false;	
	/**
	 * Read from ActivityPasser only when isCustom was passed as true; otherwise it stays 0.
	 */
	int  customColor = 0;

	ViewGroup displayHairColor;

	boolean toMM = false;
	int MENUITEMHEIGHTSCALE = 18;
	int MENUHEIGHTSCALE = 10;
	
	
	Bitmap beforeBMP;
	Bitmap afterBMP;
	/**
	 * Image that save, email, share and Facebook all write out; onCreate points it at the same
	 * bitmap object as afterBMP.
	 */
	Bitmap finalBMP;
	BeforeAfterSplitView doubleView;
	int color;
	// so we can delete the temp file later
	public File tempFile1;
	public File tempFile2;
	

	// menu
	BarMenu bottomBar;
	ViewGroup displayBeforeAfter;
	
	/**
	 * One viewer per swatch slot; each reads its bitmap from ActivityPasser in its constructor.
	 */
	HairColorViewer[] hairColors = new HairColorViewer[3];
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// requestFeature has to come before setContentView, or the platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.finalize);

		
		// Find our Images
		beforeBMP =  (Bitmap)ActivityPasser.get("before");
		afterBMP = (Bitmap)ActivityPasser.get("after");
		// Defaults to 0 when the caller stored no color.
		color = ActivityPasser.getInt("color", 0);


		
		// A missing input bitmap ends the activity with RESULT_CANCELED.
		if(beforeBMP == null)
			exitToMainActivity();
		if(afterBMP == null)
			exitToMainActivity();
		
		// take in current color assignment
		if (ActivityPasser.getBoolean("isCustom", false))
		{
				customColor = ActivityPasser.getInt("customColor", 0);
				isCustom = true;
		}
		else
			isCustom = false;
		
		// Same reference as afterBMP, not a copy.
		finalBMP = afterBMP;
		
		
		displayHairColor = (ViewGroup) WidgetManager.findViewById(this, R.id.displayhaircolor);
		
		// These must be built before the ActivityPasser.clear() below, because each constructor
		// reads its colorBitmapN entry from the passer.
		hairColors[0] = new HairColorViewer(this,R.id.chosenHairColor1,R.id.haircolor1,"colorBitmap1");
		hairColors[1] = new HairColorViewer(this,R.id.chosenHairColor2,R.id.haircolor2,"colorBitmap2");
		hairColors[2] = new HairColorViewer(this,R.id.chosenHairColor3,R.id.haircolor3,"colorBitmap3");
		
		// Wipes every passed value; all reads from ActivityPasser in this activity happen above
		// this line.
		ActivityPasser.clear();
		doubleView = (BeforeAfterSplitView) WidgetManager.findViewById(this, R.id.doubleview);
		displayBeforeAfter = (ViewGroup) WidgetManager.findViewById(this, R.id.displaybeforeafter);
		beforeText = (TextView) WidgetManager.findViewById(this,R.id.beforeText);
		afterText = (TextView) WidgetManager.findViewById(this,R.id.afterText);

		// Try to set our doubleView with the correct Bitmaps sizes
		if (beforeBMP != null && finalBMP != null)	
			doubleView.setBeforeAfter(beforeBMP, finalBMP);
		else
			exitToMainActivity();
		
		Log.d(TAG, "FINALIZE: color = " + color);


		displayHairColor.setVisibility(View.VISIBLE);
		
		if(color == 1337) 
		{
		}	

		// adjust text size if device has an extra large screen
	    if ((getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) 
	            == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
	    	// Extra-large screens get 30sp labels, since setTextSize(float) uses sp units; other
	    	// sizes keep the layout's size.
	    	beforeText.setTextSize(30);
	    	afterText.setTextSize(30);

		}

	    bottomBar = (BarMenu) WidgetManager.findViewById(this, R.id.bottomMenu);
	    // setupBar has to run before setupForOrientation, which reads the bar's id and layout
	    // params.
	    setupBar(bottomBar);
	    bottomBar.setOrientation(LinearLayout.HORIZONTAL);
	    
	    setupForOrientation(getResources().getConfiguration().orientation);
	}



	/**
	 * Adds the buttons in display order; Email and Share are added only when DeviceInfo reports
	 * support, so the bar holds three to five items. The BarEnum passed with each item comes back
	 * as the id in barPressed. An IOException from addItem skips the items after it, but the
	 * delegate and style are still set.
	 */
	public void setupBar(BarMenu bottomBar)
	{
		try{
	    bottomBar.addItem("asset://barmenu/back.png", "Back", BarEnum.back);
	    bottomBar.addItem("asset://barmenu/save.png", "Save", BarEnum.save);		    
	    if(DeviceInfo.supportsEmailWithMultipleAttachments()) bottomBar.addItem("asset://barmenu/email.png", "Email", BarEnum.email);		    	
	    bottomBar.addItem("asset://barmenu/facebook.png", "Facebook", BarEnum.facebook);
	    if(DeviceInfo.supportsSharingImage()) bottomBar.addItem("asset://barmenu/share.png", "Share", BarEnum.share);
		} catch (IOException e) { e.printStackTrace(); }
	    
	    bottomBar.delegate = this;
	    Style.styleBar(bottomBar);
	}
	

	/**
	 * Ends with RESULT_CANCELED; used for missing input and for the Back button.
	 */
	public void exitToMainActivity() {
		 setResult(RESULT_CANCELED);
         finish();
	}

	
    /**
     * Ends with RESULT_OK, then requests garbage collection once finish has been asked for.
     */
    public void exitActivity() {
    	 setResult(RESULT_OK);
         finish();
         
         System.gc();
    }

	
    // send picture to photo gallery
    File savedTo = null;
    /**
     * savedTo is set only in the asynchronous completion callback, not when the save starts; once
     * it is set, later taps just show a toast naming the file. postOnFb also reuses savedTo. An
     * OutOfMemoryError while starting the save shows the memory toast.
     */
    public void savePicture()
    {
   		if(savedTo != null)
			DialogUtils.makeToast("already saved to " + savedTo.getName()+ " in SelveRel folder");
		else
		try
		{
   			BitmapUtils.saveToPictures(this, finalBMP, "HairColor_", new SaveImageTask.OnSaveCompleteListener() {
				@Override
				public void onSaveComplete(File file) {
					savedTo = file;
				}
			});
		}
		catch(OutOfMemoryError e)
		{
    		Toast toast = Toast.makeText(getApplicationContext(), R.string.memory,Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
		}	    
    }

    
    /**
     * Returns true only when an active network exists and reports connected; otherwise it shows
     * its own centered toast and returns false. Static, so it takes the Context to query and toast
     * with.
     */
    public static boolean isInternetConnected(Context context) {
    	boolean connected = false;
    	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (cm != null && cm.getActiveNetworkInfo()!=null && cm.getActiveNetworkInfo().isConnected()) 
    		connected = true;
    	else
    	{
    		Toast toast = Toast.makeText(context, "Feature requires an internet connection",Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
    	}

    	return connected;
    }

    // email, temp files
    public void emailPicture()
    {

    	if(!isInternetConnected(this)){
    		return;
    	}
    	
    	
    	// ACTION_SEND_MULTIPLE lets the intent carry both attachments as a Uri list under
    	// EXTRA_STREAM.
    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
    	   
    	emailIntent.setType("plain/html");

    	String subject = getString(R.string.newlooksubject);


        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT ,subject);
    	// The HTML string resource is parsed into styled text, followed by two line breaks.
    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT ,Html.fromHtml(getString(R.string.yournewlook)+"<br>\n<br>\n"));    

    	File pictsDir;
    	File beforeFile, afterFile;
    	try {
                // Attachments go to a .haircolor folder on external storage; mkdirs returns false
                // when it already exists, and that result is not checked.
                pictsDir = new File(Environment.getExternalStorageDirectory().getPath()+"/.haircolor/");
                pictsDir.mkdirs();

				// createTempFile adds a unique part to each name, so repeated emails write new
				// files rather than overwriting earlier ones.
				beforeFile = File.createTempFile("haircolor_attachment_before", ".png", pictsDir);
				afterFile = File.createTempFile("haircolor_attachment_after", ".png", pictsDir);
				FileOutputStream beforeOut = new FileOutputStream(beforeFile);
				FileOutputStream afterOut = new FileOutputStream(afterFile);
				// PNG is lossless, so the quality argument 80 is ignored.
				beforeBMP.compress(Bitmap.CompressFormat.PNG, 80, beforeOut);
				finalBMP.compress(Bitmap.CompressFormat.PNG, 80, afterOut);
				beforeOut.close();
				afterOut.close();
			} catch (IOException e) {
	    		// Any failure creating or writing either file shows the phone-memory toast and
	    		// abandons the email.
	    		Toast toast = Toast.makeText(getApplicationContext(), R.string.memoryinphone,Toast.LENGTH_SHORT);
	    		toast.setGravity(Gravity.CENTER, 0, 0);
	    		toast.show();
	    		
				return;
			}
			
		//convert from paths to Android friendly Parcelable Uri's
		ArrayList<Uri> uris = new ArrayList<Uri>(2);
		uris.add(Uri.fromFile(beforeFile));
		uris.add(Uri.fromFile(afterFile)); 
		 
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);  

		startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));

   }
    
	/**
	 * Asks for confirmation with an OK/Cancel dialog before posting; Cancel has a null listener,
	 * so it only dismisses.
	 */
	public void uploadFacebook() {
		if (!isInternetConnected(this)) {
			DialogUtils.makeToast(R.string.nointernet);
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);

			dialog.setTitle("Facebook"); // Setting Dialog Title
			dialog.setMessage(getString(R.string.post_facebook_msg)); // Setting Dialog Message

			DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					postOnFb();
					System.gc();
				}
			};

			dialog.setPositiveButton(getString(R.string.ok), click);
			dialog.setNegativeButton(getString(R.string.cancel), null);

			dialog.show();
		}

	}

	/**
	 * Uses the gallery file when savePicture has finished; otherwise writes a JPEG copy to the
	 * cache. On failure createTempFileToShare returns null after its own error toast.
	 */
	private void postOnFb() {
		File temp = (savedTo != null) ? savedTo : createTempFileToShare();
		ShareUtils.shareFacebook(this, temp, getString(R.string.facebookdescription));
	}


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches backgrounds and empties every view group under R.id.relativelayout after the
        // platform teardown.
        unbindDrawables(findViewById(R.id.relativelayout));

        System.gc();
    }


	/**
     * Unbind all drawable views to free memory
     */
    private void unbindDrawables(View view) {
        // setCallback(null) cuts the drawable's link back to its view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // Children are visited depth-first before removeAllViews, so each nested background is
        // detached before its parent is emptied.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    
	@Override
	 public void onResume() {
	   super.onResume();
	   // Records a Flurry event each time this screen comes to the foreground.
	   FlurryAgent.onEvent("finalize_page");
	 }	    
	    

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }

    /**
     * Writes finalBMP as a PNG into the app's external files directory and opens a chooser for
     * apps accepting image/png. It needs a network connection and mounted external storage, and
     * each failed check ends with a toast. On an IOException it returns; on an OutOfMemoryError it
     * closes the stream, shows the memory toast and continues to build the intent with tempFile1.
     */
    public void share() {
		if (isInternetConnected(this)) {
			// Unless the storage is mounted, nothing can be written under getExternalFilesDir.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.memoryinphone, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {

				FileOutputStream out1 = null;
				try {
					// null asks for the root of the app-specific external files directory.
					File pictsDir = getExternalFilesDir(null);

					tempFile1 = File.createTempFile("haircolor_attachment", ".png", pictsDir);
					out1 = new FileOutputStream(tempFile1);
					finalBMP.compress(Bitmap.CompressFormat.PNG, 80, out1);
					out1.close();
				} catch (IOException e) {
					Log.d(TAG, e.getMessage());
		    		Toast toast = Toast.makeText(getApplicationContext(), R.string.memoryinphone,Toast.LENGTH_SHORT);
		    		toast.setGravity(Gravity.CENTER, 0, 0);
		    		toast.show();
					return;
				}
				catch(OutOfMemoryError e)
				{
					// closeQuietly is called because the exception can come before out1.close()
					// runs; it accepts a null stream.
					IOUtils.closeQuietly(out1);
		    		Toast toast = Toast.makeText(getApplicationContext(), R.string.memory,Toast.LENGTH_SHORT);
		    		toast.setGravity(Gravity.CENTER, 0, 0);
		    		toast.show();						
				}

				Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				sendIntent.setType("image/png");
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile1));

				// Only an exact lower-cased match of "kindle fire" picks the Kindle wording; every
				// other model gets the Android text.
				String model = DeviceInfo.getDeviceModel().toLowerCase();
				Log.d(TAG,  "device model = ["+model+"]");

				String msg;
				if (model.equals("kindle fire"))
					msg = "Check out my new haircolor with the HairColor Kindle Fire app";
				else
					msg = "Check out my new haircolor with the HairColor Android app";
				sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
				startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));

			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Every result goes to FacebookHelper first; results it does not claim are ignored.
		if (FacebookHelper.onActivityResult(this, requestCode, resultCode, data))
			return;
		
    }	

    
    
	/**
	 * Rewrites the RelativeLayout rules for one orientation and reloads the banner into an emptied
	 * adView. Portrait: the bar runs across the bottom, MENU_HEIGHT tall, the ad sits above it at
	 * full width, the swatches above the ad, the before/after view above the swatches, and the
	 * swatch row moves into the horizontal scroll view. Landscape: the bar runs down the right
	 * edge, MENU_HEIGHT wide, the ad is at the bottom, the before/after view is left of the bar,
	 * the swatches are at the top left, and the row moves into the vertical scroll view.
	 */
	public void setupForOrientation(int orientation)
	{
		// Any other value, such as ORIENTATION_UNDEFINED or ORIENTATION_SQUARE, is handled as
		// portrait.
		if(orientation != Configuration.ORIENTATION_LANDSCAPE && orientation != Configuration.ORIENTATION_PORTRAIT)
			orientation = Configuration.ORIENTATION_PORTRAIT;
		
		ViewGroup adView = (ViewGroup) WidgetManager.findViewById(this,R.id.adView);
		View bfView = WidgetManager.findViewById(this,R.id.displaybeforeafter);
		View hairColor = WidgetManager.findViewById(this, R.id.displayhaircolor);
		// Emptied on every pass; setupBannerAd below fills it again.
		adView.removeAllViews();
			

		ScrollView vscroll = (ScrollView) WidgetManager.findViewById(this,R.id.vscroll);
		HorizontalScrollView hscroll = (HorizontalScrollView) WidgetManager.findViewById(this,R.id.hscroll);
	    if (orientation == Configuration.ORIENTATION_PORTRAIT) 
	    {
	    	bottomBar.setVisibility(View.VISIBLE);
	    	bottomBar.setOrientation(LinearLayout.HORIZONTAL);
	    	HairColorActivity.updateMenuHeight(bottomBar);
			RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams)adView.getLayoutParams();
			// An anchor of 0 removes a rule, so the rules set by the other orientation's pass are
			// cleared here.
			adParams.addRule(RelativeLayout.ABOVE,bottomBar.getId());
			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
			adParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
			adParams.width = LayoutParams.FILL_PARENT;
			
			AdmobUtils.setupBannerAd(this, adView, "FinalizeActivity");
			
			
			RelativeLayout.LayoutParams beforeAfterParams = (RelativeLayout.LayoutParams)bfView.getLayoutParams();
			beforeAfterParams.width = RelativeLayout.LayoutParams.FILL_PARENT;
			beforeAfterParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
	    	beforeAfterParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
			beforeAfterParams.addRule(RelativeLayout.LEFT_OF, 0);
			beforeAfterParams.addRule(RelativeLayout.ABOVE, hairColor.getId());
	    	
			RelativeLayout.LayoutParams hairColorParams = (RelativeLayout.LayoutParams)hairColor.getLayoutParams();

			hairColorParams.addRule(RelativeLayout.ABOVE,R.id.adView);
			hairColorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			hairColorParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			hairColorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			hairColorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			hairColorParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);

			
			RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams)bottomBar.getLayoutParams();
			barParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			barParams.width = LayoutParams.FILL_PARENT;
			barParams.height = HairColorActivity.MENU_HEIGHT;
			
			// Moves the swatch container only while it is still in the vertical scroll view; it
			// has to be removed from vscroll before being added to hscroll, because a view can
			// have only one parent.
			if(vscroll.getChildCount() == 1)
			{
				LinearLayout v = (LinearLayout)vscroll.getChildAt(0);
				vscroll.removeAllViews();
				hscroll.addView(v);
				v.setOrientation(LinearLayout.HORIZONTAL);
			}
			
	    }
	    else
	    {		
	    	
	    	// Landscape branch: the bar turns vertical before updateMenuHeight recalculates it.
	    	bottomBar.setOrientation(LinearLayout.VERTICAL);
	    	HairColorActivity.updateMenuHeight(bottomBar);
	    	
			RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams)adView.getLayoutParams();
			adParams.addRule(RelativeLayout.ABOVE,0);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
			adParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
			adParams.width = LayoutParams.WRAP_CONTENT;					
			
			AdmobUtils.setupBannerAd(this, adView, "FinalizeActivity");
			
			
			RelativeLayout.LayoutParams beforeAfterParams = (RelativeLayout.LayoutParams)bfView.getLayoutParams();
			beforeAfterParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			beforeAfterParams.height = RelativeLayout.LayoutParams.FILL_PARENT;
	    	beforeAfterParams.addRule(RelativeLayout.LEFT_OF, bottomBar.getId());
			beforeAfterParams.addRule(RelativeLayout.ABOVE, 0);

			RelativeLayout.LayoutParams hairColorParams = (RelativeLayout.LayoutParams)hairColor.getLayoutParams();
			hairColorParams.addRule(RelativeLayout.BELOW,0);
			hairColorParams.addRule(RelativeLayout.ABOVE,R.id.adView);
			hairColorParams.addRule(RelativeLayout.CENTER_HORIZONTAL,0);
			hairColorParams.addRule(RelativeLayout.CENTER_VERTICAL);
			hairColorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			hairColorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			hairColorParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);

			RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams)bottomBar.getLayoutParams();
			barParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			barParams.width = HairColorActivity.MENU_HEIGHT;
			barParams.height = LayoutParams.FILL_PARENT;
			
			// Mirror of the portrait move: the container leaves hscroll before it is added to
			// vscroll and turned vertical.
			if(hscroll.getChildCount() == 1)
			{
				LinearLayout v = (LinearLayout)hscroll.getChildAt(0);
				hscroll.removeAllViews();
				vscroll.addView(v);
				v.setOrientation(LinearLayout.VERTICAL);
			}
 
	    }	
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		
		// Reapplies the layout for the new orientation, reusing the existing views and bitmaps.
		setupForOrientation(newConfig.orientation);
		
	}

	
	
	
	
	/**
	 * Ids attached to the bar items in setupBar and read back in barPressed; the switch does not
	 * depend on their order.
	 */
	enum BarEnum
	{
		back,
		email,
		save,
		facebook,
		share,
	}

	@Override
	public void barPressed(BarMenu barMenu, BarButton button, Object id) {
		// The cast holds because setupBar registers every item with a BarEnum id.
		BarEnum which = (BarEnum) id;
		
		switch (which)
		{
		case back:
			exitToMainActivity();
			System.gc();
			break;
		case save:
			savePicture();
			break;
		case email:
			emailPicture();
			break;
		case facebook:
			uploadFacebook();
			break;
		case share:
			share();
			break;
			
		}	

	}



	/**
	 * Binds one swatch label and image to a bitmap taken from ActivityPasser, hiding both when
	 * none was passed, and shrinks the image so the swatch column fits. maxHeight and imageHeight
	 * are static: they are computed by the first instance that needs them and reused by later
	 * ones, including later activity instances in the same process.
	 */
	static class HairColorViewer
	{
		TextView textView;
		ImageView imageView;
		Bitmap bitmap;

		/**
		 * -1 means not computed yet.
		 */
		static int maxHeight = -1;
		static int imageHeight = -1;
		
		public HairColorViewer(Activity activity, int textViewId,int imageViewId,String bitmapName)
		{
			textView = (TextView) WidgetManager.findViewById(activity, textViewId);
			imageView = (ImageView) WidgetManager.findViewById(activity, imageViewId);
			
			
			bitmap = (Bitmap)ActivityPasser.get(bitmapName);
			
			
			
			if(bitmap != null)
			{
				textView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(bitmap);
			}
			else
			{
				textView.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
			}
				
			
			

			// Width cap is a third of the smallest device width, e.g. 720 gives 240; only an
			// explicit width above it is lowered, because WRAP_CONTENT and MATCH_PARENT are
			// negative.
			int maxWidth = DeviceInfo.getSmallestWidth();
			maxWidth/=3;

			if(imageView.getLayoutParams().width > maxWidth)
			{
				imageView.getLayoutParams().width = maxWidth;
			}
				
			if(maxHeight == -1)
			{
				// (smallest width minus 90 dp in pixels) / 3; e.g. 720 with 90 dp converting to
				// 180 gives 180.
				maxHeight = DeviceInfo.getSmallestWidth() - DeviceInfo.dpToPixels(90);
				maxHeight/=3;
	 		}
			
			LinearLayout layout = (LinearLayout) imageView.getParent();
			// An unconstrained measure gives the parent's natural height with the current image
			// size.
			layout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED); 
			int layoutHeight = layout.getMeasuredHeight();
			
			// When the natural height exceeds maxHeight, every swatch gets the same shared
			// imageHeight, which resizePic finds once.
			if(layoutHeight > maxHeight)
			{
				
				if(imageHeight == -1)
				{
					resizePic();
				}
				imageView.getLayoutParams().height = imageHeight;
				
			}					


		}
		
		
		
		// binary search for the largest image height that keeps the layout below maxHeight
		void resizePic()
		{
			LinearLayout layout = (LinearLayout) imageView.getParent();

			// Searches between 0 and the current layout height: a height whose measured layout
			// reaches maxHeight becomes the upper bound, otherwise the lower bound. It stops when
			// mid equals lower, i.e. higher minus lower is at most 1, leaving the largest tested
			// height that measured below maxHeight, or 0. E.g. with 100, mids run 50 (fits), 75
			// (too tall), 62 (fits) and so on.
			int lower = 0;
			int higher = imageView.getLayoutParams().height;
			
			int mid;
			for(;;)
			{
				mid = (lower+higher)/2;
				// The height is applied before the exit check, so the loop leaves the view at the
				// final value.
				imageView.getLayoutParams().height = mid;
				

				if(mid == lower)
					break;
				
				layout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				
				int height = layout.getMeasuredHeight();
				
				if(height >= maxHeight)
				{
					higher = mid;
				}
				else
				{
					lower = mid;
				}
			}
			
			// Kept in the static field, so later viewers reuse it without searching again.
			imageHeight = mid;
		}
		
	}

    /**
     * Writes finalBMP as a JPEG at quality 95 into the HairColor FileCache, named "share" plus the
     * milliseconds since boot, so each call gets a new name. Returns that file, or null after
     * deleting it and showing a toast when opening or compressing fails.
     */
    private File createTempFileToShare()
    {
        FileCache cacheDir = new FileCache("HairColor");
        String fileName = "share" + SystemClock.elapsedRealtime()+".jpg";
        File shareFile = cacheDir.getCacheFile(fileName);
        boolean success = false;
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(shareFile);
            success = finalBMP.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
        } catch (FileNotFoundException e) {
        }
        // Runs on both paths and accepts the null stream left when opening failed.
        IOUtils.closeQuietly(fOut);
        if (!success) {
            shareFile.delete();
            shareFile = null;
            DialogUtils.makeToast("Error sharing");
        }

        return shareFile;
    }
}
