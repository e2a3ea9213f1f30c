/*
 * Checks the static search history through its three calls: adding words, reading them back newest
 * first, and clearing.
 */
package com.zaltatro.fm.radio;

import static org.junit.Assert.assertArrayEquals;

import com.zaltatro.fm.app.MultiProcessApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MultiProcessApplication.class)
public class SearchHistoryTest {

    /** The search screen's history: newest first, a repeated word moves up, ten at most, clear. */
    @Test
    public void keepsTheTenNewestWords() {
        for (int i = 1; i <= 11; i++) {
            SearchHistory.addHistory("w" + i);
        }
        // The eleven adds overflow the ten-word cap, so w1 drops out; adding w5 again moves it to
        // the front instead of adding a copy, which leaves w4 to w2 behind w6.
        SearchHistory.addHistory("w5");
        assertArrayEquals(new String[] {"w5", "w11", "w10", "w9", "w8", "w7", "w6", "w4", "w3", "w2"},
                SearchHistory.getHistory());
        // Clearing must give a zero-length array, not null, because assertArrayEquals fails when
        // the actual array is null.
        SearchHistory.clearHistory();
        assertArrayEquals(new String[0], SearchHistory.getHistory());
    }
}
