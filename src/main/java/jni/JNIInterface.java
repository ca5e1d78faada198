package jni;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.SignatureException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class is about to use JNI method to access the interface of users'
 * certificates from machine. Certificates are read from stores such as
 * MY, CA and Root.
 *
 */
public class JNIInterface {
	static JNIInterface capi;
	static final String LIBRARY_NAME = "jnicert";
	static final boolean STRICT_CRL_CHECK = true;
	static final boolean ALLOW_SELFSIGN = true;
	static final boolean GENERATE_KEY_FOR_NONEXPORT = false;
	static {
		capi = new JNIInterface();
	}
	/**
	 * Gets the singleton instance
	 *
	 * @return Certificate interface instance
	 */
	public static JNIInterface getInstance() {
		return capi;
	}
	/**
	 * Construct Certificate Interface.
	 */
	private JNIInterface() {
		try {
			System.out.println("Loading (" + System.mapLibraryName(LIBRARY_NAME) + ")");
			System.loadLibrary(LIBRARY_NAME);
			System.out.println("Load Library Successfully!");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("library path=" + System.getProperty("java.library.path"));
			System.err.println(e + ":cannot load (" + System.mapLibraryName(LIBRARY_NAME) + ")");
		}
	}

	private JNIInterface(String libPath) {
		try {
			System.out.println("#Loading (" + System.mapLibraryName(libPath + "/" + LIBRARY_NAME) + ")");
			System.load(libPath + "/" + LIBRARY_NAME +".dll");
		} catch (UnsatisfiedLinkError e) {
			System.err.println(e
					+ ":cannot load (" + System.mapLibraryName(libPath + "/" + LIBRARY_NAME) + ")");
		}
	}

	/**
	 * Gets the PrivateKey by Alias. This is a JNI Method.
	 * Because it needs to run on windows system which provides CAPI PrivateKey.
	 * This method needs to import the jnicert.dll library, so if it fails,
	 * please check if the library exists.
	 *
	 * @param storeName Store name in registry
	 * @param aliasName Certificate/Key Alias
	 * @return Encoded RSA PrivateKey blob
	 * @throws CertificateException
	 */
	private native byte[] getPrivateKeyAlias(String storeName, String aliasName)
			throws CertificateException;
	/**
	 * Gets the certificate by Store and its alias name
	 *
	 * @param storeName Store name in registry
	 * @param aliasName Certificate/Key Alias
	 * @return DER-Encoded Certificate
	 */
	private native byte[] getCertificateAlias(String storeName, String aliasName);
	/**
	 * Gets the certificate by Store. A list of certificates was obtained inside
	 * system
	 *
	 * @param storeName Store name in registry
	 * @return An array of Base64-encoded Certificate
	 */
	private native String[] getCertificatesEncoded(String storeName);
	/**
	 * Checks The crl distrition points can be accessed
	 *
	 * @param url CRL distribution point
	 * @return Whether the crl distribution can be accessed
	 */
	private native boolean canGetCrl(String url);
	/**
	 * Checks if a certificate was revoked by CAs
	 * @param encoded DER-Encoded Certificate
	 * @return <code>1</code> if so, <code>-1</code> if not,
	 * <code>0</code> if an exception occurred.
	 */
	private native int getCrlRevocationStatus(byte[] encoded);
	/**
	 * Gets Alias list
	 *
	 * @param storeName Store name in registry
	 * @return An array of key alias List under certain storeName
	 */
	public native String[] getAliasList(String storeName);

	/**
	 * List all the valid certificates from store
	 *
	 * @param storeName Store name in registry
	 * @return List of certificates from store, from windows maybe
	 * @throws CertificateException
	 * @throws UnsupportedEncodingException
	 */
	private List getX509CertificatesList(String storeName)
			throws CertificateException , UnsupportedEncodingException {
		String[] certs = getCertificatesEncoded(storeName);
		List certsList = new ArrayList();
		CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
		for (int i = 0; i < certs.length; i++) {
			try {
				byte[] bytes = certs[i].getBytes("UTF-8");
				if (bytes != null) {
					certsList.add((X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(bytes)));
				}
			} catch (CertificateParsingException e) {
			}
		}
		return certsList;
	}

	/**
	 * Validates that each certificate of the chain exists in the windows cert stores.
	 *
	 * @param certChain User certificate chain
	 * @return If every certificate of the chain is in a store
	 */
	public boolean isCertChainInStore(X509Certificate[] certChain) {
		boolean retVal = true;
		try {
			List myCerts = getX509CertificatesList("MY");
			List caCerts = getX509CertificatesList("CA");
			List rootCerts = getX509CertificatesList("Root");
			for (int i = 0; i < certChain.length; i++) {
				retVal &= myCerts.contains(certChain[i])
							|| caCerts.contains(certChain[i])
							|| rootCerts.contains(certChain[i]);
			}
		} catch (CertificateException e) {
			e.printStackTrace();
			return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		return retVal;
	}

	/**
	 * Validates certificate chain is valid IN THE CURRENT TIME.
	 *
	 * @param certChain every X509 Certificate Object get from client authentication... we suppose:
	 *
	 * <br>*<code>[0]</code> is 001 and signed by <code>[1]</code>
	 * <br>*<code>[1]</code> is 002 and signed by <code>[2]</code>
	 * <br>*<code>...</code> (etc...)
	 * <br>*<code>[n]</code> is 00n and self-signed.
	 *
	 * @return If the certificate chain is valid
	 */
	public boolean isCertChainValid(X509Certificate[] certChain) {
		for (int i = 0; i < certChain.length; i++) {
			Principal subject = certChain[i].getSubjectDN();
			Principal issuer = certChain[i].getIssuerDN(); //For Self-sign.
			try { //is valid TIME
				certChain[i].checkValidity();
			} catch (CertificateExpiredException e) {
				return false;
			} catch (CertificateNotYetValidException e) {
				return false;
			}

			// a chain that ends before a self-signed certificate is not valid
			if (!subject.equals(issuer) && i + 1 == certChain.length)
				return false;
			try { //is signed by
				if (!isSigner(
						certChain[subject.equals(issuer)? i: i + 1],
						certChain[i])) return false;
			} catch (CertificateException e) {
				e.printStackTrace();
				return false;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return false;
			}

			//is valid CRL
			if(!subject.equals(issuer) && isCertificateRevoked(certChain[i]))
				return false;
		}
		return true;
	}

	private boolean isCertificateRevoked(X509Certificate cert) {
		String[] crlUrls = getCrlDistributionPoints(cert);
		if (crlUrls == null) {
			return true;// no crl response
		}
		// at least one distribution point must be reachable
		boolean retrievedCrlFromNetwork = false;
		for (int i = 0; i < crlUrls.length; i++) {
			if (canGetCrl(crlUrls[i])) {
				retrievedCrlFromNetwork = true;
				break;
			}
		}
		if (!retrievedCrlFromNetwork){
			return true;
		}
		try {
			switch (getCrlRevocationStatus(cert.getEncoded())) {
				case -1:
					return false;
				case 0:
					return true;
				default:
					return true;
			}
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Get CRL Distribution Points
	 *
	 * @param cert X509Certificate
	 * @return an Array of CRL Distribution Points
	 */
	private String[] getCrlDistributionPoints(X509Certificate cert) {
		byte[] crlDistributionPoint = cert.getExtensionValue("2.5.29.31");
		if (crlDistributionPoint == null) {
			return null;
		}

		if (crlDistributionPoint[0] != 4) {
			return null;// error value
		}
		// now its DER encoded, iterate distribution points and parse URLs ;)
		int index = tagSize(crlDistributionPoint, 0);
		byte[] sequence = null;
		List crlUrlList = new ArrayList();
		while ((sequence = getSequence(crlDistributionPoint, index)) != null) {
			index += (tagSize(crlDistributionPoint, index) + sequence.length);
			int innerIndex = 0;
			byte[] innerSequence = null;
			while ((innerSequence = getSequence(sequence, innerIndex)) != null) {
				innerIndex += (tagSize(sequence, innerIndex) + innerSequence.length);
				// we should be now in: DistributionPointName ::= CHOICE	{ fullName [0] GeneralNames }
				int currentInnerIndex = 0;
				if ((innerSequence[currentInnerIndex] & 0xe0) != 0xa0)
					continue;
				if (getContextValue(innerSequence, currentInnerIndex) != 0)
					continue;
				currentInnerIndex += tagSize(innerSequence, currentInnerIndex);
				if ((innerSequence[currentInnerIndex] & 0xe0) != 0xa0)
					continue;
				if (getContextValue(innerSequence, currentInnerIndex) != 0)
					continue;
				currentInnerIndex += tagSize(innerSequence, currentInnerIndex);
				if (innerSequence[currentInnerIndex] != -122) {
					continue;
				}
				//now parse the GeneralName structure contents
				int offset = currentInnerIndex + tagSize(innerSequence, currentInnerIndex);
				int size = tagLength(innerSequence, currentInnerIndex);
				crlUrlList.add(new String(innerSequence, offset, size));
			}
		}
		return (String[]) crlUrlList.toArray(new String[crlUrlList.size()]);
	}

	/**
	 * For the DER encoded array of bytes, return set tagged value, f.e context value for: 0xa0 - 0 0xa1 - 1...
	 */
	private int getContextValue(byte[] blob, int offset) {
		return (blob[offset]  & 0x1f);
	}

	private byte[] getSequence(byte[] blob, int offset) {
		if (offset > blob.length - 1)
			return null;
		int length = tagLength(blob, offset);
		byte[] sequence = new byte[length];
		System.arraycopy(blob, offset + tagSize(blob, offset), sequence, 0, length);
		return sequence;
	}

	/**
	 * Gets tag size in byte
	 */
	private int tagSize(byte[] blob, int offset) {

		byte b = blob[offset + 1];
		return (b & 0x80) != 0? (b & 0x7f) + 2: 2;
	}

	private int tagLength(byte[] blob, int offset) {
		byte b = blob[offset + 1];
		int t = 0;
		if ((b & 0x80) != 0) {
			int k = b;
			k &= 0x7f;
			if (k == 0) {
				return -1;
			} else if ((k >= 0) && (k <= 4)) {
				int n = k;
				while (k > 0) {
					t <<= 8;
					t += ((blob[offset + 2 + (n - k)] & 0x7f) + (blob[offset + 2 + (n - k)] & 0x80)) & 0xFF;
					k--;
				}
				return t;
			} else {
				throw new RuntimeException("Error decoding tagLength");
			}

		}
		t = b;
		return t;
	}

	/**
	 * Validates a certificate IN THE CURRENT TIME by building its certificate
	 * chain and validating that chain.
	 *
	 * @param cert certificate to validate
	 */
	public boolean isCertValid(X509Certificate cert) {
		X509Certificate[] certChain = getCertChain(cert);
		if (certChain == null) {
			return false;
		} else {
			return isCertChainValid(certChain);
		}
	}

	/**
	 * Creates the Certificate Chain this certificate belongs to
	 *
	 * @param cert subject certificate that want to get its certificate chain
	 *
	 * @return The certificate chain the peerCert you may expect, and the top-cert you may know
	 */
	public X509Certificate[] getCertChain(X509Certificate cert) {
		List certChainList = new ArrayList();
		try {
			certChainList.add(cert);
			Principal subject = cert.getSubjectDN();
			Principal issuer = cert.getIssuerDN();
			CertStore caCertStore = getCAX509Certificates();
			X509CertSelector certSelector = new X509CertSelector();
			certSelector.setCertificateValid(new Date());
			Collection certCollection = caCertStore.getCertificates(certSelector);
			while (!issuer.equals(subject)) {
				Iterator i = certCollection.iterator();
				X509Certificate caCert;
				do {
					if (!i.hasNext()) {
						return null;
					}
					caCert = (X509Certificate)i.next();
				} while (!(caCert.getSubjectDN().equals(issuer) && isSigner(caCert, cert)));
				certChainList.add(caCert);
				cert = caCert;
				subject = cert.getSubjectDN();
				issuer = cert.getIssuerDN();
			}
		} catch (CertificateException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (CertStoreException e) {
			e.printStackTrace();
			return null;
		}
		return (X509Certificate[])certChainList.toArray(new X509Certificate[certChainList.size()]);
	}

	private boolean isSigner(X509Certificate issuer, X509Certificate subject) throws CertificateException, NoSuchAlgorithmException
	{
		try {
			subject.verify(issuer.getPublicKey());
			return true;
		} catch(InvalidKeyException e){
			e.printStackTrace();
		}catch(NoSuchProviderException e){
			e.printStackTrace();
		}catch(SignatureException e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * List all the valid certificates from the CA and Root stores
	 *
	 * @return CertStore of l ist of certificates from store, from windows maybe
	 * @throws CertificateException
	 * @throws UnsupportedEncodingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchAlgorithmException
	 */
	public CertStore getCAX509Certificates() throws CertificateException ,
				UnsupportedEncodingException , InvalidAlgorithmParameterException , NoSuchAlgorithmException {
		List cas = getX509CertificatesList("CA");
		List roots = getX509CertificatesList("Root");
		List carootsList = new ArrayList(cas);
		carootsList.addAll(roots);

		return CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(carootsList));
	}

	/**
	 * List all the valid certificates from the given store
	 *
	 * @param certKind StoreName refers to registry location
	 * @return CertStore of l ist of certificates from store, from windows maybe
	 * @throws CertificateException
	 * @throws UnsupportedEncodingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchAlgorithmException
	 */
	public CertStore getX509Certificates(String certKind)
			throws CertificateException , UnsupportedEncodingException ,
				InvalidAlgorithmParameterException , NoSuchAlgorithmException {
		List certs = getX509CertificatesList(certKind);
		List certList = new ArrayList(certs);
		return CertStore.getInstance("Collection", new CollectionCertStoreParameters(certList));
	}

	/**
	 * List all the valid certificates from the given stores
	 *
	 * @param category_type TrustLevel is one or more of (CA, Root),
	 *                      StoreName refers to registry location
	 *                      The other is StoreName
	 * @return CertStore of l ist of certificates from store, from windows maybe
	 * @throws CertificateException
	 * @throws UnsupportedEncodingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchAlgorithmException
	 */
	public CertStore getX509Certificates(String[] category_type)
			throws CertificateException , UnsupportedEncodingException ,
			InvalidAlgorithmParameterException , NoSuchAlgorithmException {
		if (category_type == null)
			return null;
		List tmpcerts = null;
		List trustCertList = new ArrayList();
		for (int i = 1; i < category_type.length; i++ ) {
			tmpcerts = getX509CertificatesList(category_type[i]);
			trustCertList.addAll(tmpcerts);
		}
		return CertStore.getInstance("Collection", new CollectionCertStoreParameters(trustCertList));
	}


	/**
	 * Get the association certificate from alias in registry
	 *
	 * @param storeName refers tho registry store location
	 * @param aliasName is alias name assigned e.g. fingerprint by CA or users
	 * @return X509Certificate
	 * @throws CertificateException
	 */
	public X509Certificate getX509Certificate(String storeName, String aliasName)
			throws CertificateException {
		byte[] bytes = getCertificateAlias(storeName, aliasName);
		if (bytes == null) return null;
		return (X509Certificate)CertificateFactory
				.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(bytes));
	}

	/**
	 * Get RSA Private Key from CAPI, something like CryptoAPI, will require API
	 * access permission. See JNI implementation for detail.
	 *
	 * @param storeName Store Location.
	 * @param aliasName The fingerprint of Certificate as its alias in registry.
	 * @return RSA Private Key
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	public RSAPrivateKey getRSAPrivateKey(String storeName, String aliasName)
			throws NoSuchAlgorithmException , InvalidKeySpecException {
		byte[] keyBlob = null;
		try {
			keyBlob = getPrivateKeyAlias(storeName, aliasName);
		} catch (CertificateException e) {
			return null;
		}

		//decode key blob buffer
		byte[] keySizeBlob = new byte[4];
		byte[] pubExpBlob = new byte[4];
		for (int i = 0; i < 4; i++ ) {
			keySizeBlob[i] = keyBlob[15 - i];
			pubExpBlob[i] = keyBlob[19 - i];
		}
		BigInteger keySizeBig = new BigInteger(keySizeBlob);
		BigInteger pubExpBig = new BigInteger(pubExpBlob);
		int keySize =  keySizeBig.intValue();
		byte[] modBlob = new byte[keySize/8];
		byte[] expBlob = new byte[keySize/8];
		for (int i = 0; i < keySize / 8; i++ ) {
			modBlob[i] = keyBlob[19 - i + keySize/16*2];
			expBlob[i] = keyBlob[19 - i + keySize/16*9];
		}
		BigInteger modBig = new BigInteger(1, modBlob);
		BigInteger expBig = new BigInteger(1, expBlob);
		//find others
		byte[] pBlob = new byte[keySize/16];
		byte[] qBlob = new byte[keySize/16];
		byte[] exppBlob = new byte[keySize/16];
		byte[] expqBlob = new byte[keySize/16];
		byte[] cBlob = new byte[keySize/16];
		for (int i = 0; i < keySize / 16; i++) {
			pBlob[i] = keyBlob[19 - i + keySize/16*3];
			qBlob[i] = keyBlob[19 - i + keySize/16*4];
			exppBlob[i] = keyBlob[19 - i + keySize/16*5];
			expqBlob[i] = keyBlob[19 - i + keySize/16*6];
			cBlob[i] = keyBlob[19 - i + keySize/16*7];
		}
		BigInteger pBig = new BigInteger(1, pBlob);
		BigInteger qBig = new BigInteger(1, qBlob);
		BigInteger exppBig = new BigInteger(1, exppBlob);
		BigInteger expqBig = new BigInteger(1, expqBlob);
		BigInteger cBig = new BigInteger(1, cBlob);

		RSAPrivateCrtKeySpec privKeySpec = new RSAPrivateCrtKeySpec(
						modBig, pubExpBig, expBig, pBig, qBig, exppBig, expqBig, cBig);

		RSAPrivateKey privateKey = (RSAPrivateKey)KeyFactory.getInstance("RSA")
													.generatePrivate(privKeySpec);
		return privateKey;
	}
}
