/*
 * Pins the text formats of Utils's time, duration and date-difference helpers, its regex scraping,
 * and its orientation check under Robolectric's default and land configurations.
 */
package com.torviren.ad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void formatTimeShowsDaysAndHoursOnlyWhenThereAreAny() {
		// 90061 s is 1 day, 1 hour, 1 minute and 1 second; with no hours, 86405 drops the hour
		// field and shows 00:05.
		assertEquals("1d 01:01:01", Utils.formatTime(90061));
		assertEquals("1d 00:05", Utils.formatTime(86405));
		assertEquals("01:05", Utils.formatTime(65));
	}

	@Test
	public void buildStringGivesTheVideoLength() {
		// Zero gives null; below an hour the minutes are unpadded, and from an hour up the hours
		// lead, as in 3725 s = 1 h 2 min 5 s.
		assertNull(Utils.buildString(0));
		assertEquals("0:07", Utils.buildString(7));
		assertEquals("0:42", Utils.buildString(42));
		assertEquals("2:00", Utils.buildString(120));
		assertEquals("2:05", Utils.buildString(125));
		assertEquals("1:02:05", Utils.buildString(3725));
		assertEquals("1:00:00", Utils.buildString(3600));
	}

	@Test
	public void getDatedifferenceTakesTheLargestWholeUnit() {
		Date start = new Date(0);
		// 45 days counts as one month and 119 s as one minute, so only whole units count; a later
		// start gives a negative count.
		assertEquals("1 Month ago", Utils.getDatedifference(start, new Date(45L * 24 * 3600 * 1000)));
		assertEquals("2 Days ago", Utils.getDatedifference(start, new Date(2L * 24 * 3600 * 1000)));
		assertEquals("3 Hours ago", Utils.getDatedifference(start, new Date(3L * 3600 * 1000)));
		assertEquals("1 Minute ago", Utils.getDatedifference(start, new Date(119 * 1000)));
		assertEquals("30 Seconds ago", Utils.getDatedifference(start, new Date(30 * 1000)));
		assertEquals("-30 Seconds ago", Utils.getDatedifference(new Date(30 * 1000), start));
	}

	@Test
	public void scrapSingleGivesTheLastGroupOfTheLastMatch() {
		// The closing </A> matches only if case is ignored; with several matches the last one's
		// text is returned, and with several groups the last group, so x=1;y=2 gives 2.
		assertEquals("b", Utils.scrapSingle("<A>\na</a><a>b</A>", "<a>(.*?)</a>"));
		assertEquals("2", Utils.scrapSingle("x=1;y=2", "(\\w)=(\\d)"));
		assertNull(Utils.scrapSingle("nothing here", "<a>(.*?)</a>"));
	}

	@Test
	public void portraitIsNotLandscape() {
		// Robolectric's default configuration is portrait.
		assertFalse(Utils.isLandScape(Robolectric.setupActivity(Activity.class)));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeIsLandscape() {
		assertTrue(Utils.isLandScape(Robolectric.setupActivity(Activity.class)));
	}
}
