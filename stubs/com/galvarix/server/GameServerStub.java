// Stand-in for the game's server, which is not rebuilt: a plain HTTP server on this machine that answers the requests
// the game sends to R.string.server_url (http://127.0.0.1:8080/kungfu/) in the formats its parsers read.
// info?type=1 ranking, type=2 submission, type=4 version info, type=5 apk file, type=6 more-games list, and the icon
// images and apk links that list names. Scores live in memory only. Run it alone with
// `java stubs/com/galvarix/server/GameServerStub.java [port]`, or in-process with start(port) and stop().
package com.galvarix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class GameServerStub {
	/** The version code type=4 reports as the latest; the app's manifest has 1. */
	public int versionCode = 1;
	/** How many games type=6 lists. */
	public int gameCount = 3;
	private HttpServer server;
	/** The last submission of each player, by imsi. */
	private final Map<String, Map<String, String>> players = new LinkedHashMap<>();

	public static void main(String[] args) throws IOException {
		new GameServerStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	/** Binds 127.0.0.1:port; while another process holds the port (a test run beside this one) it waits for it. */
	public void start(int port) throws IOException {
		for (int tries = 0; server == null; tries++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (BindException e) {
				if (tries == 900) throw e;
				try {
					Thread.sleep(200);
				} catch (InterruptedException i) {
					throw e;
				}
			}
		}
		server.createContext("/kungfu/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
		server = null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/kungfu/";
		String type = path.endsWith("/info") ? query.getOrDefault("type", "") : "";
		byte[] body = null;
		String contentType = "text/xml; charset=utf-8";
		if (path.endsWith(".png")) {
			body = icon(path.hashCode());
			contentType = "image/png";
		} else if (path.endsWith(".apk") || type.equals("5")) {
			body = apk();
			contentType = "application/vnd.android.package-archive";
		} else if (type.equals("1") && query.containsKey("gamemode")) {
			body = ranking(query).getBytes(StandardCharsets.UTF_8);
		} else if (type.equals("2") && query.containsKey("imsi")) {
			synchronized (players) {
				players.put(query.get("imsi"), query);
			}
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>ok</result>\n".getBytes(StandardCharsets.UTF_8);
		} else if (type.equals("4")) {
			body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<verinfo><vercode>" + versionCode + "</vercode><apkurl>" + base
					+ "kungfu.apk</apkurl><sharestring>" + escape("Slash with me! Get the game: " + base + "kungfu.apk")
					+ "</sharestring></verinfo>\n").getBytes(StandardCharsets.UTF_8);
		} else if (type.equals("6")) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gameinfo>\n");
			for (int n = 1; n <= gameCount; n++) {
				xml.append("<game><title>Game ").append(n).append("</title><description>A game from the server stand-in</description><file>")
						.append(base).append("games/game").append(n).append(".apk</file><count>").append(n * 100)
						.append("</count><tag>").append(base).append("icons/game").append(n).append(".png</tag></game>\n");
			}
			body = xml.append("</gameinfo>\n").toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) out.write(body);
		}
	}

	/** time=1 ranks the players by their best in gamemode 0..3; time=2 (the sum tab, and the rank tab's mode 4) by their total. */
	private String ranking(Map<String, String> query) {
		String key = "2".equals(query.get("time")) ? "countscore" : "mode" + query.get("gamemode") + "score";
		List<Map<String, String>> rows = new ArrayList<>();
		synchronized (players) {
			for (Map<String, String> player : players.values())
				if (number(player, key) > 0) rows.add(player);
		}
		rows.sort((a, b) -> Integer.compare(number(b, key), number(a, key)));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<scoreinfo>\n");
		for (Map<String, String> row : rows) {
			xml.append("<score><username>").append(escape(row.getOrDefault("name", ""))).append("</username><userscore>")
					.append(number(row, key)).append("</userscore><countscore>").append(number(row, "countscore"))
					.append("</countscore></score>\n");
		}
		return xml.append("</scoreinfo>\n").toString();
	}

	private static int number(Map<String, String> values, String key) {
		try {
			return Integer.parseInt(values.getOrDefault(key, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> values = new HashMap<>();
		if (rawQuery == null) return values;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return values;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A 48x48 PNG of one colour picked from the path. */
	private static byte[] icon(int seed) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((seed & 0xff) / 255f, 0.7f, 0.8f);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 48; x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** An apk-like file: a zip holding a one-line manifest placeholder. */
	private static byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write("placeholder package from the server stand-in\n".getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}
}
