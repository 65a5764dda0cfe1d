/*
 * Runs the hair-colour editing screen. It loads a photo or a stored model, outlines the hair with
 * draggable dots, recolours it, and adds highlights, lowlights, painting, add-on items and a
 * camera mirror before handing the result to Finalize. Data flows from useModel, which decodes the
 * bitmap, to onNewBitmap, which rebuilds HairDetectorComp and its HairColorSystem and puts the
 * image in the DotFaceView. From there wheel picks, shakes and dot edits go through
 * prepareColoring to hairColorSystem.recolor, and onDoneColoring shows the result. gotoState,
 * mCurState and mStateStack decide which panels are visible. The flags ready, coloring,
 * allowShakes and rearmShakes keep callbacks from starting work at the wrong time, and every view
 * must be looked up before the first onNewBitmap.
 */
package com.selverel.haircolor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.selverel.data.AddonItemManager;
import com.selverel.haircolor.activities.haircoloractivity.HairColorActivityMenuBar;
import com.selverel.haircolor.activities.haircoloractivity.HairLengthSelector;
import com.selverel.haircolor.activities.haircoloractivity.SaveAsModelPopup;
import com.selverel.haircolor.activities.haircoloractivity.TipLayout;
import com.selverel.haircolor.data.ColorData;
import com.selverel.haircolor.data.Model;
import com.selverel.haircolor.flurry.FlurryTracking;
import com.selverel.haircolor.helper.ModelManager;
import com.selverel.haircolor.jni.HairColorSystem;
import com.selverel.haircolor.jni.HairColorizer;
import com.selverel.haircolor.jni.HairDetector;
import com.selverel.haircolor.libs.widget.BeforeAfterPolar;
import com.selverel.haircolor.libs.widget.DrawSelectorView;
import com.selverel.haircolor.tasks.PortLegacyModelTask;
import com.selverel.haircolor.tasks.SaveModelTask;
import com.selverel.hairstyles.common.NewPhotoHelper;
import com.selverel.hairstyles.common.widget.ExtraBar;
import com.selverel.layout.ScreenInfoLayout;
import com.selverel.libs.PhoneCameraHelper;
import com.selverel.libs.RequestCodes;
import com.selverel.libs.ads.AdmobUtils;
import com.selverel.libs.nativelink.JNIHelper;
import com.selverel.libs.signal.ActivitySignals;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.libs.widget.BarMenu;
import com.selverel.libs.widget.CameraView;
import com.selverel.libs.widget.ProgressOverlay2;
import com.selverel.libs.widget.VerticalSeekBar;
import com.selverel.libs.widget.WidgetManager;
import com.selverel.math.MFRect;
import com.selverel.math.Vector2D;
import com.selverel.utils.ActivityPasser;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.Stack;

public class HairColorActivity extends SignalActivity implements CustomColorView.CustomColorViewDelegate,
		HairWheelView.Delegate, ExtraBar.Delegate, AddonItemManager.Delegate,
		BeforeAfterPolar.Delegate, HairColorSystem.Delegate, DotFaceView.Delegate,
		DrawSelectorView.OnChangedListener, NewPhotoHelper.Delegate, CameraView.Delegate,
		HairColorActivityMenuBar.Delegate,
		HairLengthSelector.Delegate,
		SaveAsModelPopup.Delegate,
		DotFaceView.FaceDetectionDelegate {

	/**
	 * Screen states switched by gotoState; onAdjustClicked reads the current one to decide where
	 * the Adjust/Done button leads.
	 */
	public enum State {MAIN, CHOOSE_HAIR_LENGTH, NEW_PHOTO_ADJUST, ADJUST, EXTRA, COLOR}

	public static final String TAG = HairColorActivity.class.getSimpleName();
	public static final String PORTING_PREF = "PORTED";
	/**
	 * Request code for the ModelPicker launch; onActivityResult matches it to read the chosen
	 * Model.
	 */
	static final int SELECT_MODEL = RequestCodes.nextCode(HairColorActivity.class);

	final int BLONDENUMPICS = 9;
	final int REDNUMPICS = 9;
	final int BROWNNUMPICS = 10;
	final int JEWELNUMPICS = 8;
	final int ACCESSORIESNUMPICS = 13;
	/**
	 * Threshold for the filtered acceleration in the shake listener, in the accelerometer's units
	 * of metres per second squared.
	 */
	final int ACCELERATION = 3;
	/**
	 * coloring is true from the start of a recolor until it reports done or fails, and several
	 * entry points skip their work while it is set; ready is false while onNewBitmap rebuilds the
	 * colour system, so clearAll, wheel picks and setFactor do not recolor a half-built image.
	 */
	boolean ready = false, isItems = false, allowShakes = false, isMirror = false,
			isCustom = false, colorWasCustom = false, rearmShakes = false,
			coloring = false, isInitial = true, bottomColorsUp = false;
	boolean isModel = false, isPrivate = false, comparePressed = false, showMenu = true, pressedMenu = false;
	/**
	 * mCurState is written only at the end of gotoState; mStateStack holds the state to return to
	 * when leaving ADJUST, and onAdjustClicked pushes only COLOR.
	 */
	State mCurState;
	Stack<State> mStateStack = new Stack<>();

	/**
	 * resultCode, modelInt, isModel and isPrivate are set by chooseDefaultModel and read by
	 * updateDetector.
	 */
	int resultCode = -1, modelInt = -1;
	LinearLayout loadingBar, bottomButtons;
	Button custom, customTextBtn;
	/**
	 * -1 means no colour applied yet. Otherwise it holds a wheel index, a random index from a
	 * shake, or 1337 after a custom colour from colorSelected, which goToFinalize checks to choose
	 * what to pass on.
	 */
	int lastIndexUsed = -1;
	CameraView cameraView;
	ScreenInfoLayout cameraLayout;

	RelativeLayout relativeLayout;
	NewPhotoHelper newPhotoHelper;
	HairDetectorComp hairDetector;
	HairColorSystem hairColorSystem;
	HairWheelView hairWheel;
	BeforeAfterPolar beforeAfterPolar;
	HairLengthSelector hairLengthSelector;
	HairColorActivityMenuBar activityMenu;
	DotFaceView displayedDotFace;
	ExtraBar extrasBar;
	DrawSelectorView highlightToolsView;
	SaveAsModelPopup mSaveAsModelPopup;
	TipLayout mTipLayout;

	JNIHelper jnihelper;
	Bitmap originalBmp;
	Model mDisplayingModel;
	Canvas comparedBitmapCanvas;
	Bitmap comparedBitmap;
	Random randomGenerator;

	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity

	float initialScaleFactor;
	private SensorManager mSensorManager;

	Runnable progress;

	/**
	 * Only sets the flags updateDetector reads; the default model's image itself is loaded later
	 * in onCreate through useModel.
	 */
	public void chooseDefaultModel() {
		isModel = true;
		resultCode = 8;
		modelInt = 0;
		isPrivate = false;
	}

	/**
	 * Sets mDisplayingModel before decoding, because onNewBitmap reads its face box. On an
	 * IOException or a null decode it shows a dialog and returns false, and mDisplayingModel goes
	 * back to the model still shown.
	 */
	public boolean useModel(Model model) {
		boolean toReturn = false;
		Model shown = mDisplayingModel;
		mDisplayingModel = model;

		Bitmap modelBmp;
		try {
			// Decodes the model's image file, passing BitmapUtils' default pixel count along with
			// the path.
			modelBmp = PhoneCameraHelper.decodeFileForIP(model.getModelImagePath(), BitmapUtils.getDefaultPixelCount());
		} catch (IOException e) {
			mDisplayingModel = shown;
			DialogUtils.showOk(this, "Bad Photo",
					"Can't load this photo");
			return toReturn;
		}
		if (modelBmp == null) {
			mDisplayingModel = shown;
			DialogUtils.showOk(this, "Bad Photo",
					"Can't load this photo");
		} else {
			onNewBitmap(modelBmp);
			toReturn = true;
		}

		return toReturn;
	}

	/**
	 * Turns accelerometer readings into shake-triggered random recolours, but only while
	 * allowShakes is set. Each reading's magnitude is compared with the previous one, and the
	 * change is added to a decaying sum. For example, with mAccel at 0 and the last magnitude at
	 * gravity 9.81, a reading of 14.81 gives delta 5 and mAccel 5, which is at least 3 and fires.
	 * Steady readings then give delta 0, so mAccel decays 5, 4.5, 4.05, and so on.
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent se) {
			if (allowShakes) {

				float x = se.values[0];
				float y = se.values[1];
				float z = se.values[2];
				mAccelLast = mAccelCurrent;
				mAccelCurrent = (float) Math.sqrt(x * x + y * y + z
						* z);
				float delta = mAccelCurrent - mAccelLast;
				mAccel = mAccel * 0.9f + delta; // perform low-cut filter
				if (Math.abs(mAccel) >= ACCELERATION) {

					// nextInt(28) yields 0 to 27, and any value of 0 or more makes prepareColoring
					// set a new hair colour before recolouring.
					int randomNumber = randomGenerator.nextInt(28);
					lastIndexUsed = randomNumber;
					prepareColoring(randomNumber);
					// Shakes are disarmed until onDoneColoring re-arms them through rearmShakes,
					// so one shake gives one recolor instead of one per sensor event.
					rearmShakes = allowShakes;
					allowShakes = false;
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passing null means the framework restores no saved view state, so every launch rebuilds
		// from the default model, or from the photo AdjustFace hands on under "image".
		super.onCreate(null);
		// The JNIHelper instance is created before the layout is inflated and is kept for the
		// activity's lifetime.
		jnihelper = JNIHelper.init(this);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.haircoloractivity);

		FlurryTracking.activityStarted(HairColorActivity.class.getSimpleName());

		// Registers the activity's child views for signals, and then NewPhotoHelper, so photo
		// picks and captures come back through onImageChosen and onModelChosen.
		ActivitySignals.registerAllChildren(this);
		newPhotoHelper = new NewPhotoHelper(this);
		getSignals().registerAll(newPhotoHelper);
		newPhotoHelper.setDelegate(this);


		// Fields start null on a new instance, so at this point the default-model flags are set on
		// each create.
		if (null == originalBmp) {
			chooseDefaultModel();
		}

		// The handed-on bitmap is read once and the passer is cleared straight after, so a later
		// screen does not see a stale "image".
		Bitmap handedOn = (Bitmap) ActivityPasser.get("image");
		ActivityPasser.clear();

		// Both start null so that the first onNewBitmap builds a fresh HairDetectorComp rather
		// than calling setOriginal on an old one.
		hairDetector = null;
		hairColorSystem = null;

		bottomButtons = new LinearLayout(this);
		loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		hairLengthSelector = (HairLengthSelector) findViewById(R.id.haircoloractivity_hairlength_selector);
		extrasBar = (ExtraBar) findViewById(R.id.extraBar);
		activityMenu = (HairColorActivityMenuBar) findViewById(R.id.activitymenu);
		customTextBtn = (Button) findViewById(R.id.customBtn);
		custom = (Button) findViewById(R.id.customBtn);
		beforeAfterPolar = (BeforeAfterPolar) WidgetManager.findViewById(this, R.id.beforeAfter);
		highlightToolsView = (DrawSelectorView) WidgetManager.findViewById(this, R.id.highlightbtns);
		mSaveAsModelPopup = (SaveAsModelPopup) findViewById(R.id.haircoloractivity_saveasmodel_popup);
		mTipLayout = (TipLayout) findViewById(R.id.haircoloractivity_tip_layout);

		mSaveAsModelPopup.setDelegate(this);

		highlightToolsView.setOnChangedListener(this);

		// The longer screen side; for example, 1080 by 1920 gives 1920, and an extra-large screen
		// then gets a menu height of 1920 / 20 = 96.
		int maxDimension = DeviceInfo.getScreenWidth() > DeviceInfo.getScreenHeight() ? DeviceInfo.getScreenWidth() : DeviceInfo.getScreenHeight();
		ViewGroup.LayoutParams menuParams = activityMenu.getLayoutParams();
		MENU_HEIGHT = (int) ((float) maxDimension / MENUHEIGHTSCALE);
		MENU_HEIGHT = 0;

		hairLengthSelector.setDelegate(this);
		extrasBar.delegate = this;
		extrasBar.activity = this;
		extrasBar.setAddonDelegate(this);
		extrasBar.setBackgroundColor(Color.argb(68, 0, 0, 0));
		activityMenu.setDelegate(this);

		if ((getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			menuParams.height = maxDimension / 20;
			custom.setTextSize(25);
		}

		displayedDotFace = (DotFaceView) findViewById(R.id.dfv);
		displayedDotFace.setFaceDetectionDelegate(this);

		// Current and last magnitudes start at gravity, so the first reading from a device at rest
		// gives a delta near 0 instead of a jump of about 9.8 that would count as a shake.
		mAccel = 0.00f;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		hairWheel = (HairWheelView) WidgetManager.findViewById(this, R.id.wheelView);
		hairWheel.delegate = this;

		// The shorter screen side. The wheel is capped at half of it, so on 1080 by 1920 a wider
		// wheel becomes 540 by 540.
		int minEdge = DeviceInfo.getScreenWidth();
		if (minEdge > DeviceInfo.getScreenHeight()) {
			minEdge = DeviceInfo.getScreenHeight();
		}

		if (hairWheel.getLayoutParams().width > minEdge / 2) {
			hairWheel.getLayoutParams().width = hairWheel.getLayoutParams().height = minEdge / 2;
		}

		randomGenerator = new Random();

		// Must run after every view above is looked up, because onNewBitmap calls clearAll,
		// resetViews and gotoState, and these touch the wheel, polar, menus and loading bar. Needs
		// at least one default model. A crop handed on by AdjustFace opens in its place, so only one
		// face detection runs.
		useModel(handedOn == null ? ModelManager.getShared().getDefaultModels().get(0) : new Model(ModelManager.cacheBitmap(handedOn)));

		// After useModel, originalBmp holds the image just loaded, which the polar uses as its
		// after side until recolours change it.
		beforeAfterPolar.setAfter(originalBmp);
		beforeAfterPolar.delegate = this;

		// Places the menu, wheel, face view, extras bar and ad container for the current
		// orientation.
		setupForOrientation(getResources().getConfiguration().orientation);

		displayedDotFace.delegate = this;
		// Needs hairDetector, which onNewBitmap created, because setEditingMode calls
		// hairDetector.show.
		setEditingMode(DotFaceView.EditModeEnum.color);
		ready = true;

		gotoState(State.MAIN);
		// The handed-on crop is a new photo: its hair length is asked, as for NewPhotoHelper's photos.
		if (handedOn != null) {
			gotoState(State.CHOOSE_HAIR_LENGTH);
		}

		// Shows a progress entry while legacy models are ported. The Runnable returned by
		// addProcessingObject is kept and run when porting finishes, and only then is the PORTED
		// flag written.
		PortLegacyModelTask task = new PortLegacyModelTask() {
			Runnable progress;

			public void onPortingStarts() {
				ProgressOverlay2 progressOverlay = ProgressOverlay2.inView(HairColorActivity.this);
				progress = progressOverlay.addProcessingObject(new Runnable() {
					@Override
					public void run() {

					}
				});
			}

			public void onPortingFinishes() {
				progress.run();

				SharedPreferences pref = getPreferences(MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(PORTING_PREF, true);
				editor.apply();
			}
		};

		// getPreferences is scoped to this activity. The flag is written only in
		// onPortingFinishes, so a run that never finishes is started again on the next create.
		boolean ported = getPreferences(MODE_PRIVATE).getBoolean(PORTING_PREF, false);

		if (!ported) {
			task.execute();
		}
	}

	/**
	 * Static, so every instance shares it; updateMenuHeight only raises it, and
	 * setupForOrientation uses it as the menu's thickness.
	 */
	public static int MENU_HEIGHT = 100;
	static int MENUHEIGHTSCALE = 14;

	/**
	 * Shows or hides the highlight tip and dims the face for light modes. For highlight or
	 * lowlight, the tip text is set, and then the tip shows with the face dimmed when no light
	 * colour is chosen (selected index of 0 or below); otherwise it hides with the face undimmed.
	 * Any other mode only undims the face and leaves the tip's visibility alone.
	 */
	void updateHLMessage() {
		DotFaceView.EditModeEnum mode = displayedDotFace.getEditingMode();
		if (mode == DotFaceView.EditModeEnum.highlight ||
				mode == DotFaceView.EditModeEnum.lowlight) {

			mTipLayout.setTitle("Highlights/Lowlights");
			mTipLayout.setTip1("Step 1: pick a color from the wheel");
			mTipLayout.setTip2("Step 2: apply by drawing on your hair");
		}

		switch (mode) {
			case lowlight:
				if (hairWheel.getSelectedLowLight() <= 0) {
					mTipLayout.setVisibility(View.VISIBLE);
					displayedDotFace.dim(true);
				} else {
					mTipLayout.setVisibility(View.GONE);
					displayedDotFace.dim(false);
				}
				break;
			case highlight:
				if (hairWheel.getSelectedHighlight() <= 0) {

					mTipLayout.setVisibility(View.VISIBLE);
					displayedDotFace.dim(true);
				} else {
					mTipLayout.setVisibility(View.GONE);
					displayedDotFace.dim(false);
				}
				break;
			default:
				displayedDotFace.dim(false);
		}
	}

	/**
	 * Posted with a delay by onHairColorSelected. Removing its own callbacks once it runs drops
	 * copies still queued from quick repeated picks, so the tip refreshes once.
	 */
	Runnable hlMessageRunner = new Runnable() {
		@Override
		public void run() {
			updateHLMessage();
			ThreadUtils.getMainHandler().removeCallbacks(hlMessageRunner);
		}
	};


	/**
	 * Switches the editing mode and the panels that go with it. Leaving adjust mode first calls
	 * updateDetector, which re-detects and recolours once ready, so the recolour uses the outline
	 * the user just edited. The wheel and editChanged are only for color, highlight and lowlight;
	 * the detector slider is shown for those and hidden otherwise, and the tip message is
	 * refreshed only for the two light modes.
	 */
	void setEditingMode(DotFaceView.EditModeEnum mode) {

		DotFaceView.EditModeEnum curMode = displayedDotFace.getEditingMode();
		if (curMode == DotFaceView.EditModeEnum.adjust
				&& mode != DotFaceView.EditModeEnum.adjust) {
			updateDetector();
		}
		if (mode == DotFaceView.EditModeEnum.highlight
				|| mode == DotFaceView.EditModeEnum.lowlight) {
			highlightToolsView.setVisibility(View.VISIBLE);
		} else
			highlightToolsView.setVisibility(View.GONE);
		if (mode == DotFaceView.EditModeEnum.adjust) {
			beforeAfterPolar.setVisibility(View.GONE);
			hairWheel.setVisibility(View.GONE);
			extrasBar.setVisibility(View.GONE);
		} else {
			beforeAfterPolar.setVisibility(View.VISIBLE);
		}

		if (mode == DotFaceView.EditModeEnum.color
				|| mode == DotFaceView.EditModeEnum.highlight
				|| mode == DotFaceView.EditModeEnum.lowlight) {

			extrasBar.setVisibility(View.GONE);
			hairWheel.setVisibility(View.VISIBLE);
			hairWheel.editChanged(mode);
			hairDetector.show(true);
			mTipLayout.setVisibility(View.GONE);
			displayedDotFace.dim(false);
		} else
			hairDetector.show(false);

		displayedDotFace.setEditingMode(mode);
		if (mode == DotFaceView.EditModeEnum.lowlight || mode == DotFaceView.EditModeEnum.highlight) {
			updateHLMessage();
		}

		displayedDotFace.setEditingMode(mode);
	}

	@Override
	protected void onResume() {
		// Registered here and unregistered in onPause, so shakes are read only while the screen is
		// in the foreground.
		super.onResume();

		if (mSensorManager != null) {
			mSensorManager.registerListener(mSensorListener, mSensorManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorListener);
		}

		// Hides the camera mirror if it is showing, so it is not left open when the activity
		// returns.
		finishMirror();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results are skipped before data is read. Only SELECT_MODEL is handled, and its
		// Model arrives as a Serializable extra keyed by the modelObject parameter name.
		if (resultCode != Activity.RESULT_CANCELED) {
			if (requestCode == SELECT_MODEL) {
				Model selectedModel = (Model) data.getSerializableExtra(ModelPicker.Params.modelObject.name());
				useModel(selectedModel);
				gotoState(State.COLOR);
			}
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means the framework shows no options menu; actions go through
		// HairColorActivityMenuBar instead.
		return false;
	}


	/**
	 * Click handler keyed on view id; only close_cam has an action, and other ids do nothing.
	 */
	public void miscBtns(View v) {

		switch (v.getId()) {

			case R.id.close_cam:
				finishMirror();
				break;
		}
	}


	/**
	 * Renders the final image at the original bitmap's own width, so scale is 1.
	 */
	Bitmap createFinal() {
		return createFinal(originalBmp.getWidth());
	}

	/**
	 * Renders the recoloured image plus DotFaceView's drawFinal layers at width w, keeping the
	 * aspect ratio. For example, an 800 by 1200 original with w = 400 gives aspect 0.667, h =
	 * round(400 / 0.667) = 600 and scale 0.5, so drawing the full-size output at 0,0 fills the 400
	 * by 600 bitmap. Before any recolour the colorizer output is null and the original is drawn
	 * instead.
	 */
	Bitmap createFinal(int w) {
		double aspect = (double) originalBmp.getWidth() / originalBmp.getHeight();
		int h = (int) Math.round(w / aspect);
		double scale = (double) w / originalBmp.getWidth();

		Bitmap bmp;
		bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bmp);
		canvas.scale((float) scale, (float) scale);

		Bitmap output = hairColorSystem.colorizer.getOutput();
		if (null == output)
			output = originalBmp;

		canvas.drawBitmap(output, 0, 0, null);
		displayedDotFace.drawFinal(canvas);

		return bmp;
	}


	/**
	 * Ignored while a recolour runs. It passes the before and after images and the last colour
	 * index through ActivityPasser, and then starts Finalize. After a custom colour (1337) the
	 * packed colour int goes along; in every other case the wheel bitmaps for the base colour, the
	 * selected lowlight and the selected highlight go along.
	 */
	public void goToFinalize() {
		if (!coloring) {
			closeMenus();
			ActivityPasser.clear();

			ActivityPasser.set("before", originalBmp);
			ActivityPasser.set("after", createFinal());
			ActivityPasser.putInt("color", lastIndexUsed);

			if (lastIndexUsed != -1) {
				if (lastIndexUsed == 1337) {
					ActivityPasser.putBoolean("isCustom", true);
					ActivityPasser.putInt("customColor", color);

				} else {
					ActivityPasser.set("colorBitmap1", hairWheel.getHairBitmap());
					ActivityPasser.set("colorBitmap2", hairWheel.getHairBitmap(hairWheel.getSelectedLowLight()));
					ActivityPasser.set("colorBitmap3", hairWheel.getHairBitmap(hairWheel.getSelectedHighlight()));
					ActivityPasser.putBoolean("isCustom", false);
				}
			} else {
				ActivityPasser.set("colorBitmap1", hairWheel.getHairBitmap());
				ActivityPasser.set("colorBitmap2", hairWheel.getHairBitmap(hairWheel.getSelectedLowLight()));
				ActivityPasser.set("colorBitmap3", hairWheel.getHairBitmap(hairWheel.getSelectedHighlight()));
				ActivityPasser.putBoolean("isCustom", false);
			}

			Intent intent = new Intent(this, Finalize.class);

			startActivityForResult(intent, 0);
		}
	}


	/**
	 * Asks whether to enable shake-to-recolour, building the dialog on c when given and on this
	 * activity otherwise. Yes arms the listener; No also clears rearmShakes, so onDoneColoring
	 * does not turn shakes back on.
	 */
	public void shake(Context c) {
		Context activity;
		if (null != c)
			activity = c;
		else
			activity = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.warning));
		builder.setTitle(getString(R.string.shaketitle));
		builder.setMessage(getString(R.string.shakemessage));
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						pressedMenu = false;
						allowShakes = true;
					}
				});
		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						pressedMenu = false;
						allowShakes = false;
						rearmShakes = false;
					}
				});

		builder.show();
	}


	/**
	 * Asks for confirmation before clearAll; either answer clears pressedMenu.
	 */
	public void clear() {


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.warning));
		builder.setMessage(getString(R.string.clear_makeover_question));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pressedMenu = false;
						clearAll();
					}
				});
		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pressedMenu = false;
					}
				});

		builder.show();
	}

	/**
	 * Does nothing while a recolor is running, including when called from onNewBitmap. Once ready,
	 * it also recolours with no colour, so the colour system drops the cleared colour and output.
	 */
	public void clearAll() {
		if (!coloring) {


			// replace the original bitmap and clear colors
			displayedDotFace.reset();
			displayedDotFace.displayedPic.changeBitmap(originalBmp);
			// Restores the bottom buttons if a panel had raised them, so the cleared screen starts
			// with them visible.
			if (bottomColorsUp) {
				bottomColorsUp = false;
				bottomButtons.setVisibility(View.VISIBLE);
			}
			lastIndexUsed = -1;
			comparePressed = false;
			hairWheel.clear();
			beforeAfterPolar.setBefore(originalBmp);
			gotoState(State.COLOR);
			if (ready) {
				prepareColoring(0);
			}
		}
	}

	/**
	 * Passing -1 keeps the current hair colour and reruns recolouring with the current outline and
	 * light layers.
	 */
	public void recolorHair() {
		prepareColoring(-1);
	}

	/**
	 * Starts an asynchronous recolour whose result arrives in onDoneColoring. Hair is re-detected
	 * only when the dot outline reports changes since the last call; a non-negative index also
	 * sets a new base colour, and the highlight and lowlight bitmaps are passed in every time. The
	 * delegate is set before recolor so the callback reaches this activity.
	 */
	public void prepareColoring(int colorIndex) {

		if (displayedDotFace.displayedDot.resetModifiedCount() != 0) {
			hairColorSystem.detectHair(displayedDotFace.displayedDot.path);
		}

		if (colorIndex >= 0) {
			hairColorSystem.setHairColor(colorIndex);
		}

		hairColorSystem.setLights(displayedDotFace.highLightPaint.getBitmap(),
				displayedDotFace.lowLightPaint.getBitmap());

		colorWasCustom = false;
		coloring = true;
		hairColorSystem.delegate = this;
		hairColorSystem.recolor();
		loadingBar.setVisibility(View.VISIBLE);
	}

	/**
	 * On the one device model named in the check, it only shows a toast and returns. Otherwise it
	 * locks dot, picture and item movement and disables the custom button; the camera window
	 * itself is opened by onCameraDisplay.
	 */
	public  void startMirror() {
		if (DeviceInfo.getDeviceModel().toLowerCase().equals("kindle fire")) {
			Toast toast = Toast.makeText(getApplicationContext(), R.string.needscamera, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		isMirror = true;
		displayedDotFace.displayedDot.setmovementpermission(false);
		displayedDotFace.displayedPic.setMoveEnabled(false);
		displayedDotFace.displayedItems.setMoveEnabled(false);
		customTextBtn.setClickable(false);
		isInitial = false;
		showMenu = false;
	}

	/**
	 * False until onCameraDisplay has built the camera layout at least once.
	 */
	boolean isMirrorShowing(){
		return (null != cameraLayout && cameraLayout.getVisibility() == View.VISIBLE);
	}

	/**
	 * onCameraDisplay toggles visibility, so it is called only while the layout is visible, which
	 * makes it hide the mirror rather than show it.
	 */
	public void finishMirror() {
		if (null != cameraLayout && cameraLayout.getVisibility() == View.VISIBLE) {
			onCameraDisplay(null);
		}
		isMirror = false;
		showMenu = true;
	}


	/**
	 * Loads each wheel colour's histograms into the colorizer at 1-based slots. For example, three
	 * wheel colours go to slots 1, 2 and 3. It must run after onNewBitmap has built the colour
	 * system, and each pass reuses the shared histogram fields that extractColorDataFromPlist
	 * fills.
	 */
	public void updateHairIndecies() {

		for (int i = 0; i < hairWheel.hairColors.size(); i++) {
			ColorData data = hairWheel.hairColors.get(i);
			extractColorDataFromPlist(data);

			hairColorSystem.colorizer.jniSetupColors(i + 1, rhistogram, ghistogram, bhistogram, colorhistogram);
		}


	}


	/**
	 * Scratch buffers that extractColorDataFromPlist replaces on each call; they only carry one
	 * colour's data into jniSetupColors.
	 */
	int[] bhistogram, ghistogram, rhistogram, colorhistogram;


	/**
	 * Allocates new arrays sized from the ColorData and copies its contents, so the arrays handed
	 * to the colorizer are separate from the ColorData's own.
	 */
	public void extractColorDataFromPlist(ColorData data) {
		bhistogram = new int[data.bhistogram.length];
		ghistogram = new int[data.ghistogram.length];
		rhistogram = new int[data.rhistogram.length];
		colorhistogram = new int[data.colorhistogram.length];


		System.arraycopy(data.bhistogram, 0, bhistogram, 0, data.bhistogram.length);
		System.arraycopy(data.ghistogram, 0, ghistogram, 0, data.ghistogram.length);
		System.arraycopy(data.rhistogram, 0, rhistogram, 0, data.rhistogram.length);
		System.arraycopy(data.colorhistogram, 0, colorhistogram, 0, data.colorhistogram.length);
	}

	/**
	 * Returns the screen to plain colour editing: extras hidden, menus closed and the mirror
	 * hidden.
	 */
	public void resetViews() {
		extrasBar.setVisibility(View.GONE);
		closeMenus();

		setEditingMode(DotFaceView.EditModeEnum.color);
		finishMirror();
	}

	@Override
	public void onBackPressed() {
		// In an extras sub-panel, Back returns to the extras list; elsewhere it asks to leave.
		if (extrasBar.getVisibility() == View.VISIBLE && extrasBar.canGoBack()) {
			extrasBar.onBackPressed();
		} else {
			DialogUtils.askExit(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorListener);
		}
		unbindDrawables(findViewById(R.id.relativeLayout));
		System.gc();
	}

	/**
	 * Works depth-first: each child is unbound before its parent's removeAllViews runs, so every
	 * view in the tree has its background callback cleared.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Returns to colour mode and closes the custom panel. If the bottom panel was raised while
	 * item editing was on, it shows the editing-off toast, clears isItems and restores the bottom
	 * buttons.
	 */
	public void closeMenus() {
		setEditingMode(DotFaceView.EditModeEnum.color);
		closeCustom();
		if (bottomColorsUp) {
			if (isItems) {

				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.editingoff, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 100);
				toast.show();

				isItems = false;
				setEditingMode(DotFaceView.EditModeEnum.color);
			}
			bottomColorsUp = false;
			bottomButtons.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only clears the isCustom flag; no view changes here.
	 */
	public void closeCustom() {
		if (isCustom) {
			isCustom = false;

		}
	}

	int[] colorRGB = new int[3];

	/**
	 * Starts a custom-colour recolour from colorRGB unless one is already running. coloring is set
	 * here because colorSelected does not check it.
	 */
	public void select(View v) {

		if (!coloring) {
			colorWasCustom = true;
			coloring = true;
			Log.d(TAG, "CUSTOM SELECTED");
			colorSelected(colorRGB);
		}
	}


	/**
	 * Packed RGB of the last custom colour, written by colorSelected and passed by goToFinalize as
	 * customColor.
	 */
	int color;


	/**
	 * Runs the custom recolour on a new thread and freezes the picture on the UI thread meanwhile.
	 * The thread decodes a drawable into a mutable ARGB_8888 copy, builds a hair mask from the dot
	 * path at the original size, and recolours the copy. Each exit path returns to the UI thread
	 * to hide the loading bar, clear coloring and unfreeze the picture: running out of memory and
	 * a null mask both show the memory toast. Looper.prepare runs first on this worker thread.
	 */
	@Override
	public void colorSelected(int[] color) {
		Thread thread = new Thread() {
			public void run() {

				Looper.prepare();
				Bitmap copy = null;
				try {
					System.gc();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;

					Bitmap image = BitmapFactory.decodeResource(getResources(),
							R.drawable.blond1, options);

					copy = image.copy(Bitmap.Config.ARGB_8888, true);


				} catch (OutOfMemoryError e) {
					runOnUiThread(new Runnable() {
						public void run() // This method runs in the same
						// thread as the UI.
						{
							loadingBar.setVisibility(View.GONE);
							coloring = false;
							displayedDotFace.displayedPic.unfreezeDisplay();
							Toast toast = Toast.makeText(
									getApplicationContext(),
									R.string.memory, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});

					return;
				}


				Bitmap mask = HairDetector.generateMaskWithPath(
						displayedDotFace.displayedDot.path, originalBmp.getWidth(), originalBmp.getHeight());


				if (null == mask) {
					runOnUiThread(new Runnable() {
						public void run() // This method runs in the same
						// thread as the UI.
						{
							loadingBar.setVisibility(View.GONE);
							coloring = false;
							displayedDotFace.displayedPic.unfreezeDisplay();
							Toast toast = Toast.makeText(
									getApplicationContext(),
									R.string.memory, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				} else {


					HairColorizer.xhair_recolor(copy, color);
					comparePressed = false;
					displayedDotFace.postInvalidate();
					lastIndexUsed = 1337;
					// Packs the channels into one int; for example, 200, 120, 40 gives 0xFFC87828.
					HairColorActivity.this.color = Color.rgb(color[0], color[1], color[2]);
					runOnUiThread(new Runnable() {
						public void run() // This method runs in the same
						// thread as the UI.
						{
							loadingBar.setVisibility(View.GONE);
							coloring = false;
							displayedDotFace.displayedPic.unfreezeDisplay();
						}
					});
				}
			}
		};
		loadingBar.setVisibility(View.VISIBLE);
		thread.start();
		displayedDotFace.displayedPic.freezeDisplay();
	}

	/**
	 * Ignored until ready. In colour mode the pick becomes the base colour and is recoloured at
	 * once. In highlight or lowlight mode the index becomes the brush colour's top byte (index 3
	 * gives 0x03000000) and the matching light colour. The tip refresh is then delayed by 10
	 * seconds for a real colour, or run at once, with the face dimmed, when the index is 0 or
	 * below.
	 */
	@Override
	public void onHairColorSelected(HairWheelView hwv, int index, ColorData hairColor) {

		if (ready) {
			DotFaceView.EditModeEnum editMode = displayedDotFace.getEditingMode();
			Log.d(TAG, "current edit mode = " + editMode);
			if (editMode == DotFaceView.EditModeEnum.color) {
				lastIndexUsed = index;
				prepareColoring(index);

			} else if (editMode == DotFaceView.EditModeEnum.highlight || editMode == DotFaceView.EditModeEnum.lowlight) {
				displayedDotFace.setHairDrawColor(index << 24);

				int delay = 10000;
				if (editMode == DotFaceView.EditModeEnum.highlight) {
					hairColorSystem.setHighlight(index);
					if (index > 0) {
						displayedDotFace.dim(false);
					} else {
						delay = 0;
						displayedDotFace.dim(true);
					}
				} else {
					hairColorSystem.setLowlight(index);
					if (index > 0) {
						displayedDotFace.dim(false);
					} else {
						delay = 0;
						displayedDotFace.dim(true);
					}
				}
				recolorHair();
				ThreadUtils.getMainHandler().postDelayed(hlMessageRunner, delay);
			}
		}
	}

	/**
	 * Maps the tool index to a brush size of 2, 7 or 15; index must be 0 to 2, because anything
	 * else is outside the array. The picture is switched with leaveBefore before the brush
	 * changes.
	 */
	@Override
	public void onChanged(int brushSize, int index, boolean eraser) {
		int[] sizes = new int[]{2, 7, 15};
		final int sz = sizes[index];

		leaveBefore();
		displayedDotFace.setHairDrawSize(sz);
		displayedDotFace.setHairDrawErase(eraser);
	}

	public void onEditChanged(HairWheelView hwv, DotFaceView.EditModeEnum editMode) {
		setEditingMode(editMode);
	}


	/**
	 * Only ever raises the shared MENU_HEIGHT. For example, from 0 a size of 120 sets it to 120,
	 * and a later 90 leaves it at 120.
	 */
	public static void updateMenuHeight(BarMenu barMenu) {
		int size = barMenu.getGoodSmallEdgeSize();
		if (size > MENU_HEIGHT) {
			MENU_HEIGHT = size;
		}
	}

	/**
	 * Re-anchors the menu, wheel, face view, extras bar and highlight tools for landscape or
	 * portrait. Any other orientation value is treated as portrait. A rule value of 0 removes that
	 * rule, which clears the anchors left by the other orientation. Both ad containers are
	 * emptied, and a banner is set up only in the one that becomes visible. If the mirror is
	 * showing, it is toggled off at the end.
	 */
	public void setupForOrientation(int orientation) {
		if (orientation != Configuration.ORIENTATION_LANDSCAPE && orientation != Configuration.ORIENTATION_PORTRAIT) {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}

		ViewGroup adViewPort = (ViewGroup) WidgetManager.findViewById(this, R.id.adViewPort);
		ViewGroup adViewLand = (ViewGroup) WidgetManager.findViewById(this, R.id.adViewLand);

		adViewPort.removeAllViews();
		adViewLand.removeAllViews();

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activityMenu.getBarMenu().setOrientation(LinearLayout.VERTICAL);
			updateMenuHeight(activityMenu.getBarMenu());
			RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) activityMenu
					.getLayoutParams();
			menuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			menuParams.addRule(RelativeLayout.ABOVE, 0);
			menuParams.addRule(RelativeLayout.BELOW, 0);
			menuParams.width = MENU_HEIGHT;
			menuParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

			RelativeLayout.LayoutParams wheelParams = (RelativeLayout.LayoutParams) hairWheel
					.getLayoutParams();
			wheelParams.addRule(RelativeLayout.ABOVE, 0);
			wheelParams.addRule(RelativeLayout.LEFT_OF, activityMenu.getId());
			wheelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			wheelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

			RelativeLayout.LayoutParams dotFaceParams = (RelativeLayout.LayoutParams) displayedDotFace
					.getLayoutParams();
			dotFaceParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			dotFaceParams.addRule(RelativeLayout.ABOVE, 0);
			dotFaceParams.addRule(RelativeLayout.LEFT_OF, activityMenu.getId());
			dotFaceParams.addRule(RelativeLayout.BELOW, 0);

			adViewPort.setVisibility(View.GONE);
			adViewLand.setVisibility(View.VISIBLE);
			AdmobUtils.setupBannerAd(this, R.id.adViewLand);

			RelativeLayout.LayoutParams extrasParams = (RelativeLayout.LayoutParams) extrasBar.getLayoutParams();

			extrasParams.addRule(RelativeLayout.LEFT_OF, activityMenu.getId());
			extrasParams.addRule(RelativeLayout.ABOVE, 0);
			extrasParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			extrasParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			extrasParams.addRule(RelativeLayout.BELOW, 0);
			extrasParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			extrasParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			extrasBar.setOrientation(LinearLayout.VERTICAL);

			RelativeLayout.LayoutParams toolsParams = (RelativeLayout.LayoutParams) highlightToolsView.getLayoutParams();
			toolsParams.addRule(RelativeLayout.ABOVE, 0);
			toolsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			activityMenu.getBarMenu().setOrientation(LinearLayout.HORIZONTAL);
			updateMenuHeight(activityMenu.getBarMenu());

			RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) activityMenu
					.getLayoutParams();
			menuParams.addRule(RelativeLayout.ABOVE, R.id.adViewPort);
			menuParams.addRule(RelativeLayout.BELOW, 0);
			menuParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			menuParams.height = MENU_HEIGHT;

			RelativeLayout.LayoutParams wheelParams = (RelativeLayout.LayoutParams) hairWheel
					.getLayoutParams();

			wheelParams.addRule(RelativeLayout.ABOVE, R.id.activitymenu);
			wheelParams.addRule(RelativeLayout.LEFT_OF, 0);
			wheelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			wheelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			RelativeLayout.LayoutParams dotFaceParams = (RelativeLayout.LayoutParams) displayedDotFace
					.getLayoutParams();

			dotFaceParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			dotFaceParams.addRule(RelativeLayout.ABOVE, R.id.activitymenu);
			dotFaceParams.addRule(RelativeLayout.LEFT_OF, 0);
			dotFaceParams.addRule(RelativeLayout.BELOW, 0);


			adViewPort.setVisibility(View.VISIBLE);
			adViewLand.setVisibility(View.GONE);

			AdmobUtils.setupBannerAd(this, R.id.adViewPort);

			RelativeLayout.LayoutParams extrasParams = (RelativeLayout.LayoutParams) extrasBar.getLayoutParams();

			extrasParams.addRule(RelativeLayout.LEFT_OF, 0);
			extrasParams.addRule(RelativeLayout.ABOVE, activityMenu.getId());
			extrasParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			extrasParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			extrasParams.addRule(RelativeLayout.BELOW, 0);
			extrasParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			extrasParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			extrasBar.setOrientation(LinearLayout.HORIZONTAL);

			RelativeLayout.LayoutParams toolsParams = (RelativeLayout.LayoutParams) highlightToolsView.getLayoutParams();
			toolsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			toolsParams.addRule(RelativeLayout.ABOVE, activityMenu.getId());
		}

		if (isMirrorShowing()) {
			onCameraDisplay(null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Lays the screen out again in place for the new orientation, keeping the current image
		// and edits.
		super.onConfigurationChanged(newConfig);
		setupForOrientation(newConfig.orientation);
	}

	/**
	 * Sets the paint brush from the extras bar. Size index 0 gives 2, 1 gives 8, and 2 or any
	 * other value gives 16. A colour of 0 switches the painter to erasing.
	 */
	@Override
	public void onColorSelected(ExtraBar bar, int color, int sizeIndex) {
		leaveBefore();
		int size = 2;
		switch (sizeIndex) {
			case 0:
				size = 2;
				break;
			case 1:
				size = 8;
				break;
			case 2:
				size = 16;
				break;
			default:
				size = 16;
				break;
		}
		displayedDotFace.painter.setBrushColor(color);
		displayedDotFace.painter.setBrushSize(size);
		if (color == 0) {
			displayedDotFace.painter.setErase(true);
		} else {
			displayedDotFace.painter.setErase(false);
		}
	}

	/**
	 * Returns true only for painting. For accessories and idle the code switches to item editing,
	 * raises the bottom panel unless dots are being moved, and then falls into default, so it
	 * returns false; every other state also returns false. gotoState calls it with a null bar.
	 */
	@Override
	public boolean onStateChanged(ExtraBar bar, ExtraBar.StateEnum newState) {
		boolean handled = true;
		switch (newState) {
			case painting:
				leaveBefore();
				setEditingMode(DotFaceView.EditModeEnum.painting);
				break;
			case accessories:
			case idle:
				leaveBefore();
				Log.d(TAG, "extrabar state changed to " + newState);
				setEditingMode(DotFaceView.EditModeEnum.items);
				isItems = true;
				closeCustom();
				if (!displayedDotFace.moveDot) {
					bottomColorsUp = true;
				}
				// falls through: these states are reported as not handled
			default:
				handled = false;

		}

		return handled;
	}

	@Override
	public void onTimeDisplay(ExtraBar bar) {
	}

	/**
	 * Builds the camera window the first time only: its width is four fifths of the shorter screen
	 * side and its height is half that, so 1080 gives 864 by 432. It starts GONE, and each call
	 * toggles it, so the first call shows it. Each time it is shown it is logged and re-centred.
	 */
	@Override
	public void onCameraDisplay(ExtraBar bar) {
		if (null == cameraView) {
			cameraView = new CameraView(this);
			cameraLayout = new ScreenInfoLayout(this);
			cameraLayout.addView(cameraView);
			cameraLayout.attach(findViewById(android.R.id.content));


			int w = DeviceInfo.getScreenWidth();
			int h = DeviceInfo.getScreenHeight();

			if (w > h) {
				w = h;
			}
			w = w * 4 / 5;
			cameraLayout.setSize(w, w / 2);

			ActivitySignals.registerAllChildren(this, getSignals(), cameraLayout);
			cameraLayout.setVisibility(View.GONE);
			cameraLayout.setBackgroundResource(R.drawable.mirrorbg);
			int p = DeviceInfo.dpToPixels(15);
			cameraLayout.setPadding(p,p,p,p);


			cameraView.setDelegate(this, false);
		}
		if (ExtraBar.toggleVisibility(cameraLayout)) {
			// on show
			FlurryTracking.mirrowShown();
			centerCameraLayout();
		}
	}

	/**
	 * Centres after 100 ms so the layout has been measured. The null check is repeated inside
	 * because the layout can go away before the post runs.
	 */
	void centerCameraLayout() {
		if (null != cameraLayout) {
			// if we haven't been removed yet
			ThreadUtils.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (null != cameraLayout) {
						cameraLayout.center();
					}
				}
			}, 100);
		}
	}


	/**
	 * Adds a photo only while the photo layer is visible, so a click does nothing in other modes.
	 */
	@Override
	public void onPolarClick(ExtraBar bar) {
		leaveBefore();
		if (displayedDotFace.photoPics.getVisibility() == View.VISIBLE) {

			FlurryTracking.polarClicked();
			displayedDotFace.photoPics.add();
		}
	}

	@Override
	public void onPostItClick(ExtraBar bar) {
	}

	/**
	 * If the polar is not showing its before side, toggles it with changeBF; otherwise it leaves
	 * it alone.
	 */
	public void leaveBefore() {
		if (!beforeAfterPolar.isShowingBefore()) {
			beforeAfterPolar.changeBF();
		}
	}

	/**
	 * Adds the add-on bitmap only while the items layer is visible.
	 */
	@Override
	public void onAddonSelected(AddonItemManager manager, Bitmap bmp, String sku) {
		leaveBefore();
		if (displayedDotFace.displayedItems.getVisibility() == View.VISIBLE) {
			FlurryTracking.addOnAdded();
			displayedDotFace.displayedItems.addItem(bmp);
		}
	}


	@Override
	public void imageCaptured(CameraView camView, Bitmap bitmap) {
	}

	@Override
	public void willCapture(CameraView camView) {
	}

	@Override
	public void cancelCapture(CameraView camView) {
	}

	@Override
	public void previewFailed(CameraView camView) {
	}

	@Override
	public void onCloseButtonSelected(CameraView camView) {
		finishMirror();
	}

	@Override
	public void onPreviewFrame(CameraView camView, byte[] data, int w, int h) {
	}

	/**
	 * Shows the opposite of the side the polar reports.
	 */
	@Override
	public void onChanged(BeforeAfterPolar polar, boolean showingAfter) {
		showAfter(!showingAfter);
	}

	/**
	 * The after side is rendered at the polar's own image width, so the polar gets a bitmap sized
	 * for its display rather than the full original.
	 */
	@Override
	public Bitmap getBitmap(BeforeAfterPolar polar, boolean after) {
		if (after) {
			return createFinal(polar.getImageWidth());
		} else {
			return originalBmp;
		}
	}

	/**
	 * Falls back to the original when asked for the after image but no recolour output exists yet.
	 */
	public void showAfter(boolean after) {
		displayedDotFace.showAfter(after);
		if (after && hairColorSystem.colorizer.getOutput() != null) {
			displayedDotFace.displayedPic.changeBitmap(hairColorSystem.colorizer.getOutput());
		} else {
			displayedDotFace.displayedPic.changeBitmap(originalBmp);
		}
	}

	/**
	 * Copies each result into comparedBitmap and shows that copy. The copy is reused while the
	 * output size stays the same and is recycled and rebuilt when the size changes. Calls with
	 * isDone false update the picture but leave the loading bar up and coloring set. Shakes are
	 * re-armed here only when rearmShakes is set.
	 */
	@Override
	public void onDoneColoring(HairColorSystem hcs, Bitmap output, boolean isDone) {

		if (comparedBitmap != null
				&& (comparedBitmap.getWidth() != output.getWidth() || comparedBitmap
				.getHeight() != output.getHeight())) {
			comparedBitmap.recycle();
			comparedBitmap = null;
		}
		if (comparedBitmap == null) {
			comparedBitmap = Bitmap.createBitmap(output.getWidth(), output.getHeight(),
					Bitmap.Config.RGB_565);
			comparedBitmapCanvas = new Canvas(comparedBitmap);
		}
		comparedBitmapCanvas.drawBitmap(output, 0, 0, null);

		comparePressed = false;
		displayedDotFace.postInvalidate();
		displayedDotFace.displayedPic.changeBitmap(comparedBitmap);

		if (isDone) {
			loadingBar.setVisibility(View.GONE);
		}

		// Re-arms shake detection only if a shake started this recolor, or started an earlier one
		// and shakes were not turned off since.
		if (rearmShakes) {
			allowShakes = true;
		}
		if (isDone) {
			coloring = false;
		}
		beforeAfterPolar.setBefore(originalBmp);
	}

	// delegate
	@Override
	public void onLightsChanged(DotFaceView dfv) {
		recolorHair();
	}

	/**
	 * Replaces the working image. ready is cleared first, so clearAll skips its recolour and
	 * setFactor skips detection while the colour system is torn down. The old colour system is
	 * destroyed, and the old original and compared bitmaps are recycled. HairDetectorComp is
	 * reused through setOriginal when it exists. Histograms are loaded once the new colorizer is
	 * there, and the face box is passed on only when its area is positive, so a 0-wide box is
	 * skipped.
	 */
	public void onNewBitmap(Bitmap bmp) {
		ready = false;
		clearAll();

		if (hairColorSystem != null) {
			hairColorSystem.destroy();
		}
		hairColorSystem = null;
		beforeAfterPolar.setBefore(null);
		if (null != originalBmp && !originalBmp.isRecycled()) {
			originalBmp.recycle();
		}
		if (comparedBitmap != null && !comparedBitmap.isRecycled()) {
			comparedBitmap.recycle();
		}
		originalBmp = null;
		comparedBitmap = null;

		if (null == hairDetector) {
			hairDetector = new HairDetectorComp(this, bmp, null);
		} else {
			hairDetector.setOriginal(bmp, null);
		}
		hairColorSystem = hairDetector.colorSystem;

		originalBmp = bmp;
		displayedDotFace.setImage(originalBmp, mDisplayingModel.getFaceBox());
		updateHairIndecies();
		beforeAfterPolar.setBefore(originalBmp);

		resetViews();

		updateDetector();
		ready = true;

		if (null != mDisplayingModel.getFaceBox()) {
			Log.d(TAG, "height: " + mDisplayingModel.getFaceBox().height + " width: " + mDisplayingModel.getFaceBox().width);
		}

		if (null != mDisplayingModel.getFaceBox() && mDisplayingModel.getFaceBox().height * mDisplayingModel.getFaceBox().width > 0) {
			hairDetector.setFacebox(mDisplayingModel.getFaceBox());
		}
	}

	public void zoomToFaceStart() {
		ThreadUtils.getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 200);
	}

	/**
	 * Every branch sets the detector factor to 0.0 and disables the detectors. setFactor then
	 * re-detects and recolours when ready is set.
	 */
	void updateDetector() {
		if (isModel && !isPrivate && modelInt == 2) {
			hairDetector.setFactor(0.0);
			hairDetector.enableDetectors(false);
		} else if (isModel && !isPrivate) {
			hairDetector.setFactor(0.0);
			hairDetector.enableDetectors(false);
		} else {
			hairDetector.setFactor(0.0);
			hairDetector.enableDetectors(false);
		}
	}

	/**
	 * The hair-length selector is shown before loading, and the new model is in place before
	 * useModel, which reads its face box.
	 */
	@Override
	public void onImageChosen(String filePath) {
		mDisplayingModel = new Model(filePath);

		gotoState(State.CHOOSE_HAIR_LENGTH);
		useModel(mDisplayingModel);
	}

	/**
	 * The chosen model returns through onActivityResult under SELECT_MODEL.
	 */
	@Override
	public void onModelChosen(NewPhotoHelper layout) {
		Intent toLaunch = new Intent(this, ModelPicker.class);
		startActivityForResult(toLaunch, SELECT_MODEL);
	}

	/**
	 * FINALIZE clears pressedMenu after goToFinalize; the other items hand off to their own
	 * methods.
	 */
	@Override
	public void menuDidSelect(HairColorActivityMenuBar.BarEnum barEnum) {
		switch (barEnum) {
			case NEW_PHOTO:
				newPhotoHelper.easyPopup();
				break;
			case ADJUST:
				onAdjustClicked();
				break;
			case FINALIZE:
				goToFinalize();
				pressedMenu = false;
				break;
			case CLEAR:
				clear();
				break;
			case EXTRAS:
				gotoState(State.EXTRA);
				break;
			default:
				break;
		}
	}

	/**
	 * Works as both Adjust and Done. From a new photo's adjust step it offers to save the photo as
	 * a model and goes to COLOR. From MAIN or EXTRA it enters ADJUST without pushing a state, and
	 * from COLOR it pushes COLOR first. From ADJUST it pops the saved state, or uses COLOR when
	 * the stack is empty, keeps a colour or light mode if one is active, and recolours. It then
	 * stores the dot positions in the model and writes them out when the model has a points file.
	 */
	public void onAdjustClicked() {

		if (mCurState == State.NEW_PHOTO_ADJUST) {
			mSaveAsModelPopup.setVisibility(View.VISIBLE);
			gotoState(State.COLOR);
		} else if (mCurState == State.MAIN || mCurState == State.EXTRA) {
			gotoState(State.ADJUST);
		} else if (mCurState == State.COLOR) {
			mStateStack.push(mCurState);
			gotoState(State.ADJUST);
		} else if (mCurState == State.ADJUST) {
			State nextState = State.COLOR;
			if (!mStateStack.isEmpty()) {
				nextState = mStateStack.pop();
			}
			gotoState(nextState);
			DotFaceView.EditModeEnum curMode = displayedDotFace.getEditingMode();
			if (curMode != DotFaceView.EditModeEnum.color
					&& curMode != DotFaceView.EditModeEnum.highlight
					&& curMode != DotFaceView.EditModeEnum.lowlight) {
				setEditingMode(DotFaceView.EditModeEnum.color);
			} else
				setEditingMode(displayedDotFace.getEditingMode());
			recolorHair();
			mDisplayingModel.setModelPoints(Arrays.asList(displayedDotFace.displayedDot.getPosition()));
			if (mDisplayingModel.getModelPointsPath() != null) {
				mDisplayingModel.updateSavedModelPoints(displayedDotFace.displayedDot.getPosition(), new Model.UpdateCoordsDelegate() {
					Runnable progress;

					@Override
					public void onUpdateStarts() {
						ProgressOverlay2 progressOverlay = ProgressOverlay2.inView(HairColorActivity.this);
						progress = progressOverlay.addProcessingObject(new Runnable() {
							@Override
							public void run() {
							}
						});
					}

					@Override
					public void onUpdateSuccess() {
						progress.run();
					}

					@Override
					public void onUpdateFailed() {
						progress.run();
						// Clearing the path stops later adjustments from trying to write to the
						// failed file.
						mDisplayingModel.setModelPointsPath(null);

						Toast.makeText(HairColorActivity.this, "Writing to file failed", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}


	/**
	 * Shows and hides panels for each state. mCurState is set after the switch, so when EXTRA
	 * closes the extras bar through a nested gotoState(COLOR), the recorded state is still EXTRA.
	 * NEW_PHOTO_ADJUST and ADJUST share one layout: every menu item is disabled except Adjust,
	 * which is relabelled Done.
	 */
	public void gotoState(State state) {

		switch (state) {
			case MAIN:
				loadingBar.setVisibility(View.GONE);
				displayedDotFace.setMoveDot(false);
				hairLengthSelector.setVisibility(View.GONE);
				mSaveAsModelPopup.setVisibility(View.GONE);
				mTipLayout.setVisibility(View.GONE);
				displayedDotFace.displayedItems.setVisibility(View.VISIBLE);
				break;
			case CHOOSE_HAIR_LENGTH:
				hairLengthSelector.setVisibility(View.VISIBLE);
				break;
			case NEW_PHOTO_ADJUST:
			case ADJUST:
				highlightToolsView.setVisibility(View.GONE);
				mTipLayout.setVisibility(View.VISIBLE);
				displayedDotFace.setMoveDot(true);
				hairWheel.setVisibility(View.GONE);
				hairLengthSelector.setVisibility(View.GONE);
				displayedDotFace.displayedItems.setVisibility(View.GONE);
				activityMenu.disableAll();
				activityMenu.updateItemText(HairColorActivityMenuBar.BarEnum.ADJUST, getString(R.string.done));
				activityMenu.enableItem(HairColorActivityMenuBar.BarEnum.ADJUST);
				extrasBar.setVisibility(View.GONE);
				displayedDotFace.setEditingMode(DotFaceView.EditModeEnum.adjust);
				mTipLayout.setTitle(getString(R.string.adjust_points));
				mTipLayout.setTip1(getString(R.string.adjust_points_tip_1));
				mTipLayout.setTip2(getString(R.string.adjust_points_tip_2));
				break;
			case COLOR:
				loadingBar.setVisibility(View.GONE);
				extrasBar.setVisibility(View.GONE);
				mTipLayout.setVisibility(View.GONE);
				displayedDotFace.setMoveDot(false);
				hairWheel.setVisibility(View.VISIBLE);
				activityMenu.enableAll();
				activityMenu.updateItemText(HairColorActivityMenuBar.BarEnum.ADJUST, getString(R.string.adjust));
				displayedDotFace.displayedItems.setVisibility(View.VISIBLE);
				displayedDotFace.setEditingMode(DotFaceView.EditModeEnum.color);
				break;
			case EXTRA:
				if (extrasBar.getVisibility() == View.VISIBLE) {
					extrasBar.setVisibility(View.GONE);
					hairWheel.setVisibility(View.VISIBLE);
					closeMenus();
					gotoState(State.COLOR);
				} else {
					extrasBar.setVisibility(View.VISIBLE);
					hairWheel.setVisibility(View.GONE);
					onStateChanged(null, ExtraBar.StateEnum.accessories);
				}
				pressedMenu = false;
				break;
			default:
				break;
		}

		mCurState = state;
	}


	/**
	 * Saves the original bitmap and current dot positions in the background. When a result comes
	 * back, its points path is kept on the model, so later Done presses in onAdjustClicked update
	 * that file.
	 */
	@Override
	public void onSaveAsModelClicked() {

		SaveModelTask task = new SaveModelTask(originalBmp, displayedDotFace.displayedDot.getPosition()) {
			Runnable progress;

			@Override
			protected void onPreExecute() {
				ProgressOverlay2 progressView = ProgressOverlay2.inView(HairColorActivity.this);
				progress = progressView.addProcessingObject(new Runnable() {
					@Override
					public void run() {

					}
				});
			}

			@Override
			public void onModelSaved(ModelManager.ModelDataWrapper dataWrapper) {
				progress.run();
				if (null != dataWrapper) {
					mDisplayingModel.setModelPointsPath(dataWrapper.pointsPath);
				}

			}
		};
		task.execute();

	}

	/**
	 * Sets the dot count for the chosen length before entering the adjust step, so the user places
	 * that many dots.
	 */
	@Override
	public void onHairLengthSelected(HairLengthSelector.HairLength hairLength) {
		displayedDotFace.setNumDots(hairLength.numDots);
		gotoState(HairColorActivity.State.NEW_PHOTO_ADJUST);
	}

	/**
	 * Owns the current HairColorSystem and maps the hidden vertical slider's position to the
	 * detector factor between min and max.
	 */
	public class HairDetectorComp implements SeekBar.OnSeekBarChangeListener {
		HairColorSystem colorSystem;

		VerticalSeekBar factorSlider;
		double max = 1.0f, min = 0.0f;

		public HairDetectorComp(Activity act, Bitmap original, MFRect faceBox) {
			init(act, original, faceBox);
		}

		/**
		 * Each call builds a new HairColorSystem and starts its factor at 0.8; onNewBitmap reads
		 * colorSystem afterwards.
		 */
		public void setOriginal(Bitmap bmp, MFRect faceBox) {
			colorSystem = new HairColorSystem(bmp, faceBox);
			setFactor(0.8);
		}

		public void setFacebox(MFRect facebox) {
			colorSystem.setFacebox(facebox);
		}

		/**
		 * Stores the factor and moves the slider to match. Hair is re-detected from the dot path
		 * and recoloured only once the activity is ready.
		 */
		public void setFactor(double f) {
			colorSystem.hairDetector.setFactor(f);
			updateSlider();
			if (ready) {

				colorSystem.detectHair(displayedDotFace.displayedDot.path);
				recolorHair();

			}
		}


		public void enableDetectors(boolean en) {
			colorSystem.hairDetector.enableDetectors(en);
		}

		/**
		 * Linear map from slider fraction to factor; with min 0 and max 1, a fraction of 0.25
		 * gives 0.25.
		 */
		public double getSliderFactor() {
			double v = factorSlider.getPercentOfMax();
			return ((max - min) * v) + min;
		}

		/**
		 * Inverse of getSliderFactor; for example, a factor of 0.8 puts the slider at 0.8 of its
		 * range.
		 */
		void updateSlider() {
			double f = colorSystem.hairDetector.getFactor();

			factorSlider.setPercentOfMax((f - min) / (max - min));
			factorSlider.setVisibility(View.GONE);
		}

		void init(Activity act, Bitmap original, MFRect faceBox) {
			factorSlider = (VerticalSeekBar) WidgetManager.findViewById(act, R.id.hairFactorSlider);
			// A maximum of 10000 gives the fraction steps of 0.0001.
			factorSlider.setMax(10000);
			factorSlider.setOnSeekBarChangeListener(this);
			factorSlider.setVisibility(View.GONE);

			setOriginal(original, faceBox);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		/**
		 * The factor is applied only on release, so dragging does not start a re-detect for every
		 * step.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			setFactor(getSliderFactor());
		}

		public void show(boolean show) {

			factorSlider.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps the Runnable from the overlay in the progress field; onFaceDetectionFinishes runs it,
	 * so the start callback must come first.
	 */
	@Override
	public void onFaceDetectionStarts() {
		ProgressOverlay2 overlay = ProgressOverlay2.inView(this);
		progress = overlay.addProcessingObject(new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	@Override
	public void onFaceDetectionFinishes(MFRect faceBox) {
		// Ends the progress entry, passes the detected face box to the colour system and zooms to
		// the face, leaving room for the tip's height.
		progress.run();
		hairDetector.setFacebox(faceBox);
		displayedDotFace.zoomToFace(mTipLayout.getHeight());


		//set to the stored (saved) model points
		if (!mDisplayingModel.getModelPoints().isEmpty()) {
			// The dot count is set to the stored point count before the positions are copied in,
			// so both match. bPathRemake then makes getPath rebuild the outline, which
			// updateDetector uses when it re-detects and recolours.
			displayedDotFace.setNumDots(mDisplayingModel.getModelPoints().size());
			Vector2D[] positions = new Vector2D[mDisplayingModel.getModelPoints().size()];
			mDisplayingModel.getModelPoints().toArray(positions);
			displayedDotFace.displayedDot.setPosition(positions);
			displayedDotFace.displayedDot.bPathRemake = true;
			displayedDotFace.displayedDot.getPath();
			updateDetector();
		}
	}
}
