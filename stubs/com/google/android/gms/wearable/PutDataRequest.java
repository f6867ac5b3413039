// Stand-in for Play services' PutDataRequest (Play services is not served here).
package com.google.android.gms.wearable;

public class PutDataRequest {
    public static final String WEAR_URI_SCHEME = "wear";

    private final String path;
    private byte[] data;

    private PutDataRequest(String path) {
        this.path = path;
    }

    /**
     * Any path is accepted here; Play services rejects a path that lacks a single leading slash.
     */
    public static PutDataRequest create(String path) {
        return new PutDataRequest(path);
    }

    public PutDataRequest setData(byte[] data) {
        this.data = data;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    public String getPath() {
        return path;
    }
}
