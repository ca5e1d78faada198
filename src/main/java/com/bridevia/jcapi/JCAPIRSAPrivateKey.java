package com.bridevia.jcapi;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.interfaces.RSAPrivateKey;

/**
 * An RSA private key that stays inside the CSP, named by its alias; SignatureUtils signs with it
 * through CoreSignatureJNI. Its private exponent cannot be read out: it is null.
 */
public class JCAPIRSAPrivateKey implements RSAPrivateKey {

	private static final long serialVersionUID = 1L;
	final byte[] alias;

	public JCAPIRSAPrivateKey(byte[] alias) {
		this.alias = alias;
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public String getFormat() {
		return null;
	}

	public byte[] getEncoded() {
		return null;
	}

	public BigInteger getPrivateExponent() {
		return null;
	}

	/** The modulus of the key's certificate. */
	public BigInteger getModulus() {
		try {
			return ((RSAPublicKey) CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(CoreKeyStoreJNI.getCertificate(new String(alias)))).getPublicKey()).getModulus();
		} catch (Exception e) {
			return null;
		}
	}
}
