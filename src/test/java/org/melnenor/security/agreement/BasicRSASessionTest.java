/*
 * Checks the RSA session exchange: BasicRSASession's main must carry a session to its end over
 * loopback, and a client must refuse a server whose keys are not in its own store. The second test
 * builds a server store in memory that knows the client's certificate but has new self-signed keys
 * of its own.
 */
package org.melnenor.security.agreement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.MainRunner;
import org.melnenor.TestCerts;
import org.melnenor.security.test.agreement.BasicRSASession;

class BasicRSASessionTest {

	@Test
	void bothSidesAgreeOnASessionOverLoopback(@TempDir Path dir) throws Exception {
		Files.createDirectory(dir.resolve("keys"));
		// The main reads this store from keys/ under its working folder, so it is copied from the
		// project's keys folder.
		Files.copy(Paths.get("keys/session.str"), dir.resolve("keys/session.str"));
		assertEquals(0, MainRunner.run(dir.toFile(), BasicRSASession.class.getName()));
		String out = Files.readString(dir.resolve("out.log"));
		assertTrue(out.contains("Server -> Client: Lift off."), out);
	}

	@Test
	void theClientRefusesAServerOutsideItsKeyStore() throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		char[] pass = "foobar".toCharArray();
		// The same password, foobar, opens the client store and the server's key entries.
		KeyStore client = KeyStore.getInstance("JKS");
		client.load(new FileInputStream("keys/session.str"), pass);
		// a server with keys of its own, which knows the client's certificate
		KeyStore server = KeyStore.getInstance("JKS");
		// Loading with null creates an empty store to add the entries to.
		server.load(null, null);
		for (String alias : new String[] { "hostsig", "hostenc" }) {
			KeyPair keys = TestCerts.rsaKeyPair();
			server.setKeyEntry(alias, keys.getPrivate(), pass, new Certificate[] { TestCerts.selfSigned(keys, "CN=" + alias) });
		}
		// The server trusts the client, so only the client's check of the server can fail.
		server.setCertificateEntry("clientsig", client.getCertificate("clientsig"));
		int port;
		// Port 0 asks the system for a free port, which is closed again so that the server can
		// bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		ServerSide serverSide = new ServerSide(server, pass, port, new SecureRandom());
		// A daemon thread does not keep the JVM running after the test.
		serverSide.setDaemon(true);
		serverSide.invokeServer();
		Exception refused = assertThrows(Exception.class,
				() -> new ClientSide(client, pass, port, new SecureRandom()).doClientSide());
		// The message is passed on failure, so a refusal for another reason shows up in the
		// report.
		assertTrue(refused.getMessage().contains("not trusted"), refused.getMessage());
	}
}
