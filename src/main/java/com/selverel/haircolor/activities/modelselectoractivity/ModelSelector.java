/*
 * Lays out a list of Model images as a four-column grid of deletable buttons, one square cell
 * each, inside an inflated layout. Selecting a button reports its model. A delete from the grid
 * comes back through onItemDelete, where the id stored on the button is cast back to the Model.
 * showDelete, dismissDelete and isShowingDelete just drive and read the grid's delete state.
 */
package com.selverel.haircolor.activities.modelselectoractivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.selverel.haircolor.R;
import com.selverel.haircolor.data.Model;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;

import java.util.List;

public class ModelSelector extends LinearLayout implements DeletableGridLayout.Delegate {
    public static final String TAG = ModelSelector.class.getSimpleName();
    public static final Integer COLUMN_COUNT = 4;

    DeletableGridLayout mPrivateModelGrid;

    public ModelSelector(Context context) {
        super(context);
        init();
    }

    public ModelSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_privatemodel_selector, this);

        mPrivateModelGrid = (DeletableGridLayout) findViewById(R.id.privatemodel_selector_grid);
        mPrivateModelGrid.setColumnCount(COLUMN_COUNT);
        mPrivateModelGrid.setDelegate(this);
    }

    public void show(List<Model> models) {
        Log.d(TAG, "files to show: " + models.size());
        // This gives one row more than the full rows: 5 models give 2 rows, and 8 give 3 even
        // though 2 would hold them.
        mPrivateModelGrid.setRowCount(models.size() / COLUMN_COUNT + 1);
        for (int i = 0; i < models.size(); i++) {
            final Model model = models.get(i);
            final DeletableButton button = new DeletableButton(getContext());
            // The model itself is the id, which onItemDelete later casts back.
            button.setId(model);
            button.setImage(BitmapUtils.easyDecode(model.getModelImagePath(), Bitmap.Config.RGB_565, false, -4));

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Cells are square, a quarter of the screen width each, so the grid spans the screen
            // width whatever this view's own width is.
            params.width = DeviceInfo.getScreenWidth() / COLUMN_COUNT;
            params.height = DeviceInfo.getScreenWidth() / COLUMN_COUNT;
            params.setGravity(Gravity.CENTER);
            // Index 6 lands in column 2, row 1.
            params.columnSpec = GridLayout.spec(i % COLUMN_COUNT);
            params.rowSpec = GridLayout.spec(i / COLUMN_COUNT);
            button.setLayoutParams(params);
            mPrivateModelGrid.addView(button);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This listener covers the whole button; the delete icon has its own listener
                    // inside DeletableButton.
                    if (mDeleagte != null)
                        mDeleagte.onModelSelected(model);
                }
            });
        }
    }

    @Override
    public void onItemDelete(Object id) {
        if (mDeleagte != null)
            mDeleagte.onModelDeleted((Model) id);
    }

    Delegate mDeleagte;

    public void setDelegate(Delegate d) {
        mDeleagte = d;
    }

    public static interface Delegate {
        public void onModelSelected(Model model);
        public void onModelDeleted(Model model);
    }

    public void showDelete() {
        mPrivateModelGrid.showDelete(true);
    }

    public void dismissDelete() {
        mPrivateModelGrid.showDelete(false);
    }

    public boolean isShowingDelete() {
        // Reads the grid's package-visible field, so it reflects the last showDelete or
        // dismissDelete call.
        return mPrivateModelGrid.showDelete;
    }
}
