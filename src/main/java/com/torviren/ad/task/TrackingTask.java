/*
 * Sends the tracking requests for one ad event on a background thread. The event type picks one of
 * the ad's URL lists, or for actionClick the tracking list of a given interactive element. Each
 * URL in that list is requested in turn with fetchFromUrlFireNForget, which discards the response
 * and any error. Nothing is returned or reported to a caller.
 */
package com.torviren.ad.task;

import android.os.AsyncTask;
import android.util.Log;

import com.torviren.ad.http.APIManager;
import com.torviren.ad.model.BFIOInterstitalAd;
import com.torviren.ad.model.InteractiveElement;

public class TrackingTask extends AsyncTask<String, Void, Void> {
    BFIOInterstitalAd ad;
    TrackingType trackingType;
    InteractiveElement element;

    public TrackingTask(BFIOInterstitalAd ad, TrackingType trackingType, InteractiveElement element) {
        this.ad = ad;
        this.trackingType = trackingType;
        this.element = element;
    }

    /**
     * Leaves element null, which suits every type but actionClick; with it actionClick sends
     * nothing.
     */
    public TrackingTask(BFIOInterstitalAd ad, TrackingType trackingType) {
        this(ad, trackingType, null);
    }

    @Override
    protected Void doInBackground(String... arg0) {
        // Arguments passed to execute are ignored; the ad and type come from the constructor.
        try {
            // A null ad skips all tracking silently.
            if (ad != null) {
                // A null trackingType makes the switch throw, and the catch below only logs
                // "Failed".
                switch (trackingType) {
                    case clickThrough:
                        Log.d("TrackingTask", TrackingType.clickThrough.toString());
                        for (String url : ad.getClickThrough()) {
                            // Requests run one after another on this thread, so a slow URL delays
                            // the rest; a failing one does not stop the loop because
                            // fetchFromUrlFireNForget catches its own errors.
                            APIManager.fetchFromUrlFireNForget(url);
                        }
                        break;
                    case clickTracking:
                        Log.d("TrackingTask", TrackingType.clickTracking.toString());
                        for (String url : ad.getClickTracking()) {
                            APIManager.fetchFromUrlFireNForget(url);
                        }
                        break;
                    case impression:
                        Log.d("TrackingTask", TrackingType.impression.toString());
                        for (String url : ad.getImpression()) {
                            APIManager.fetchFromUrlFireNForget(url);
                        }
                        break;
                    case start:
                        Log.d("TrackingTask", TrackingType.start.toString());
                        for (String url : ad.getStart()) {
                            APIManager.fetchFromUrlFireNForget(url);
                        }
                        break;
                    case firstQuartile:
                        Log.d("TrackingTask", TrackingType.firstQuartile.toString());
                        for (String url : ad.getFirstQuartile()) {
                            APIManager.fetchFromUrlFireNForget(url);
                        }
                        break;
                    case midPoint:
                        Log.d("TrackingTask", TrackingType.midPoint.toString());
                        for (String url : ad.getMidPoint()) {
                            APIManager.fetchFromUrlFireNForget(url);
                        }
                        break;
                    case thirdQuartile:
                        Log.d("TrackingTask", TrackingType.thirdQuartile.toString());
                        for (String url : ad.getThirdQuartile()) {
                            APIManager.fetchFromUrlFireNForget(url);
                        }
                        break;
                    case complete:
                        Log.d("TrackingTask", TrackingType.complete.toString());
                        for (String url : ad.getComplete()) {
                            APIManager.fetchFromUrlFireNForget(url);
                        }
                        break;
                    case actionClick:
                        Log.d("TrackingTask", TrackingType.actionClick.toString());
                        // element is null when the two-argument constructor was used, and this
                        // check keeps actionClick from throwing then.
                        if (element != null) {
                            for (String url : element.getTracking()) {
                                APIManager.fetchFromUrlFireNForget(url);
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            Log.d("TrackingTask", "Failed");
        }
        return null;
    }

    /**
     * Constant names are lowercase, and Log.d prints them as written because toString returns the
     * name.
     */
    public enum TrackingType {
        clickThrough,
        clickTracking,
        impression,
        start,
        firstQuartile,
        midPoint,
        /**
         * actionClick is the only type that reads the InteractiveElement instead of the ad.
         */
        thirdQuartile, complete, actionClick
    }
}
