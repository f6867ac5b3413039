package com.bradetra.watchface_stealth360;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.View;

import com.google.android.gms.wearable.WearableLoopback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import weatherserver.WeatherServer;

/**
 * The start: does the host's part and no more, then saves the watch face and the config screen
 * as target/watch_face.png and target/config_screen.png.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // The weather server, and the device's location (Berlin).
        WeatherServer server = new WeatherServer(new File("stubs/weatherserver/places.json"));
        app.getSharedPreferences("watch_settings", 0).edit()
                .putString("watch_weather_server", server.getBaseUrl()).commit();
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.40);

        // The device's clock and battery.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));

        // The watch: the face's engine created, its surface drawn, made visible.
        WatchFaceService face = Robolectric.buildService(WatchFaceService.class).create().get();
        CanvasWatchFaceService.Engine engine = face.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.invalidate();
        idle();
        engine.onVisibilityChanged(true);
        idle();

        // The phone: the battery service the watch's ping started runs; the weather alarm the ping
        // set fires, and its service gets a fix.
        Robolectric.buildService(BatteryService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        idle();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        Robolectric.buildService(WeatherServiceStart.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        shadowOf(lm).simulateLocation(here);
        for (int i = 0; i < 100 && !app.getSharedPreferences("watch_settings", 0)
                .contains("watch_weather_loc"); i++) {
            Thread.sleep(50);
            idle();
        }
        idle();
        server.stop();

        // The companion's config screen for the watch.
        Intent config = new Intent(app, CompanionConfigActivity.class).putExtra(
                "android.support.wearable.watchface.extra.PEER_ID", WearableLoopback.LOCAL_NODE_ID);
        CompanionConfigActivity activity =
                Robolectric.buildActivity(CompanionConfigActivity.class, config).setup().get();
        // A second of the device's time: the screen settles, the face ticks on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        save(engine.getScreen(), "target/watch_face.png");
        // The whole scrolling content of the config screen, not only its first screenful.
        View screen = (View) activity.findViewById(R.id.picker).getParent();
        screen.jumpDrawablesToCurrentState();  // checkboxes drawn in their state, not mid-animation
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        Drawable background = activity.getWindow().getDecorView().getBackground();
        background.setBounds(0, 0, shot.getWidth(), shot.getHeight());
        background.draw(canvas);
        screen.draw(canvas);
        save(shot, "target/config_screen.png");
    }

    private static void save(Bitmap bitmap, String path) throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
