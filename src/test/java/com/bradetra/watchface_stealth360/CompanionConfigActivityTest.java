/*
 * Tests the companion's config screen against the loopback Data Layer and Robolectric's shadows.
 * Each test except the first opens the screen through open(), which names the local node as the
 * peer, so the screen reads and writes the same config item that AppTest's watchConfig and
 * storeWatchConfig reach. The tests then drive the spinners, checkboxes, hex dialog and buttons,
 * and check the stored config item, the "watch_settings" preferences, scheduled alarms, toasts and
 * started activities.
 */
package com.bradetra.watchface_stealth360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.WearableLoopback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CompanionConfigActivityTest extends AppTest {

    /**
     * The screen as the watch face's companion opens it for the watch. The watch's settings arrive
     * before the screen's first layout, as they can when Play services is bound already.
     */
    private CompanionConfigActivity open() {
        // The PEER_ID extra names the watch whose config the screen edits;
        // withoutWatchShowsNoDeviceDialog covers the screen opened without it.
        Intent i = new Intent(app, CompanionConfigActivity.class)
                .putExtra("android.support.wearable.watchface.extra.PEER_ID", WearableLoopback.LOCAL_NODE_ID);
        ActivityController<CompanionConfigActivity> c =
                Robolectric.buildActivity(CompanionConfigActivity.class, i).create().start();
        // This idle sits between start and postCreate so the queued Data Layer callbacks run
        // first; moving it after visible would test the other order instead.
        idle();
        c.postCreate(null).resume().visible();
        // Runs whatever resume and visible posted, so the returned screen has settled.
        idle();
        return c.get();
    }

    private static int selected(CompanionConfigActivity a, int id) {
        // Positions are indexes into each spinner's entries, so the expected numbers in the tests
        // follow the order of those arrays.
        return ((Spinner) a.findViewById(id)).getSelectedItemPosition();
    }

    private AlertDialog hexDialog(CompanionConfigActivity a, String text) {
        // Opens the dialog and types into it without pressing a button; each test picks the
        // button, so positive and negative handling are checked separately.
        a.findViewById(R.id.btnHexColor).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        return d;
    }

    @Test
    public void withoutWatchShowsNoDeviceDialog() {
        // setup() with no intent at all, so there is no peer id.
        Robolectric.buildActivity(CompanionConfigActivity.class).setup();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.title_no_device_connected),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void showsWatchSettingsElseDefaults() {
        // First open with nothing stored shows the defaults; the second open, after
        // storeWatchConfig, must show the stored values instead.
        CompanionConfigActivity a = open();
        assertEquals(1, selected(a, R.id.swArcRight));  // watch battery
        assertEquals(1, selected(a, R.id.swAlpha));     // standard
        assertEquals(1, selected(a, R.id.swInterval));  // 2 hours
        assertTrue(a.swTranslucent.isChecked());
        assertFalse(a.swSweep.isChecked());
        assertEquals(Color.WHITE, a.picker.getColor());

        DataMap config = new DataMap();
        config.putInt("TEXT_COLOR", Color.parseColor("#009688"));
        config.putString("OKG_POS", "middle");
        config.putBoolean("SWEEPING_SECS", true);
        // 0xFF123456 matches no spinner entry, so the picker has to take the raw colour; the last
        // assertion checks that opening the screen left the stored LEAD_COLOR alone.
        config.putInt("LEAD_COLOR", 0xFF123456);        // set by hex, in no spinner entry
        storeWatchConfig(config);
        a = open();
        assertEquals(1, selected(a, R.id.textColor));   // Teal
        assertEquals(1, selected(a, R.id.okGoogle));    // middle
        assertTrue(a.swSweep.isChecked());
        assertEquals(0xFF123456, a.picker.getColor());
        assertEquals(0xFF123456, watchConfig().getInt("LEAD_COLOR"));
    }

    @Test
    public void changedSettingReachesWatch() {
        CompanionConfigActivity a = open();
        // The translucent box starts checked (asserted above), so one click unchecks it;
        // getBoolean's default of true makes a missing key fail the test.
        a.swTranslucent.performClick();
        ((Spinner) a.findViewById(R.id.cards)).setSelection(1);
        // Lets the writes reach the loopback store before watchConfig reads it.
        idle();
        DataMap config = watchConfig();
        assertFalse(config.getBoolean("TRANSLUCENT_CARDS", true));
        assertEquals("standard", config.getString("CARD_FORM"));
    }

    @Test
    public void hexDialogSetsPickerOrToasts() {
        CompanionConfigActivity a = open();
        // A valid hex text sets the picker; "#00FF00" is Color.GREEN.
        hexDialog(a, "#00FF00").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.GREEN, a.picker.getColor());

        // Text that does not parse brings the format toast and leaves the picker at green.
        hexDialog(a, "xyz").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Format #123456", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.GREEN, a.picker.getColor());

        // The negative button closes the dialog without applying the blue typed into it.
        AlertDialog d = hexDialog(a, "#0000FF");
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals(Color.GREEN, a.picker.getColor());
    }

    @Test
    public void syncSendsPickedColour() {
        CompanionConfigActivity a = open();
        a.picker.setColor(Color.BLUE);
        a.findViewById(R.id.btnSynchronize).performClick();
        idle();
        assertEquals(Color.BLUE, watchConfig().getInt("LEAD_COLOR"));
        assertEquals(app.getString(R.string.synced), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weatherSetsAlarmAtIntervalOrCancels() {
        CompanionConfigActivity a = open();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ((Spinner) a.findViewById(R.id.swInterval)).setSelection(2);  // 3 hours
        idle();
        // Weather starts off, so this click turns it on and schedules the alarm at the 3-hour
        // interval chosen above: 3 × 3,600,000 = 10,800,000 ms.
        a.swWeather.performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(3 * 3600000L, alarm.interval);
        assertEquals(WeatherServiceStart.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(3, app.getSharedPreferences("watch_settings", 0).getInt("watch_interval_wea_key", 0));
        // The getBoolean defaults are the opposite of the expected values, so a missing key fails.
        assertTrue(app.getSharedPreferences("watch_settings", 0).getBoolean("watch_is_weather_enabled", false));

        // The second click turns weather off, cancels the alarm and stores false.
        a.swWeather.performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(app.getSharedPreferences("watch_settings", 0).getBoolean("watch_is_weather_enabled", true));
    }

    @Test
    public void publisherButtonOpensStoreSearch() {
        open().findViewById(R.id.btnJose).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The publisher's name reaches the store search URL with its spaces encoded as %20.
        assertEquals("http://play.google.com/store/search?q=pub:Example%20Publisher%20One", i.getDataString());
    }
}
