package com.selverel.haircolor.helper;

public class AssetHelper {
	
	
	public static int defaultDownScale = 1;
	public static final String SCHEME_ASSET = "asset://";
	public static String prependScheme(String uri){
		if(!uri.startsWith(SCHEME_ASSET)){
			uri = SCHEME_ASSET + uri;
		}
		
		return uri;
	}

}
