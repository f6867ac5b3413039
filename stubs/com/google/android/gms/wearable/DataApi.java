// Stand-in for Play services' DataApi (Play services is not served here).
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Declares fewer calls than Play services' DataApi, which also has getDataItems and
 * deleteDataItems.
 */
public interface DataApi {
    PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri);

    PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request);

    PendingResult<Status> addListener(GoogleApiClient client, DataListener listener);

    PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener);

    interface DataItemResult extends Result {
        DataItem getDataItem();
    }

    interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }
}
