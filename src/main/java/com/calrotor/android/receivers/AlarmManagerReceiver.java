/*
 * Turns an alarm broadcast into a parking reminder notification. onReceive reads a rep code from
 * the intent and looks up the matching parking through CalroTorDataSaver. Only if that parking
 * exists and is not finished does it post a notification, and tapping it opens MainActivity with
 * the rep code. The reminder id extra serves as both the PendingIntent request code and the
 * notification id.
 */
package com.calrotor.android.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.models.WbParkingItem;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.WolleyUtils;

public class AlarmManagerReceiver extends BroadcastReceiver {
    /**
     * These are extra keys shared with whatever schedules the alarm, so the sender must put the
     * rep code and reminder id under these exact names.
     */
    public static String NOTIFICATION_ID="notification-id";
    public static String NOTIFICATION_REPCODE="notification_repcode";
    public static String NOTIFICATION_REMINDER_ID = "notification-reminder-id";

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            String repcode= intent.getStringExtra(NOTIFICATION_REPCODE);
            if(!WolleyUtils.isStringEmpty(repcode)) {
                // Nothing is posted when the code is empty, when no parking matches it, or when
                // the parking has already finished, so a stale alarm stays silent.
                WbParkingItem p = CalroTorDataSaver.findParkingByRepCode(repcode);
                if(p!=null && !p.isParkingFinished()){
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setContentTitle(context.getString(R.string.parking_notification_title))
                                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                                    .setAutoCancel(true)
                                    .setContentText(context.getString(R.string.message_parking_reminder));
                    Intent resultIntent = new Intent(context, MainActivity.class);
                    // Reuses an existing MainActivity instance instead of stacking a new one
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    resultIntent.putExtra("repcode", intent.getStringExtra(NOTIFICATION_REPCODE));
                    // FLAG_UPDATE_CURRENT below keeps any earlier PendingIntent with the same
                    // request code but replaces its extras, so a tap carries this alarm's rep
                    // code.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
// Adds the back stack
                    stackBuilder.addParentStack(MainActivity.class);
// Adds the Intent to the top of the stack
                    stackBuilder.addNextIntent(resultIntent);
// Gets a PendingIntent containing the entire back stack
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(intent.getIntExtra(NOTIFICATION_REMINDER_ID, 0), PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(resultPendingIntent);
                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Posting under the reminder id, or 0 if it is absent, replaces any
                    // notification already shown with that id instead of adding a second one.
                    mNotificationManager.notify(intent.getIntExtra(NOTIFICATION_REMINDER_ID, 0), mBuilder.build());
                }
            }
        }catch (Exception e){
            // String.valueOf turns a null exception message into the text null before it is
            // logged.
            Log.e("AlarmManagerReceiver", String.valueOf(e.getMessage()), e);
        }
    }
}
