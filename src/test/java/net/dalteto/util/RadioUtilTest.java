/*
 * Checks RadioUtil's JSON conversion as plain JUnit with a null first argument: null radios and
 * lists give an empty string, and a LikedRadio's pos survives a round trip.
 */
package net.dalteto.util;

import static org.junit.Assert.assertEquals;

import com.solrotro.am.model.LikedRadio;

import org.junit.Test;

public class RadioUtilTest {

	@Test
	public void nullRadioAndNullListGiveAnEmptyString() {
		assertEquals("", RadioUtil.radioToJSON(null, null));
		assertEquals("", RadioUtil.radiosToJSONArray(null, null));
	}

	@Test
	public void aLikedRadioKeepsItsPosThroughJson() {
		assertEquals(7, RadioUtil.jsonToradio(null, RadioUtil.radioToJSON(null, new LikedRadio(7))).pos);
	}
}
