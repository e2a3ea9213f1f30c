/*
 * Checks that the parser turns an LRC file's timed lines into sorted times, words and durations,
 * and that it answers null when there is nothing timed or nothing to read.
 */
package com.zaltatro.android.lyric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LrcLyricParserTest {

	private static String write(String text) throws Exception {
		File f = File.createTempFile("song", ".lrc");
		f.deleteOnExit();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@Test
	public void timedLinesComeOutInTimeOrderWithTheirDurations() throws Exception {
		LyricData data = new LrcLyricParser().parse(write(
				"[ti:Song]\n[ar:Singer]\n[00:20.5]chorus\n[00:05.00][00:30.00]again\n[00:10.25]second\n"));
		// Both stamps of the "again" line count; the expected 35000 lies 5000 after the last line
		// at 30000.
		assertArrayEquals(new long[] {5000, 10250, 20500, 30000, 35000}, data.getLineTimes());
		assertEquals("second", data.getWords()[1][0]);
		assertEquals("again", data.getWords()[3][0]);
		// Index 2 is "chorus" at 20500, followed by a line at 30000: 30000 - 20500 = 9500.
		assertEquals(9500, data.getWordDurations()[2][0]);
	}

	@Test
	public void fileWithoutTimedLinesOrUnreadableIsNoLyric() throws Exception {
		assertNull(new LrcLyricParser().parse(write("[ti:Song]\njust text\n")));
		assertNull(new LrcLyricParser().parse("/no/such/file.lrc"));
	}
}
