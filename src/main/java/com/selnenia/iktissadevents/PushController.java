/*
 * Handles push messaging for the app on top of GCMIntentService. When the device registers
 * locally, SendRegIdTask sends the registration ID with the stored user ID to the server off the
 * main thread. When a message with a "msg" extra arrives, onMessage posts a notification showing
 * that text. Tapping the notification opens PopupActivity with the same extras. Messages without
 * that extra are dropped.
 */
package com.selnenia.iktissadevents;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;
import com.selnenia.lib.push.c2dm.GCMIntentService;
import com.selnenia.lib.push.c2dm.Registration;

public class PushController extends GCMIntentService {

	public static Handler pushHandler;
		
	@Override
	public void onError(Context context, String errorId) {
	}

	@Override
	public String getSenderID() {
		return "YOUR_GCM_SENDER_ID";
	}

	@Override
	public String getAppID() {
		return "YOUR_APP_ID";
	}

	@Override
	public String getPackageName() {
		return "com.selnenia.iktissadevents";
	}

	@Override
	public void onLocalRegistered(Context context, Registration reg){
		// The network call runs on an AsyncTask so this callback does not block. The context and
		// ID travel as untyped params in that order and are cast back in doInBackground.
		new SendRegIdTask().execute(context, reg.getRegistrationID());
	}

	class SendRegIdTask extends AsyncTask<Object, Void, Void>{
		/**
		 * Holds the server result of sendRegId, or -1 when the call fails with a data or
		 * connectivity error.
		 */
		int status;
		Context context;
		String regId;
		@Override
		protected Void doInBackground(Object... params) {
			context = (Context)params[0];
			regId = (String)params[1];
			String userId = LocalDataProvider.getInstance(context).getUserId();
			try{
				status = new ApiDataProvider(context).sendRegId(regId, userId);
			}
			catch(DataException e){
				status = -1;
			}
			catch(ConnectivityException e){
				status = -1;
			}
			return null;
		}
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		if (intent.hasExtra("msg")) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            int icon = R.drawable.ic_notification;

            // The current time cut to an int is both the PendingIntent request code and the
            // notification ID. That gives each message its own notification and its own pending
            // intent instead of replacing the previous one.
            int time = (int) System.currentTimeMillis();
            CharSequence contentTitle = "Iktissad Events";
            CharSequence contentText = intent.getStringExtra("msg");

            // Tapping the notification opens the message in a popup
            intent.setClass(this, PopupActivity.class);
            PendingIntent messageClick = PendingIntent.getActivity(this, time, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder =
        	        new NotificationCompat.Builder(this);
        	builder.setContentTitle(contentTitle);
        	builder.setContentText(contentText);
        	builder.setSmallIcon(icon);
        	builder.setContentIntent(messageClick);
        	builder.setTicker(contentText);
        	Notification notification = builder.build();
        	notification.defaults |= Notification.DEFAULT_LIGHTS;
        	notification.defaults |= Notification.DEFAULT_SOUND;
        	// The LED blinks 300 ms on and 1000 ms off. FLAG_SHOW_LIGHTS below makes the LED
        	// settings apply, and FLAG_AUTO_CANCEL clears the notification once it is tapped.
        	notification.ledARGB = Color.GREEN;
        	notification.ledOnMS = 300;
        	notification.ledOffMS = 1000;
        	notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        	notification.flags |= Notification.FLAG_AUTO_CANCEL;
    	    nm.notify(time, notification);
        }
	}
}
