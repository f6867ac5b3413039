/*
 * Receives battery-change broadcasts. When the level differs from the last one this instance saw,
 * it builds a new Wearable API client and sends status and level as a serialized DataMap message
 * on the shared path. Clearing mPeerId before each send makes sendDataToWatch ask for the
 * connected nodes, and its callback sends to each node and then disconnects. onConnected reads a
 * stored data item only when a peer id is set; otherwise it just logs. The level comparison relies
 * on one instance lasting across broadcasts, which BatteryService gives by keeping a single static
 * receiver.
 */
package com.bradetra.watchface_stealth360;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

public class BatteryInfo extends BroadcastReceiver implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<DataApi.DataItemResult> {
    private static final String TAG = "WatchFaceEngine";

    /**
     * Kept from the latest onReceive because the client builder and the string lookup need a
     * context later.
     */
    private Context mContext;
    private GoogleApiClient mGoogleApiClient;

    private String mPeerId;

    private int scale;
    private int level;
    private int status;

    /**
     * mPreviousLevel starts at 0, so the first broadcast sends unless it reports level 0.
     */
    private int mLevel;
    private int mPreviousLevel;
    private int mStatus;

    /**
     * The same path is used by the other classes here, both for sending battery data and for
     * receiving config messages.
     */
    private static final String PATH_WITH_FEATURE = "/watch_face_config/watch";
    private static final String STATUS = "watch_key_status";
    private static final String LEVEL = "watch_key_level";


    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        try{
            // A null action throws here and is swallowed by the outer catch.
            if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
            {


                try{
                    // Each extra falls back to its default when missing: level 0, status unknown,
                    // scale 100.
                    level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                }catch (Throwable t)
                {    t.printStackTrace();             }

                try{
                    status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                }catch (Throwable t)
                {     t.printStackTrace();           }

                scale = 0;

                try{
                    scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                }catch (Throwable t)
                {     t.printStackTrace();           }

                // Copied into the fields that sendDataToWatch and its node callback read.
                mStatus = status;
                mLevel = level;

                // Example: previous 57, new 57 sends nothing; new 56 sends 56.
                if(mLevel != mPreviousLevel)
                {
                    mPeerId = null;
                    // connect() returns before the connection exists; the node query below is
                    // queued on the client.
                    connectToWear();
                    sendDataToWatch();
                }
                // Recorded whether or not a send happened, so only a change from this value
                // triggers the next send.
                mPreviousLevel = level;
            }
        }
        catch (Exception e)
        {   e.printStackTrace();    }
    }

    /**
     * With a known peer the message goes straight to it. Otherwise the connected nodes are fetched
     * asynchronously, and the callback rebuilds the payload from mStatus and mLevel as they are
     * when the result arrives. Nothing is sent when no client exists.
     */
    private void sendDataToWatch() {
        if(mGoogleApiClient!=null) {
            DataMap config = new DataMap();
            config.putInt(STATUS, mStatus);
            config.putInt(LEVEL, mLevel);
            byte[] rawData = config.toByteArray();
            if (mPeerId != null) {
                Wearable.MessageApi.sendMessage(mGoogleApiClient, mPeerId, PATH_WITH_FEATURE, rawData);
            } else {
                // No known peer: send to every connected node
                Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                        new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                            @Override
                            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                                List<Node> nodes = getConnectedNodesResult.getNodes();
                                DataMap config = new DataMap();
                                config.putInt(STATUS, mStatus);
                                config.putInt(LEVEL, mLevel);

                                byte[] rawData = config.toByteArray();

                                // With zero nodes nothing is sent, but the client is still
                                // disconnected.
                                for (Node node : nodes) {
                                    Wearable.MessageApi.sendMessage(
                                            mGoogleApiClient, node.getId(), PATH_WITH_FEATURE, rawData);
                                }
                                // Connected by now, so the client is released after its sends.
                                disconnectFromWear();
                            }
                        }
                );
            }
        }
    }

    private void connectToWear()
    {
        // Each call replaces the field with a new client, so callbacks and later sends use the
        // newest one.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        mGoogleApiClient.connect();
    }

    private void disconnectFromWear()
    {
        // The isConnected check makes this a no-op on a null client or one that never connected.
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }
    @Override  // ConnectionCallbacks
    public void onConnected(Bundle connectionHint) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnected: " + connectionHint);
        }
        // onReceive always clears mPeerId before connecting, so on that path this goes to the else
        // branch and only logs.
        if (mPeerId != null) {
            Uri.Builder builder = new Uri.Builder();
            Uri uri = builder.scheme(PutDataRequest.WEAR_URI_SCHEME).path(PATH_WITH_FEATURE).authority(mPeerId).build();

            Wearable.DataApi.getDataItem(mGoogleApiClient, uri).setResultCallback(this);

        } else {
            displayNoConnectedDeviceDialog();
        }
    }

    @Override  // ResultCallback<DataApi.DataItemResult>
    public void onResult(DataApi.DataItemResult dataItemResult) {
        // readDataPrev runs only on a successful lookup that returned an item; otherwise
        // mPreviousLevel keeps its value.
        if (dataItemResult.getStatus().isSuccess()) {
            if (dataItemResult.getDataItem() != null) {
                DataItem dataItem = dataItemResult.getDataItem();
                DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                DataMap config = dataMapItem.getDataMap();

                readDataPrev(config);

            }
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
     * Only looks up the string and logs it; no dialog is shown.
     */
    private void displayNoConnectedDeviceDialog() {
        String messageText = mContext.getResources().getString(R.string.title_no_device_connected);

        Log.v(TAG, "displayNoConnectedDeviceDialog: " + messageText);

    }

    // ========================================================================================================
    private void readDataPrev(DataMap config)
    {

        // Overwrites the local previous level with the stored one, or 0 if the key is absent,
        // which changes when the next broadcast counts as a change.
        mPreviousLevel = config.getInt(LEVEL, 0);

    }



}
