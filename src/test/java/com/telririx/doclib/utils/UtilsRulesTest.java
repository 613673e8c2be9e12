/*
 * Checks two helpers. TimeUtils turns yyyy-MM-dd HH:mm:ss text into epoch seconds and back, and
 * gives 0 for text it cannot parse. ColorUtils turns rgb() or rgba() text into a hex colour, while
 * other forms give an empty string.
 */
package com.telririx.doclib.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;

import org.junit.Test;

/** The rules the VIP trial and the rich-text toolbar rest on. */
public class UtilsRulesTest {

    @Test
    public void createTimeParsesToSecondsAndBadTextToZero() throws Exception {
        // The expected value uses the same pattern in the default time zone, divided by 1000 to
        // get seconds.
        long expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-01-02 03:04:05").getTime() / 1000;
        assertEquals(expected, TimeUtils.dateToTimestamp("2026-01-02 03:04:05"));
        assertEquals("2026-01-02 03:04:05", TimeUtils.timestampToDate(expected));
        assertEquals(0, TimeUtils.dateToTimestamp("not a date"));
    }

    @Test
    public void pageColoursBecomeHexAndOthersAreDropped() {
        assertEquals("#D3D3D3", ColorUtils.getTextColor("rgb(211, 211, 211)").toUpperCase());
        // The alpha part of rgba is dropped; only the three colour channels become hex.
        assertEquals("#FF0000", ColorUtils.getTextColor("rgba(255,0,0,0.6)").toUpperCase());
        assertEquals("", ColorUtils.getTextColor("#ff0000"));
    }
}
