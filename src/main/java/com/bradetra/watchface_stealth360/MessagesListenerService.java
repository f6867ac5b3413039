/*
 * Handles Wearable messages on the config path. It decodes the DataMap, makes sure a Google API
 * client is connected (blocking for up to 30 seconds), and then acts on flags in the map. The
 * unregister flag stops the weather alarm and BatteryService. Otherwise the ping flag starts
 * BatteryService, and the weather flag restarts the weather alarm when weather is enabled and
 * enough hours have passed since the stored weather hour. The client is built once per service
 * instance, reused across messages and disconnected in onDestroy.
 */
package com.bradetra.watchface_stealth360;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class MessagesListenerService extends WearableListenerService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient mGoogleApiClient;

    public static final String KEY_ENABLE_WEATHER = "watch_is_weather_enabled";

    private static final String WEATHER_HOUR = "watch_weather_hour";

    private static final String TAG = "WatchFaceEngine";
    private static final String KEY_PING = "ping_to_companion";
    private static final String KEY_UNREGISTER = "ping_to_companion_unregister";
    private static final String KEY_WEATHER = "ping_to_companion_weather";
    private static final String PATH_WITH_FEATURE = "/watch_face_config/watch";

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.v(TAG, "MSG Received pingToCompanion");

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Found Received watch face config message: ?" + messageEvent.getPath());
        }

        // Messages on any other path are ignored.
        if (messageEvent.getPath().equals(PATH_WITH_FEATURE)) {
            byte[] rawData = messageEvent.getData();
            DataMap configKeysToOverwrite = DataMap.fromByteArray(rawData);
            Log.d(TAG, "Received watch face config message: " + configKeysToOverwrite);

            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(Wearable.API)
                        .build();
            }

            // blockingConnect is allowed because WearableListenerService delivers messages on a
            // background thread. On failure the whole message is dropped, including an unregister
            // request.
            if (!mGoogleApiClient.isConnected()) {
                ConnectionResult connectionResult =
                        mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);
                if (!connectionResult.isSuccess()) {
                    Log.e(TAG, "Failed to connect to GoogleApiClient.");
                    return;
                }
            }


            boolean runService = false;
            boolean unregister = false;
            boolean runServiceWeather = false;

            try{
                // A missing key yields false.
                unregister = configKeysToOverwrite.getBoolean(KEY_UNREGISTER, false);
            }
            catch (Exception e)
            {
                Log.v(TAG, "KEY_UNREGISTER " + e.getMessage());
            }

            Log.v(TAG, "MSG Received pingToCompanion unregister = " + unregister);

            // Unregister takes precedence; the ping and weather flags are not read in this case.
            if(unregister)
            {
                AlarmsHelper.stopWeatherDownloading(getApplicationContext());
                Intent pushIntent = new Intent(getApplicationContext(), BatteryService.class);
                getApplicationContext().stopService(pushIntent);
            }
            else {

                try{
                    // If the first read throws, the second is skipped and runServiceWeather stays
                    // false.
                    runService = configKeysToOverwrite.getBoolean(KEY_PING, false);
                    runServiceWeather = configKeysToOverwrite.getBoolean(KEY_WEATHER, false);
                }
                catch (Exception e)
                {
                    Log.v(TAG, "runService " + e.getMessage());
                }

                Log.v(TAG, "MSG Received pingToCompanion runService = " + runService + " runServiceWeather = " + runServiceWeather);

                if(runService)
                {
                    Intent pushIntent = new Intent(getApplicationContext(), BatteryService.class);
                    getApplicationContext().startService(pushIntent);
                }

                // ==================== Update Weather
                SharedPreferences p = getApplicationContext()
                        .getSharedPreferences("watch_settings", MODE_PRIVATE);
                boolean bWeaISEnabled = p.getBoolean(KEY_ENABLE_WEATHER, true);
                // The default -9 lies outside 0 to 23, so with no saved hour the difference is at
                // least 9 and passes the default 2-hour check.
                int weaHOfDay = p.getInt(WEATHER_HOUR, -9);
                int iHoursBetweenUpdates = p.getInt("watch_interval_wea_key", 2);

                // Compares wall-clock hours in both directions. With a 2-hour interval: saved 10,
                // now 12 gives 2, which is not greater than 2, so no restart; now 13 gives 3 and
                // restarts. Saved 22, now 1 gives -21, below -2, and restarts.
                if(runServiceWeather && bWeaISEnabled && (getHourOfDay() - weaHOfDay >  iHoursBetweenUpdates || getHourOfDay() - weaHOfDay <  iHoursBetweenUpdates * -1))
                {
                    AlarmsHelper.startWeatherDownloading(getApplicationContext());
                }

            }
        }

    }


    @Override
    public void onDestroy() {
        // Releases the client connected in onMessageReceived when the service goes away.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }


    @Override  // ConnectionCallbacks
    public void onConnected(Bundle connectionHint) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnected: " + connectionHint);
        }
    }

    @Override  // ConnectionCallbacks
    public void onConnectionSuspended(int cause) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnectionSuspended: " + cause);
        }
    }

    @Override  // OnConnectionFailedListener
    public void onConnectionFailed(ConnectionResult result) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnectionFailed: " + result);
        }
    }

    /**
     * Returns the hour 0 to 23 in the device's default time zone.
     */
    private int getHourOfDay() {
        Calendar cal = Calendar.getInstance();// get current time
        return (cal.get(Calendar.HOUR_OF_DAY));// current hour
    }

}
