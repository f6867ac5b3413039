/*
 * Checks WatchFaceUtil's Kelvin-to-text conversions and its two-digit padding against fixed
 * expected strings.
 */
package com.bradetra.watchface_stealth360;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The text rules DigitalTime draws the calendar day and the temperature with. */
public class WatchFaceUtilTest extends AppTest {

    @Test
    public void temperatureFromKelvinAndNoneBeforeWeather() {
        // 300 K is 26.85 °C, so the Celsius text is expected rounded to "27"; the Fahrenheit text
        // for the same reading is expected as "81".
        assertEquals("27", WatchFaceUtil.getCelsiusFromTemp(300));
        assertEquals("81", WatchFaceUtil.getFahrFromTemp(300));
        assertEquals("-3", WatchFaceUtil.getCelsiusFromTemp(270));
        // A temperature of 0 means no weather has arrived yet, and normalize must turn its text
        // into an empty string.
        assertEquals("", WatchFaceUtil.normalize(WatchFaceUtil.getCelsiusFromTemp(0)));
        assertEquals("", WatchFaceUtil.normalize(WatchFaceUtil.getFahrFromTemp(0)));
    }

    @Test
    public void singleDigitsGetALeadingZero() {
        assertEquals("07", WatchFaceUtil.normalize(7));
        assertEquals("17", WatchFaceUtil.normalize(17));
        // 278 K gives "5", which normalize pads to "05", so temperature text gets the same padding
        // as plain numbers.
        assertEquals("05", WatchFaceUtil.normalize(WatchFaceUtil.getCelsiusFromTemp(278)));
    }
}
