/*
 * Stand-in for AWS CloudWatch, for tests and the example only: AWS can't be reached from here.
 * It answers the SDK's ListMetrics call (smithy rpc-v2-cbor) with an empty result for the access
 * key ids it was started with, and 403 for any other. The SDK is pointed at it by the system
 * property aws.endpointUrl.
 */
package com.dorrerio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudWatchStandIn {

	public static final String LIST_METRICS = "/service/GraniteServiceVersion20100801/operation/ListMetrics";

	private static final Pattern CREDENTIAL = Pattern.compile("Credential=([^/]+)/");

	// An empty CBOR map: a ListMetrics result with no metrics.
	private static final byte[] EMPTY_RESULT = { (byte) 0xA0 };

	private final HttpServer server;

	private final Set<String> acceptedKeys;

	/**
	 * Starts on a free loopback port and sets aws.endpointUrl to it.
	 */
	public CloudWatchStandIn(Set<String> acceptedKeys) throws IOException {
		this.acceptedKeys = acceptedKeys;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("aws.endpointUrl", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		if (!"POST".equals(exchange.getRequestMethod()) || !LIST_METRICS.equals(exchange.getRequestURI().getPath())) {
			exchange.sendResponseHeaders(404, -1);
		} else if (!acceptedKeys.contains(accessKeyId(exchange))) {
			exchange.sendResponseHeaders(403, -1);
		} else {
			exchange.getResponseHeaders().add("smithy-protocol", "rpc-v2-cbor");
			exchange.getResponseHeaders().add("Content-Type", "application/cbor");
			exchange.sendResponseHeaders(200, EMPTY_RESULT.length);
			exchange.getResponseBody().write(EMPTY_RESULT);
		}
		exchange.close();
	}

	private static String accessKeyId(HttpExchange exchange) {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Matcher matcher = CREDENTIAL.matcher(authorization == null ? "" : authorization);
		return matcher.find() ? matcher.group(1) : null;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("aws.endpointUrl");
	}
}
