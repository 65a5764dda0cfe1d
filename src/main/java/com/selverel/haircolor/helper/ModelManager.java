/*
 * Stores user-made hair models as a PNG image plus a binary coordinate file in the app's private
 * "files" directory, and keeps an in-memory list of their path pairs that mirrors a serialized
 * index file. The lazily built singleton loads that index once, in its constructor. Saving writes
 * the image, then the coordinates, then the whole index with the new entry, and only then updates
 * the list; deleting rewrites the index first and then removes the files. Default models come from
 * bundled images and points, and portLegacyModel copies older models from external storage into
 * this store.
 */
package com.selverel.haircolor.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.selverel.haircolor.HairColorApplication;
import com.selverel.haircolor.data.Model;
import com.selverel.math.Vector2D;
import com.selverel.utils.AppKeys;
import com.selverel.utils.FilePaths;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;

public class ModelManager {
    public static final String TAG = ModelManager.class.getSimpleName();
    public static final String PRIVATE_MODEL_CACHE_DIR_NAME = "files";
    /**
     * Keywords handed to FilePaths.getNextAvailableFilename, so each new image or coordinate file
     * gets a base name not already used in its directory.
     */
    static final String MODEL_COORDS_KEYWORD = "model_coords";
    static final String MODEL_IMAGE_KEYWORD = "model_image";
    static final String WRAPPER_FILE_NAME = "model_wrapper";
    static final String MODEL_IMAGE_DIRECTORY = "bitmaps";
    static final String BITMAP_CACHE_DIRECTORY = "bmpcache";
    /**
     * Only one cache file name is used, so each cacheBitmap call overwrites the JPEG from the
     * previous call.
     */
    static final String BITMAP_CACHE_FILE_NAME = "cache.jpg";
    static final String MODEL_COORDS_DIRECTORY = "positions";
    static final String MODEL_IMAGE_FILE_EXTENSION = "png";
    static final String MODEL_COORDS_FILE_EXTENSION = "txt";
    
    /**
     * Singleton reference.
     */
    public static ModelManager mSelf;

    /**
     * Returns a synchronized reference to the ModelManager singleton.
     * @return ModelManager instance.
     */
    public static synchronized ModelManager getShared() {
    	// The method is synchronized on the class, so concurrent first calls build only one
    	// instance and read the index from disk only once.
    	if(mSelf == null) {
            mSelf = new ModelManager();
        }
        return mSelf;
    }

    /**
     * Entries are added only after the index file has been rewritten to include them, and removed
     * only after it has been rewritten without them.
     */
    private List<ModelDataWrapper> modelData = new ArrayList<ModelManager.ModelDataWrapper>();
    
    private ModelManager(){
    	// A missing or unreadable index leaves this list empty, not null.
    	modelData.addAll(getSavedModels());
    }
    
    /**
     * Builds a new Model for each stored path pair, in list order; the returned list is a new one,
     * so changing it does not alter the stored entries.
     */
    public List<Model> getPrivateModels(){
    	List<Model> models = new ArrayList<Model>();
    	
    	for(ModelDataWrapper wrapper : modelData){
    		Model model = new Model(wrapper.imagePath, wrapper.pointsPath);
    		models.add(model);
    	}
    	
    	return models;
    }

    public List<Model> getDefaultModels(){
    	List<Model> models = new ArrayList<Model>();
    	
    	// Index i picks both the bundled image and its points from ModelPointsManager, so the two
    	// sources must line up position by position.
    	for(int i = 0; i < HairColorApplication.modelImages.length; i++){
    	    // Arrays.asList returns a fixed-size view, so it is copied into an ArrayList before
    	    // being handed to Model.
    	    ArrayList<Vector2D> points = new ArrayList<Vector2D>(Arrays.asList(
    	            ModelPointsManager.getInstance().getModelPoints(i)));
    	    Model model = new Model(HairColorApplication.modelImages[i],  points);
    		
    		models.add(model);
    	}
    	
    	return models;
    }

    /**
     * Returns the new entry, or null if any step fails; the steps run image, then coordinates,
     * then index, and each one is skipped once an earlier step has returned null or false.
     */
    public ModelDataWrapper saveModel(Bitmap originalImage, Vector2D[] coords){
        ModelDataWrapper data = null;
        String bitmapSavePath = saveBitmap(originalImage);
    	if(bitmapSavePath != null){
        	String coordSavePath = saveCoordinates(coords);
        	if(coordSavePath != null){
        		data = new ModelDataWrapper(bitmapSavePath, coordSavePath);
        		// The index is written before the list changes, because saveModelDataWrapper
        		// builds its copy from modelData plus this entry.
        		if(saveModelDataWrapper(data)){
        			modelData.add(data);
        		}else {
                    data = null;
                }
        	}
    	}

    	return data;
    }
    
	/**
	 * Returns true only when the index was rewritten without the entry; list removal relies on
	 * ModelDataWrapper.equals, so any wrapper holding the same two paths matches.
	 */
	public Boolean deleteModel(ModelDataWrapper dataWrapper) {
		Boolean retval = true;
		if(deleteModelDataWrapper(dataWrapper)){
			modelData.remove(dataWrapper);
			retval = true;
		} else {
		    retval = false;
		}
		return retval;
	}
	
	/**
	 * Static and separate from the model list: it writes the image as a JPEG at quality 100 into
	 * bmpcache and returns the path, or null if the file cannot be opened.
	 */
	public static String cacheBitmap(Bitmap image){
        String filePath = null;
        File bitmapDirectory = new File(ModelManager.getCacheDir(), BITMAP_CACHE_DIRECTORY);
        if(!bitmapDirectory.exists()){
            bitmapDirectory.mkdirs();
        }
        
        File file = new File(bitmapDirectory, BITMAP_CACHE_FILE_NAME);

        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            filePath = file.getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(outStream);
        }
        
        return filePath;

	}
	
	/**
	 * Encodes the image as a PNG in bitmaps/ under a fresh model_image name; if the file cannot be
	 * opened, any partial file is deleted and null is returned.
	 */
	private String saveBitmap(Bitmap originalImage){
	    String filePath = null;
	    File bitmapDirectory = new File(ModelManager.getCacheDir(), MODEL_IMAGE_DIRECTORY);
        if(!bitmapDirectory.exists()){
    	    bitmapDirectory.mkdirs();
    	}
        String fileName = FilePaths.setExtension(FilePaths.getNextAvailableFilename(bitmapDirectory, MODEL_IMAGE_KEYWORD), MODEL_IMAGE_FILE_EXTENSION);
	    
        File file = new File(bitmapDirectory, fileName);

        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            originalImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            filePath = file.getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            FileUtils.deleteQuietly(file);
        } finally {
            IOUtils.closeQuietly(outStream);
        }
        
        return filePath;

	}
	
	/**
	 * Overload used for porting: it copies an existing image file byte for byte instead of
	 * re-encoding it, and returns the absolute path, or null if the copy fails.
	 */
	private String saveBitmap(File originalImage){
	    String filePath = null;
	    File bitmapDirectory = new File(ModelManager.getCacheDir(), MODEL_IMAGE_DIRECTORY);
        if(!bitmapDirectory.exists()){
    	    bitmapDirectory.mkdirs();
    	}
        String fileName = FilePaths.setExtension(FilePaths.getNextAvailableFilename(bitmapDirectory, MODEL_IMAGE_KEYWORD), MODEL_IMAGE_FILE_EXTENSION);
	    
        File file = new File(bitmapDirectory, fileName);
        
        try {
            FileUtils.copyFile(originalImage, file);
            filePath = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    
        return filePath;
	}
	
	/**
	 * Overwrites an existing coordinate file in place. Each point is two 4-byte big-endian floats,
	 * x then y, so 3 points produce 24 bytes. Returns false for a null path or any write error.
	 */
	public static boolean updateCoordinate(Vector2D[] coords, String filePath){
		boolean success = true;
        if (filePath != null) {
            OutputStream outStream = null;
            DataOutputStream output = null;
            File file = new File(filePath);
            try {
                outStream = new FileOutputStream(file);
                output = new DataOutputStream(outStream);
                for(Vector2D vec : coords){
                    output.writeFloat(vec.x);
                    output.writeFloat(vec.y);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                success = false;
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            } finally{
                // The DataOutputStream is closed first so that its close reaches the underlying
                // file stream.
                IOUtils.closeQuietly(output);
                IOUtils.closeQuietly(outStream);
            }
        }
        else {
            success = false;
        }
		
		return success;
	}
	
	/**
	 * Porting counterpart of saveCoordinates: it copies a legacy coordinate file into positions/
	 * under a fresh model_coords name and returns its absolute path, or null.
	 */
	private String saveCoords(File coordsFile){
	    String filePath = null;
        File coordsDirectory = new File(ModelManager.getCacheDir(), MODEL_COORDS_DIRECTORY);
        if(!coordsDirectory.exists()){
            coordsDirectory.mkdirs();
        }
        String fileName = FilePaths.setExtension(FilePaths.getNextAvailableFilename(coordsDirectory, MODEL_COORDS_KEYWORD), MODEL_COORDS_FILE_EXTENSION);
        
        File file = new File(coordsDirectory, fileName);
        
        try {
            FileUtils.copyFile(coordsFile, file);
            filePath = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return filePath;
	}
	
	/**
	 * Writes the points in the same layout that updateCoordinate uses, to a new file in
	 * positions/; on an I/O error the partial file is deleted and null is returned, so saveModel
	 * stops without recording it.
	 */
	private String saveCoordinates(Vector2D[] coords){
	    String filePath = null;
        OutputStream outStream = null;
        DataOutputStream output = null;
        File coordsDirectory = new File(ModelManager.getCacheDir(), MODEL_COORDS_DIRECTORY);
        if(!coordsDirectory.exists()){
            coordsDirectory.mkdirs();
        }
        String fileName = FilePaths.setExtension(FilePaths.getNextAvailableFilename(coordsDirectory, MODEL_COORDS_KEYWORD), MODEL_COORDS_FILE_EXTENSION);
        
        File file = new File(coordsDirectory, fileName);
        try {
            outStream = new FileOutputStream(file);
            output = new DataOutputStream(outStream);
            for(Vector2D vec : coords){
                output.writeFloat(vec.x);
                output.writeFloat(vec.y);
            }
            filePath = file.getPath();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            FileUtils.deleteQuietly(file);
        } finally{
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(outStream);
        }
        
        return filePath;
	}
	
	/**
	 * Serializes the whole list, current entries plus the new one, over the index file, so the
	 * file holds the full set rather than appended records; the live list is left unchanged here.
	 */
	private boolean saveModelDataWrapper(ModelDataWrapper modelDatum){
		boolean success = true;
		OutputStream outSream = null;
		ArrayList<ModelDataWrapper> data = new ArrayList<ModelDataWrapper>();
		data.addAll(modelData);
		data.add(modelDatum);

		File file = getModelDataWrapperFile();
		
		try {
			outSream = new FileOutputStream(file);
			SerializationUtils.serialize(data, outSream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			success = false;
		} finally {
            IOUtils.closeQuietly(outSream);
		}
		return success;
	}

	/**
	 * The index is written without the entry before the points and image files are deleted; if the
	 * index file cannot be opened, no file is deleted and false is returned.
	 */
	private boolean deleteModelDataWrapper(ModelDataWrapper modelDatum) {
        boolean attemptSuccess = true;
        OutputStream outSream = null;
        ArrayList<ModelDataWrapper> data = new ArrayList<ModelDataWrapper>();
        data.addAll(modelData);
        data.remove(modelDatum);

        File file = getModelDataWrapperFile();
        
        try {
            outSream = new FileOutputStream(file);
            SerializationUtils.serialize(data, outSream);
            FileUtils.deleteQuietly(new File(modelDatum.pointsPath));
            FileUtils.deleteQuietly(new File(modelDatum.imagePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            attemptSuccess = false;
        } finally {
            IOUtils.closeQuietly(outSream);
        }
        return attemptSuccess;
    }
    
	/**
	 * The index holds one serialized ArrayList; a missing file, or a null or empty list, gives an
	 * empty result.
	 */
	private List<ModelDataWrapper> getSavedModels(){
	    List<ModelDataWrapper> models = new ArrayList<ModelDataWrapper>();
	    ArrayList<ModelDataWrapper> temp;
	    InputStream inStream;
	    
	    File wrapperFile = getModelDataWrapperFile();
	    if(wrapperFile.exists()){
	        try {
                inStream = new FileInputStream(wrapperFile);
                temp = (ArrayList<ModelDataWrapper>) SerializationUtils.deserialize(inStream);
                if(temp != null && !temp.isEmpty()){
                    models.addAll(temp);
                }
            } 
	        catch (FileNotFoundException e) {
                e.printStackTrace();
            }
	        catch (SerializationException e) {
                // an empty or cut-off index reads as no saved models
                e.printStackTrace();
            }
	    }
	    
	    return models;
	}
			
	public static File getModelDataWrapperFile(){
		return new File(getCacheDir(), WRAPPER_FILE_NAME);
	}
	
	/**
	 * Context.getDir with MODE_PRIVATE creates the directory when it does not exist, inside the
	 * app's private data area; every model, cache and index path in this class sits under it.
	 */
	public static File getCacheDir(){
	    return AppKeys.getContext().getDir(PRIVATE_MODEL_CACHE_DIR_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Imports models from the older external layout: each image in bitmaps/ is paired with the
	 * file in positions/ that has the same base name and a .txt extension, so a.png pairs with
	 * a.txt. Images with no matching coordinate file are skipped, and the first failed copy or
	 * index write ends the port, keeping the models already imported.
	 */
	public void portLegacyModel(){
        // The port runs only when external storage is mounted, and it also ends if
        // getExternalFilesDir returns null.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File extRoot = AppKeys.appContext.getExternalFilesDir(null);
            if(extRoot != null){
                File imageDir = new File(extRoot, MODEL_IMAGE_DIRECTORY);
                File coordDir = new File(extRoot, MODEL_COORDS_DIRECTORY);
                if(extRoot.exists() && imageDir.exists() && coordDir.exists()){
                    File[] images = imageDir.listFiles();
                    for (File image : images) {
                        String filePrefix = FilePaths.removeExtension(image.getName());
                        File coordFile = new File(coordDir, FilePaths.setExtension(filePrefix, MODEL_COORDS_FILE_EXTENSION));
                        if(coordFile.exists()){
                            String bitmapPath = saveBitmap(image);
                            if(bitmapPath != null){
                                String coordPath = saveCoords(coordFile);
                                if(coordPath != null){
                                    ModelDataWrapper wrapper = new ModelDataWrapper(bitmapPath, coordPath);
                                    if(saveModelDataWrapper(wrapper)){
                                        modelData.add(wrapper);
                                    }
                                    else{
                                        return;
                                    }
                                }
                                else{
                                    return;
                                }
                            }
                            else{
                                return;
                            }
                        }
                    }
                }
            }
        }
	}
	
	/**
	 * Serializable pair of paths stored in the index; equals compares both paths, so removing from
	 * the list matches by value rather than by identity.
	 */
	public static class ModelDataWrapper implements Serializable{
		public final String imagePath;
		public final String pointsPath;
		
		public ModelDataWrapper(String imagePath, String pointsPath){
			this.imagePath = imagePath;
			this.pointsPath = pointsPath;
		}
		
		@Override
		public boolean equals(Object o) {
			boolean retval = false;
			if( o instanceof ModelDataWrapper ) {
				ModelDataWrapper temp = (ModelDataWrapper) o;
				retval = temp.imagePath.equals(imagePath) && temp.pointsPath.equals(pointsPath);
			}
			return retval;
		}
	}
}
