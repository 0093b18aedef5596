/*
 * Points the inherited GCM broadcast receiver at this app's intent service by returning its fully
 * qualified class name.
 */
package com.i800.apps.hablaya.gcm;

import android.content.Context;

import es.zalridex.modumapi.gcm.CIA_GCMReceiver;

public class MyCIA_GCMReceiver extends CIA_GCMReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.i800.apps.hablaya.gcm.MyGCMIntentService";
	}

}
