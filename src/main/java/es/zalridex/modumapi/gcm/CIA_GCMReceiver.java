package es.zalridex.modumapi.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Broadcast Receiver que redirigira todos los posibles mensajes enviados desde
 * el servicio de mensajeria de google hacia el servicio "CIA_GCMIntentService".
 */
public class CIA_GCMReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        // Messages are routed to CIA_GCMIntentService instead of the default service name derived
        // from the package.
        return CIA_GCMIntentService.class.getName();
    }
}
