/*
 * Handles GCM callbacks for the app. Each incoming message's "payload" extra is passed to
 * generateNotification with the app name, launcher icon and SplashActivity as the target activity.
 * A new registration ID starts a background thread that syncs the user record with the server
 * through UserDAO. When the lookup returns no user it creates one; otherwise it updates that
 * device's stored registration ID.
 */
package com.i800.apps.hablaya.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.i800.apps.hablaya.R;
import com.i800.apps.hablaya.activities.SplashActivity;
import com.i800.apps.hablaya.user.MyUserEntity;
import com.i800.apps.hablaya.utils.phone.Util;

import es.zalridex.modumapi.gcm.CIA_GCMIntentService;
import es.zalridex.modumapi.models.dao.UserDAO;
import es.zalridex.modumapi.models.http.ModelConstants;

import org.json.JSONObject;

public class MyGCMIntentService extends CIA_GCMIntentService {
	
    private static final String TAG = "MyGCMIntentService";
    public static final String senderId = "YOUR_GCM_SENDER_ID";
  
    Class<?> notificationActivityClass = SplashActivity.class;
        
    public MyGCMIntentService() {
        super(senderId);        
    }


	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		// getString yields null when the "payload" key is absent, and that null goes to
		// generateNotification unchanged.
		String message = intent.getExtras().getString("payload"); //Message
		
		generateNotification(context, message, Util.getAppName(context), R.drawable.ic_launcher, notificationActivityClass, true);	
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		
		Log.i(TAG, "Device registered: regId = " + regId);
		// Copied into a final local so the anonymous Thread below can capture it.
		final String gcm_reg_id=regId;
		
		// The UserDAO network calls run on a separate thread so this callback returns without
		// waiting; nothing waits for the thread or reports its result.
		new Thread() {
			public void run() {
				MyUserEntity user = new MyUserEntity(getApplicationContext());
				// Falls back to the library's default UV before the entity is serialized, so the
				// server never gets a null uv.
				if (user.uv == null) user.uv = ModelConstants.UV;
             	
				try {
					 JSONObject new_user_info = user.jsonize();

					 //Si el usuario no existe crear otro, si existe modificar el gcm_id
					 JSONObject user_info = UserDAO.getUser(new_user_info);
				
					if (user_info == null) { //User don't exist
						String res = UserDAO.createUser(user.jsonize(), getApplicationContext());
									
						if (res == null) {
							Log.v("User Creation Exception", "createUser return null"); //User not created
						}
					} else { //user exists
						// Only the registration ID is changed for an existing user, keyed by the
						// device id.
						UserDAO.modifyUser(user.did, gcm_reg_id , null);		    				     
					}
				} catch (Exception e) {
					// Any failure in the lookup, creation or update is only logged.
					Log.v("Exception", e.toString());
				}
			}
		}.start();		
	}
}
