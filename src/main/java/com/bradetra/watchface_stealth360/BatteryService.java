/*
 * Started, unbound service that registers one BatteryInfo receiver for battery-change broadcasts
 * and keeps it until it is destroyed. The static isRegistered flag keeps repeated start commands,
 * from BootReceiver and MessagesListenerService, from registering more than once. onDestroy
 * unregisters and resets the flag, so a later start registers again. The receiver instance is
 * static and built only once, so the same BatteryInfo keeps its previous-level state across
 * restarts within the process.
 */
package com.bradetra.watchface_stealth360;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class BatteryService extends Service {

    private static boolean isRegistered = false;
    private static BroadcastReceiver receiver = null;

    private static PendingIntent piStartIntent = null;
    private static Intent aiStartIntent = null;
    private static AlarmManager alarm;

    public static final int ID_FOR_START_ALARM = 668;
    public static final long DEF_INTERVAL_FOR_ALARMS = 1 * 60 * 60 * 1000; // 1 hour
    public static final int FLAG_FOR_APINTENT = PendingIntent.FLAG_UPDATE_CURRENT;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can't bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {

        Log.v("STM", "MSG R BatteryService - isRegistered = " + isRegistered);

            if(!isRegistered)
            {
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                if(receiver==null)
                    receiver = new BatteryInfo();
                // The battery broadcast is sticky, so the receiver gets the current battery state
                // soon after registering.
                registerReceiver(receiver, filter);
                Log.v("STM", "MSG R - Found sent REGISTERED");
                isRegistered = true;
            }


        // START_STICKY asks the system to recreate the service after it is killed; a recreated
        // process starts with isRegistered false and registers again.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(isRegistered) {
            // Unregistering needs the same instance that was registered, which the static receiver
            // field provides.
            unregisterReceiver(receiver);
            isRegistered = false;
        }

    }

}
