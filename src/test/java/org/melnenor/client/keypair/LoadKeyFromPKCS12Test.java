/*
 * Runs LoadKeyFromPKCS12's main against a PKCS12 file made for the test, and checks the key length
 * line it prints. MainRunner.run runs the class with the temporary folder given, and the output is
 * read from out.log there.
 */
package org.melnenor.client.keypair;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.MainRunner;
import org.melnenor.TestCerts;

class LoadKeyFromPKCS12Test {

	@Test
	void mainReadsTheKeyOfThePfxWithBouncyCastle(@TempDir Path dir) throws Exception {
		KeyPair pair = TestCerts.rsaKeyPair();
		// The file name is the one the main is run against, written inside dir with the store
		// password 123456.
		TestCerts.save(TestCerts.keyStore("PKCS12", "sample.user", pair, TestCerts.selfSigned(pair, "CN=sample user"), "123456"),
				dir.resolve("c:\\sample.user.pfx").toFile(), "123456");
		assertEquals(0, MainRunner.run(dir.toFile(), LoadKeyFromPKCS12.class.getName()));
		String out = Files.readString(dir.resolve("out.log"));
		assertTrue(out.contains("证书密钥长度=1024"), out);
	}
}
