// Stand-in for the maker's ad SDK (com.garrotor.advert.adattribution): schedules SDK events with
// the AlarmManager; VerveAdSDK receives them while the app runs.
package com.garrotor.advert.adattribution;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public final class ScheduleHelper {

    public static final String ACTION_START_LOCATION_REQUEST = "start_location_request";
    public static final String EXTRA_ALARM_ID = "alarm_id";

    private ScheduleHelper() {
    }

    /**
     * Replaces the previous event, if any, with a broadcast of the action in delayMs. The id
     * tells the events of different providers apart and comes back as EXTRA_ALARM_ID.
     */
    public static PendingIntent scheduleEvent(Context context, PendingIntent previous, int delayMs, String action, int id) {
        cancelEvent(context, previous);

        Intent intent = new Intent(action)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_ALARM_ID, id);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, flags);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMs, pendingIntent);

        return pendingIntent;
    }

    public static void cancelEvent(Context context, PendingIntent pendingIntent) {
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
