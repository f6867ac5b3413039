/*
 * Runs the weather path end to end under Robolectric: a local WeatherServer serves two places from
 * a temporary JSON file, and each test sets the app's weather alarm, fires it, starts
 * WeatherServiceStart and feeds it a location through the shadow LocationManager. Checks wait for
 * the background download, then read the watch_settings preferences, the watch config DataMap and
 * the sent broadcasts. Stopping the server makes a later download fail.
 */
package com.bradetra.watchface_stealth360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.wearable.DataMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import weatherserver.WeatherServer;

/** The weather alarm fires, WeatherServiceStart takes a fix and stores and sends that place's weather. */
public class WeatherTest extends AppTest {

    /**
     * Holds places.json for the server and is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private WeatherServer server;
    private SharedPreferences prefs;
    private ShadowLocationManager locations;

    @Before
    public void startServer() throws Exception {
        File places = folder.newFile("places.json");
        FileWriter w = new FileWriter(places);
        // Berlin and London, with sunrise and sunset in seconds; the network fix used below,
        // 52.45, 13.30, lies near Berlin and the GPS fix, 51.60, -0.20, near London, and each test
        // expects the weather of the place nearer its fix.
        w.write("[{\"name\":\"Berlin\",\"lat\":52.52,\"lon\":13.405,\"main\":\"Clouds\","
                + "\"description\":\"broken clouds\",\"icon\":\"04d\",\"temp\":291.85,"
                + "\"sunrise\":1718937780,\"sunset\":1718998380},"
                + "{\"name\":\"London\",\"lat\":51.5074,\"lon\":-0.1278,\"main\":\"Rain\","
                + "\"description\":\"light rain\",\"icon\":\"10d\",\"temp\":288.71,"
                + "\"sunrise\":1718941380,\"sunset\":1719001260}]");
        w.close();
        server = new WeatherServer(places);
        prefs = app.getSharedPreferences("watch_settings", Context.MODE_PRIVATE);
        // commit() writes before returning, so the server's URL is stored before any alarm fires.
        prefs.edit().putString("watch_weather_server", server.getBaseUrl()).commit();
        // Lets each test enable providers, set last known fixes and push location updates.
        locations = shadowOf(app.getSystemService(LocationManager.class));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void fixFromLocationUpdatesGivesThatPlacesWeather() throws Exception {
        // With GPS off only a network update can supply the fix, so the weather comes from the
        // simulated Berlin fix.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        fireWeatherAlarm();
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 52.45, 13.30));
        assertWeather("Berlin", "broken clouds", "Clouds", 291.85f, 1718937780L, 1718998380L);
    }

    /** No update comes; the last known GPS fix is used after WeatherServiceStart's delay. */
    @Test
    public void lastKnownGpsFixGivesThatPlacesWeather() throws Exception {
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER,
                fix(LocationManager.GPS_PROVIDER, 51.60, -0.20));
        fireWeatherAlarm();
        // Advancing the main looper 5.25 s lets WeatherServiceStart's delay pass with no update
        // having come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5250));
        assertWeather("London", "light rain", "Rain", 288.71f, 1718941380L, 1719001260L);
    }

    private static Location fix(String provider, double lat, double lon) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** A fix at Berlin, then a second download of the same service that fails. */
    @Test
    public void failedDownloadKeepsLastWeatherAndStopsService() throws Exception {
        // Both providers are on: the network update gives Berlin first, and the last known GPS fix
        // near London comes in after the delay.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER,
                fix(LocationManager.GPS_PROVIDER, 51.60, -0.20));
        fireWeatherAlarm();
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 52.45, 13.30));
        assertWeather("Berlin", "broken clouds", "Clouds", 291.85f, 1718937780L, 1718998380L);
        // With the server down that second download fails, and the assertion below shows the
        // Berlin weather still stored.
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5250));  // GPS fix: download again
        assertWeather("Berlin", "broken clouds", "Clouds", 291.85f, 1718937780L, 1718998380L);

        // With GPS off, a fresh alarm gets one network fix whose download fails, after which the
        // service must have stopped itself.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        WeatherServiceStart service = fireWeatherAlarm();
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 52.45, 13.30));
        awaitDownload();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The download runs on an AsyncTask's background thread; its result is posted to the main looper. */
    private static void awaitDownload() throws Exception {
        // Polls until the service's private static isDownloadingWeather flag is false, up to 200
        // times with 25 ms sleeps, about 5 s; after the limit it returns without failing and
        // leaves that to the assertions.
        idle();
        for (int n = 0; n < 200 && (boolean) ReflectionHelpers.getStaticField(
                WeatherServiceStart.class, "isDownloadingWeather"); n++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** Sets the alarm as the app does, then starts the service it holds, as the system would. */
    private WeatherServiceStart fireWeatherAlarm() throws Exception {
        AlarmsHelper.startWeatherDownloading(app);
        // Robolectric only records the service intent the alarm's PendingIntent sends, so the
        // service is built from that intent below.
        shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(WeatherServiceStart.class.getName(), i.getComponent().getClassName());
        // Runs onCreate, then onStartCommand with no flags and start id 1.
        WeatherServiceStart service = Robolectric.buildService(WeatherServiceStart.class, i).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    private void assertWeather(String loc, String desc, String shortDesc, float temp,
                               long sunrise, long sunset) throws Exception {
        awaitDownload();
        assertEquals(loc, prefs.getString("watch_weather_loc", null));
        assertEquals(desc, prefs.getString("watch_weather_desc", null));
        // Preferences keep the temperature cut to an int, e.g. 291.85 becomes 291, while the
        // config below keeps the float.
        assertEquals((int) temp, prefs.getInt("watch_weather_temp", 0));
        DataMap config = watchConfig();
        assertEquals(temp, config.getFloat("watch_weather_temp"), 0.001f);
        assertEquals(shortDesc, config.getString("watch_weather_short_desc"));
        // The server gives seconds and the config must hold milliseconds, e.g. 1718937780 becomes
        // 1718937780000.
        assertEquals(sunrise * 1000L, config.getLong("watch_weather_sunrise"));
        assertEquals(sunset * 1000L, config.getLong("watch_weather_sunset"));
        boolean sent = false;
        // Any broadcast with the watch_weather_sent action counts, since broadcasts from earlier
        // in the test stay in the list.
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            sent |= "watch_weather_sent".equals(b.getAction());
        }
        assertTrue(sent);
    }
}
