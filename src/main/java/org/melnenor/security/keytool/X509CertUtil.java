package org.melnenor.security.keytool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.melnenor.common.FileUtils;

/** Loads, converts, orders and checks X.509 certificates, and writes certificate requests. */
public class X509CertUtil {

	/** Reads the certificates of a DER, PEM or PKCS#7 file. */
	public static X509Certificate[] loadCertificates(File file) throws CryptoException, FileNotFoundException {
		try {
			InputStream in = new ByteArrayInputStream(FileUtils.getBytesFromFile(file));
			Collection<? extends Certificate> certs = CertificateFactory.getInstance("X.509").generateCertificates(in);
			return certs.toArray(new X509Certificate[0]);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new CryptoException("Could not read certificates from " + file, e);
		}
	}

	public static X509CRL loadCRL(File file) throws CryptoException, FileNotFoundException {
		try {
			InputStream in = new ByteArrayInputStream(FileUtils.getBytesFromFile(file));
			CRL crl = CertificateFactory.getInstance("X.509").generateCRL(in);
			return (X509CRL) crl;
		} catch (FileNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new CryptoException("Could not read a CRL from " + file, e);
		}
	}

	/** The alias under which the keystore holds an equal certificate, or null. */
	public static String matchCertificate(KeyStore keyStore, X509Certificate cert) throws CryptoException {
		try {
			for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement();
				if (cert.equals(keyStore.getCertificate(alias))) {
					return alias;
				}
			}
			return null;
		} catch (Exception e) {
			throw new CryptoException(e);
		}
	}

	/**
	 * The chain from the certificate to a certificate that one of the stores holds: the
	 * certificate alone when it is held itself, else with the held certificate that signed it; null
	 * when there is none.
	 */
	public static X509Certificate[] establishTrust(KeyStore[] keyStores, X509Certificate cert) throws CryptoException {
		List<X509Certificate> trusted = new ArrayList<X509Certificate>();
		try {
			for (int i = 0; i < keyStores.length; i++) {
				for (Enumeration<String> aliases = keyStores[i].aliases(); aliases.hasMoreElements();) {
					Certificate c = keyStores[i].getCertificate(aliases.nextElement());
					if (c instanceof X509Certificate) {
						trusted.add((X509Certificate) c);
					}
				}
			}
		} catch (Exception e) {
			throw new CryptoException(e);
		}
		if (trusted.contains(cert)) {
			return new X509Certificate[] { cert };
		}
		for (Iterator<X509Certificate> it = trusted.iterator(); it.hasNext();) {
			X509Certificate issuer = it.next();
			if (issuer.getSubjectX500Principal().equals(cert.getIssuerX500Principal()) && verifies(cert, issuer.getPublicKey())) {
				return new X509Certificate[] { cert, issuer };
			}
		}
		return null;
	}

	private static boolean verifies(X509Certificate cert, PublicKey key) {
		try {
			cert.verify(key);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** An alias to suggest for the certificate: its subject's common name, else the whole subject. */
	public static String getCertificateAlias(X509Certificate cert) {
		String subject = cert.getSubjectX500Principal().getName();
		try {
			for (Iterator<Rdn> it = new LdapName(subject).getRdns().iterator(); it.hasNext();) {
				Rdn rdn = it.next();
				if ("CN".equalsIgnoreCase(rdn.getType())) {
					return rdn.getValue().toString().toLowerCase();
				}
			}
		} catch (Exception e) {
			// not a parsable name: the subject itself is suggested
		}
		return subject.toLowerCase();
	}

	public static X509Certificate convertCertificate(Certificate cert) throws CryptoException {
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
		} catch (Exception e) {
			throw new CryptoException("Not an X.509 certificate", e);
		}
	}

	public static X509Certificate[] convertCertificates(Certificate[] certs) throws CryptoException {
		if (certs == null) {
			return null;
		}
		X509Certificate[] result = new X509Certificate[certs.length];
		for (int i = 0; i < certs.length; i++) {
			result[i] = convertCertificate(certs[i]);
		}
		return result;
	}

	/** Orders a chain from the end entity (the certificate that issued none of the others) up to the root. */
	public static X509Certificate[] orderX509CertChain(X509Certificate[] certs) {
		List<X509Certificate> left = new ArrayList<X509Certificate>(Arrays.asList(certs));
		List<X509Certificate> ordered = new ArrayList<X509Certificate>();
		X509Certificate current = null;
		for (int i = 0; i < certs.length; i++) {
			if (issuerIn(certs[i], left, true) == null) {
				current = certs[i];
				break;
			}
		}
		while (current != null) {
			ordered.add(current);
			left.remove(current);
			current = issuerIn(current, left, false);
		}
		ordered.addAll(left);
		return ordered.toArray(new X509Certificate[0]);
	}

	/** With issued set, a certificate of the list that cert issued; else the one that issued cert. */
	private static X509Certificate issuerIn(X509Certificate cert, List<X509Certificate> certs, boolean issued) {
		for (Iterator<X509Certificate> it = certs.iterator(); it.hasNext();) {
			X509Certificate c = it.next();
			X509Certificate issuer = issued ? cert : c, subject = issued ? c : cert;
			if (c != cert && issuer.getSubjectX500Principal().equals(subject.getIssuerX500Principal())) {
				return c;
			}
		}
		return null;
	}

	/** A PKCS#10 request for the certificate's subject and public key, signed with the private key, as PEM text. */
	public static String generatePKCS10CSR(X509Certificate cert, PrivateKey privateKey) throws CryptoException {
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		try {
			PKCS10CertificationRequest csr = new PKCS10CertificationRequest(cert.getSigAlgName(),
					cert.getSubjectX500Principal(), cert.getPublicKey(), null, privateKey, "BC");
			return "-----BEGIN CERTIFICATE REQUEST-----\n"
					+ Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(csr.getEncoded())
					+ "\n-----END CERTIFICATE REQUEST-----\n";
		} catch (Exception e) {
			throw new CryptoException("Could not make the certificate request", e);
		}
	}

	/** The key size in bits, or -1 for an unknown key type. */
	public static int getCertificateKeyLength(X509Certificate cert) {
		PublicKey key = cert.getPublicKey();
		if (key instanceof RSAPublicKey) {
			return ((RSAPublicKey) key).getModulus().bitLength();
		} else if (key instanceof DSAPublicKey) {
			return ((DSAPublicKey) key).getParams().getP().bitLength();
		} else if (key instanceof ECPublicKey) {
			return ((ECPublicKey) key).getParams().getOrder().bitLength();
		}
		return -1;
	}
}
