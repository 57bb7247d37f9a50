package com.torviren.ad.task;

import static org.junit.Assert.assertEquals;

import com.torviren.ad.AdStandIn;
import com.torviren.ad.model.BFIOInterstitalAd;
import com.torviren.ad.model.InteractiveElement;
import com.torviren.ad.task.TrackingTask.TrackingType;
import com.torviren.ad.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingTaskTest {

	private AdStandIn server;

	/**
	 * Two paths per event; for example, firstQuartile gives /t/firstQuartile/1 and
	 * /t/firstQuartile/2, matching the paths the server records.
	 */
	private List<String> urls(String event) {
		return Arrays.asList(server.url + "/t/" + event + "/1", server.url + "/t/" + event + "/2");
	}

	@Test
	public void eachTypeSendsEveryUrlOfItsListOnce() throws Exception {
		server = AdStandIn.start();
		BFIOInterstitalAd ad = new BFIOInterstitalAd(BFIOInterstitalAd.ResultType.OK, 8, 2, urls("media"),
				urls("impression"), urls("clickThrough"), urls("clickTracking"), urls("start"),
				urls("firstQuartile"), urls("midPoint"), urls("thirdQuartile"), urls("complete"));
		InteractiveElement element = new InteractiveElement();
		// actionClick takes its URLs from the interactive element rather than from the ad.
		element.setTracking(urls("actionClick"));

		List<String> expected = new ArrayList<String>();
		for (TrackingType type : TrackingType.values()) {
			Utils.execute(new TrackingTask(ad, type, element));
			expected.add("GET /t/" + type + "/1");
			expected.add("GET /t/" + type + "/2");
		}
		for (String hit : expected)
			server.waitFor(hit);
		// Without an element, actionClick must send nothing; after a short pause every count is
		// still 1.
		Utils.execute(new TrackingTask(ad, TrackingType.actionClick));
		Thread.sleep(300);
		for (String hit : expected)
			assertEquals(hit, 1, server.count(hit));
	}
}
