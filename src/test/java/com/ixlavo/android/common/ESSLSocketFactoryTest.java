/*
 * Checks each way ESSLSocketFactory builds a socket against one TLS server that is shared by all
 * tests. The ways covered are connectSocket with a local bind and timeout parameters, a TLS layer
 * over a socket that is already connected, the shared default instance, a constructor taking a
 * protocol name, hostname checking with a custom resolver, and argument checks. startServer runs
 * once before any test and sets the JVM-wide store properties before anything can build the
 * default SSL context. stopServer closes the socket that ends the accept loop.
 */
package com.ixlavo.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs on the plain JVM, in a JVM of its own (see the pom), against a TLS server on 127.0.0.1
 * whose self-signed certificate (CN=localhost) is also the client's key and trust store.
 */
public class ESSLSocketFactoryTest {
	/**
	 * One password opens both the store file and the key entry inside it.
	 */
	private static final String PASSWORD = "changeit";
	private static KeyStore keyStore;
	private static SSLServerSocket server;

	@BeforeClass
	public static void startServer() throws Exception {
		File file = new File(ESSLSocketFactoryTest.class.getResource("/test-keystore.p12").toURI());
		// The JVM's default SSL context, behind getSocketFactory(), uses the same store.
		System.setProperty("javax.net.ssl.keyStore", file.getPath());
		System.setProperty("javax.net.ssl.keyStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStore", file.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		// The same loaded store serves as key and trust material for the server and for the
		// factories built in the tests.
		keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			keyStore.load(in, PASSWORD.toCharArray());
		}

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Port 0 takes any free port, with a backlog of 5, bound only to loopback; tests read the
		// port back through getLocalPort.
		server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5,
				InetAddress.getByName("127.0.0.1"));
		// Only a client that presents the certificate gets through.
		server.setNeedClientAuth(true);
		Thread thread = new Thread(ESSLSocketFactoryTest::serve);
		// As a daemon the accept loop cannot keep the JVM alive after the tests end.
		thread.setDaemon(true);
		thread.start();
	}

	private static void serve() {
		// Closing the server in stopServer makes accept throw, and this check then ends the loop.
		while (!server.isClosed()) {
			try (SSLSocket client = (SSLSocket) server.accept()) {
				// The handshake is forced on the server side, and the blocking read keeps the
				// connection open until the client sends a byte or closes, so tests can inspect
				// the live session.
				client.startHandshake();
				client.getInputStream().read();
			} catch (IOException e) {
				// a refused handshake or a closed client; wait for the next one
			}
		}
	}

	@AfterClass
	public static void stopServer() throws IOException {
		server.close();
	}

	private static HttpParams params(int soTimeout) {
		HttpParams params = new BasicHttpParams();
		// Connecting may take up to 5000 ms, while the read timeout is set per call, where 0 means
		// no read timeout.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		return params;
	}

	private static void assertSecureTls(ESSLSocketFactory factory, Socket socket) {
		assertTrue(factory.isSecure(socket));
		// Every connected socket must have negotiated TLSv1.3, so the JVM running these tests
		// needs it enabled.
		assertEquals("TLSv1.3", ((SSLSocket) socket).getSession().getProtocol());
	}

	@Test
	public void connectSocketBindsAppliesTimeoutAndPassesHostnameCheck() throws Exception {
		ESSLSocketFactory factory = new ESSLSocketFactory(keyStore, PASSWORD, keyStore);
		InetAddress local = InetAddress.getByName("127.0.0.1");

		try (Socket socket = factory.connectSocket(null, "localhost", server.getLocalPort(), local, 0,
				params(1234))) {
			assertSecureTls(factory, socket);
			assertEquals(local, socket.getLocalAddress());
			assertEquals(1234, socket.getSoTimeout());
		}
	}

	@Test
	public void layeredCreateSocketWrapsAConnectedSocket() throws Exception {
		ESSLSocketFactory factory = new ESSLSocketFactory(keyStore, PASSWORD, keyStore);
		// A plain TCP connection is made first, and createSocket layers TLS over it; true asks for
		// the plain socket to close with the TLS one.
		Socket plain = new Socket("localhost", server.getLocalPort());

		try (Socket socket = factory.createSocket(plain, "localhost", server.getLocalPort(), true)) {
			assertSecureTls(factory, socket);
		}
	}

	@Test
	public void defaultInstanceUsesTheJvmsDefaultContext() throws Exception {
		ESSLSocketFactory factory = ESSLSocketFactory.getSocketFactory();
		// Both calls must return the very same object.
		assertSame(factory, ESSLSocketFactory.getSocketFactory());

		// No local address is given, so nothing is bound, and the handshake relies on the default
		// context built from the properties set in startServer.
		try (Socket socket = factory.connectSocket(null, "localhost", server.getLocalPort(), null, 0,
				params(0))) {
			assertSecureTls(factory, socket);
		}
	}

	@Test
	public void algorithmConstructorUsesTheNamedProtocol() throws Exception {
		// The socket is never connected and is only made to read its enabled protocols.
		SSLSocket socket = (SSLSocket) new ESSLSocketFactory("TLSv1.2").getSSLSocketfactory().createSocket();
		List<String> protocols = Arrays.asList(socket.getEnabledProtocols());
		assertTrue(protocols.contains("TLSv1.2"));
		assertFalse(protocols.contains("TLSv1.3"));
	}

	@Test
	public void wrongHostFailsTheCheckAndClosesTheSocketUnlessAllowed() throws Exception {
		// The resolver sends every name to this machine, so only the name differs from the certificate's.
		ESSLSocketFactory factory = new ESSLSocketFactory(ESSLSocketFactory.TLS, keyStore, PASSWORD, keyStore,
				null, host -> InetAddress.getByName("127.0.0.1"));
		// The socket comes from the caller so that, after the failure, the test can check that
		// connectSocket closed it.
		SSLSocket socket = (SSLSocket) factory.createSocket();
		try {
			factory.connectSocket(socket, "wrong.host", server.getLocalPort(), null, 0, params(0));
			fail("a wrong host passed the hostname check");
		} catch (SSLException expected) {
			// The name resolves to this machine, so the handshake can succeed, and only the name
			// check against the certificate fails.
			assertTrue(socket.isClosed());
		}

		// With the allow-all verifier, the same mismatched name now connects.
		factory.setHostnameVerifier(ESSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		try (Socket allowed = factory.connectSocket(null, "wrong.host", server.getLocalPort(), null, 0,
				params(0))) {
			assertSecureTls(factory, allowed);
		}
	}

	@Test
	public void badArgumentsAreRefused() throws Exception {
		// Each call below must end in IllegalArgumentException, whether from a null host, null
		// params, a null socket, a plain Socket, a closed socket or a null verifier.
		ESSLSocketFactory factory = new ESSLSocketFactory(keyStore);
		assertRefused(() -> factory.connectSocket(null, null, 443, null, 0, params(0)));
		assertRefused(() -> factory.connectSocket(null, "localhost", 443, null, 0, null));
		assertRefused(() -> factory.isSecure(null));
		assertRefused(() -> factory.isSecure(new Socket()));
		Socket closed = factory.createSocket();
		closed.close();
		assertRefused(() -> factory.isSecure(closed));
		assertRefused(() -> factory.setHostnameVerifier(null));
	}

	/**
	 * Unlike Runnable, Call lets the lambdas throw checked exceptions such as IOException.
	 */
	private interface Call {
		void run() throws Exception;
	}

	private static void assertRefused(Call call) throws Exception {
		try {
			call.run();
			// fail throws an AssertionError, which the catch below does not take, so a call that
			// returns normally fails the test.
			fail("no IllegalArgumentException");
		} catch (IllegalArgumentException expected) {
		}
	}
}
