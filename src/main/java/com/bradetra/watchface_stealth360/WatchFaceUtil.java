package com.bradetra.watchface_stealth360;

import android.graphics.Color;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.HashMap;

/**
 * Shared helpers of the watch face: default colours, alpha levels per text-alpha label, weather
 * icons, text formatting, and reading and writing the config data item.
 */
public final class WatchFaceUtil {

    public static final String PATH_WITH_FEATURE = "/watch_face_config/watch";

    public static final int COLOR_VALUE_DEFAULT_AND_AMBIENT_DIGITS = Color.parseColor("#d70c0c");
    public static final int VAL_TEXT_COLOR = Color.parseColor("#CBCCD1");

    /**
     * Alphas keyed by the labels of R.array.alpha_arr: text and images, normal and ambient.
     */
    public static HashMap<String, Integer> mAlphaMain;
    public static HashMap<String, Integer> mAlphaAmb;
    public static HashMap<String, Integer> mAlphaImgMain;
    public static HashMap<String, Integer> mAlphaImgAmb;

    /**
     * Weather icons keyed by the weather's main word in lower case.
     */
    public static HashMap<String, Integer> mDayIcons;
    public static HashMap<String, Integer> mNightIcons;

    public interface FetchConfigDataMapCallback {
        void onConfigDataMapFetched(DataMap config);
    }

    private WatchFaceUtil() {
    }

    public static void initAlphaMap() {
        // "standard" keeps the alphas createModel sets by hand for the temperature, the calendar
        // day and the images.
        mAlphaMain = alphaMap(25, 45, 90);
        mAlphaAmb = alphaMap(35, 55, 110);
        mAlphaImgMain = alphaMap(25, 45, 90);
        mAlphaImgAmb = alphaMap(35, 55, 110);
    }

    private static HashMap<String, Integer> alphaMap(int low, int standard, int high) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("low", low);
        map.put("standard", standard);
        map.put("high", high);
        return map;
    }

    public static void initIcons() {
        mDayIcons = new HashMap<String, Integer>();
        mNightIcons = new HashMap<String, Integer>();
        putIcon("clear", R.drawable.w01d, R.drawable.w01n);
        putIcon("clouds", R.drawable.w03d, R.drawable.w03n);
        putIcon("drizzle", R.drawable.w09d, R.drawable.w09n);
        putIcon("rain", R.drawable.w10d, R.drawable.w10n);
        String[] storms = {"thunderstorm", "squall", "tornado"};
        for (String s : storms) {
            putIcon(s, R.drawable.w11d, R.drawable.w11n);
        }
        putIcon("snow", R.drawable.w13d, R.drawable.w13n);
        String[] atmosphere = {"mist", "smoke", "haze", "dust", "fog", "sand", "ash"};
        for (String s : atmosphere) {
            putIcon(s, R.drawable.w50d, R.drawable.w50n);
        }
    }

    private static void putIcon(String main, int day, int night) {
        mDayIcons.put(main, day);
        mNightIcons.put(main, night);
    }

    public static String normalize(int value) {
        return normalize("" + value);
    }

    /**
     * A single digit gets a leading zero: "7" becomes "07". Anything else, "" included, is kept.
     */
    public static String normalize(String value) {
        if (value.length() == 1) {
            return "0" + value;
        }
        return value;
    }

    /**
     * Kelvin to whole Celsius, as text; "" at 0 K or below (no weather yet).
     */
    public static String getCelsiusFromTemp(int kelvin) {
        if (kelvin <= 0) {
            return "";
        }
        return "" + Math.round(kelvin - 273.15f);
    }

    /**
     * Kelvin to whole Fahrenheit through the rounded Celsius, as text; "" at 0 K or below.
     */
    public static String getFahrFromTemp(int kelvin) {
        if (kelvin <= 0) {
            return "";
        }
        int celsius = Math.round(kelvin - 273.15f);
        return "" + Math.round(celsius * 9 / 5f + 32);
    }

    /**
     * Reads the local node's config item; the callback gets an empty map when there is none.
     */
    public static void fetchConfigDataMap(final GoogleApiClient client,
                                          final FetchConfigDataMapCallback callback) {
        Wearable.NodeApi.getLocalNode(client).setResultCallback(
                new ResultCallback<NodeApi.GetLocalNodeResult>() {
                    @Override
                    public void onResult(NodeApi.GetLocalNodeResult localNodeResult) {
                        Uri uri = new Uri.Builder()
                                .scheme(PutDataRequest.WEAR_URI_SCHEME)
                                .authority(localNodeResult.getNode().getId())
                                .path(PATH_WITH_FEATURE)
                                .build();
                        Wearable.DataApi.getDataItem(client, uri).setResultCallback(
                                new ResultCallback<DataApi.DataItemResult>() {
                                    @Override
                                    public void onResult(DataApi.DataItemResult result) {
                                        DataMap config = new DataMap();
                                        if (result.getStatus().isSuccess()
                                                && result.getDataItem() != null) {
                                            config = DataMapItem.fromDataItem(
                                                    result.getDataItem()).getDataMap();
                                        }
                                        callback.onConfigDataMapFetched(config);
                                    }
                                });
                    }
                });
    }

    public static void putConfigDataItem(GoogleApiClient client, DataMap config) {
        PutDataRequest request = PutDataRequest.create(PATH_WITH_FEATURE);
        request.setData(config.toByteArray());
        Wearable.DataApi.putDataItem(client, request);
    }

    /**
     * Merges the given keys over the stored config and writes it back.
     */
    public static void overwriteKeysInConfigDataMap(final GoogleApiClient client,
                                                    final DataMap keysToOverwrite) {
        fetchConfigDataMap(client, new FetchConfigDataMapCallback() {
            @Override
            public void onConfigDataMapFetched(DataMap currentConfig) {
                currentConfig.putAll(keysToOverwrite);
                putConfigDataItem(client, currentConfig);
            }
        });
    }
}
