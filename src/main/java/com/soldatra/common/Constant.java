/*
 * Fixed values as public static final fields, covering FTP connection settings, link strings,
 * counts and an image file name. Being compile-time constants, they are copied into every class
 * that reads them, so a changed value needs those classes recompiled.
 */
package com.soldatra.common;

/*
 * Class used to store various constants for the application
 */

public class Constant {

	public static final String			FTP_ADDRESS						= "scores.example";
	public static final String			FTP_USER						= "scores_user";
	public static final String			FTP_PASS						= "FTP_PASSWORD_PLACEHOLDER";
	
	//global
	public final static String			MARKETPREFIX					= "market://details?id=";
	public static final String			FACEBOOK_LINK  		        	= "http://www.facebook.com/pages/Example-App/000000000000000";
	public static final int				TESTS_BEFORE_RATE_REQUEST		= 20;
	public static final int				DO_NOT_RATE						= -1;
	public static final String			IMAGE_NAME						= "image.jpeg";
	public static final int				QUIZ_QUESTIONS_NUMBER			= 15;
	public static final int				HIGHSCORES_DISPLAY_NUMBER		= 6;
}
