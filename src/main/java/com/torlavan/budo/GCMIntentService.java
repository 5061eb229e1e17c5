/*
 * Receives Google Cloud Messaging callbacks for the app. Registration builds a RegisterDevice with
 * the new ID, then passes the ID to ServerUtilities.register. Unregistration reaches
 * ServerUtilities.unregister only when GCMRegistrar records the device as registered on the
 * server. Each message's "data" extra is parsed as JSON, and its "alert" and "type" values go to
 * CommonUtilities.displayMessage before a notification is posted that opens DuyuruActivity.
 */
package com.torlavan.budo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.torlavan.budo.tools.RegisterDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService{

    @SuppressWarnings("hiding")
    private static final String TAG = "Notification Service";

    public GCMIntentService() {
        // The sender ID given here is the one GCMBaseIntentService registers with.
        super(RegisterDevice.senderId);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        new RegisterDevice(registrationId, "1", "1", "1");

        ServerUtilities.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            ServerUtilities.unregister(context, registrationId);
        } else {
            Log.i(TAG, "Ignoring unregister callback");
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        // A payload lacking "alert" or "type" makes getString throw JSONException. The exception
        // is caught, so no notification is posted.
        String json = intent.getExtras().getString("data");

        try {
            JSONObject alertJson = new JSONObject(json);
            String message=alertJson.getString("alert");
            String type=alertJson.getString("type");

            Log.i("Notification Type", type);
            Log.i("Notification Message", message);

            CommonUtilities.displayMessage(context, message, type);

            // notifies user
            int typeInt=0;
            // A non-numeric type leaves typeInt at 0, while "3" gives 3.
            try{
            	typeInt=Integer.parseInt(type);
            }catch (Exception e) {
            	
			}
            generateNotification(context, message,typeInt);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        // The superclass result tells the library whether to retry.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String message,int type) {
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);

        String title = RegisterDevice.appName;

        Intent notificationIntent;

        notificationIntent = new Intent(context,DuyuruActivity.class);
      
        
        // CLEAR_TOP with SINGLE_TOP reuses an existing DuyuruActivity in the task, closing any
        // activities above it, instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code is a random value from 0 to 99.
        PendingIntent intent =  PendingIntent.getActivity(context,(int)(Math.random()*100),notificationIntent, 0);
        notification.setLatestEventInfo(context, title, message, intent);
        // Tapping the notification also removes it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        
        // A fixed ID means each new notification replaces the previous one rather than adding
        // another.
        notificationManager.notify(57842, notification);
    }

}
