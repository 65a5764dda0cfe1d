/*
 * Shows a dimming, touch-consuming overlay with a text line and a progress indicator over a view
 * while tracked tasks are pending. Callers wrap work with addProcessingObject, which adds a
 * ProcessingTask to processingObjects and refreshes visibility. Running the returned wrapper
 * removes it again, and the overlay hides once the list is empty. inView finds or creates one
 * overlay per host view on the main thread, stretches it over the host and caches it under KEY.
 * List access is synchronized on the overlay, while view changes go through ThreadUtils or the
 * main handler.
 */
package com.selverel.libs.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selverel.libs.utils.ThreadUtils;
import com.selverel.libs.utils.ViewUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ProgressOverlay2 extends FrameLayout {
    private static final String TAG = "ProgressOverlay2";
    private static final String KEY = ProgressOverlay2.class.getCanonicalName();

    public ProgressOverlay2(Context context) {
        this(context, null);
    }

    public ProgressOverlay2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressOverlay2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        WidgetManager.makeWidget(this);
        // A clickable view takes the touch events itself, so taps do not reach the views beneath
        // while the overlay is shown.
        setClickable(true);
        // ARGB value with alpha 0x88 over black, a half-transparent dimming of the content behind.
        setBackgroundColor(0x88000000);

        //set up subviews
        centerItems = new LinearLayout(getContext());
        centerItems.setOrientation(LinearLayout.VERTICAL);
        centerItems.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        centerItems.setLayoutParams(params);
        addView(centerItems);

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // The text is added before the progress bar, so in this vertical column the text sits
        // above the spinner.
        centerItems.addView(textView);

        ProgressBar progress = new ProgressBar(context);
        centerItems.addView(progress);
        progress.setIndeterminate(true);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progress.setLayoutParams(lparams);
        mProgress = progress;

        lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lparams);
    }

    synchronized public void setProgressView(View view) {
        ViewUtils.removeFromSuperView(mProgress);
        // Index 0 places a replacement above the text, while the default bar was added after the
        // text and sits below it.
        centerItems.addView(view, 0);
        mProgress = view;
        ViewUtils.wrapContent(view);
    }

    /**
     * Tasks registered but not yet finished; visibility depends only on whether this list is
     * empty.
     */
    ArrayList<ProcessingTask> processingObjects = new ArrayList<>();

    /**
     * wraps an runnable task, and ensures that the progress box is displayed while the task is running.
     */
    synchronized public Runnable addProcessingObject(Runnable obj) {
        ProcessingTask task = new ProcessingTask(obj);
        processingObjects.add(task);
        updateVisibility();
        // The caller must run the returned wrapper, not obj, for the task to leave the list; the
        // overlay shows from registration on, not from when the task starts.
        return task;
    }

    /**
     * removes a task from list of tasks we are waiting for.
     */
    synchronized private void removeProcessingObject(ProcessingTask obj) {
        Log.d(TAG,"removing "+obj);
        int i = 0;
        // Removes every occurrence of the task. ProcessingTask does not override equals, so
        // entries match by identity.
        while (processingObjects.remove(obj))
            ++i;
        Log.d(TAG,"removed "+i);
        updateVisibility();
    }

    synchronized private void updateVisibility() {
        // The list size is read when the posted runnable runs, not when it is posted, so several
        // quick adds and removes settle on the final count.
        ThreadUtils.asyncMain(new Runnable() {
            @Override
            public void run() {
                updateVisibilityMain();
            }
        });
    }

    synchronized private void updateVisibilityMain() {
        if (processingObjects.size()>0) {
            Log.d(TAG,"there are "+processingObjects.size()+" objects");
            show(true);
        }
        else
            show(false);
    }

    /**
     * attaches this progress box to a view.  Or rather adds this view to the view given
     * by @param parent .
     *
     * @param parent the view to add this view to.
     * @param params layout params whose width and height are set to MATCH_PARENT.
     *                  If not given, then this view's own layout params get MATCH_PARENT for each.
     */
    public void attachTo(ViewGroup parent, ViewGroup.LayoutParams params) {
        // Supplied params are forced to fill the parent and set before addView, so the parent
        // takes them as they are.
        if (params!=null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
        parent.addView(this);
        // Without params, addView has already given this view default params, which can then be
        // stretched in place.
        if (params==null) {
            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
        }
    }

    public void attachTo(Activity act) {
        // The activity's content frame, so the overlay covers the whole layout set by the
        // activity.
        ViewGroup view = (ViewGroup)act.findViewById(android.R.id.content);
        attachTo(view,null);
    }

    synchronized private void show(final boolean show) {
        ThreadUtils.syncMainNoExcept(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    setVisibility(VISIBLE);
                    // bringToFront moves the overlay over siblings added after it, so it stays on
                    // top.
                    bringToFront();
                }
                else
                    setVisibility(GONE);
            }
        });
    }

    public void setText(final String text) {
        // Off the UI thread the call re-posts itself to the main handler and returns, so the text
        // changes later, not before this method returns.
        if (!ThreadUtils.isUIThread()) {
            ThreadUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    setText(text);
                }
            });
            return;
        }
        textView.setText(text);
    }

    public void setText(int id) {
        setText(getContext().getString(id));
    }

    synchronized public boolean isProcessing() {
        // The visibility check keeps this true between the list emptying and the hide actually
        // taking effect.
        return getVisibility()==VISIBLE || processingObjects.size()>0;
    }

    /**
     *
     * returns the ProgressOverlay view of the given view... if no overlay view exists, its created and added to the view.
     */
    public static ProgressOverlay2 inView(Activity activity) {
        return inView(ViewUtils.contentView(activity));
    }

    public static ProgressOverlay2 inView(Fragment frag) {
        // The fragment's root view must be a ViewGroup, otherwise the cast inside inView(View)
        // fails.
        return inView(frag.getView());
    }

    public static ProgressOverlay2 inView(final View view) {
        FutureTask<ProgressOverlay2> future = new FutureTask<ProgressOverlay2>(new Callable<ProgressOverlay2>() {
            @Override
            public ProgressOverlay2 call() throws Exception {
                // One overlay per host view is cached under KEY, so repeated calls return the same
                // instance.
                ProgressOverlay2 overlay = (ProgressOverlay2) ViewUtils.getData(view, KEY);
                if (overlay==null) {
                    overlay = new ProgressOverlay2(view.getContext());
                    ViewUtils.putData(view,KEY, overlay);
                    overlay.attachTo((ViewGroup)view, null);
                    // A new view starts VISIBLE; this hides it again when no tasks are pending.
                    overlay.updateVisibility();
                }
                return overlay;
            }
        });

        ThreadUtils.syncMainNoExcept(future);

        ProgressOverlay2 result = null;
        try {
            // get blocks until call has finished; any exception from call, such as a failed
            // ViewGroup cast, arrives wrapped in ExecutionException.
            result = future.get();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and null is returned.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Non-static, so each task can reach its own overlay's removeProcessingObject.
     */
    public class ProcessingTask implements Runnable {
        Runnable runner;
        FutureTask<Boolean> future;

        public ProcessingTask(Runnable runable) {
            runner = runable;
            // FutureTask runs this body at most once, so a second run() does nothing. An exception
            // from runner is stored in the future rather than thrown to the caller of run().
            future = new FutureTask<Boolean>(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null runner is allowed; the task then only removes itself.
                        if (runner!=null)
                            runner.run();
                    }
                    finally {
                        // finally removes the task even when runner throws, so a failure cannot
                        // leave the overlay up.
                        removeProcessingObject(ProcessingTask.this);
                    }
                }
            }, null);
        }

        @Override
        public void run() {
            future.run();
        }
    }

    TextView textView;
    View mProgress;
    LinearLayout centerItems;
}
