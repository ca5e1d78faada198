/*
 * Builds RSA key pairs, X.509 v3 certificates signed through the Bouncy Castle provider, in-memory
 * keystores with one key entry, saved keystore files and random-pixel images for the other tests.
 * issue does the signing: selfSigned and the four-argument form both end in it. Every certificate
 * is valid from one minute before its creation to one day after.
 */
package org.melnenor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/** Makes keys, certificates, keystores and images for the tests. */
public class TestCerts {

	public static KeyPair rsaKeyPair() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		return gen.generateKeyPair();
	}

	public static X509Certificate selfSigned(KeyPair keyPair, String dn) throws Exception {
		// The same key pair is subject and issuer and both names are equal, so the result verifies
		// against its own public key.
		return issue(keyPair, dn, keyPair, dn);
	}

	public static X509Certificate issue(KeyPair subject, String dn, KeyPair issuer, String issuerDn) throws Exception {
		return issue(subject, dn, issuer, issuerDn, "SHA256withRSA");
	}

	public static X509Certificate issue(KeyPair subject, String dn, KeyPair issuer, String issuerDn, String algorithm)
			throws Exception {
		// On later calls BC is already installed, and addProvider returns -1 without adding it
		// again.
		Security.addProvider(new BouncyCastleProvider());
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		// The serial comes from nanoTime, so certificates made one after another in a run get
		// different serials.
		gen.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		gen.setIssuerDN(new X500Principal(issuerDn));
		gen.setSubjectDN(new X500Principal(dn));
		// Valid from now minus 60000 ms to now plus 86400000 ms, which is one minute back and one
		// day ahead.
		gen.setNotBefore(new Date(System.currentTimeMillis() - 60000L));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		gen.setPublicKey(subject.getPublic());
		gen.setSignatureAlgorithm(algorithm);
		// Signed with the issuer's private key through the provider named BC.
		return gen.generate(issuer.getPrivate(), "BC");
	}

	/** A keystore of the type holding one key pair under the alias, with its certificate. */
	public static KeyStore keyStore(String type, String alias, KeyPair keys, X509Certificate cert, String keyPass)
			throws Exception {
		KeyStore keyStore = KeyStore.getInstance(type);
		// load(null, null) initialises an empty store, which KeyStore requires before any
		// setKeyEntry.
		keyStore.load(null, null);
		keyStore.setKeyEntry(alias, keys.getPrivate(), keyPass.toCharArray(), new Certificate[] { cert });
		return keyStore;
	}

	public static File save(KeyStore keyStore, File file, String storePass) throws Exception {
		// Parent folders are created so callers can write into folders not yet made.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			keyStore.store(out, storePass.toCharArray());
		}
		return file;
	}

	/** The store the keystore manager and SecureSign start from: JKS, storepass, the trusted "ca" and the key pair "alice" (keypass1). */
	public static File aliceStore(File file, KeyPair ca, KeyPair alice) throws Exception {
		// alice's key entry carries a self-signed certificate, not one issued by the ca entry.
		KeyStore keyStore = keyStore("JKS", "alice", alice, selfSigned(alice, "CN=Alice"), "keypass1");
		keyStore.setCertificateEntry("ca", selfSigned(ca, "CN=Test CA"));
		return save(keyStore, file, "storepass");
	}

	/** A 60-pixel-high image of random pixels, written as source.FORMAT in the folder. */
	public static File image(Path dir, String format, int type, int width) throws Exception {
		BufferedImage image = new BufferedImage(width, 60, type);
		// Seeding with the width makes a given width give the same pixels on every run.
		Random random = new Random(width);
		for (int y = 0; y < 60; y++) {
			for (int x = 0; x < width; x++) {
				// Each pixel gets a random int as its ARGB value, and setRGB converts it to the
				// image type's colour model.
				image.setRGB(x, y, random.nextInt());
			}
		}
		File file = dir.resolve("source." + format).toFile();
		ImageIO.write(image, format, file);
		return file;
	}
}
