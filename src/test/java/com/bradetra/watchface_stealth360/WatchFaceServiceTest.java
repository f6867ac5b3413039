/*
 * Tests the watch face engine drawing into bitmaps under Robolectric's native graphics, its
 * reactions to config messages, its handshake with the phone, and some drawing parts on their own.
 * start() plays the host: it creates the engine, draws once and makes it visible; frame()
 * invalidates and idles so a new frame is drawn, then returns it. Pixel checks assume a 320-px
 * square with its centre at (160,160) and the battery arcs on a circle of radius 148. Config
 * stored with storeWatchConfig before start() is what the engine reads when it connects.
 */
package com.bradetra.watchface_stealth360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableLoopback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceServiceTest extends AppTest {

    /** Blue: the second hand's tint (a LightingColorFilter adding 1 to blue) leaves it exact. */
    private static final int LEAD = Color.BLUE;

    /**
     * Set by start() and used by frame(), so a test must call start() before frame().
     */
    private CanvasWatchFaceService.Engine engine;

    /** The host's part: the face's engine created, its surface drawn, made visible. */
    private void start() {
        // The engine is created on the engine's own surface holder and drawn once before it
        // becomes visible, in the order a host uses.
        WatchFaceService service = Robolectric.buildService(WatchFaceService.class).create().get();
        engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.invalidate();
        idle();
        engine.onVisibilityChanged(true);
        idle();
    }

    private Bitmap frame() {
        // Invalidate only queues a draw; idle runs it on the main looper.
        engine.invalidate();
        idle();
        return engine.getScreen();
    }

    /** The pixel on the battery arcs' circle (radius 148) at a canvas angle (0 = 3 o'clock, clockwise). */
    private static int rim(Bitmap screen, double degrees) {
        // Example: 168 degrees gives cos -0.978 and sin 0.208, so the pixel is (round(15.2),
        // round(190.8)) = (15,191).
        double a = Math.toRadians(degrees);
        return screen.getPixel((int) Math.round(160 + 148 * Math.cos(a)),
                (int) Math.round(160 + 148 * Math.sin(a)));
    }

    private int drawable(int id, int x, int y) {
        // The expected colour is the resource's own pixel, so equality holds only where the face
        // draws the resource unscaled at the same coordinates.
        return BitmapFactory.decodeResource(app.getResources(), id).getPixel(x, y);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void drawsFaceWithPhoneBatteryArcAndReceivedWeatherIcon() {
        DataMap config = new DataMap();
        config.putInt("LEAD_COLOR", LEAD);
        config.putInt("TEXT_COLOR", Color.WHITE);
        // A phone battery level of 80 sizes the left arc: 16 degrees each way.
        config.putInt("watch_key_level", 80);
        // "high" selects 90 from mAlphaImgMain for the icon blend below.
        config.putString("ALPHA_TEXT", "high");
        config.putString("watch_weather_short_desc", "Rain");
        storeWatchConfig(config);
        start();
        Bitmap screen = frame();

        // No round insets reported, so the square background.
        assertEquals(drawable(R.drawable.watch_bg_square_normal, 10, 10), screen.getPixel(10, 10));
        // Left arc: 176 down and 184 up by 20 degrees x 0.8, with a gap at 9 o'clock.
        assertEquals(LEAD, rim(screen, 168));
        // 158 and 202 lie just past the ends of the sweeps at 160 and 200; 180 is the gap.
        assertEquals(LEAD, rim(screen, 192));
        assertNotEquals(LEAD, rim(screen, 180));
        assertNotEquals(LEAD, rim(screen, 158));
        assertNotEquals(LEAD, rim(screen, 202));

        // The night icon (no sunrise/sunset yet) for "rain", 48 px drawn into (120,180)-(195,250)
        // at the image alpha, untinted (text colour white): its left bar's colour over the background.
        int icon = drawable(WatchFaceUtil.mNightIcons.get("rain"), 11, 24);
        int bg = screen.getPixel(10, 10);
        int alpha = WatchFaceUtil.mAlphaImgMain.get("high");
        // (138,215) in the screen shows the icon's pixel at (11,24) after scaling into its box.
        int drawn = screen.getPixel(138, 215);
        // Shifts 0, 8 and 16 check blue, green and red; alpha is not compared. Example: background
        // 0 and icon 255 give 255 × 90 / 255 = 90, within 2.
        for (int shift = 0; shift <= 16; shift += 8) {
            int b = (bg >> shift) & 255;
            int c = (icon >> shift) & 255;
            assertEquals(b + (c - b) * alpha / 255f, (drawn >> shift) & 255, 2);
        }
    }

    @Test
    public void configMessageSetsCardPeekAndHotwordPosition() {
        start();
        // Before any message the engine uses the short peek mode.
        assertEquals(WatchFaceStyle.PEEK_MODE_SHORT, engine.getWatchFaceStyle().getCardPeekMode());

        DataMap change = new DataMap();
        change.putString("CARD_FORM", "standard");
        // "center" maps to bottom-centre hotword gravity, and "standard" to variable peek.
        change.putString("OKG_POS", "center");
        Wearable.MessageApi.sendMessage(client(), WearableLoopback.LOCAL_NODE_ID,
                "/watch_face_config/watch", change.toByteArray());
        idle();

        WatchFaceStyle style = engine.getWatchFaceStyle();
        assertEquals(WatchFaceStyle.PEEK_MODE_VARIABLE, style.getCardPeekMode());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, style.getHotwordIndicatorGravity());
    }

    @Test
    public void connectingWritesDefaultConfigAndPingsPhone() {
        // With nothing stored, connecting writes the full default config and pings the phone.
        start();

        DataMap config = watchConfig();
        assertEquals(WatchFaceUtil.COLOR_VALUE_DEFAULT_AND_AMBIENT_DIGITS, config.getInt("LEAD_COLOR"));
        assertEquals(WatchFaceUtil.VAL_TEXT_COLOR, config.getInt("TEXT_COLOR"));
        assertEquals("top", config.getString("OKG_POS"));
        assertEquals("short", config.getString("CARD_FORM"));
        assertEquals("color", config.getString("DIM_MODE"));
        assertEquals(false, config.getBoolean("SWEEPING_SECS"));
        assertEquals(true, config.getBoolean("TRANSLUCENT_CARDS"));
        assertEquals("phone battery", config.getString("LEFT_ARC"));
        assertEquals("watch battery", config.getString("RIGHT_ARC"));
        assertEquals("standard", config.getString("ALPHA_TEXT"));
        assertEquals(false, config.getBoolean("watch_weather_iscels"));

        // The ping with its weather request: the phone starts BatteryService and the weather alarm.
        assertEquals(BatteryService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // An alarm exists only if the phone got the weather part of the ping.
        assertNotNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void ambientBlackAndWhiteDimsAndWatchBatteryShows() {
        DataMap config = new DataMap();
        config.putInt("LEAD_COLOR", LEAD);
        config.putString("DIM_MODE", "black and white");
        storeWatchConfig(config);
        start();
        // Before ambient the second hand is drawn in the lead colour inside radius 140.
        assertTrue(leadPixelsInside(frame()) > 0);  // the second hand

        // Ambient with "black and white" dims the background and drops the lead colour; a watch
        // battery of 30 sizes the right arc to 6 degrees each way.
        engine.onAmbientModeChanged(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 30).putExtra("scale", 100));
        idle();
        Bitmap screen = frame();

        assertEquals(drawable(R.drawable.watch_bg_square_dimmed, 10, 10), screen.getPixel(10, 10));
        assertEquals(0, leadPixelsInside(screen));
        // Right arc: -4 up and 4 down by 20 degrees x 0.3, drawn at alpha 200.
        assertTrue(Color.blue(rim(screen, 7)) > 150 && Color.blue(rim(screen, -7)) > 150);
        // 14 degrees is past the right arc's end at 10, so only background shows there.
        assertEquals(screen.getPixel(10, 10), rim(screen, 14));
    }

    /** Lead-coloured pixels inside the arcs' circle. */
    private static int leadPixelsInside(Bitmap screen) {
        // Radius 140 stays inside the arcs at 148, so the arcs are not counted.
        int n = 0;
        for (int y = 20; y < 300; y++) {
            for (int x = 20; x < 300; x++) {
                if ((x - 160) * (x - 160) + (y - 160) * (y - 160) < 140 * 140
                        && screen.getPixel(x, y) == LEAD) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void destroyUnregistersFromPhone() {
        start();
        assertNotNull(alarms().peekNextScheduledAlarm());

        // Destroy must cancel every alarm and stop BatteryService on the phone.
        engine.onDestroy();
        idle();

        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(BatteryService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private static Bitmap draw(DrawableObject part) {
        // Same 320-px square as the face, so part coordinates match the screen tests.
        Bitmap b = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        part.drawBitmap(new Canvas(b));
        return b;
    }

    @Test
    public void textFollowsFontChangeAndTemperatureFlag() {
        DigitalTime digits = new DigitalTime(app, null, null);
        digits.setArgument("12");
        Bitmap before = draw(digits);
        digits.changeFonts("fonts/DIN-Alternate-Bold.ttf");
        // Only the font changed, so differing pixels show the new font was applied.
        assertFalse(before.sameAs(draw(digits)));

        IconObject weather = new IconObject(app);
        // The same temperature is drawn twice; only the flag differs, so differing bitmaps show it
        // controls the temperature text.
        weather.setmTemp(291.85f);
        weather.setIsTemp(true);
        Bitmap withTemp = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        weather.drawIcon(new Canvas(withTemp), new Rect(0, 0, 320, 320));
        weather.setIsTemp(false);
        Bitmap without = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        weather.drawIcon(new Canvas(without), new Rect(0, 0, 320, 320));
        assertFalse(withTemp.sameAs(without));
    }

    @Test
    public void arcGaugeDrawsLinesAlikeOnEveryFrame() {
        Element gauge = new Element(app, null, null);
        gauge.setColor(LEAD);
        Bitmap first = draw(gauge);
        // (160,244) is the lowest point of the track; (160,238) lies inside the chord and must
        // stay fully transparent, so the arc is stroked, not filled.
        assertTrue(Color.alpha(first.getPixel(160, 244)) > 0);  // the track's lowest point
        assertEquals(0, first.getPixel(160, 238));        // inside its chord: not filled
        // A second draw must match the first, so drawing keeps no state from one frame to the
        // next.
        assertTrue(first.sameAs(draw(gauge)));
    }

    @Test
    public void calendarImageScalesOnceWithScreen() {
        // 400 / 320 = 1.25; the 2-px tolerance allows for rounding in the scaled image.
        assertEquals(imageWidth(320) * 1.25, imageWidth(400), 2);
    }

    /** The widest row of the calendar image, drawn on a screen of that size. */
    private int imageWidth(int size) {
        ImageObject image = new ImageObject(app);
        image.setImage(R.drawable.img_cal);
        image.setBounds(size, size);
        image.setWidth(size);
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        image.drawBitmap(new Canvas(b));
        int widest = 0;
        // Counts opaque pixels per row and keeps the largest, so the width does not depend on
        // where the image sits.
        for (int y = 0; y < size; y++) {
            int drawn = 0;
            for (int x = 0; x < size; x++) {
                drawn += Color.alpha(b.getPixel(x, y)) > 0 ? 1 : 0;
            }
            widest = Math.max(widest, drawn);
        }
        return widest;
    }
}
