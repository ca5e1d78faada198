/*
 * Tests CertGentor's key store generation with keytool: the store and key entry must exist, the
 * key must be RSA, special characters in the names must be escaped, and a second call with the
 * same alias must throw.
 */
package org.melnenor.security.cert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CertGentorTest {

	@Test
	void keytoolBuildsTheKeystoreWithEscapedNames(@TempDir Path dir) throws Exception {
		CertGentor gentor = new CertGentor();
		// The space in the file name checks that the path reaches keytool as a single argument.
		String store = dir.resolve("my store.ks").toString();
		gentor.setStoreName(store);
		gentor.setAlias("mykey");
		gentor.genDigitalCer("Zhang San", "R&D, East", "Org", "City", "State", "CN");
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		try (FileInputStream in = new FileInputStream(store)) {
			// The store is opened with the class's default password as it is generated.
			ks.load(in, CertGentor.DEFAULT_STORE_PWD.toCharArray());
		}
		assertTrue(ks.isKeyEntry("mykey"));
		X509Certificate cert = (X509Certificate) ks.getCertificate("mykey");
		assertEquals("RSA", cert.getPublicKey().getAlgorithm());
		// The comma inside the unit name is escaped in the subject, so R&D, East stays one OU.
		assertTrue(cert.getSubjectX500Principal().getName().contains("OU=R&D\\, East"));
		// keytool refuses an alias that exists, and so does the call
		assertThrows(IOException.class, () -> gentor.genDigitalCer("Li Si", "OU", "Org", "City", "State", "CN"));
	}
}
