/*
 * Runs HttpRESTTransactor against a local HTTPS server and checks its completion callback. A
 * reached server gives success with the response, and an unreachable one gives failure with a null
 * response. startServer makes a throwaway self-signed key pair with keytool and serves with it. It
 * also points the default trust store at the same file, so the client trusts the server with no
 * change to the transactor. send waits for the callback and checks that it carries the ID the
 * request returned.
 */
package com.lge.ia.place.facility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRESTTransactorTest {
	private static HttpsServer server;

	/**
	 * An HTTPS server on this machine that echoes the method and body, with a certificate for
	 * localhost made by keytool, which the client trusts through the javax.net.ssl settings.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		File keyStore = File.createTempFile("localhost", ".p12");
		// Only the unique name is kept; the empty file is removed so keytool writes the store at
		// that path itself.
		keyStore.delete();
		keyStore.deleteOnExit();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
				"-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost",
				"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", keyStore.getPath(), "-storepass", "secret").inheritIO().start();
		// Exit code 0 means the key store was written; the steps below load it.
		assertEquals(0, keytool.waitFor());
		// These system properties make the default SSL setup trust the self-signed certificate, so
		// they must be set before any client connects.
		System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(keyStore), "secret".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(
				KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "secret".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, which the tests read back through getAddress.
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/v1/places", exchange -> {
			// Echoes the method and body as JSON: a POST with body Home gives {"POST":"Home"}.
			byte[] body = ("{\"" + exchange.getRequestMethod() + "\":\""
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
					+ "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(201, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static class Completion {
		final CompletableFuture<Completion> done = new CompletableFuture<Completion>();
		int requestId;
		HttpResponse response;
		boolean success;
		String thread;
	}

	private static Completion send(HttpRESTTransactor transactor,
			org.apache.http.client.methods.HttpRequestBase request) throws Exception {
		Completion completion = new Completion();
		int requestId = transactor.request(request, 5000, (id, response, success) -> {
			completion.requestId = id;
			completion.response = response;
			completion.success = success;
			completion.thread = Thread.currentThread().getName();
			completion.done.complete(completion);
		});
		// Waits up to 10 seconds for the callback; a timeout fails the test.
		completion.done.get(10, TimeUnit.SECONDS);
		assertEquals(requestId, completion.requestId);
		return completion;
	}

	@Test
	public void completesARequestAgainstTheServer() throws Exception {
		HttpPost post = new HttpPost("https://localhost:" + server.getAddress().getPort()
				+ "/v1/places");
		post.setEntity(new StringEntity("Home"));

		Completion completion = send(new HttpRESTTransactor(), post);
		assertTrue(completion.success);
		assertEquals(201, completion.response.getStatusLine().getStatusCode());
		assertEquals("{\"POST\":\"Home\"}", EntityUtils.toString(completion.response.getEntity()));
		// The callback must run on a thread other than the test's.
		assertFalse(completion.thread.equals(Thread.currentThread().getName()));
	}

	@Test
	public void completesWithoutAResponseWhenTheServerCantBeReached() throws Exception {
		int closedPort;
		// Binding to port 0 and closing again finds a port with nothing listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		Completion completion = send(new HttpRESTTransactor(),
				new HttpGet("https://localhost:" + closedPort + "/v1/places"));
		assertFalse(completion.success);
		assertNull(completion.response);
	}
}
