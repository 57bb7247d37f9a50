/*
 * Checks that DatabaseUtil.getAllRadios, read through the test application's context, returns one
 * station per name in the order shown, keeping the URL of the first station of each name.
 */
package net.dalteto.util;

import static org.junit.Assert.assertEquals;

import com.solrotro.am.model.Radio;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilTest {

	@Test
	public void getAllRadiosKeepsTheFirstStationOfEachName() {
		List<Radio> radios = DatabaseUtil.getAllRadios(RuntimeEnvironment.getApplication());
		List<String> names = new ArrayList<String>();
		for (Radio radio : radios)
			names.add(radio.getName());
		assertEquals("[City News, Classic Hits, Coastal Talk, Jazz Lounge]", names.toString());
		// Index 1 is Classic Hits, whose URL shows which of its stations was kept.
		assertEquals("http://stream.example.org/classichits", radios.get(1).getUrl());
	}
}
