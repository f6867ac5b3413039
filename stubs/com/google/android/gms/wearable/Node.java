// Stand-in for Play services' Node (Play services is not served here).
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
