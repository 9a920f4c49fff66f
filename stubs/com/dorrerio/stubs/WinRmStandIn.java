/*
 * Stand-in for the SCVMM host's WinRM service, for tests and the example only: no SCVMM host can
 * be had here. It listens on WinRM's HTTP port 5985 at /wsman and checks the caller with an NTLM
 * handshake (NTLMv2 responses, as curl sends them) against the accounts it was started with. A
 * POST (the shell Command request) that passes gets HTTP 200 and a SOAP reply carrying this
 * machine's host name; any other caller gets 401.
 */
package com.dorrerio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;

public class WinRmStandIn {

	public static final int PORT = 5985;

	private static final byte[] SIGNATURE = "NTLMSSP\0".getBytes(StandardCharsets.US_ASCII);

	// Unicode, request target, NTLM, extended session security and target info: curl answers
	// these with NTLMv2.
	private static final int CHALLENGE_FLAGS = 0x00000001 | 0x00000004 | 0x00000200 | 0x00080000 | 0x00800000;

	private final HttpServer server;

	private final Map<String, String> passwords;

	// The challenge sent on each connection, as NTLM authenticates a connection.
	private final Map<InetSocketAddress, byte[]> challenges = new ConcurrentHashMap<>();

	/**
	 * @param passwords each account's password, keyed by DOMAIN\\user
	 */
	public WinRmStandIn(Map<String, String> passwords) throws IOException {
		this.passwords = passwords;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/wsman", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		byte[] token = auth != null && auth.startsWith("NTLM ") ? Base64.getDecoder().decode(auth.substring(5)) : new byte[0];
		ByteBuffer message = ByteBuffer.wrap(token).order(ByteOrder.LITTLE_ENDIAN);
		int type = token.length >= 12 && Arrays.equals(Arrays.copyOf(token, 8), SIGNATURE) ? message.getInt(8) : 0;
		if (type == 1) {
			byte[] challenge = new byte[8];
			new SecureRandom().nextBytes(challenge);
			challenges.put(exchange.getRemoteAddress(), challenge);
			refuse(exchange, " " + Base64.getEncoder().encodeToString(challengeMessage(challenge)));
		} else if (type != 3 || !authenticated(message, challenges.remove(exchange.getRemoteAddress()))) {
			refuse(exchange, "");
		} else if (!"POST".equals(exchange.getRequestMethod())) {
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

	private static void refuse(HttpExchange exchange, String challenge) throws IOException {
		exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM" + challenge);
		exchange.sendResponseHeaders(401, -1);
	}

	/**
	 * The challenge message, with an empty target name and a target info list holding only its end
	 * marker.
	 */
	private static byte[] challengeMessage(byte[] challenge) {
		ByteBuffer message = ByteBuffer.allocate(52).order(ByteOrder.LITTLE_ENDIAN);
		message.put(SIGNATURE).putInt(2);
		message.putShort((short) 0).putShort((short) 0).putInt(48);
		message.putInt(CHALLENGE_FLAGS).put(challenge).putLong(0);
		message.putShort((short) 4).putShort((short) 4).putInt(48);
		return message.array();
	}

	/**
	 * Checks an authenticate message: its NTLMv2 proof must be the HMAC-MD5, keyed with the
	 * account's NTLMv2 hash, of the challenge followed by the client's blob.
	 */
	private boolean authenticated(ByteBuffer message, byte[] challenge) {
		try {
			String domain = new String(field(message, 28), StandardCharsets.UTF_16LE);
			String user = new String(field(message, 36), StandardCharsets.UTF_16LE);
			String password = passwords.get(domain + "\\" + user);
			byte[] response = field(message, 20);
			if (challenge == null || password == null || response.length <= 16) {
				return false;
			}
			MD4Digest md4 = new MD4Digest();
			byte[] unicodePassword = password.getBytes(StandardCharsets.UTF_16LE);
			md4.update(unicodePassword, 0, unicodePassword.length);
			byte[] ntHash = new byte[16];
			md4.doFinal(ntHash, 0);
			byte[] v2Hash = hmacMd5(ntHash, (user.toUpperCase() + domain).getBytes(StandardCharsets.UTF_16LE));
			byte[] blob = Arrays.copyOfRange(response, 16, response.length);
			ByteBuffer signed = ByteBuffer.allocate(8 + blob.length).put(challenge).put(blob);
			return MessageDigest.isEqual(Arrays.copyOf(response, 16), hmacMd5(v2Hash, signed.array()));
		} catch (Exception e) {
			return false;
		}
	}

	// A field of the message, given by the length and offset stored at the given position.
	private static byte[] field(ByteBuffer message, int position) {
		int length = Short.toUnsignedInt(message.getShort(position));
		int offset = message.getInt(position + 4);
		return Arrays.copyOfRange(message.array(), offset, offset + length);
	}

	private static byte[] hmacMd5(byte[] key, byte[] data) throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key, "HmacMD5"));
		return mac.doFinal(data);
	}

	public void stop() {
		server.stop(0);
	}
}
