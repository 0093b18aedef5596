/*
 * Holds process-wide constants and mutable settings for the HTTP layer: error code strings, the
 * HTTP method names that ModumClient dispatches on, endpoint policy ids and static values set at
 * start-up. The mutable fields are plain static fields changed through their setters, so the last
 * value set applies to every later request in the process.
 */
package es.zalridex.modumapi.models.http;

public class ModelConstants {
	
	// Debug
	public static final String 		DEBUG_TAG = "api_modum_android";
	public static final boolean 	DEBUG_MODE = false;
	
	// Errors from the server:
	public static final String UNKNOWN_ERROR_STRING = "E_UNKNOWN";

	public final static String WRONG_PASS_STRING = "E_PASS";
	public final static String USER_NOT_FOUND_STRING = "E_NO_USER";
	public final static String DUP_ERROR_STRING = "E_DUP";
	public final static String MISSING_ERROR_STRING = "E_MISSING";
	public final static String FORMAT_ERROR_STRING = "E_FORMAT";
	public final static String RANGE_ERROR_STRING = "E_RANGE";
	public final static String NO_MATCH_ERROR_STRING = "E_NO_MATCH";
	public final static String DB_ERROR_STRING = "E_DB";
	public final static String TIMEOUT_ERROR_STRING = "E_TIMEOUT";
	public final static String REFUSED_OP_ERROR_STRING = "E_REFUSED";
	public final static String PERMISSION_ERROR_STRING = "E_PERMISSION";
	public final static String TYPE_ERROR_STRING = "E_TYPE";
	public final static String NO_INTERNET_CONN_STRING = "E_NO_INTERNET";
	public final static String DEVICE_ERROR_STRING = "E_DEV";
	
	public static final String NO_ERROR_STRING = "NO_ERROR";
	/**
	 * Written into Request.lastErrorCode by ModumClient when a connection times out, and again
	 * when every endpoint has failed.
	 */
	public final static String NO_RESPONSE_FROM_SERVER = "NO_RESPONSE_FROM_SERVER";
	
	// HTTP methods
	public static final String httpPostMethod = "POST";
	/**
	 * ModumClient matches these with equals, so the match is case-sensitive: "post" or "get"
	 * selects no helper and the call returns null.
	 */
	public static final String httpGetMethod = "GET";
	
	// Crypt key and UV header value
	public static String UV = "";
	/**
	 * Its value is sent as the x-ubk-uv header on each attempt of an encrypted POST, so it must be
	 * set before those calls; while empty, the header is still sent with an empty value.
	 */
	public static void setUV(String uv) {
		UV = uv;
	}
	
	public static String CRYPT_KEY = "";
	public static void setCryptKey(String cryptkey) {
		CRYPT_KEY = cryptkey;
	}

	// Basic auth "user:password" for the authenticated API calls and for MDBFS uploads; none is
	// sent while empty
	public static String API_CREDENTIALS = "";
	public static void setApiCredentials(String credentials) {
		API_CREDENTIALS = credentials;
	}

	public static String MDBFS_CREDENTIALS = "";
	public static void setMdbfsCredentials(String credentials) {
		MDBFS_CREDENTIALS = credentials;
	}

	//PHONE TYPE
	public static final String ANDROID_PHONE_TYPE = "adr";
	
	//Endpoints policy
	public static final int MASTER_SLAVE_POLICY = 0;
	/**
	 * Compared against ModumClient's policy field, whose initial value is MASTER_SLAVE_POLICY.
	 */
	public static final int BALANCE_POLICY = 1;

}
