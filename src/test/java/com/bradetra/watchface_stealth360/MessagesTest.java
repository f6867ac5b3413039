/*
 * Tests how the phone side answers the watch: messages on the config path, battery broadcasts, a
 * one-shot battery send and boot. Messages go through the loopback MessageApi to the local node,
 * so phone and watch share one node; each test reads the outcome back as started or stopped
 * services, scheduled alarms and the stored config item.
 */
package com.bradetra.watchface_stealth360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.os.BatteryManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableLoopback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

public class MessagesTest extends AppTest {

    /**
     * The same path as WatchFaceUtil.PATH_WITH_FEATURE, so messages and the config item share it.
     */
    private static final String PATH = "/watch_face_config/watch";

    /** A message from the watch to this device's node, as the watch face sends it. */
    private void send(String key, boolean value) {
        DataMap m = new DataMap();
        // Each message carries one boolean; these tests only send true.
        m.putBoolean(key, value);
        Wearable.MessageApi.sendMessage(client(), WearableLoopback.LOCAL_NODE_ID, PATH, m.toByteArray());
        // Delivers the message to the phone's listener before the test checks anything.
        idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private void assertBatteryServiceStarted() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BatteryService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void watchPingsStartAndStopPhoneServices() {
        // The plain ping starts BatteryService but schedules no weather alarm.
        send("ping_to_companion", true);
        assertBatteryServiceStarted();
        assertNull(alarms().peekNextScheduledAlarm());

        // The weather ping sets a repeating ELAPSED_REALTIME_WAKEUP alarm; with no interval stored
        // it is 2 hours, 7,200,000 ms.
        send("ping_to_companion_weather", true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(2 * 60 * 60 * 1000L, alarm.getIntervalMs());

        // Unregister clears every scheduled alarm and stops BatteryService.
        send("ping_to_companion_unregister", true);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(BatteryService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void phoneBatteryLevelReachesWatchConfig() {
        // startCommand registers the battery receiver; level 42 of scale 100 must arrive as 42 in
        // watch_key_level.
        Robolectric.buildService(BatteryService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
        assertEquals(42, watchConfig().getInt("watch_key_level"));
        // Reads the private static receiver and its mGoogleApiClient by reflection, so renaming
        // either breaks this test; the client must be disconnected once the level is sent.
        Object receiver = ReflectionHelpers.getStaticField(BatteryService.class, "receiver");
        assertFalse(((GoogleApiClient) ReflectionHelpers.getField(receiver, "mGoogleApiClient")).isConnected());
    }

    @Test
    public void oneShotBatterySendReachesWatchAndStops() {
        Intent i = new Intent(app, SendBatteryDataService.class).putExtra("status", 2).putExtra("level", 57);
        SendBatteryDataService service = Robolectric.buildService(SendBatteryDataService.class, i).create().get();
        // START_NOT_STICKY means the system does not restart the service after a kill; it must
        // also stop itself and disconnect once 57 is stored.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(i, 0, 1));
        idle();
        assertEquals(57, watchConfig().getInt("watch_key_level"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(((GoogleApiClient) ReflectionHelpers.getField(service, "mGoogleApiClient")).isConnected());
    }

    @Test
    public void bootStartsBatteryServiceAndWeatherAlarmUnlessDisabled() {
        // commit() writes synchronously, so the boot receiver sees the flag.
        app.getSharedPreferences("watch_settings", 0).edit()
                .putBoolean("watch_is_weather_enabled", false).commit();
        // Boot starts BatteryService whatever the flag; with weather disabled no alarm is set.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertBatteryServiceStarted();
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // With the preferences cleared the weather flag is missing, and boot schedules exactly one
        // alarm.
        app.getSharedPreferences("watch_settings", 0).edit().clear().commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertBatteryServiceStarted();
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void configMessageIsMergedIntoStoredConfig() {
        DataMap stored = new DataMap();
        stored.putString("LEFT_ARC", "phone battery");
        stored.putString("RIGHT_ARC", "phone battery");
        // Both arcs are stored first so the merge can be told apart from a replace.
        storeWatchConfig(stored);

        DataMap m = new DataMap();
        m.putString("LEFT_ARC", "watch battery");
        Wearable.MessageApi.sendMessage(client(), WearableLoopback.LOCAL_NODE_ID, PATH, m.toByteArray());
        idle();

        DataMap config = watchConfig();
        assertEquals("watch battery", config.getString("LEFT_ARC"));
        // The message carried only LEFT_ARC, so RIGHT_ARC keeps its stored value.
        assertEquals("phone battery", config.getString("RIGHT_ARC"));
    }
}
