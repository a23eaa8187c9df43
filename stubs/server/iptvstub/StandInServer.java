/*
 * Stand-in for the app's servers, on localhost: the upgrade check, the APK download and the pay order.
 * Run: java stubs/server/iptvstub/StandInServer.java [port [apk-file version-code update-type]]
 * (port 8080 by default; without an APK the upgrade check answers update_type "0").
 */
package iptvstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {
	private final HttpServer server;
	private final AtomicInteger trades = new AtomicInteger();

	public StandInServer(int port, File apk, int versionCode, String updateType) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		String downUrl = apk == null ? "" : "http://localhost:" + port + "/download/" + apk.getName();
		server.createContext("/upgrade", exchange -> {
			String appCode = query(exchange.getRequestURI().getRawQuery()).getOrDefault("appCode", "0");
			boolean newer = apk != null && versionCode > Integer.parseInt(appCode);
			send(exchange, 200, "{\"update_type\":\"" + (newer ? updateType : "0") + "\",\"down_url\":\"" + downUrl + "\"}");
		});
		server.createContext("/download/", exchange -> {
			if (apk == null || !exchange.getRequestURI().getPath().endsWith("/" + apk.getName())) {
				send(exchange, 404, "not found");
				return;
			}
			exchange.sendResponseHeaders(200, apk.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(apk.toPath(), out);
			}
		});
		server.createContext("/pay/", exchange -> {
			Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String tradeNum = form.get("appid") + "-" + form.get("uid") + "-" + form.get("product_code") + "-" + trades.incrementAndGet();
			send(exchange, 200, "{\"tradeNum\":\"" + tradeNum + "\"}");
		});
		server.createContext("/", exchange -> send(exchange, 404, "not found"));
	}

	public StandInServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> query(String text) {
		Map<String, String> map = new HashMap<>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File apk = args.length > 3 ? new File(args[1]) : null;
		new StandInServer(port, apk, apk == null ? 0 : Integer.parseInt(args[2]), apk == null ? "0" : args[3]).start();
		System.out.println("stand-in server on http://localhost:" + port + "/");
	}
}
