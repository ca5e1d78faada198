/*
 * Stand-in for the Windows CryptoAPI that the native libraries JCAPI and jnicert reach: the
 * stand-in libraries built from stubs/native forward each native call to the method of the same
 * name here. The certificate stores ("My", "CA", "Root") and the CSPs are folders of the folder
 * that the system property capi.stores names:
 * <ul>
 * <li>STORE/NAME.cer: a certificate (DER or PEM) under the name NAME;</li>
 * <li>STORE/NAME.p12: a PKCS#12 file (password: property capi.password, else "capi") holding a key
 * that stays inside the CSP and its certificate; STORE/NAME.pfx the same for a key that can be
 * exported;</li>
 * <li>csp/NAME: a CSP, the file's lines being its PKCS#11 token information.</li>
 * </ul>
 * Store names are matched without regard to case, as Windows matches them.
 */
package com.bridevia.jcapi;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.melnenor.common.FileUtils;

public class CapiStandIn {

	private static final Map<Integer, MessageDigest> HASHES = new HashMap<Integer, MessageDigest>();
	private static int lastHandle = 0;

	private static File folder(String name) {
		File[] folders = new File(System.getProperty("capi.stores", ".")).listFiles();
		for (int i = 0; folders != null && i < folders.length; i++)
			if (folders[i].isDirectory() && folders[i].getName().equalsIgnoreCase(name))
				return folders[i];
		return new File(System.getProperty("capi.stores", "."), name);
	}

	private static String[] names(File folder, boolean keysOnly) {
		TreeSet<String> names = new TreeSet<String>();
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String n = files[i].getName();
			int dot = n.lastIndexOf('.');
			if (dot > 0 && (n.endsWith(".p12") || n.endsWith(".pfx") || (!keysOnly && n.endsWith(".cer"))))
				names.add(n.substring(0, dot));
		}
		return names.toArray(new String[0]);
	}

	/** The store folder's file of the entry NAME with the extension, or null. */
	private static File entry(String store, String name, String extension) {
		File f = new File(folder(store), name + extension);
		return f.isFile() ? f : null;
	}

	private static KeyStore keyFile(File file) throws Exception {
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(new ByteArrayInputStream(FileUtils.getBytesFromFile(file)), System.getProperty("capi.password", "capi").toCharArray());
		return p12;
	}

	private static RSAPrivateCrtKey key(File file) throws Exception {
		KeyStore p12 = keyFile(file);
		for (Enumeration<String> aliases = p12.aliases(); aliases.hasMoreElements();) {
			String a = aliases.nextElement();
			if (p12.isKeyEntry(a))
				return (RSAPrivateCrtKey) p12.getKey(a, System.getProperty("capi.password", "capi").toCharArray());
		}
		return null;
	}

	private static File keyFile(String store, String name) {
		File f = entry(store, name, ".pfx");
		return f != null ? f : entry(store, name, ".p12");
	}

	/** "Store|name" as the JCAPI aliases are written. */
	private static String[] split(String alias) {
		int bar = alias.indexOf('|');
		return new String[] { alias.substring(0, bar), alias.substring(bar + 1) };
	}

	private static byte[] certificate(String store, String name) {
		try {
			File cer = entry(store, name, ".cer");
			if (cer != null)
				return CertificateFactory.getInstance("X.509")
						.generateCertificate(new ByteArrayInputStream(FileUtils.getBytesFromFile(cer))).getEncoded();
			File key = keyFile(store, name);
			if (key == null)
				return null;
			KeyStore p12 = keyFile(key);
			for (Enumeration<String> aliases = p12.aliases(); aliases.hasMoreElements();) {
				String a = aliases.nextElement();
				if (p12.getCertificate(a) != null)
					return p12.getCertificate(a).getEncoded();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// ---- JCAPI: CoreUtilJNI

	public static String[] getMSCSP() {
		return names(folder("csp"));
	}

	private static String[] names(File folder) {
		String[] names = folder.list();
		if (names == null)
			return new String[0];
		java.util.Arrays.sort(names);
		return names;
	}

	public static String[] getMSSupportedPKCS11CSPs() {
		return getMSCSP();
	}

	public static String[] getMSPKCS11TokenInfo(String csp) throws JCAPIJNIException {
		try {
			return new String(FileUtils.getBytesFromFile(new File(folder("csp"), csp))).split("\r?\n");
		} catch (Exception e) {
			throw new JCAPIJNIException("No CSP " + csp);
		}
	}

	// ---- JCAPI: CoreKeyStoreJNI

	public static String[] aliases(String store, boolean keysOnly) {
		String[] names = names(folder(store), keysOnly);
		for (int i = 0; i < names.length; i++)
			names[i] = store + "|" + names[i];
		return names;
	}

	public static boolean isKeyEntry(String alias) {
		String[] a = split(alias);
		return keyFile(a[0], a[1]) != null;
	}

	public static byte[] getCertificate(String alias) {
		String[] a = split(alias);
		return certificate(a[0], a[1]);
	}

	public static byte[][] getKey(String alias) {
		String[] a = split(alias);
		if (entry(a[0], a[1], ".p12") != null)
			return new byte[0][];
		RSAPrivateCrtKey k = exportableKey(a[0], a[1]);
		if (k == null)
			return null;
		BigInteger[] parts = { k.getPublicExponent(), k.getModulus(), k.getPrimeP(), k.getPrimeQ(),
				k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient(), k.getPrivateExponent() };
		byte[][] result = new byte[parts.length][];
		for (int i = 0; i < parts.length; i++)
			result[i] = parts[i].toByteArray();
		return result;
	}

	/** The key of the store folder's NAME.pfx, or null when there is none or it cannot be read. */
	private static RSAPrivateCrtKey exportableKey(String store, String name) {
		File pfx = entry(store, name, ".pfx");
		try {
			return pfx == null ? null : key(pfx);
		} catch (Exception e) {
			return null;
		}
	}

	// ---- JCAPI: CoreSignatureJNI

	public static int[] hashInit(String alg) throws JCAPIJNIException {
		try {
			MessageDigest digest = SignatureUtils.digest(alg);
			synchronized (HASHES) {
				int handle = ++lastHandle;
				HASHES.put(handle, digest);
				return new int[] { handle, digest.getDigestLength() };
			}
		} catch (Exception e) {
			throw new JCAPIJNIException("No hash " + alg);
		}
	}

	private static MessageDigest hash(int[] handle) throws JCAPIJNIException {
		synchronized (HASHES) {
			MessageDigest digest = HASHES.get(handle[0]);
			if (digest == null)
				throw new JCAPIJNIException("No hash handle " + handle[0]);
			return digest;
		}
	}

	public static void hashUpdate(int[] handle, byte[] data) throws JCAPIJNIException {
		hash(handle).update(data);
	}

	public static byte[] hashFinal(int[] handle) throws JCAPIJNIException {
		byte[] value = hash(handle).digest();
		synchronized (HASHES) {
			HASHES.remove(handle[0]);
		}
		return value;
	}

	public static byte[] signHash(byte[] alias, String alg, byte[] hash) throws JCAPIJNIException {
		String[] a = split(new String(alias));
		try {
			return RsaPkcs1Helper.privateEncrypt(key(keyFile(a[0], a[1])), SignatureUtils.digestInfo(alg, hash));
		} catch (Exception e) {
			throw new JCAPIJNIException("Cannot sign with " + new String(alias) + ": " + e);
		}
	}

	// ---- jnicert: jni.JNIInterface

	/** A Microsoft PRIVATEKEYBLOB of an exportable key. */
	public static byte[] getPrivateKeyAlias(String store, String name) throws CertificateException {
		RSAPrivateCrtKey k = exportableKey(store, name);
		if (k == null)
			throw new CertificateException("The key " + name + " cannot be exported");
		int bits = k.getModulus().bitLength(), half = bits / 16, full = bits / 8;
		byte[] blob = new byte[20 + full * 2 + half * 5];
		byte[] header = { 0x07, 0x02, 0, 0, 0, (byte) 0xa4, 0, 0, 'R', 'S', 'A', '2' };
		System.arraycopy(header, 0, blob, 0, header.length);
		littleEndian(BigInteger.valueOf(bits), blob, 12, 4);
		littleEndian(k.getPublicExponent(), blob, 16, 4);
		BigInteger[] parts = { k.getModulus(), k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(),
				k.getPrimeExponentQ(), k.getCrtCoefficient(), k.getPrivateExponent() };
		int offset = 20;
		for (int i = 0; i < parts.length; i++) {
			int size = i == 0 || i == 6 ? full : half;
			littleEndian(parts[i], blob, offset, size);
			offset += size;
		}
		return blob;
	}

	private static void littleEndian(BigInteger value, byte[] into, int offset, int size) {
		byte[] big = value.toByteArray();
		for (int i = 0; i < size && i < big.length; i++)
			into[offset + i] = big[big.length - 1 - i];
	}

	public static byte[] getCertificateAlias(String store, String name) {
		return certificate(store, name);
	}

	public static String[] getCertificatesEncoded(String store) {
		List<String> pems = new ArrayList<String>();
		String[] names = names(folder(store), false);
		for (int i = 0; i < names.length; i++) {
			byte[] der = certificate(store, names[i]);
			if (der != null)
				pems.add("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(der)
						+ "\n-----END CERTIFICATE-----\n");
		}
		return pems.toArray(new String[0]);
	}

	public static String[] getAliasList(String store) {
		return names(folder(store), false);
	}

	private static X509CRL crl(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
		} finally {
			in.close();
		}
	}

	public static boolean canGetCrl(String url) {
		try {
			return crl(url) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/** 1 when a CRL of the certificate's distribution points revokes it, -1 when none does, 0 when none can be read. */
	public static int getCrlRevocationStatus(byte[] encoded) {
		int status = 0;
		try {
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(encoded));
			byte[] extension = cert.getExtensionValue("2.5.29.31");
			if (extension == null)
				return 0;
			CRLDistPoint points = CRLDistPoint.getInstance(
					ASN1Primitive.fromByteArray(((DEROctetString) ASN1Primitive.fromByteArray(extension)).getOctets()));
			DistributionPoint[] dps = points.getDistributionPoints();
			for (int i = 0; i < dps.length; i++) {
				if (dps[i].getDistributionPoint() == null)
					continue;
				GeneralName[] names = GeneralNames.getInstance(dps[i].getDistributionPoint().getName()).getNames();
				for (int j = 0; j < names.length; j++) {
					GeneralName name = names[j];
					if (name.getTagNo() != GeneralName.uniformResourceIdentifier)
						continue;
					try {
						if (crl(name.getName().toString()).isRevoked(cert))
							return 1;
						status = -1;
					} catch (Exception e) {
						// unreadable: another point may answer
					}
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return status;
	}
}
