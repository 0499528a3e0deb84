/*
 * Stand-in for the ARO web API server (which can't be had here): an HTTPS server on this machine
 * that answers the calls of 001_contextsdk and 002_sdk from an in-memory AroStore. Tests start it
 * in-process on a free port (start(0), getBaseUrl(), setTrustStoreProperties(), stop()); main()
 * starts it from the command line. Settings, as system properties: aro.port (main only, default
 * 8443), aro.keystore and aro.keystore.password (a PKCS12 key store; default the one the build makes
 * with keytool in target/classes/aro-tls/, for localhost and 127.0.0.1).
 */
package com.lge.ia.stubs.aro;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class AroServer {

    /** Password of the built key store and trust store. */
    public static final String TRUST_STORE_PASSWORD = "aro-stub";

    private final HttpsServer mServer;
    private final AroStore mStore;

    private AroServer(HttpsServer server, AroStore store) {
        mServer = server;
        mStore = store;
    }

    /**
     * Starts a server with a fresh store on the loopback address; port 0 takes a free port.
     */
    public static AroServer start(int port) throws IOException, GeneralSecurityException {
        AroStore store;
        try (InputStream data = AroServer.class.getResourceAsStream("/aro-data.json")) {
            store = new AroStore(new JSONObject(new String(data.readAllBytes(), StandardCharsets.UTF_8)));
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        AroServer aro = new AroServer(server, store);
        server.createContext("/", aro::serve);
        server.start();
        return aro;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** "https://localhost:PORT", the base URL both SDKs take. */
    public String getBaseUrl() {
        return "https://localhost:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Observations received by POST /v1/observations. */
    public int getObservationCount() {
        return mStore.observationCount();
    }

    /** Encrypted envelopes received by POST /v1/secure. */
    public int getSecureMessageCount() {
        return mStore.secureMessageCount();
    }

    /** The PKCS12 trust store that holds the built certificate (password TRUST_STORE_PASSWORD). */
    public static String getTrustStorePath() throws IOException {
        return tlsFile("trust.p12");
    }

    /** Makes this JVM's default TLS set-up trust the built certificate (javax.net.ssl.trustStore*). */
    public static void setTrustStoreProperties() throws IOException {
        System.setProperty("javax.net.ssl.trustStore", getTrustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public static void main(String[] args) throws Exception {
        AroServer server = start(Integer.getInteger("aro.port", 8443));
        System.out.println("ARO server stand-in at " + server.getBaseUrl());
        System.out.println("certificate for curl --cacert: " + tlsFile("server.pem"));
        System.out.println("trust store: -Djavax.net.ssl.trustStore=" + getTrustStorePath()
                + " -Djavax.net.ssl.trustStorePassword=" + TRUST_STORE_PASSWORD);
    }

    private void serve(HttpExchange exchange) throws IOException {
        AroStore.Answer answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = exchange.getRequestHeaders().getFirst("Host");
            answer = mStore.handle(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                    exchange.getRequestURI().getRawQuery(), body,
                    "https://" + (host != null ? host : "localhost:" + getPort()),
                    exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (Exception e) {
            answer = new AroStore.Answer(500, new JSONObject().put("error", String.valueOf(e)));
        }
        byte[] out = answer.body == null ? null : answer.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, out == null ? -1 : out.length);
        if (out != null) exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** JSSE itself, named, so that a provider put first (Robolectric's Conscrypt) is not picked. */
    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        String path = System.getProperty("aro.keystore");
        char[] password = System.getProperty("aro.keystore.password", TRUST_STORE_PASSWORD).toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path != null ? path : tlsFile("server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        return ssl;
    }

    /** Path of a built file in aro-tls/; copied out to a temporary file when this runs from a jar. */
    private static String tlsFile(String name) throws IOException {
        URL url = AroServer.class.getResource("/aro-tls/" + name);
        if (url == null) throw new IOException("aro-tls/" + name + " is missing: build stubs/aro-server first");
        try {
            if (url.getProtocol().equals("file")) return Paths.get(url.toURI()).toString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        File copy = File.createTempFile("aro-", "-" + name);
        copy.deleteOnExit();
        try (InputStream in = url.openStream()) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return copy.getPath();
    }
}
