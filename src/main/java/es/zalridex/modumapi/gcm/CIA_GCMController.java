/*
 * Wraps GCMRegistrar. The constructor keeps the context and sender id in static fields and
 * registers the device when it has no registration id yet; unregister and onDestroy use that
 * stored context.
 */
package es.zalridex.modumapi.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

public class CIA_GCMController {
	
	@SuppressWarnings("unused")
	private static final String TAG = "CIA_GCMController";

	protected static Context mContext;
	protected static String  mSender_Id;

	public CIA_GCMController(Context context, String sender_id) {
		mContext 	= context;
		mSender_Id 	= sender_id;
		CIA_GCMController_Start();
	}
	
	/**
	 * Comprueba si el servicio esta disponible y si no lo registramos
	 */
	private void CIA_GCMController_Start() {
		// A failure in the device check, the manifest check or registration is caught and ignored.
		try {
            GCMRegistrar.checkDevice(mContext);
            GCMRegistrar.checkManifest(mContext);
			
			final String regId = GCMRegistrar.getRegistrationId(mContext);
 
            if (regId.equals("")) 
            	GCMRegistrar.register(mContext, mSender_Id);
		} catch (Exception e){ }
	}
	
	public static void unregister(){
		GCMRegistrar.unregister(mContext);
	}

	public static String getRegistrationId(Context context){
		return GCMRegistrar.getRegistrationId(context);
	}
	
	public static void onDestroy(Context context) {
		try {
			GCMRegistrar.onDestroy(mContext);
		} catch (Exception e) {}
	}
}
