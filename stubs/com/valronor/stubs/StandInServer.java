/*
 * Stand-in for the picture server and the log server, which can't be had here: a small HTTP
 * server on 127.0.0.1. A GET gets the file under its path in a folder (honouring "Range:
 * bytes=N-"), or 404. A POST to /logserver/3gjyz is a log upload {"data":[event, ...]}: the
 * events are kept and the answer is SUCCESS when the body holds one, FAILURE when it doesn't.
 * routeHttpHere() points the JVM's http proxy at it, so URLs naming other hosts reach it.
 */
package com.valronor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {

	public static final String LOG_PATH = "/logserver/3gjyz";

	private final HttpServer mServer;
	private final File mFolder;
	private final List<JSONObject> mEvents = new CopyOnWriteArrayList<JSONObject>();

	public StandInServer(File folder) throws IOException {
		mFolder = folder;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void routeHttpHere() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	/** The log events received so far, in order. */
	public List<JSONObject> getEvents() {
		return mEvents;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		if ("POST".equals(exchange.getRequestMethod()) && LOG_PATH.equals(path)) {
			String answer = "FAILURE";
			try {
				JSONArray data = new JSONObject(new String(body, "UTF-8")).getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					mEvents.add(data.getJSONObject(i));
					answer = "SUCCESS";
				}
			} catch (Exception e) {
				answer = "FAILURE";
			}
			send(exchange, 200, answer.getBytes("UTF-8"));
			return;
		}
		File file = new File(mFolder, path);
		if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()) {
			send(exchange, 404, new byte[0]);
			return;
		}
		byte[] content = Files.readAllBytes(file.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			int from = Math.min(content.length, Integer.parseInt(range.substring(6, range.length() - 1)));
			send(exchange, 206, Arrays.copyOfRange(content, from, content.length));
		} else {
			send(exchange, 200, content);
		}
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
