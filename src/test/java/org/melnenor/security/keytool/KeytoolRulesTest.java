/*
 * Checks X509CertUtil against certificates built by TestCerts: loading a PKCS#7 file, refusing
 * junk, ordering a chain from leaf to root, finding a certificate in a key store, and building a
 * trust path up to a stored root.
 */
package org.melnenor.security.keytool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.CertPath;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.TestCerts;

class KeytoolRulesTest {

	@Test
	void certificatesLoadFromPkcs7AndJunkIsRefused(@TempDir Path dir) throws Exception {
		KeyPair ca = TestCerts.rsaKeyPair(), leaf = TestCerts.rsaKeyPair();
		X509Certificate root = TestCerts.selfSigned(ca, "CN=Root CA");
		X509Certificate end = TestCerts.issue(leaf, "CN=Leaf, O=Org", ca, "CN=Root CA");
		CertPath path = CertificateFactory.getInstance("X.509").generateCertPath(List.of(end, root));
		// getEncoded("PKCS7") writes both certificates of the path into one file, so
		// loadCertificates must return two.
		Path p7 = Files.write(dir.resolve("c.p7b"), path.getEncoded("PKCS7"));
		assertEquals(2, X509CertUtil.loadCertificates(p7.toFile()).length);
		Path junk = Files.writeString(dir.resolve("junk"), "not a certificate");
		// Plain text is neither a certificate nor a CRL, and both loaders must throw
		// CryptoException on it.
		assertThrows(CryptoException.class, () -> X509CertUtil.loadCertificates(junk.toFile()));
		assertThrows(CryptoException.class, () -> X509CertUtil.loadCRL(junk.toFile()));
	}

	@Test
	void chainsAreOrderedAndTrustFollowsTheIssuer() throws Exception {
		KeyPair ca = TestCerts.rsaKeyPair(), mid = TestCerts.rsaKeyPair(), leaf = TestCerts.rsaKeyPair();
		X509Certificate root = TestCerts.selfSigned(ca, "CN=Root CA");
		X509Certificate inter = TestCerts.issue(mid, "CN=Mid", ca, "CN=Root CA");
		X509Certificate end = TestCerts.issue(leaf, "CN=Leaf", mid, "CN=Mid");
		// The input is shuffled as root, leaf, middle. The expected output follows the issuer
		// links from the leaf: end, inter, root.
		assertArrayEquals(new X509Certificate[] { end, inter, root },
				X509CertUtil.orderX509CertChain(new X509Certificate[] { root, end, inter }));
		KeyStore trusted = KeyStoreUtil.createKeyStore(KeyStoreType.JKS);
		trusted.setCertificateEntry("root", root);
		// matchCertificate gives the alias of the entry that holds the same certificate. It gives
		// null for a certificate the store lacks, even when that certificate's issuer is stored.
		assertEquals("root", X509CertUtil.matchCertificate(trusted, root));
		assertNull(X509CertUtil.matchCertificate(trusted, inter));
		// inter is signed by the stored root, so its path is inter then root. end's issuer, Mid,
		// is not in the store, so end gets null.
		assertArrayEquals(new X509Certificate[] { inter, root }, X509CertUtil.establishTrust(new KeyStore[] { trusted }, inter));
		assertNull(X509CertUtil.establishTrust(new KeyStore[] { trusted }, end));
		// The impostor names Root CA as its issuer but is signed with the leaf key, not the
		// root's. A matching issuer name alone must not give it a path.
		X509Certificate impostor = TestCerts.issue(mid, "CN=Mid", leaf, "CN=Root CA");
		assertNull(X509CertUtil.establishTrust(new KeyStore[] { trusted }, impostor));
	}
}
