/*
 * Activity that lets the user pick a face model from two ModelSelector lists: built-in models are
 * always shown, and saved private models and the delete button only when external storage is
 * mounted. This activity acts as delegate for both lists. Picking a model makes sure it has its
 * points, then returns it to the caller as a result extra and closes. Deleting a private model
 * goes through the shared ModelManager.
 */
package com.selverel.haircolor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selverel.haircolor.activities.modelselectoractivity.ModelSelector;
import com.selverel.haircolor.data.Model;
import com.selverel.haircolor.helper.ModelManager;
import com.selverel.haircolor.helper.ModelPointsManager;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.math.Vector2D;

import java.util.ArrayList;

public class ModelPicker extends SignalActivity
implements ModelSelector.Delegate
{

	public static enum Params{
		modelObject,
	}

	private ModelSelector privateModelSelector;
	private LinearLayout loadingBar;


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the platform throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.modelpicker);

		loadingBar = (LinearLayout)findViewById(R.id.loadingBar);

		ModelSelector defaultModelSelector = (ModelSelector)this.findViewById(R.id.defaultModelLayout);
		privateModelSelector = (ModelSelector) this.findViewById(R.id.privateModelLayout);
		Button deleteBtn = (Button) findViewById(R.id.deleteBtn);
		
		// both selectors report selections and deletions to this activity
		defaultModelSelector.setDelegate(this);
		privateModelSelector.setDelegate(this);

		defaultModelSelector.show(ModelManager.getShared().getDefaultModels());

		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			privateModelSelector.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.VISIBLE);
			
			privateModelSelector.show(ModelManager.getShared().getPrivateModels());
		}
		else{
			deleteBtn.setVisibility(View.GONE);
			privateModelSelector.setVisibility(View.GONE);
		}


	}

	public void cancelModel(View v)
	{
		this.finish();
	}

	public void deleteModel(View v){
		// Toggles the private list in and out of delete mode.
		if( privateModelSelector.isShowingDelete() ){
			privateModelSelector.dismissDelete();
		}
		else{
			privateModelSelector.showDelete();
		}
	}

	public void modelSelected(Model model)
	{
		loadingBar.setVisibility(View.VISIBLE);

		Intent intent = new Intent();
		// Callers read the model back using the same key, Params.modelObject.name().
		intent.putExtra( Params.modelObject.name(), model );
		this.setResult( Activity.RESULT_OK, intent );
		finish();
	}

	@Override
	public void onModelSelected(Model modelData) 
	{
		// Copied into a new list so adding parsed points does not change the list the model
		// returned.
		ArrayList<Vector2D> modelPoints = new ArrayList<Vector2D>(modelData.getModelPoints());

		if(modelPoints.isEmpty()){
			// Models without points in memory have them parsed from the file at their points path.
			modelPoints.addAll(ModelPointsManager.parsePrivateModelPoints( modelData.getModelPointsPath() ));
		}
		
		// If no points can be found, the selection is ignored and the picker stays open.
		if(!modelPoints.isEmpty()){
			modelData.setModelPoints(modelPoints);

			modelSelected(modelData);
		}
	}
	
	@Override
	public void onModelDeleted(Model modelData) 
	{
		ModelManager.ModelDataWrapper wrapper = new ModelManager.ModelDataWrapper(
				modelData.getModelImagePath(), 
				modelData.getModelPointsPath());

		// On failure only a short error toast is shown.
		if(!ModelManager.getShared().deleteModel(wrapper) ){
			Toast.makeText(this, "Error occurred", Toast.LENGTH_SHORT).show();
		};
	}


}
