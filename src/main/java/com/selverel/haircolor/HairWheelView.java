package com.selverel.haircolor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.selverel.haircolor.DotFaceView.EditModeEnum;
import com.selverel.haircolor.data.ColorData;
import com.selverel.haircolor.data.HistHandler;
import com.selverel.libs.PhoneCameraHelper;
import com.selverel.libs.widget.wheelmenu.ArcDrawable;
import com.selverel.libs.widget.wheelmenu.ButtonDrawable;
import com.selverel.libs.widget.wheelmenu.ImageArcDrawable;
import com.selverel.libs.widget.wheelmenu.MultiWheelMenu;
import com.selverel.libs.widget.wheelmenu.WheelDrawable;
import com.selverel.libs.widget.wheelmenu.WheelMenu;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * @see DotFaceView
 * 
 * The HairWheelView extends MultiWheelMenu: an inner wheel picks the edit mode, an outer wheel picks the hair color.
 */

public class HairWheelView extends MultiWheelMenu {
   
	/**
	 * Log tag derived from the class name.
	 */
	public static final String TAG = HairWheelView.class.getSimpleName();
	
	/* The base asset folder where all the hair color images live. */
	public static final String HAIR_COLORS_DIR = "HairColor";
    
	/**
	 * Wheel-1 indices, one per edit mode. -1 means nothing chosen, 0 is the "no color" option, and
	 * i > 0 maps to hairColors.get(i - 1) and hairBmp[i].
	 */
	int selectedColor = -1, selectedHighlight = -1, selectedLowlight = -1;
    
    List<ColorData> hairColors = null;
    
    Bitmap[] hairBmp;
    
    /**
     * Set while editChanged runs. editChanged and hairSelected return early while it is set, so
     * callbacks fired by resetting wheel selections neither re-enter nor overwrite the stored
     * indices.
     */
    boolean editChangedIn = false; 
    
    DotFaceView.EditModeEnum editMode;
    
    Delegate delegate;
    
    public HairWheelView( Context context ){
    	this( context, null, 0 );
    }
    
    public HairWheelView( Context context, AttributeSet attrs ){
    	this( context, attrs, 0 );
    }

    public HairWheelView( Context context, AttributeSet attrs, int style ){
        super( context, attrs, style );
        // Wheel 0 is the inner mode wheel and wheel 1 the outer color wheel. Both must exist
        // before init() calls getWheelMenu.
        setWheels( 2 );
        init();
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void init(){
    	// for shading of the wheel images to work in honeycomb we need software layer
		if(DeviceInfo.getAPILevel() >= Build.VERSION_CODES.HONEYCOMB )
			setLayerType( View.LAYER_TYPE_SOFTWARE, null );
		
		WheelMenu wheel = getWheelMenu( 0 );
		String[] baseOptions = {"Color", "Highlight", "Lowlight" };
		// Parallel to baseOptions. Each click hands the matching enum to editChanged as param.
		EditModeEnum[] modes = {EditModeEnum.color, EditModeEnum.highlight, EditModeEnum.lowlight };
		wheel.setTextOptions( baseOptions, modes );
		// and make all the options span the view
		wheel.fitArc();
		wheel.setRotatable( false );
		
		wheel.setOnClickListener( new WheelMenu.OnClickListener(){
			@Override
			public void onClick( WheelMenu menu, int index, Object param ){
				editChanged( (EditModeEnum)param );				
			}			
		});
		
		// Position 0 ("Color") matches the editChanged(color) call at the end of init.
		wheel.setSelectedIndex( 0 );
   	
		wheel = getWheelMenu( 1 );		
		wheel.setArcLengthForSegments( 5 );
		wheel.setOnClickListener( new WheelMenu.OnClickListener(){			
			@Override
			public void onClick( WheelMenu wheel, int index, Object param ){
				hairSelected( index );
			}
		});
		wheel.setHightlightSelected( false );
		
		// The inner mode wheel takes 70% of the view; the color wheel takes all of it.
		setSizePercent( 0,0.7 );
		setSizePercent( 1, 1 );
		
		loadHairDrawables();
		
		// Runs after loadHairDrawables so wheel 1 already has options. selectedColor is still -1,
		// so no color starts selected.
		editChanged( EditModeEnum.color  );
    }


    /**
     * loads each hair image into a drawable, and sets the appropriate wheelMenu to use them as options.
     */
    void loadHairDrawables(){
        HistHandler hist = new HistHandler();
        InputStream stream = null;

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader xr = factory.newSAXParser().getXMLReader();
            xr.setContentHandler(hist);
            // Adds a separator only when the folder name is non-empty, giving
            // "HairColor/hairColor.plist".
            String separator = HAIR_COLORS_DIR.length() == 0 ? "" : "/";
            stream = getContext().getAssets().open(HAIR_COLORS_DIR+separator+"hairColor.plist");
            InputSource input  = new InputSource(stream);
            xr.parse(input);
        } catch (SAXException e1) {
            e1.printStackTrace();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(stream);
        }
        hairColors = hist.getHairStyles();

        // Per-type file counters, indexed by colortype, which must be 0 to 2. The first blond
        // entry becomes "HairColor/blond/blond1.png" and the next "blond2.png", so file numbering
        // follows plist order within each type.
        int[] fileNumbers = {1, 1, 1};

        for(ColorData hair : hairColors)    {
            hair.fileName = HAIR_COLORS_DIR;
            if(hair.colortype == 0)
                hair.fileName += "/blond/blond";
            if(hair.colortype == 1)
                hair.fileName += "/red/red";
            if(hair.colortype == 2)
                hair.fileName +=  "/brown/brown";
            hair.fileName += fileNumbers[hair.colortype] +".png";
            ++fileNumbers[hair.colortype];
        }

        // the total number of hair colors
        final int hairColorLength = hairColors.size();
        // prepare a drawable array
        ArcDrawable[] drawables = new ArcDrawable[hairColorLength+1];

        // the first option on the menu is no hair color(no-op)
        try {
            // A missing "no color" image is fatal, unlike plist parse errors, which are only
            // printed.
            Bitmap noColor = BitmapUtils.decode("asset://"+HAIR_COLORS_DIR+"/nocolor.png", null, 256) ;
            ImageArcDrawable dr = new ImageArcDrawable( noColor );
            dr.center = true;
            dr.fitWithinArc = true;
            drawables[0] = WheelDrawable.combineDrawables( dr, new ButtonDrawable() );		
        } catch( IOException e ){
            throw new RuntimeException( "Could not load ../assets/" + HAIR_COLORS_DIR + "/nocolor.png" );
        }
        
        // this bmp array is a different way of accessing the same bitmaps in the drawables array
        hairBmp = new Bitmap[hairColorLength+1];

        AssetManager assets = getContext().getAssets();

        Bitmap star = null;
        boolean allColors = true;

        // iterate through the color list and grab the hair assets
        for( int i = 0; i < hairColors.size(); i++) {
            ColorData color = hairColors.get( i );
            Bitmap bmp;
            try {
                // load a small preview of the hair color
                bmp = BitmapUtils.decodeAsset( assets, color.fileName, null, 256 );

                // rotate landscape textures to a vertical orientation to fit the buttons
                if( bmp.getHeight() < bmp.getWidth() ){
                    bmp = PhoneCameraHelper.rotate( bmp, 90 );
                }

            } catch( IOException e ) {
                throw new RuntimeException( "Could not load " + color.fileName, e );
            }
            // Offset by one, because wheel index 0 is the "no color" option.
            hairBmp[i+1] = bmp;
            // set the loaded texture to be the image for each button
            drawables[i+1] = new ImageArcDrawable( bmp );
            // Entries at odd list positions (1, 3, 5…) are marked premium.
            color.premium = (i & 0x01) == 1;
            if( !allColors && color.premium ) {
                // this color is a premium feature
                // show a 'star' icon on it to indicate this to user
                ImageArcDrawable starDr = new ImageArcDrawable( star );
                starDr.scaleImage = 0.4f;
                starDr.center = true;
                drawables[i+1] = WheelDrawable.combineDrawables( drawables[i+1], new ButtonDrawable(), starDr );
                continue;
            }
            drawables[i+1] = WheelDrawable.combineDrawables( drawables[i+1], new ButtonDrawable() );
        }

        // apply the list of drawables to the wheel
        WheelMenu wheel = getWheelMenu( 1 );
        wheel.setDrawableOptions( drawables, null );
    }
	
    /**
     * Manage what happens when the user changes edit mode(highlight/lowlight/color)
     * @param editMode the desired edit mode.
     */
    void editChanged( EditModeEnum editMode){
    	// Guard against re-entrant calls caused by the setSelectedIndex calls below.
    	if( editChangedIn )
    		return;
    	editChangedIn = true;
    	
    	// switch based on the edit mode
		switch( editMode ){
		case color:	
			Log.d( TAG, "Selected color = " + selectedColor);
			// Only moves the mode wheel when it isn't already on this mode.
			if( getWheelMenu( 0 ).getClickedIndex() != 0 )
				getWheelMenu( 0 ).setSelectedIndex( 0 );
			// Restores the color remembered for this mode; -1 leaves wheel 1 unselected.
			getWheelMenu( 1 ).setSelectedIndex( selectedColor );
			break;
		case highlight:
			if( getWheelMenu( 0 ).getClickedIndex() != 1 )
				getWheelMenu( 0 ).setSelectedIndex( 1 );
			getWheelMenu( 1 ).setSelectedIndex( selectedHighlight );
			break;
		case lowlight:
			if( getWheelMenu( 0 ).getClickedIndex() != 2 )
				getWheelMenu( 0 ).setSelectedIndex( 2 );
			getWheelMenu( 1 ).setSelectedIndex( selectedLowlight );
		}
		// Stored before the delegate runs, so the delegate sees the new mode through this view.
		this.editMode = editMode;
		if( delegate != null )
			delegate.onEditChanged( this, this.editMode );
		editChangedIn = false;
    }
    
    /** Manage what happens when the user selects a specific option in the color-choice wheel menu
     * @param index of the option selected.
     */
    public void hairSelected( int index ){
    	// Ignores selection changes made by editChanged itself.
    	if( editChangedIn )
    		return;
		switch( editMode ){

		case color:
			Log.d( TAG, "Selected color set = " + index);
			selectedColor = index;
			break;
		case highlight:
			selectedHighlight = index;
			break;
		case lowlight: 
			selectedLowlight = index;
			break;	
		}

		// A cleared selection (-1) is remembered but not reported. Index 0 reports null data,
		// meaning no color.
		if( delegate != null && index >=0 ){
			ColorData data = null;
			if(index > 0) data = hairColors.get(index-1);
			delegate.onHairColorSelected( this, index, data );
		}
    }

    public Bitmap getHairBitmap(){
    	// Returns null both when nothing is selected (-1) and for the "no color" option (0).
    	return selectedColor > 0 ?  hairBmp[ selectedColor ] : null;
    }
    
    public Bitmap getHairBitmap( int selectedColor ){
    	return selectedColor > 0 ?  hairBmp[ selectedColor ] : null ;
    }

    public int getSelectedHighlight(){
    	return selectedHighlight;
    }
    
    public int getSelectedLowLight(){
    	return selectedLowlight;
    }
    
    public void clear(){
    	selectedHighlight = -1;
    	selectedLowlight = -1;
    	selectedColor = -1;
    	// Clears the outer wheel without notifying the delegate.
    	this.getWheelMenu( 1 ).setSelectedIndex( -1 );
    }
    
    static class HairColor {
        String assetPath;
    }
    public interface Delegate {
    	public void onEditChanged( HairWheelView widget, EditModeEnum newMode );
    	public void onHairColorSelected( HairWheelView widget, int index, ColorData hairInformation );
    }
    
    enum FilterEnum
    {
        shortv, medium, longv, blonde, red, brown
    }
}
