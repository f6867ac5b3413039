/*
 * On boot completed, starts BatteryService and, unless weather is disabled in the "watch_settings"
 * preferences, schedules the repeating weather alarm again, since alarms don't survive a reboot.
 */
package com.bradetra.watchface_stealth360;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    public static final String KEY_ENABLE_WEATHER = "watch_is_weather_enabled";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Putting the constant first keeps a null action from throwing.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()))
        {
            // Defaults to true, so weather downloading is on unless it was saved as false.
            boolean bWeaISEnabled = context.getApplicationContext().getSharedPreferences("watch_settings", Context.MODE_PRIVATE).getBoolean(KEY_ENABLE_WEATHER, true);

            Intent pushIntent = new Intent(context, BatteryService.class);
            context.startService(pushIntent);

            if(bWeaISEnabled)
                AlarmsHelper.startWeatherDownloading(context);

        }
    }

}
