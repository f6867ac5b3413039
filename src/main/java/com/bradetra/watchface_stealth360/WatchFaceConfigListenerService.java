/*
 * Handles Wearable messages: a message on the feature path has its payload decoded into a DataMap
 * of config keys, which is handed to WatchFaceUtil together with a connected GoogleApiClient. The
 * client is built on the first matching message, reused for later ones, and disconnected in
 * onDestroy. The connection callbacks only log; whether the connection worked is checked through
 * the result of blockingConnect.
 */
package com.bradetra.watchface_stealth360;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.concurrent.TimeUnit;

/**
 * Listens for watch face config messages and updates the config items on the wearable directly.
 */
public class WatchFaceConfigListenerService extends WearableListenerService implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "WatchFaceEngine";
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, "COLOR Received watch face config message: ?" + messageEvent.getPath());
        // Messages on any other path are ignored.
        if (messageEvent.getPath().equals(WatchFaceUtil.PATH_WITH_FEATURE)) {
        	byte[] rawData = messageEvent.getData();
            // It's allowed that the message carries only some of the keys used in the config DataItem
            // and skips the ones that we don't want to change.
            DataMap configKeysToOverwrite = DataMap.fromByteArray(rawData);
            Log.d(TAG, "COLOR Received watch face config message: " + configKeysToOverwrite);

            // The client is created only once and kept in a field, so later messages reuse it.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(Wearable.API)
                        .build();
            }


            // blockingConnect waits up to 30 seconds on the listener's worker thread. If it fails,
            // this message is dropped, and the next message tries to connect again with the same
            // client.
            if (!mGoogleApiClient.isConnected()) {
                ConnectionResult connectionResult = mGoogleApiClient
                        .blockingConnect(30, TimeUnit.SECONDS);
                if (!connectionResult.isSuccess()) {
                    Log.e(TAG, "Failed to connect to GoogleApiClient.");
                    return;
                }
            }

            // Only the keys carried by the message are passed on; WatchFaceUtil merges them into
            // the stored config.
            WatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, configKeysToOverwrite);

        }
    }

    @Override
    public void onDestroy() {
        // The client is disconnected only if it exists and is connected, because no client exists
        // until the first feature message arrives.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // These callbacks log only when debug logging is enabled for the tag, while
        // onMessageReceived logs every time.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnected: " + connectionHint);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnectionSuspended: " + cause);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnectionFailed: " + result);
        }
    }
}
