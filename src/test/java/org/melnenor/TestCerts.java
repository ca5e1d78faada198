package org.melnenor;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/** Makes keys and self-signed certificates for the tests. */
public class TestCerts {

	public static KeyPair rsaKeyPair() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		return gen.generateKeyPair();
	}

	public static X509Certificate selfSigned(KeyPair keyPair, String dn) throws Exception {
		return issue(keyPair, dn, keyPair, dn);
	}

	public static X509Certificate issue(KeyPair subject, String dn, KeyPair issuer, String issuerDn) throws Exception {
		return issue(subject, dn, issuer, issuerDn, "SHA256withRSA");
	}

	public static X509Certificate issue(KeyPair subject, String dn, KeyPair issuer, String issuerDn, String algorithm)
			throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		gen.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		gen.setIssuerDN(new X500Principal(issuerDn));
		gen.setSubjectDN(new X500Principal(dn));
		gen.setNotBefore(new Date(System.currentTimeMillis() - 60000L));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		gen.setPublicKey(subject.getPublic());
		gen.setSignatureAlgorithm(algorithm);
		return gen.generate(issuer.getPrivate(), "BC");
	}
}
