/*
 * Schedules and cancels a repeating wakeup alarm that starts WeatherServiceStart through a
 * PendingIntent. Both methods lazily fill the same static fields from the application context, so
 * whichever runs first builds the objects and the other reuses them. Because both use the same
 * PendingIntent (request code 669), the cancel in stopWeatherDownloading matches the alarm that
 * startWeatherDownloading set. The repeat interval comes from the "watch_settings" preferences and
 * is read again on every start.
 */
package com.bradetra.watchface_stealth360;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

public class AlarmsHelper
{
    private static final String TAG = "WatchFaceEngine";

    private static AlarmManager alarm;
    private static Intent aiStartWeather = null;
    private static PendingIntent piStartWeather = null;
    /**
     * Holds the application context rather than the caller's, because a static field outlives any
     * receiver or service context passed in.
     */
    private static Context aContext = null;

    public static void stopWeatherDownloading(Context context) {
        if(aContext==null)
            aContext = context.getApplicationContext();

        if(aiStartWeather == null)
            aiStartWeather = new Intent(aContext, WeatherServiceStart.class);

        if (alarm == null)
            alarm = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);

        if(piStartWeather == null)
            piStartWeather = PendingIntent.getService(aContext, 669, aiStartWeather, PendingIntent.FLAG_UPDATE_CURRENT);

        alarm.cancel(piStartWeather); // In case an old one exists
    }

    public static void startWeatherDownloading(Context context) {
        if(aContext==null)
            aContext = context.getApplicationContext();

        if(aiStartWeather == null)
            aiStartWeather = new Intent(aContext, WeatherServiceStart.class);

        if (alarm == null)
            alarm = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);

        if(piStartWeather == null)
            piStartWeather = PendingIntent.getService(aContext, 669, aiStartWeather, PendingIntent.FLAG_UPDATE_CURRENT);

        SharedPreferences p = aContext.getSharedPreferences("watch_settings", Context.MODE_PRIVATE);
        // Defaults to 2 hours when the key was never saved.
        int hours = p.getInt("watch_interval_wea_key", 2);

        // The long cast comes before the multiplications, so large hour counts don't overflow int:
        // 597 hours is 2,149,200,000 ms, above int's 2,147,483,647. With the default 2 hours this
        // gives 7,200,000 ms.
        long alarmInterval = (long)hours * 1 * 60 * 60 * 1000; // First value is number of hours

        // Cancelling first keeps a single repeating schedule even when this method runs many
        // times.
        alarm.cancel(piStartWeather); // In case an old one exists
        // Elapsed realtime counts time since boot, including sleep, and the wakeup type wakes the
        // device; the first run comes one interval from now, not at once.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarmInterval, alarmInterval, piStartWeather);
        Log.v(TAG, "Watch weather download started each " + alarmInterval + "ms");

    }

}
