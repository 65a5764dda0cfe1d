/*
 * A vertical widget that lets the user pick a photo source and reports the result to a Delegate.
 * easyPopup and barPressed start the model, camera, gallery or Facebook flow. The outcome returns
 * through onSignal("onActivityResult") into onActivityResult. It tries the camera helper first,
 * then Facebook, then the model request code, then the gallery, and ends in delegate.onImageChosen
 * with a file path. setDelegate must run before any flow starts, since it supplies the Activity
 * used to launch intents.
 */
package com.selverel.hairstyles.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selverel.haircolor.helper.ModelManager;
import com.selverel.libs.PhoneCameraHelper;
import com.selverel.libs.RequestCodes;
import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.libs.signal.SignalManager;
import com.selverel.libs.widget.BarButton;
import com.selverel.libs.widget.BarMenu;
import com.selverel.libs.widget.WidgetManager;
import com.selverel.utils.GalleryUtils;

public class NewPhotoHelper extends LinearLayout implements BarMenu.BarMenuClicked, SignalManager.SignalListener,
    GalleryUtils.OnFileObtainedListener {
  private final static String TAG = NewPhotoHelper.class.getSimpleName();
  BarMenu barMenu;
  Activity activity;
  PhoneCameraHelper phoneCameraHelper;
  GalleryUtils gallery;
  /**
   * onImageChosen receives a file path, either a cached camera bitmap or a gallery file;
   * onModelChosen receives this helper so the caller can go on from it.
   */
  public interface Delegate {
    public void onImageChosen(String fname);
    public void onModelChosen(NewPhotoHelper helper);
  }

  Delegate delegate;

  /**
   * The Activity field is assigned only here, so it stays null unless the delegate is itself an
   * Activity.
   */
  public void setDelegate(Delegate del) {
    delegate = del;
    if (del instanceof Activity)
      activity = (Activity)del;
  }

  /**
   * Passes the default style on, and runs initNewPhotoLayout once.
   */
  public NewPhotoHelper(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initNewPhotoLayout();
  }

  /**
   * Calls super directly rather than the three-argument constructor, so each constructor path runs
   * initNewPhotoLayout exactly once; the one-argument form delegates here.
   */
  public NewPhotoHelper(Context context, AttributeSet attrs) {
    super(context, attrs);
    initNewPhotoLayout();
  }

  public NewPhotoHelper(Context context) {
    this(context, null);
  }

  /**
   * onActivityResult compares an incoming request code with this value to spot a model pick.
   */
  static final int REQUEST_MODEL = RequestCodes.nextCode(NewPhotoHelper.class);

  void initNewPhotoLayout() {
    setClickable(true);
    setOrientation(LinearLayout.VERTICAL);
    WidgetManager.makeWidget(this);
  }

  /**
   * The helper is created once and kept, because onActivityResult asks this same instance for the
   * captured bitmap.
   */
  public void startCamera() {
    if (phoneCameraHelper == null)
      phoneCameraHelper = new PhoneCameraHelper(this);
    phoneCameraHelper.takePhoto(activity);
  }

  public void easyPopup() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle("Choose photo from");
    // The array index is what the switch below receives, so reordering these labels requires
    // reordering the cases; Facebook is not offered here.
    String items[] = {"Model", "Gallery", "Camera"};
    builder.setItems(items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        switch (i){
          case 0:
            // Only the id argument is read by barPressed, so the menu and button can be null.
            barPressed(null, null, SelectEnum.model);
            break;
          case 1:
            barPressed(null, null, SelectEnum.gallery);
            break;
          case 2:
            barPressed(null, null, SelectEnum.camera);
            break;
        }
      }
    });
    Dialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(true);

    dialog.show();
  }

  enum SelectEnum {
    model, facebook, camera, gallery
  }

  @Override
  public void barPressed(BarMenu barMenu, BarButton button, Object id) {
    // The id must be a SelectEnum; any other object fails the cast.
    SelectEnum which = (SelectEnum)id;
    switch (which) {
      case model:
        modelChosen();
        break;
      case camera:
        startCamera();
        break;
      case gallery:
        // The instance is kept so a later RESULT_OK in onActivityResult can hand the data back to
        // it.
        gallery = new GalleryUtils(activity, this);
        GalleryUtils.startGalleryIntent(activity, this);
        break;
      case facebook:
        FacebookHelper.getPicture(activity);
        break;
    }
  }

  @Override
  public void OnFileObtained(String fileName) {
    // A null file name, or no delegate, leaves the result unreported.
    if (fileName != null && delegate != null) {
      delegate.onImageChosen(fileName);
    }
  }

  public void modelChosen() {
    if (delegate != null) {
      delegate.onModelChosen(this);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A non-null bitmap from the camera helper means the result was a photo capture, and the other
    // handlers are skipped.
    Bitmap bmp = null;
    if (phoneCameraHelper != null) {
      bmp = phoneCameraHelper.getBitmap(activity, requestCode, resultCode, data);
    }
    if (bmp != null) {
      // The delegate gets the path that ModelManager.cacheBitmap returns, not the bitmap itself.
      String cachePath = ModelManager.cacheBitmap(bmp);
      if (delegate != null) {
        delegate.onImageChosen(cachePath);
      }
    }
    else {

      boolean handled = FacebookHelper.onActivityResult(activity, requestCode, resultCode, data);

      if (!handled) {
        if (requestCode == REQUEST_MODEL) {
          // Any result other than cancel is treated as a model pick and parsed.
          if (resultCode != Activity.RESULT_CANCELED) {
            String modelStr = data.getDataString();
            // the model id is parsed but not used further
            Integer.parseInt(modelStr.substring("public_model://".length()));
          }
        }
        else if (resultCode == Activity.RESULT_OK){
          // Gallery results are processed only on RESULT_OK, and only if a gallery flow was
          // started from this helper.
          if (gallery != null) gallery.start(requestCode, resultCode, data, this);
        }
      }
    }
  }

  @Override
  public void onSignal(Object caller, Comparable<?> signalName, Object[] params) {
    // The params are expected as request code, result code and Intent, in that order.
    if (signalName.equals("onActivityResult")) {
      onActivityResult(SignalManager.toInt(params[0]), SignalManager.toInt(params[1]), (Intent) params[2]);
    }
  }


}
