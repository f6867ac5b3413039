// Stand-in for Play services' MessageEvent (Play services is not served here).
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();
}
