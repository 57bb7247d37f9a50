/*
 * Stand-in for the video-ad server that com.torviren.ad asks for ads: not the real service, only
 * enough of it for the app and the library to run here. Run from the project's root as
 *     java stubs/AdServer.java PORT
 * GET /getAd?aid=..&uid=..&p=.. answers the ad held for that ad unit in stubs/ads/UID.json, with
 * ${server} replaced by this server's own address, or {"Result":"FAIL"} for an unknown ad unit.
 * Every other path (media, icons, tracking, click-throughs) is answered 200 and printed, so a run
 * shows which tracking fired.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdServer {

	private static final Path ADS = Paths.get("stubs", "ads");

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", AdServer::handle);
		server.start();
		System.out.println("Ad server on http://127.0.0.1:" + port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = new byte[0];
		if (path.equals("/getAd")) {
			String uid = parameter(exchange.getRequestURI().getRawQuery(), "uid");
			Path ad = uid == null ? null : ADS.resolve(uid + ".json");
			String json = "{\"Result\":\"FAIL\"}";
			if (ad != null && ad.getParent().equals(ADS) && Files.isRegularFile(ad)) {
				String server = "http://" + exchange.getRequestHeaders().getFirst("Host");
				json = new String(Files.readAllBytes(ad), StandardCharsets.UTF_8).replace("${server}", server);
			}
			System.out.println("GET /getAd for ad unit " + uid + (json.contains("\"OK\"") ? ": ad served" : ": no ad"));
			body = json.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
		} else {
			System.out.println("GET " + path);
		}
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String parameter(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "="))
					return pair.substring(name.length() + 1);
			}
		}
		return null;
	}
}
