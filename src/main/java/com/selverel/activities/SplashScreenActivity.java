/*
 * Shows a splash image for about three seconds and then opens MainMenu once. onCreate records in
 * isHoneycomb whether the device runs API 11 or later, which other activities read. It also
 * decodes the image, halving its resolution after each OutOfMemoryError. A background thread
 * waits, then calls startMM on the UI thread while the splash is still in front; leaving the
 * splash before that ends the whole process.
 */
package com.selverel.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.selverel.haircolor.R;
import com.selverel.libs.signal.SignalActivity;

public class SplashScreenActivity extends SignalActivity {
	/**
	 * Cleared by onPause; the timer thread reads it to choose between opening the menu and ending
	 * the process.
	 */
	private boolean stillRunning;
	/**
	 * Guards startMM so MainMenu is started, and the splash finished, only once.
	 */
	private boolean startedMM = false;
	public Bitmap bmp;
	public static boolean privateShouldLoad = true;
	public static boolean isHoneycomb;

	private static final String TAG = "SplashScreenActivity";
	
    @SuppressLint("NewApi") @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Camera~: this build ver = " + android.os.Build.VERSION.SDK_INT + ", HoneyComb build = 11");
        SplashScreenActivity.isHoneycomb = (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB);
        if(!SplashScreenActivity.isHoneycomb) getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if(SplashScreenActivity.isHoneycomb){
			// From API 11 the thread policy permits all operations on the UI thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
			StrictMode.setThreadPolicy(policy); 
        }
        
    	setContentView(R.layout.splash);
    	ImageView iv = (ImageView)findViewById(R.id.imageView);
    	bmp = getSplashImage(R.drawable.splash_image, 1);
    	iv.setImageBitmap(bmp);
    	Log.d(TAG,"MainMenu onCreate");
    	  	
    	stillRunning = true;

        Thread welcomeThread = new Thread() { 
           int wait = 0; 
         
           @Override 
           public void run() { 
              try { 
                 super.run(); 
                 // Thirty sleeps of 100 ms make up the 3000 ms wait.
                 while(wait < 3000){ 
                    sleep(100);
                    wait += 100; 
                 } 
              } 
              catch (Exception e) { 
                 android.os.Process.killProcess(android.os.Process.myPid()); 
              } 
              finally { 
                 // Runs after the wait; a splash that has been paused ends the process here
                 // instead of opening the menu.
                 if(stillRunning) {
                	 runOnUiThread(new Runnable() { public void run() {startMM();}});
                 }
                 else android.os.Process.killProcess(android.os.Process.myPid());
              } 
           } 
        }; 
        welcomeThread.start(); 
        
    }
 
    public void startMM() {
        if(!startedMM) {
        	Log.d(TAG,"starting MainMenu from SplashScreenActivity");
        	startedMM = true;
            Intent intent = new Intent(this, MainMenu.class);
            startActivity(intent);
            finish();
        }
    }
       
	private Bitmap getSplashImage(int resId, int scale){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// A scale of 1 keeps the default sampling; each retry doubles it, 1, 2, 4, shrinking each
		// side by that factor.
		if(scale != 1) opts.inSampleSize = scale;
		Bitmap bitmap = null;
		System.gc();
		try{
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash_image, opts);
		}
		catch(OutOfMemoryError e){
			bitmap = getSplashImage(resId, scale*2);
		}
		return bitmap;
	}
	
    @Override
	public void onPause() {
        super.onPause();
        stillRunning = false;
        // Pausing before startMM has run ends the whole process.
        if(!startedMM) android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    public void onDestroy() {
        super.onDestroy();
        // The splash bitmap is recycled when the activity is destroyed, and the field is cleared.
        if(bmp != null) bmp.recycle();
        bmp = null;
        System.gc();
    }
}
