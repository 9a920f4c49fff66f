/*
 * Stand-in for the SCVMM host's WinRM service, for tests and the example only: no SCVMM host can
 * be had here. It listens on WinRM's HTTP port 5985 at /wsman and answers a POST (the shell
 * Command request) with HTTP 200 and a SOAP reply carrying this machine's host name. It does no
 * NTLM handshake.
 */
package com.dorrerio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class WinRmStandIn {

	public static final int PORT = 5985;

	private final HttpServer server;

	public WinRmStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/wsman", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		if (!"POST".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(405, -1);
		} else {
			byte[] reply = ("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" "
					+ "xmlns:rsp=\"http://schemas.microsoft.com/wbem/wsman/1/windows/shell\"><s:Body>"
					+ "<rsp:ReceiveResponse><rsp:Stream Name=\"stdout\">" + InetAddress.getLocalHost().getHostName()
					+ "</rsp:Stream></rsp:ReceiveResponse></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/soap+xml;charset=UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
		}
		exchange.close();
	}

	public void stop() {
		server.stop(0);
	}
}
