package com.torviren.ad.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class APIManager {
	
	/**
	 * Returns the response body, or null when the URL is malformed, the connection fails or the
	 * server answers with an error status, since every exception is swallowed.
	 */
	public static String fetchFromUrl(String url) {
		
		String response = null;
		HttpURLConnection request = null;
		
		try {
			URL urlObject = new URL(url);
			request = (HttpURLConnection) urlObject.openConnection();
			response = convertStreamToString(request.getInputStream());
		} catch (Exception e) {
			//do nothing.
		} finally {
            if (request != null) {
                request.disconnect();
            }
        }
		return response;
	}
	
	public static void fetchFromUrlFireNForget(String url) {
		
		HttpURLConnection request = null;
		
		try {
			URL urlObject = new URL(url);
			request = (HttpURLConnection) urlObject.openConnection();
			// Only opening the input stream is needed to send the request; the body is never read.
			request.getInputStream();
		} catch (Exception e) {
			//do nothing.
		} finally {
            if (request != null) {
                request.disconnect();
            }
        }
	}
	private static String convertStreamToString(InputStream is)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		
		int n=0;
		
		// n starts at 0, so the first write adds nothing; the loop ends once read returns -1 at
		// end of stream.
		while ( n != -1 ) {
			// The bytes are decoded as UTF-8 only once all are read, so a multi-byte character
			// split across two reads stays whole.
			out.write(b, 0, n);
			n = is.read(b);
		}
		is.close();
		return out.toString("UTF-8");
	}
}
