/*
 * Checks the music player's duration and title formatting.
 */
package com.rallerel.nature;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatHelperTest {

    @Test
    public void formatDurationPadsMinutesAndSeconds() {
        // Durations are milliseconds truncated to whole seconds: 999 gives 00:00, and 125000 gives
        // 2 min 5 s. 3725000 gives 62:05, since minutes never roll into hours.
        assertEquals("00:00", FormatHelper.formatDuration(999));
        assertEquals("02:05", FormatHelper.formatDuration(125000));
        assertEquals("62:05", FormatHelper.formatDuration(3725000));
    }

    @Test
    public void formatTitleCutsLongTitlesOnly() {
        // A title longer than the limit keeps its first 4 characters plus "...", and a shorter one
        // is unchanged.
        assertEquals("abcd...", FormatHelper.formatTitle("abcdef", 4));
        assertEquals("abc", FormatHelper.formatTitle("abc", 4));
    }
}
