/*
 * Builds ChannelRecordFile from a channel, an eight-digit date such as 20261216, a start time in
 * hours and minutes, and a duration in seconds. It checks the derived end time and the start and
 * end keys, including a slot that crosses both midnight and the year end. For example, 20261216 at
 * 08:30 for 5400 s gives the end time "10:00" and the keys "26M12D16h08m30s00" and
 * "26M12D16h10m00s00".
 */
package com.zaltatro.fm.vitamio.player;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The replay stream's range: the record's start and end keys become ?start=...&end=... */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelRecordFileTest {

	/**
	 * Both tests build their records on this one channel.
	 */
	private static final ChannelFile CHANNEL = new ChannelFile(26, "channel", "program", "http://radio.test/vod/26", "");

	@Test
	public void slotWithinTheDayEndsTheSameDay() {
		// 5400 s is 90 minutes, so 08:30 ends at 10:00 on the same day.
		ChannelRecordFile record = new ChannelRecordFile(CHANNEL, 3, "20261216", "08:30", 5400);
		assertEquals("10:00", record.getEndTime());
		assertEquals("26M12D16h08m30s00", record.getTimeKey());
		assertEquals("26M12D16h10m00s00", record.getEndDate());
	}

	@Test
	public void slotPastMidnightEndsOnTheNextDayAcrossTheYear() {
		// 3600 s after 23:30 on the 31st is 00:30 on the next day. getEndTime gives "0:30" with no
		// leading zero, and the end key rolls over to the next year's 01-01.
		ChannelRecordFile record = new ChannelRecordFile(CHANNEL, 3, "20261231", "23:30", 3600);
		assertEquals("0:30", record.getEndTime());
		assertEquals("27M01D01h00m30s00", record.getEndDate());
		// 4515 s is 1 h 15 min 15 s, so 23:30 plus that is 00:45:15, shown as "0:45:15".
		assertEquals("0:45:15", ChannelRecordFile.addSecondsToTimeWithSeconds("20261231", "23:30", 4515));
	}
}
