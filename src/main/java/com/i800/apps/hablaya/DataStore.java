package com.i800.apps.hablaya;

//Class of All Global Fields
public class DataStore {

	public static final String FlurryApiKey ="YOUR_FLURRY_API_KEY";
	public static String lastPhoneState = "";
	
	//Allows to know if a channel is managed by this app or we are removing the call from the system dialer.
	public static boolean isMyCall = false;
	
	//Idiom and profile config
	public static String mIdioma = "ES";
	public static String mDefaultPin = "00000000000";
	/**
	 * Matches the first access number listed by AccesoActivity, which is marked active when no
	 * other choice has been made.
	 */
	public static String mNumAcceso = "900417061";
	
	//Stores the phone we are calling.
	public static String lastPhoneCalled = null;
	
	public static String BNC_NAME = "";
	public static String ALIAS = "";

	//mejor para debugear
	public final static boolean DBG = false;
	public static final String DBG_TAG = "hablaya";
	/**
	 * A comma is the standard dialer pause character.
	 */
	public static String mPauseKey = ",";
}
