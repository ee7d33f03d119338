package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (update, news and card giveaway), which can't be had here. It
 * answers on port 80 of this machine; a hosts file points their names at 127.0.0.1. The update
 * server answers HTTPS on 127.0.0.2:443 with the key in stubs/server/updates.p12 (password
 * "standin"), which the tests also trust. Files come from a folder: /download/... as they lie,
 * /wp/ is the news posts (posts.json). The two giveaway addresses answer from what they are asked,
 * keeping each device's card and its draws of the day.
 * Start both by hand: java stubs/server/appserver/StubServer.java stubs/server/files [port]
 */
public class StubServer {
	private final HttpServer server;
	private final File folder;
	private final int allNum;
	private final long endTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30);
	private final Map<String, String> ownedCards = new HashMap<>();
	private final Map<String, Long> drawDays = new HashMap<>();
	private int sendNum = 0;

	public StubServer(File folder, int port, int allNum) throws IOException {
		this(folder, new InetSocketAddress("127.0.0.1", port), allNum, null);
	}

	/** With a key store, it answers HTTPS with its key. */
	public StubServer(File folder, InetSocketAddress address, int allNum, File keyStore) throws IOException {
		this.folder = folder;
		this.allNum = allNum;
		if (keyStore == null) {
			server = HttpServer.create(address, 0);
		} else {
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
			server = https;
		}
		server.createContext("/download/", ex -> send(ex, file(ex.getRequestURI().getPath())));
		server.createContext("/wp/", ex -> send(ex, file("/posts.json")));
		server.createContext("/ajax_activity/json_phone_by_deviceuid/", ex -> send(ex, owned(query(ex))));
		server.createContext("/activity_api/getphonejsonpactivity_rule/", ex -> send(ex, draw(query(ex))));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static SSLContext sslContext(File keyStore) throws IOException {
		char[] password = "standin".toCharArray();
		try (InputStream in = new FileInputStream(keyStore)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(managers.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private byte[] file(String path) throws IOException {
		File file = new File(folder, path);
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	private synchronized byte[] owned(Map<String, String> query) {
		String card = ownedCards.get(query.get("device_uid"));
		return (card == null ? "[]" : "[" + card + "]").getBytes();
	}

	/**
	 * Error code 5: the device holds a card; 8: it drew already today; 101: no codes remain.
	 */
	private synchronized byte[] draw(Map<String, String> query) {
		String device = query.get("device_uid");
		Long today = System.currentTimeMillis() / TimeUnit.DAYS.toMillis(1);
		int code = ownedCards.containsKey(device) ? 5 : today.equals(drawDays.get(device)) ? 8 : sendNum >= allNum ? 101 : 0;
		drawDays.put(device, today);
		String body;
		if (code == 0) {
			sendNum++;
			String card = String.format("{\"card_id\":\"KEY-%s-%04d\",\"activity_id\":\"%1$s\"}", query.get("activity_id"), sendNum);
			ownedCards.put(device, card);
			body = "{\"result\":" + card + "}";
		} else {
			body = "{\"error\":{\"code\":" + code + ",\"end_time\":\"" + endTime + "\",\"all_num\":\"" + allNum
					+ "\",\"send_num\":\"" + sendNum + "\"}}";
		}
		return body.getBytes();
	}

	private static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return query;
	}

	private static void send(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	public static void main(String[] args) throws IOException {
		new StubServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80, 100);
		new StubServer(new File(args[0]), new InetSocketAddress("127.0.0.2", 443), 100, new File("stubs/server/updates.p12"));
		System.out.println("stand-in server on port " + (args.length > 1 ? args[1] : "80") + ", updates on 127.0.0.2:443");
	}
}
