/*
 * Writes a self-signed certificate's DER bytes into a temporary folder and runs the
 * TestCertificate main program through MainRunner. It expects exit status 0 and a test2.cer in
 * that folder holding the same bytes.
 */
package org.melnenor.security.test.cert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.MainRunner;
import org.melnenor.TestCerts;

class TestCertificateTest {

	@Test
	void mainWritesTheCertificateBackOut(@TempDir Path dir) throws Exception {
		X509Certificate cert = TestCerts.selfSigned(TestCerts.rsaKeyPair(), "CN=round trip");
		Files.write(dir.resolve("I:\\JavaSource\\BeldaNex\\test.cer"), cert.getEncoded());
		assertEquals(0, MainRunner.run(dir.toFile(), TestCertificate.class.getName()));
		assertArrayEquals(cert.getEncoded(), Files.readAllBytes(new File(dir.toFile(), "test2.cer").toPath()));
	}
}
