/*
 * Maps an integer font code to one of three font file names for callers to load.
 */
package com.soldatra.common;

public class CustomFontsUtils {
	public static final int MUSEO300 = 0;
	public static final int MUSEO500 = 1;
	public static final int MUSEO700 = 2;
	
	/**
	 * A code other than the three declared constants falls through the switch and yields null.
	 */
	public static String getFontFileName(int type) {
		String fileName = null;
		
		switch (type) {
		case MUSEO300:
			fileName = "Museo300-Regular.otf";
			break;
		case MUSEO500:
			fileName = "Museo500-Regular.otf";
			break;
		case MUSEO700:
			fileName = "Museo700-Regular.otf";
			break;
		}
		
		return fileName;
	}
}
