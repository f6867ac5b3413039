package com.bradetra.watchface_stealth360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableLoopback;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Base of the tests: a fresh device for each test (Robolectric keeps the app's static fields from
 * one test to the next, so the ones that cache a context or a system service are cleared), and the
 * watch's config data item read and written as the Data Layer keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void freshDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WearableLoopback.reset();
        for (String name : new String[] {"alarm", "aiStartWeather", "piStartWeather", "aContext"}) {
            setStatic(AlarmsHelper.class, name, null);
        }
        setStatic(BatteryService.class, "receiver", null);
        setStatic(BatteryService.class, "isRegistered", false);
        setStatic(WeatherServiceStart.class, "isDownloadingWeather", false);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs what is due on the main thread, as the device would. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected GoogleApiClient client() {
        return new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
    }

    /** The watch's config item as stored now, or null when there is none. */
    protected DataMap watchConfig() {
        final DataMap[] config = new DataMap[1];
        Uri uri = new Uri.Builder().scheme("wear").authority(WearableLoopback.LOCAL_NODE_ID)
                .path("/watch_face_config/watch").build();
        Wearable.DataApi.getDataItem(client(), uri).setResultCallback(
                new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult result) {
                        if (result.getDataItem() != null) {
                            config[0] = DataMapItem.fromDataItem(result.getDataItem()).getDataMap();
                        }
                    }
                });
        idle();
        return config[0];
    }

    /** Stores the watch's config item, as the watch face does. */
    protected void storeWatchConfig(DataMap config) {
        WatchFaceUtil.putConfigDataItem(client(), config);
        idle();
    }
}
