/*
 * Handles GCM callbacks for the app. A registration id is passed to the running DynamicActivity
 * and stored through RegistrationStore. Each incoming message is either broadcast to the app, when
 * its task is in front, or turned into a status-bar notification that reopens the app through
 * ActivityStarter. The sender id is read from AppConfig.projectNumber when the service is
 * constructed, and the launcher activities assign that value in onCreate. Error callbacks log and
 * otherwise keep the base behaviour.
 */
package com.quaberix.flexcoder2.sakarya.activities;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.config.AppConfig;
import com.quaberix.flexcoder2.config.RegistrationStore;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {
    public GCMIntentService() {
        super(AppConfig.projectNumber);
    }

    /**
     * Builds one notification from the bundle's "message" entry; the whole bundle goes along as
     * extras so ActivityStarter can pass it on to the activity it opens.
     */
    private static void showNotification(Context context, Bundle data) {
        long when = System.currentTimeMillis();
        String message = data.getString("message");
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification =
                new Notification(R.drawable.icon, message, when);

        String title = context.getString(R.string.app_name);

        Intent notificationIntent = new Intent(context, ActivityStarter.class);
        notificationIntent.putExtras(data);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras with the latest data, so tapping the notification opens the newest message.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                | Notification.DEFAULT_LIGHTS;

        notification.setLatestEventInfo(
                context,
                title,
                message, pendingIntent
        );
        notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

        // The LED blinks one second on and four seconds off.
        notification.ledOnMS = 1000;
        notification.ledOffMS = 4000;

        // The fixed id 0 means each new notification replaces the one already shown instead of
        // stacking.
        notificationManager.notify(0, notification);

    }

    @Override protected final void a(Context context) {
        Log.i("GCMIntentService", "Device unregistered");
        boolean ignore = false;

        // Reads the server-registration flag and its expiry from the "com.google.android.gcm"
        // preferences.
        final SharedPreferences prefs = context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
        boolean onServer =
                prefs.getBoolean("onServer", false);

        Log.v("GCMRegistrar", "Is registered on server: " + onServer);
        if (onServer) {
            // check whether the server flag has expired
            final long onServerExpirationTimeMs = prefs.getLong(
                    "onServerExpirationTime", -1L);
            if (System.currentTimeMillis() > onServerExpirationTimeMs) {
                Log.v("GCMRegistrar", "flag expired on: " +
                        new Timestamp(onServerExpirationTimeMs));
            } else {
                ignore = true;
            }
        }
        // Logged only when the flag was absent or expired; a server flag that is still valid skips
        // the log.
        if (!ignore) {
            Log.i("GCMIntentService", "Ignoring unregister callback");
        }
    }

    @Override protected final void onDeletedMessages(Context context, int total) {
        Log.i("GCMIntentService", "Received deleted messages notification");
        // Puts the deleted-message count into the gcm_deleted string and wraps it under the
        // "message" key that showNotification reads.
        String message = getString(R.string.gcm_deleted, total);
        Bundle b = new Bundle();
        b.putString("message", message);
        showNotification(context, b);
    }

    @Override
    protected final void onMessage(Context context, Intent intent) {
        Log.i("GCMIntentService", "Received message");
        getString(R.string.gcm_message);
        String msg = intent.getExtras().getString("message");
        String param = intent.getExtras().getString("param");
        intent.getExtras().getString("time");

        intent.getExtras().getString("from");

        // Any exception in the task checks or along the notification path is swallowed, and the
        // message is then dropped without notice.
        try {
            boolean is_app_running = false;

            ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            // Scans all running tasks; the app counts as running if any task's base activity
            // belongs to this package.
            List< ActivityManager.RunningTaskInfo > runningTaskInfo = am.getRunningTasks(Integer.MAX_VALUE);
            Iterator< ActivityManager.RunningTaskInfo > it = runningTaskInfo.iterator();
            while(it.hasNext()) {
                ActivityManager.RunningTaskInfo rti = it.next();
                if (context.getPackageName().equalsIgnoreCase(rti.baseActivity.getPackageName())) {
                    is_app_running = true;
                    break;
                }
            }

            if (is_app_running == true) {
                ActivityManager activityManager = (ActivityManager)
                        context.getSystemService(Context.ACTIVITY_SERVICE);

                List<ActivityManager.RunningTaskInfo> activityManager_alltask =
                        activityManager.getRunningTasks(Integer.MAX_VALUE);

                // Entry 0 is the most recently active task, so this checks whether the app is in
                // front.
                String activityManager_topActivity_name =
                        activityManager_alltask.get(0).baseActivity.getPackageName();

                boolean is_activityManager_topActivity =
                        context.getPackageName().equalsIgnoreCase(activityManager_topActivity_name);

                if (is_activityManager_topActivity == true) {
                    // When the app is in front, the message and param go to the UI by broadcast
                    // and no notification is shown.
                    AppConfig.sendMessageBroadcast(context,msg,param);
                } else {
                    showNotification(context, intent.getExtras());
                }

            } else {
                showNotification(context, intent.getExtras());
            }

        } catch (Exception ex) {
        }
    }

    @Override
    public final void a(String errorId) {
        Log.i("GCMIntentService", "Received error: " + errorId);
    }

    @Override
    protected final boolean onRecoverableError(Context context, String errorId) {
        Log.i("GCMIntentService", "Received recoverable error: " + errorId);
        // Returns the base class's answer on whether to retry.
        return super.onRecoverableError(context, errorId);
    }

    @Override protected final void onRegistered(Context context, String registrationId) {
        Log.i("GCMIntentService", "Device registered: regId = " + registrationId);
        // DynamicActivity.instance is dereferenced directly, so an activity must already have set
        // it by the time registration completes.
        DynamicActivity.instance.setRegistrationId(registrationId);
        RegistrationStore.register(context, registrationId);
    }
}
