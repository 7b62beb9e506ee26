/*
 * Holds constants for the app: the target store choice, the movie directory name returned by the
 * movie model, the help and news addresses, and the address used by the suggestion email.
 */
package com.galnorex.stopmotion.model;

/**
 * Static resources for the Stop Motion Application
 */
public class Resources
{
    public enum MARKET {
    	ANDROID_MARKET, SHOP_FOUR_APPS
    };
	
	public static final MARKET TARGET_MARKET = MARKET.ANDROID_MARKET;
	
	public static final String STOPMOTION_DIRECTORY_NAME = "StopMotion";

	public static final String STOPMOTION_HELP_URL = "http://www.app.example/stopmotion/help.html";
	public static final String STOPMOTION_VERSION_INFO_URL = "http://www.app.example/news/?cat=8";
	
	public static final String STOPMOTION_EMAIL = "suggestions@app.example";
}
