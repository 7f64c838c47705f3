/*
 * Checks that Range turns dates into page indices across two back-to-back quarters and turns
 * indices back into dates, and that it reports the days just outside both quarters.
 */
package com.dranevan.SabbathSchool.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dranevan.SabbathSchool.utils.DateTime.Range;

import org.json.JSONObject;
import org.junit.Test;

public class DateTimeTest {

    /**
     * Builds a Range from the JSON keys start, end and weeks, the form its constructor reads.
     */
    private static Range range(String start, String end, int weeks) throws Exception {
        return new Range(new JSONObject().put("start", start).put("end", end).put("weeks", weeks));
    }

    @Test
    public void pagesMapToDaysAcrossQuartersAndBack() throws Exception {
        Range[] ranges = {range("2025-12-27", "2026-03-27", 13), range("2026-03-28", "2026-06-26", 13)};

        assertEquals(0, Range.indexOf(ranges, new DateTime("2025-12-27")));
        // The first quarter's 13 weeks fill indices 0 to 90, so 2026-03-28 is 91 and 2026-03-30 is
        // 93.
        assertEquals(93, Range.indexOf(ranges, new DateTime(2026, 3, 30)));
        assertEquals("2026-03-30", Range.get(ranges, 93).toString());
        assertEquals(-1, Range.indexOf(ranges, new DateTime(2026, 6, 27)));
        // count is one past the last index, so get there returns null.
        assertNull(Range.get(ranges, Range.count(ranges)));
        assertEquals("2025-12-26", Range.before(ranges).toString());
        assertEquals("2026-06-27", Range.after(ranges).toString());
        // 2026-04-03 is a Friday, so its Saturday is the one before.
        assertEquals("2026-03-28", new DateTime("2026-04-03").getSaturday().toString());
    }
}
