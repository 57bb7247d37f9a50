package com.torviren.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process broadcast bus: intents sent here reach only the receivers registered here, on the
 * main thread, and never leave the app.
 */
public class LocalBroadcastManager {

	private static LocalBroadcastManager instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A linked map, so receivers are called in registration order. Registering one again replaces
	 * its filter.
	 */
	private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<BroadcastReceiver, IntentFilter>();

	private LocalBroadcastManager(Context context) {
		this.context = context;
	}

	/**
	 * Keeps only the application context, so the singleton never holds an activity alive.
	 */
	public static synchronized LocalBroadcastManager getInstance(Context context) {
		if (instance == null)
			instance = new LocalBroadcastManager(context.getApplicationContext());
		return instance;
	}

	public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		receivers.put(receiver, filter);
	}

	public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		receivers.remove(receiver);
	}

	/**
	 * Picks the receivers whose filter matches now, then calls each of them on the main thread.
	 */
	public synchronized void sendBroadcast(final Intent intent) {
		// Matches are taken under the lock at send time. A receiver registered after this call is
		// not reached, while one unregistered before the post runs is still called.
		final List<BroadcastReceiver> matching = new ArrayList<BroadcastReceiver>();
		for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
			// A negative result means no match; the last argument is only a log tag.
			if (entry.getValue().match(intent.getAction(), intent.getType(), intent.getScheme(),
					intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0)
				matching.add(entry.getKey());
		}
		// Delivery is always posted, never run inline, even when the caller is on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BroadcastReceiver receiver : matching)
					receiver.onReceive(context, intent);
			}
		});
	}
}
