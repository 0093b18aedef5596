/*
 * Receives GCM callbacks as an intent service and builds status-bar notifications from push
 * messages. generateNotification is a static helper: it parses the message through
 * NotificationDAO, puts the caption, body and content type into an intent for the given activity,
 * and posts a notification that opens that activity. It always uses id 0, so each new notification
 * replaces the previous one.
 */
package es.zalridex.modumapi.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import es.zalridex.modumapi.models.dao.NotificationDAO;
import es.zalridex.modumapi.models.entity.NotificationEntity;

public class CIA_GCMIntentService extends GCMBaseIntentService {
    
	@SuppressWarnings("unused")
	private static final String TAG = "CIA_GCMIntentService";
	
	public CIA_GCMIntentService() {
	}

	public CIA_GCMIntentService(String senderId) {
		super(senderId);
	}
  
	
	@Override
    protected void onRegistered(Context context, String registrationId) {
		
    }
 
    @Override
    protected void onUnregistered(Context context, String registrationId) { 
        if (!GCMRegistrar.isRegisteredOnServer(context)) {
    	}
    }
 
    @Override
    protected void onMessage(Context context, Intent intent) {
    	String message = intent.getExtras().getString("payload");
    }
 
    @Override
    protected void onDeletedMessages(Context context, int total) {
    }
 
    @Override
    public void onError(Context context, String errorId) {
    }
 
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }
    
    public static void generateNotification(Context context, String message, String title, int R_drawable_id, Class<?> activity, boolean _autoCancel) {
    	// The message is parsed into an entity whose caption, body and content type travel in the
    	// intent extras.
    	// A payload that is not JSON, or whose link can't be fetched, gives no entity and no
    	// notification.
    	NotificationEntity notifE 			= NotificationDAO.getNotifEntity(message);
    	if(notifE == null) return;
    	NotificationManager nm 				= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification;
		
		Intent notificationIntent 			= new Intent(context, activity);
		
		notificationIntent.putExtra("caption", 			notifE.getCaption());
		notificationIntent.putExtra("body", 			notifE.getNotificationBody());
		notificationIntent.putExtra("content-type", 	notifE.getNotifContentType());
		notificationIntent.setData(Uri.parse(title+"://" + SystemClock.elapsedRealtime()));
		
		PendingIntent contentIntent 			= PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		// From Jelly Bean (API 16) on, the notification is made with Notification.Builder. Older
		// versions set the Notification fields directly and call setLatestEventInfo.
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

			  Notification.Builder notifBuilder 	= new Notification.Builder(context);
			  
			  notifBuilder.setContentIntent	(contentIntent);
			  notifBuilder.setContentTitle	(title);
			  notifBuilder.setSmallIcon		(R_drawable_id);
			  // The title argument becomes the notification title and the parsed caption its text;
			  // the body and content type reach the activity only through the intent extras.
			  notifBuilder.setContentText	(notifE.getCaption()); 
			  notifBuilder.setDefaults		(Notification.DEFAULT_ALL);
			  notifBuilder.setAutoCancel	(_autoCancel);
			  notifBuilder.setWhen			(System.currentTimeMillis());
			  
			  notification 					= notifBuilder.build();
			  
		}else{
	
			notification = new Notification();
			
			// With auto-cancel, tapping the notification removes it. Lights are requested in both
			// cases.
			if(_autoCancel)			notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
			else					notification.flags = Notification.FLAG_SHOW_LIGHTS;
			
			notification.defaults	= Notification.DEFAULT_ALL;
			notification.icon 		= R_drawable_id;
			notification.when 		= System.currentTimeMillis();
			
			notification.setLatestEventInfo(context, title, notifE.getCaption(), contentIntent);
		}
		
		// The fixed id 0 makes this notification replace any earlier one this app posted with id
		// 0.
		nm.notify(0, notification);
    }

}
