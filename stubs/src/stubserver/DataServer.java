// The stub data server, a small replacement for the tournament web service the app was written
// against. HTTP (JDK HttpServer) on localhost:8765 answers GET /teams, /matches, /players,
// /standings, /stadiums, /questions, /news and their /{id} forms with JSON worked out by Tournament
// from the base facts in stubs/data, and /images/... with a plain placeholder PNG.
// GET or POST /matches/{id}/goal?team_id=N records a goal in a live match; every client of the
// events socket (ws://localhost:8766/events) is then sent {"match_id": id}.
// GET /matches/{id}/state?state=S sets a match's state (e.g. finished, and live again); nothing is
// sent on the events socket, so the app sees it at its next fetch.
// GET /matches/{id}/start?at=yyyy-MM-ddTHH:mm:ssZ moves a match's start (UTC) likewise.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class DataServer implements Closeable {
	public static final int HTTP_PORT = 8765;
	public static final int EVENTS_PORT = 8766;
	// The running server is kept in the system properties, which every class loader shares, so a
	// second Robolectric sandbox finds the one that holds the ports.
	private static final String RUNNING = "stubserver.running";
	private static final Pattern PATH = Pattern.compile("/(\\w+)(?:/(\\d+))?(/goal|/state|/start)?/?");

	private Tournament tournament;
	private HttpServer http;
	private WebSocketServer events;

	/**
	 * Starts the server on the data in dataDir, or hands back the one already running in this
	 * class loader. One started by another class loader is stopped first.
	 */
	public static synchronized DataServer start(File dataDir) throws Exception {
		Object running = System.getProperties().get(RUNNING);
		if (running instanceof DataServer)
			return (DataServer) running;
		if (running instanceof Closeable)
			((Closeable) running).close();
		DataServer server = new DataServer();
		server.tournament = new Tournament(dataDir);
		final CountDownLatch started = new CountDownLatch(1);
		server.events = new WebSocketServer(new InetSocketAddress("localhost", EVENTS_PORT)) {
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
			}

			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			}

			public void onMessage(WebSocket conn, String message) {
			}

			public void onError(WebSocket conn, Exception ex) {
				ex.printStackTrace();
			}

			public void onStart() {
				started.countDown();
			}
		};
		server.events.setReuseAddr(true);
		server.events.start();
		started.await(10, TimeUnit.SECONDS);
		server.http = HttpServer.create(new InetSocketAddress("localhost", HTTP_PORT), 0);
		server.http.createContext("/", server.new Handler());
		server.http.start();
		System.getProperties().put(RUNNING, server);
		return server;
	}

	public synchronized void stop() throws InterruptedException {
		http.stop(0);
		events.stop(1000);
		System.getProperties().remove(RUNNING);
	}

	/** How many clients the events socket has, so that a test can wait for the app's to connect. */
	public int eventClients() {
		return events.getConnections().size();
	}

	public void close() throws IOException {
		try {
			stop();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	private class Handler implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			int status = 200;
			String type = "application/json; charset=utf-8";
			byte[] body;
			try {
				String path = exchange.getRequestURI().getPath();
				Matcher m = PATH.matcher(path);
				Object answer = null;
				if (path.startsWith("/images/")) {
					type = "image/png";
					answer = placeholderPng(64, 64, 0x9e9e9e);
				} else if (m.matches() && "/goal".equals(m.group(3)) && m.group(1).equals("matches")) {
					String teamId = params(exchange.getRequestURI().getRawQuery()).get("team_id");
					answer = teamId == null ? null : tournament.goal(Integer.valueOf(m.group(2)), Integer.parseInt(teamId));
					if (answer != null)
						events.broadcast(new JSONObject().put("match_id", Integer.valueOf(m.group(2))).toString());
				} else if (m.matches() && "/state".equals(m.group(3)) && m.group(1).equals("matches")) {
					answer = tournament.state(Integer.valueOf(m.group(2)), params(exchange.getRequestURI().getRawQuery()).get("state"));
				} else if (m.matches() && "/start".equals(m.group(3)) && m.group(1).equals("matches")) {
					answer = tournament.start(Integer.valueOf(m.group(2)), params(exchange.getRequestURI().getRawQuery()).get("at"));
				} else if (m.matches() && m.group(3) == null) {
					Integer id = m.group(2) == null ? null : Integer.valueOf(m.group(2));
					answer = tournament.answer(m.group(1), id, params(exchange.getRequestURI().getRawQuery()));
				}
				if (answer == null) {
					status = 404;
					answer = "{\"error\": \"not found\"}";
				}
				body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes("UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				body = ("{\"error\": " + JSONObject.quote(String.valueOf(e)) + "}").getBytes("UTF-8");
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	// The app leaves a trailing '&' and may send empty values; both are skipped.
	private static Map<String, String> params(String query) {
		Map<String, String> result = new HashMap<String, String>();
		if (query == null)
			return result;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && eq < pair.length() - 1)
				result.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return result;
	}

	/**
	 * A one-colour RGB PNG written by hand: signature, IHDR, IDAT (rows with filter byte 0), IEND.
	 */
	static byte[] placeholderPng(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		for (int y = 0; y < height; y++) {
			deflater.write(0);
			for (int x = 0; x < width; x++) {
				deflater.write(rgb >> 16);
				deflater.write(rgb >> 8);
				deflater.write(rgb);
			}
		}
		deflater.close();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		// 8 bits per channel, colour type 2 (RGB), default compression, filter and interlace
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.writeInt(data.length);
		out.write(type.getBytes("US-ASCII"));
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
