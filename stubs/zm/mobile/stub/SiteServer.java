/*
 * Stand-in for the app's web servers, which can't be had here: the domain lookup
 * (zmobile.example/maint/mobile.do) and the site at the domain it answers (home page, latest
 * version and APK, install count, messages, welcome content and its images). It answers from the
 * data in stubs/site and from what it is sent, on this machine only. start() points the JVM's
 * http.proxyHost / http.proxyPort at it, so the app's own URLs stay as written.
 */
package zm.mobile.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class SiteServer {

	private final File dir;
	private final Properties site = new Properties();
	private final HttpServer server;
	/** Installs counted through notice.do?method=updateClientInstalledCount. */
	public final AtomicInteger installs = new AtomicInteger();

	private SiteServer(File dir) throws Exception {
		this.dir = dir;
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(dir, "site.properties")),
				StandardCharsets.UTF_8)) {
			site.load(in);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static SiteServer start() throws Exception {
		return start(new File("stubs/site"));
	}

	/** Starts the stand-in on a free port of this machine, with the data in dir, and routes the app's HTTP to it. */
	public static SiteServer start(File dir) throws Exception {
		SiteServer s = new SiteServer(dir);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The domain the lookup answers: this server's own address. */
	public String domainName() {
		return "127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			String method = String.valueOf(query.get("method"));
			byte[] body;
			if (path.equals("/maint/mobile.do") && method.equals("getDomainNameByWebsiteCode")) {
				JSONObject answer = new JSONObject();
				List<String> codes = Arrays.asList(site.getProperty("websiteCodes").split(","));
				if (codes.contains(query.get("websiteCode"))) {
					answer.put("domainName", domainName());
				}
				body = text(answer.toString());
			} else if (path.equals("/clientFront.do") && method.equals("getLastVersions")) {
				body = text("V" + site.getProperty("latestVersion"));
			} else if (path.equals("/notice.do") && method.equals("updateClientInstalledCount")) {
				installs.incrementAndGet();
				body = text("success");
			} else if (path.equals("/comp-notice_find-001")) {
				body = text(messagesAbove(Integer.parseInt(query.get("maxId"))).toString());
			} else if (path.equals("/FrontSlide.do") && method.equals("getClientContentJson")) {
				JSONObject answer = new JSONObject();
				for (String key : new String[] { "content", "smallPic", "bigPic" }) {
					answer.put(key, site.getProperty(key));
				}
				body = text(answer.toString());
			} else {
				File file = new File(dir, path.equals("/") ? "index.html" : path.substring(1));
				if (!file.isFile() || !file.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				body = Files.readAllBytes(file.toPath());
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
				// the client has gone
			}
		} finally {
			exchange.close();
		}
	}

	/** The messages whose id is above maxId, highest id first; one without an id is sent too, last. */
	private JSONArray messagesAbove(int maxId) throws Exception {
		JSONArray all = new JSONArray(new String(Files.readAllBytes(new File(dir, "messages.json").toPath()),
				StandardCharsets.UTF_8));
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optInt("id", Integer.MAX_VALUE) > maxId) {
				found.add(all.getJSONObject(i));
			}
		}
		found.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
		return new JSONArray(found);
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parse(String raw) throws Exception {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}
}
