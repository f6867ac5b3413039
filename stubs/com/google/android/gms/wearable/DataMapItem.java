// Stand-in for Play services' DataMapItem (Play services is not served here): a data item read
// back as a DataMap.
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        byte[] data = dataItem.getData();
        return new DataMapItem(data == null ? new DataMap() : DataMap.fromByteArray(data));
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
