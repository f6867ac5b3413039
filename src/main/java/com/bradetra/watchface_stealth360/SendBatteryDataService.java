/*
 * Started service that takes battery status and level from the start intent and sends them as a
 * DataMap message on the shared path to every connected Wearable node. Each start builds a new
 * client and connects asynchronously. The send happens in onConnected, or right away if the client
 * is already connected, and the node callback disconnects and stops the service. A failed
 * connection stops the service without sending.
 */
package com.bradetra.watchface_stealth360;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

public class SendBatteryDataService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<DataApi.DataItemResult> {
    private static final String TAG = "WatchFaceEngine";

    private GoogleApiClient mGoogleApiClient;

    private String mPeerId;


    private static final String PATH_WITH_FEATURE = "/watch_face_config/watch";
    private static final String STATUS = "watch_key_status";
    private static final String LEVEL = "watch_key_level";

    /**
     * Kept in fields because the send usually happens later, in onConnected.
     */
    private int mLevel;
    private int mStatus;





    @Override
    public void onCreate()
    {  }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.v("STM", "Found sent battery Sending to Watch"  );

        // Cleared on every start; with no peer, the data goes to every connected node.
        mPeerId = null;


        connectToWear();
        // With no extras, b is null and the getInt call below throws, which leads to the fallback.
        Bundle b = intent.getExtras();

        try{
            // A missing key in a non-null bundle reads as 0.
            mStatus = b.getInt("status");
            mLevel = b.getInt("level");

            Log.v("STM", "Found sent battery Sending to Watch = " + mLevel );

            // Sends only if the client is connected at this moment, since connect() returns before
            // the connection is made. Otherwise onConnected sends.
            if(mGoogleApiClient.isConnected()) {
                sendDataToWatch();
            }

        }
        catch (Exception e)
        {
            Log.v("STM", "Found sent battery Sending to Watch = " + e.getMessage() );

            // Fall back to reading the values straight from the intent
            try{
                // getIntExtra gives 0 for missing extras, so the values sent are 0.
                mStatus = intent.getIntExtra("status", 0);
                mLevel = intent.getIntExtra("level",0);
                Log.v("STM", "Found sent battery Sending to Watch 2 = " + mLevel );

                if(mGoogleApiClient.isConnected()) {
                    sendDataToWatch();
                }
            }
            catch (Exception e2)
            {
                Log.v("STM", "Found sent battery Sending to Watch 2 = " + e2.getMessage());
            }

        }




        // Disconnect and stopSelf follow the send, so the service does not stay running between
        // starts. Not sticky: a restart would bring no extras to send.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The payload is built once, before the node lookup, so it holds the values from the time of
     * the call; rawData is final so the callback can capture it.
     */
    private void sendDataToWatch()
    {
        if(mGoogleApiClient!=null) {
            DataMap config = new DataMap();
            config.putInt(STATUS, mStatus);
            config.putInt(LEVEL, mLevel);
            final byte[] rawData = config.toByteArray();
            Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                    new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                        @Override
                        public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                            // With zero nodes nothing is sent, but the service still disconnects
                            // and stops.
                            for (Node node : getConnectedNodesResult.getNodes()) {
                                Wearable.MessageApi.sendMessage(
                                        mGoogleApiClient, node.getId(), PATH_WITH_FEATURE, rawData);
                            }
                            disconnectFromWear();
                            stopSelf();
                        }
                    });
        }
    }

    private void connectToWear()
    {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        mGoogleApiClient.connect();
    }

    private void disconnectFromWear()
    {
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }
    @Override  // ConnectionCallbacks
    public void onConnected(Bundle connectionHint) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnected: " + connectionHint);
        }
        // mPeerId is only ever set to null here, so this logs and then falls through to the send.
        if (mPeerId != null) {
            Uri.Builder builder = new Uri.Builder();
            Uri uri = builder.scheme(PutDataRequest.WEAR_URI_SCHEME).path(PATH_WITH_FEATURE).authority(mPeerId).build();

            Wearable.DataApi.getDataItem(mGoogleApiClient, uri).setResultCallback(this);

        } else {
            displayNoConnectedDeviceDialog();
        }
        // Runs on every connection, whichever branch was taken.
        sendDataToWatch();
    }

    /**
     * Data item results are ignored.
     */
    @Override  // ResultCallback<DataApi.DataItemResult>
    public void onResult(DataApi.DataItemResult dataItemResult) {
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
        // Stops the service so it doesn't stay running after a failed connect.
        stopSelf();
    }

    /**
     * Only logs the looked-up string; no dialog is shown.
     */
    private void displayNoConnectedDeviceDialog() {
        String messageText = getResources().getString(R.string.title_no_device_connected);

        Log.v("STM", "Found / Sent msg: " + messageText);

    }


}
