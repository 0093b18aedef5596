package es.zalridex.modumapi.models.entity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import es.zalridex.modumapi.gcm.CIA_GCMController;
import es.zalridex.modumapi.models.http.ModelConstants;
import es.zalridex.modumapi.models.json.JSONizable;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and user profile sent to the server. The constructor fills every device field from the
 * running device, and fromJSON can later overwrite them from server data.
 */
public abstract class UserEntity implements JSONizable	{
	
	public String uv;
	public String did;
	public String dtype;
	protected String password;
	protected String username;
	protected String sip_user;
	protected String sip_pass;
	public String uid;
	public String version;
	public String language;
	public String country;
	public String manufacturer;
	public String device;
	public String cpu_abi;
	public String model;
	public Integer mcc;
	public Integer mnc;
	public String release; //android release type
	public int screen_height;
	public int screen_width;
	public JSONObject info;
	
	private Context context;
	
	public UserEntity(Context context)
	{		
		this.context = context;
		
		// The order is free because each setter reads only the context or platform values, not
		// other fields.
		this.setUniverse(ModelConstants.UV);
		this.setDtype();
		this.setDID(context);
		this.setAppVersion(context);
		this.setCountry();
		this.setDeviceModel();
		this.setDevice();
		this.setLanguage();
		this.setManufacturer();
		this.setMCC_MNC(context);
		this.setRelease();
		this.setScreenResolution(context);
		this.setCPU_ABI();
	}
	
	/**
	 * Method which sets the user information based on a JSONObject
	 *
	 * @param param JSON data
	 * @param owTags whether the device tags are overwritten from the JSON data
	 */
	public void fromJSON(JSONObject param, boolean owTags)
	{	
		//Parse the JSON passed as a param and assign every attribute
		JSONObject uv_info = null;
		JSONObject user_info;
		
		// Two payload shapes are accepted: one wraps the user under "usr" beside "uv_info", the
		// other is the user object itself.
		if(param.has("uv_info"))
		{
			uv_info = param.optJSONObject("uv_info");
			// If "usr" is missing, user_info is null and the next read throws.
			user_info = param.optJSONObject("usr");
		}
		else
		{
			user_info = param;
		}
		
		//user universe
		uv = user_info.optString("uv");
		
		//user ID
		JSONObject _id = user_info.optJSONObject("_id");
		// The id may come as an object holding "$oid" or as an array whose first element is the
		// id; if it is neither, uid is left empty.
		JSONArray idArray = user_info.optJSONArray("_id");
		
		if(_id !=null)
		{
			uid = _id.optString("$oid");
		}
		else if (idArray !=null)
		{
			uid = idArray.optString(0);
		}
		else
		{
			uid = "";
		}
		
		//username
		username = user_info.optString("user");
		
		//password
		password = user_info.optString("passwd");
		
		//SIP user
		sip_user = user_info.optString("sip_user");
		
		//SIP password
		sip_pass = user_info.optString("sip_password");

		
		//tags
		if (owTags){
			// A malformed tag stops the loop at that tag. Fields set by earlier tags keep their
			// new values, and the exception is dropped.
			try {
				JSONArray tags = user_info.getJSONArray("tags");
				for(int i=0;i<tags.length();i++){
					JSONObject tag = tags.getJSONObject(i);
					if (tag.getString("k").equals("mf"))
						this.manufacturer = tag.getString("v");
					else if (tag.getString("k").equals("m"))
						this.model = tag.getString("v");
					else if (tag.getString("k").equals("mcc"))
						this.mcc = tag.getInt("v");
					else if (tag.getString("k").equals("mnc"))
						this.mnc = tag.getInt("v");
					else if (tag.getString("k").equals("r"))
						this.release = tag.getString("v");
					else if (tag.getString("k").equals("v"))
						this.version = tag.getString("v");
					else if (tag.getString("k").equals("l"))
						this.language = tag.getString("v");
					else if (tag.getString("k").equals("c"))
						this.country = tag.getString("v");
					else if (tag.getString("k").equals("d"))
						this.device = tag.getString("v");
					else if (tag.getString("k").equals("h"))
						this.screen_height = tag.getInt("v");
					else if (tag.getString("k").equals("w"))
						this.screen_width = tag.getInt("v");
					else if (tag.getString("k").equals("cpu"))
						this.cpu_abi = tag.getString("v");				
				}
			}catch(Exception e){
			}
		}
		
		/**
		 * I18N data
		 * Placed in a separate JSONObject with language as key.
		 */
		
		if(uv_info != null && language != null)
		{
			//set user info based on current language
			try
			{
				// The two-letter language prefix selects the localised block, e.g. "es_ES" gives
				// "es". A language shorter than two characters leaves info unchanged.
				String lStart = language.substring(0, 2);
				
				this.info = uv_info.optJSONObject(lStart);
			}
			catch(IndexOutOfBoundsException e)
			{
			}
		}
	}
	
	/**
	 * Convert the User Information to JSONObject
	 *
	 * @return JSONObject - user info as a Json Object
	 */
	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject jsObject = new JSONObject();
		
		jsObject.put("uv", this.uv);
		jsObject.put("user", this.username);
		jsObject.put("passwd", this.password);
	
		JSONObject id = new JSONObject();
		id.put("dtype", this.dtype);
		id.put("did", this.did);
		
		//GCM registration identifier
		String gcm_reg_id = CIA_GCMController.getRegistrationId(this.context);
		// The "extra" entry is added only when a registration id exists, so unregistered devices
		// send no "gcm-reg-id".
		if (gcm_reg_id != null && gcm_reg_id.length() > 0) {
			JSONObject extraId = new JSONObject();
			extraId.put("gcm-reg-id", gcm_reg_id);
			id.put("extra", extraId);
		}
		jsObject.put("id", id);
		
		//Set information by device
		JSONObject tags = new JSONObject();
		tags.put("mf", this.manufacturer);
		tags.put("m",this.model);
		tags.put("d", this.device);
		// mcc and mnc are Integer, so a null left by fromJSON drops the key, because
		// JSONObject.put with null removes it.
		tags.put("mcc", this.mcc);
		tags.put("mnc", this.mnc);
			
		tags.put("r", this.release);
		tags.put("v", this.version);
		tags.put("l",this.language);
		tags.put("c",this.country);
			
		tags.put("h",this.screen_height);
		tags.put("w",this.screen_width);
		tags.put("cpu", this.cpu_abi);
	
		
		jsObject.put("tags", tags);
		
		return jsObject;
	}
	
	/**
	 * Sets the User Universe.
	 *
	 * @param uv - universe value to be assigned
	 */
	public void setUniverse(String uv)	{ 
		this.uv = uv;
	}
	
	/**
	 * Sets the UserName.
	 *
	 * @param username - username to be assigned to the user
	 */
	public void setUserName(String username) { 
		this.username = username;
	}
	
	/**
	 * Retrieves username.
	 *
	 * @return String with username value
	 */
	public String getUserName()	{
		return this.username;
	}
	
	/**
	 * Sets the password.
	 *
	 * @param password - user's password
	 */
	public void setPassword(String password)	{
		this.password = password;
	} 

	/**
	 * Gets the password.
	 *
	 * @return String with user's password
	 */
	public String getPassword()	{
		return this.password;
	} 	
	
	/**
	 * Sets the user name for sip server.
	 *
	 * @param sip_user String with user's sip user info
	 */
	public void setSipUser(String sip_user) { 
		this.sip_user = sip_user;
	}
	
	/**
	 * Gets the sip user.
	 *
	 * @return String with user's sip user
	 */
	public String getSipUser() { 
		return this.sip_user;
	}
	
	/**
	 * Sets the password for sip server.
	 *
	 * @param sip_pass String with user's sip password
	 */
	public void setSipPass(String sip_pass)	{ 
		this.sip_pass = sip_pass;
	}

	/**
	 * Gets the sip user password.
	 *
	 * @return String with user's sip password
	 */
	public String getSipPass() { 
		return this.sip_pass;
	} 
	
	
	/**
	 * Set sim operator assigned MCC & MNC codes. 
	 *
	 * @param context the application context
	 */	
	public void setMCC_MNC(Context context)	{
		// The network operator string is MCC followed by MNC; the MCC is always 3 digits. For
		// example, "21407" gives mcc 214 and mnc 7.
		final TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String networkOperator = tel.getNetworkOperator();
		
		if (networkOperator != null && networkOperator.length() > 0) {
			// get mcc
		    mcc = Integer.parseInt(networkOperator.substring(0, 3));
		    // get mnc
		    mnc = Integer.parseInt(networkOperator.substring(3));
		}
		else{
			// 0 marks an unknown operator, such as no network or no SIM.
			mcc = 0;
			mnc = 0;
		}
	}   
	
	/**
	 * Sets the Device/OS type
	 */
	public void setDtype()	{ 
		this.dtype = "adr";
	}
	
	/**
	 * Sets the device id. String with user universe appended to it.
	 *
	 * @param context - application context
	 */
	public void setDID(Context context)
	{
		//Retrieve user imei
		final TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// This path is used when the device reports an id; otherwise ANDROID_ID is used as is.
		String mDeviceID = tel.getDeviceId();
		String hexUserID = "";
		//Check if mDeviceId is not null.
		if(mDeviceID != null)
		{
			Long lUserImei;
			try
			{
				// A value that does not parse as base-16 falls back to 0, so all such devices
				// share the same derived id.
				lUserImei = Long.parseLong(mDeviceID,16);
			}
			catch(NumberFormatException e)
			{
				lUserImei = Long.parseLong("000000000");
			}
			String binUser = Long.toBinaryString(lUserImei);
			String binKey = Long.toBinaryString(Long.parseLong("105101115112564848"));

			if(binUser.length() < binKey.length())
			{
				byte[] binUserTemp = new byte[binKey.length() - binUser.length()];
				for(int i=0; i< binUserTemp.length;i++)
				{
					binUser = binUserTemp[i] + binUser;
				}
			}
			else
			{
				byte[] binKeyTemp = new byte[binUser.length() - binKey.length()];
				for(int i = 0; i<binKeyTemp.length;i++)
				{
					binKey = binKeyTemp[i] + binKey;
				}
			}

			// Both strings are ASCII '0'/'1', so XORing those bytes gives the bytes 0 or 1. The
			// loop below joins them into a binary string, which is then parsed back and written in
			// hex.
			byte[] binUserID = xor(binUser.getBytes(),binKey.getBytes());
			String sValue = "";
			
			for(int i = 0; i < binUserID.length; i ++ )
			{
				sValue += binUserID[i];
			}
			
			hexUserID = Long.toHexString(Long.parseLong(sValue,2));
		}
		else
		{
			//Get Android User ID 
			hexUserID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		// The suffix binds the id to a universe, e.g. "1a2b@" followed by the universe value.
		this.did = hexUserID + "@" + ModelConstants.UV;
	}

	/**
	 * Auxiliary function used in method setDID()
	 *
	 * @param input input value
	 * @param secret key value
	 * @return output the result, in a byte[] format
	 */
	private byte[] xor(final byte[] input, final byte[] secret) 
	{
		// The output is sized to the key, not the input. Callers must pass an input no longer than
		// the key, or the write goes out of bounds.
		final byte[] output = new byte[secret.length];
		if(secret.length == 0)
		{
			throw new IllegalArgumentException("empty security key");
		}
		
		int spos = 0;
		for(int pos = 0; pos < input.length; ++pos)
		{			
			output[pos] = (byte) (input[pos] ^ secret[spos]);			
			++spos;
			
			if(spos >= secret.length)
			{
				spos = 0;
			}
		}
		
		return output;
	}
	
	/**
	 * Sets the device Model
	 * Retrieves the name of the industrial design
	 */
	public void setDeviceModel(){
		this.model = android.os.Build.MODEL;
	}
	
	/**
	 *  Sets the device Name
	 *  Retrieves the name of the overall product.
	 */
	public void setDevice(){
		this.device = android.os.Build.DEVICE;
	}
	
	/**
	 * Sets the device Manufacturer
	 * The manufacturer of the product/hardware.
	 */
	public void setManufacturer(){
		this.manufacturer = android.os.Build.MANUFACTURER;
	}
	
	/**
	 * Sets the Release/Android Version
	 * The user-visible version string. This default uses the same version numbers as a platform release: major.minor.maintenance.
	 */
	public void setRelease(){
		this.release = android.os.Build.VERSION.RELEASE; 
	}
	
	/**
	 * Sets user locale language
	 */
	public void setLanguage(){
		// Locale.toString gives forms like "es_ES". fromJSON relies on the first two letters being
		// the language.
		this.language = Locale.getDefault().toString();
	}
	
	/**
	 * Sets user locale Country
	 */
	public void setCountry(){
		this.country = Locale.getDefault().getCountry();
	}
	
	/**
	 * Sets the App version name, or an empty string if it can't be read
	 *
	 * @param context app context 
	 */
	public void setAppVersion(Context context)
	{
		PackageManager pm = context.getPackageManager();
		try 
		{
			// A missing package or a null context lands in the catch and leaves the version empty
			// instead of failing construction.
			this.version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} 
		catch (Exception e) 
		{
			this.version = "";
		}
	}
	
	/**
	 * Sets user screen resolution
	 * 
	 * Retrieves and stores in height and width variables
	 * current device display metrics
	 *
	 * @param context application context
	 */
	public void setScreenResolution (Context context)
	{
		DisplayMetrics outMetrics = new DisplayMetrics ();
		WindowManager wm = (WindowManager) context.getSystemService (Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// These are the current display metrics, so height and width depend on orientation at
		// construction time.
		display.getMetrics(outMetrics);


		this.screen_height = outMetrics.heightPixels;
		this.screen_width = outMetrics.widthPixels;
	}

	/**
	 * Sets user CPU_ABI
	 *
	 * Retrieves the device CPU instruction set
	 */
	public void setCPU_ABI(){
		this.cpu_abi = android.os.Build.CPU_ABI;
	}
}
