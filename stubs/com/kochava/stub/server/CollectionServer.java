// A plain stand-in for the Kochava collection service (an ad service, not rebuilt), for tests and the example.
package com.kochava.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class CollectionServer
{
	private final HttpServer server;
	private final List<String[]> requests = new ArrayList<>();
	private volatile String initResponse = "{}";
	private volatile String attributionResponse = "{}";

	private CollectionServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static CollectionServer start() throws IOException
	{
		return new CollectionServer();
	}

	private void handle(final HttpExchange exchange) throws IOException
	{
		final String path = exchange.getRequestURI().getPath();
		final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		synchronized (requests) {
			requests.add(new String[] {path, body});
		}
		final String last = path.substring(path.lastIndexOf('/') + 1);
		final String answer = "init".equals(last) ? initResponse : "get_attribution".equals(last) ? attributionResponse : "{}";
		final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void setInitResponse(final String json)
	{
		initResponse = json;
	}

	public void setAttributionResponse(final String json)
	{
		attributionResponse = json;
	}

	public List<String[]> getRequests()
	{
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public void stop()
	{
		server.stop(0);
	}
}
