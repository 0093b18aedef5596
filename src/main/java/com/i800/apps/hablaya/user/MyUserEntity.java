/*
 * Extends the library's user entity with a device id taken from the phone and with two extra tag
 * values, a name and an alias, that go into the user's JSON tags when it is serialised. The
 * constructor fills the id, name and alias from the context and DataStore. dejsonize builds a
 * fresh instance, which gets those same defaults, before the JSON is read into it with fromJSON.
 */
package com.i800.apps.hablaya.user;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.i800.apps.hablaya.DataStore;

import es.zalridex.modumapi.models.entity.UserEntity;
import es.zalridex.modumapi.models.http.ModelConstants;
import es.zalridex.modumapi.models.json.JSONizable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUserEntity extends UserEntity{
	
	private Context context;
	public String bnc_name;
	private String alias;
	public String gcm_reg_id;
	
	public MyUserEntity (Context context) {
		super(context);
		this.context = context;
		gcm_reg_id = null;
		
		setDID(context);
		setBncName(DataStore.BNC_NAME);
		setAlias(DataStore.ALIAS);
	}

	@Override
	public JSONizable dejsonize(JSONObject json) {
		MyUserEntity localUser = new MyUserEntity(context);
		
		localUser.fromJSON(json, false);
		
		JSONObject extra = json.optJSONObject("extra");
		
		JSONArray tags = json.optJSONArray("tags");
		
		if(tags != null){
			for (int i = 0; i < tags.length(); i++) {
				try {
					JSONObject tag = tags.getJSONObject(i);
					if(tag.optString("k").equals("a")){
					}

				} catch (Exception e){
					e.printStackTrace();
				}

			}
		
		}
		return localUser;
	}

	@Override
	public JSONObject jsonize() throws JSONException {
		JSONObject user_info = this.toJSON();
			
		JSONObject extra = new JSONObject();
		
		user_info.put("extra", extra);
		
		// Add tags in JSON structure		
		JSONObject newTags = user_info.optJSONObject("tags");
		
		// The name and alias are added only when the base JSON already has a tags object, and null
		// or empty values are left out; with bnc_name "x" and an empty alias, tags gains only
		// "bnc-name": "x".
		if(newTags != null) {
			if(bnc_name != null && !bnc_name.equals("")) newTags.put("bnc-name", bnc_name);
			if(alias != null && !alias.equals("")) newTags.put("a", alias);
			
				user_info.remove("tags");
				user_info.put("tags", newTags);
		}
		
		return user_info;
	}
	
	public void setBncName(String bnc_name) {
		this.bnc_name = bnc_name;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	@Override
	public void setDID(Context context) {
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String mDeviceID = tel.getDeviceId();

		// Fall back to the Android ID when no device id is available
		if(mDeviceID == null) 
			mDeviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The did is the device id, or the Android id when the device id is null, joined to
		// ModelConstants.UV with "@", so id "abc" gives "abc@" followed by UV; if both ids are
		// null the string starts with "null".
		this.did = mDeviceID + "@" + ModelConstants.UV;
	}
}
