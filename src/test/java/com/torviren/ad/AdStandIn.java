package com.torviren.ad;

import com.solrotro.am.Host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs stubs/AdServer.java on 127.0.0.1, once for the whole run, points the ad library at it and
 * collects the paths it prints.
 */
public class AdStandIn {

	private static AdStandIn running;

	public final String url;
	private final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

	private AdStandIn() throws Exception {
		int port;
		// Port 0 asks the system for a free port; the socket is closed so the server process can
		// bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		url = "http://127.0.0.1:" + port;
		// Runs the source file directly with the same JDK that runs the tests, so that JDK must
		// support launching a single source file.
		final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/AdServer.java", String.valueOf(port)).redirectErrorStream(true).start();
		// The server is kept across tests, so it is only stopped when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;)
					lines.add(line);
			} catch (Exception e) {
				// the stand-in stopped
			}
		});
		// A daemon thread, so the reader never keeps the JVM alive.
		reader.setDaemon(true);
		reader.start();
		// Returns once the server has printed its first line.
		Host.waitUntil(() -> !lines.isEmpty());
	}

	/**
	 * Starts the stand-in if it is not running, points the library at it and forgets what it
	 * printed so far.
	 */
	public static synchronized AdStandIn start() throws Exception {
		if (running == null)
			running = new AdStandIn();
		// Set on every start, because a test may change or restore this property.
		System.setProperty("com.torviren.ad.url", running.url + "/getAd?aid=%s&uid=%s&p=ANDR_PHONE");
		// Cleared so that waitFor and count see only this test's requests.
		running.lines.clear();
		return running;
	}

	public void waitFor(final String line) throws Exception {
		Host.waitUntil(() -> lines.contains(line));
	}

	public int count(String line) {
		// Iterating a synchronized list is not locked, so a copy is taken first; the copy is made
		// under the list's lock.
		return Collections.frequency(new ArrayList<String>(lines), line);
	}
}
