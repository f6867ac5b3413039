// Stand-in for Play services' Wearable entry point (Play services is not served here). Its Data,
// Message and Node APIs are the loopback Data Layer of this device.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api API = new Api("Wearable.API");
    public static final DataApi DataApi = WearableLoopback.INSTANCE;
    public static final MessageApi MessageApi = WearableLoopback.INSTANCE;
    public static final NodeApi NodeApi = WearableLoopback.INSTANCE;
}
