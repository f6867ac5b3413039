// Stand-in for Play services' DataItem (Play services is not served here).
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {
    Uri getUri();

    byte[] getData();
}
