/*
 * Builds client and server SSL sockets whose keys and trust come from a Java keystore file or from
 * the Windows certificate store, chosen through jni.* system properties. Class loading fills in
 * any unset property and captures the distinguished name in capiParameters. The socket methods
 * read the authentication type: DEFAULT uses the JDK default factories, otherwise they build a TLS
 * context from a key manager (server) or trust manager (client). Those managers come from the CAPI
 * providers or from a KeyStore loaded by getKeyStore and pruned by removeInvalidEntries.
 */
package jni;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
* Factory for using SSL sockets from either Java KeyStore files or Windows
* CAPI KeyStores.
*/
public class SSLSocketManager {

	/**
	 * Codes shared by getAuthenticationType and getKeyStoreType, which map the property strings
	 * JAVA, CAPI and DEFAULT onto them.
	 */
	final static int JAVA = 0;
	final static int CAPI = 1;
	final static int DEFAULT = 2;

	/**
	 * Built once at class load, so later changes to the distinguished-name property reach
	 * removeInvalidEntries, which rereads it, but not this object.
	 */
	static CAPIParameters capiParameters;

	static {
		if (System.getProperty("jni.specifiedDistinguishedName") == null) {
			System.setProperty("jni.specifiedDistinguishedName", "mykey");
		}
		if (System.getProperty("jni.keyStoreType") == null) {
			System.setProperty("jni.keyStoreType", "JAVA");
		}
		if (System.getProperty("jni.authenticationType") == null) {
			System.setProperty("jni.authenticationType", "JAVA");
		}
		if (System.getProperty("jni.javaKeystoreType") == null) {
			System.setProperty("jni.javaKeystoreType", "JKS");
		}
		if (System.getProperty("jni.sslKeyPassword") == null) {
			System.setProperty("jni.sslKeyPassword", "keypass");
		}
		if (System.getProperty("jni.sslStorePassword") == null) {
			System.setProperty("jni.sslStorePassword", "storepass");
		}
		if (System.getProperty("jni.keyStoreFile") == null) {
			System.setProperty("jni.keyStoreFile", "mykeystore.ks");
		}
		capiParameters = new CAPIParameters(System
				.getProperty("jni.specifiedDistinguishedName"));
	}

	static int getAuthenticationType() {
		String authenticationType = System.getProperty("jni.authenticationType");
		// Matching is exact and case-sensitive; "java" or any other value raises an Error rather
		// than falling back.
		if (authenticationType.equals("JAVA")) {
			return JAVA;
		} else if (authenticationType.equals("CAPI")) {
			return CAPI;
		} else if (authenticationType.equals("DEFAULT")) {
			return DEFAULT;
		} else {
			throw new Error("Unknown authentication type");
		}
	}

	static int getKeyStoreType() {
		String keyStoreType = System.getProperty("jni.keyStoreType");
		if (keyStoreType.equals("JAVA")) {
			return JAVA;
		} else if (keyStoreType.equals("CAPI")) {
			return CAPI;
		} else if (keyStoreType.equals("DEFAULT")) {
			return DEFAULT;
		} else {
			throw new Error("Unknown keystore type");
		}
	}

	/**
	* Creates a KeyStore object based on the keystore configuration.
	* 
	* JKS KeyStores are loaded from a file. CAPI KeyStores are loaded from the MS
	* Certificate Store.
	*/
	private static KeyStore getKeyStore(boolean isKeyStore)
			throws GeneralSecurityException {
		KeyStore ks = null;
		try {
			// The store source follows jni.keyStoreType, independently of jni.authenticationType,
			// so JAVA authentication can still read the CAPI store.
			if (getKeyStoreType() == CAPI) {
				// Creating KeyStoreProvider runs its static block, which inserts a CKSF provider
				// at position 1; addProvider then adds nothing, as that name is already installed.
				Security.addProvider(new KeyStoreProvider());
				ks = KeyStore.getInstance("CKSF");
				ks.load(null, null);
			} else { // JAVA || DEFAULT
				ks = KeyStore.getInstance(System.getProperty("jni.javaKeystoreType"));
				FileInputStream in = new FileInputStream(System.getProperty("jni.keyStoreFile"));
				ks.load(in, System.getProperty("jni.sslStorePassword") == null ? null : System
								.getProperty("jni.sslStorePassword").toCharArray());
				in.close();
			}
			// Applies to both sources, so a key store keeps at most one entry even when read from
			// the Windows store.
			removeInvalidEntries(ks, isKeyStore);
		} catch (IOException e) {
			System.err.println("SSLSocketManager.getKeyStore() failed: " + e);
			throw new KeyStoreException("SSLSocketManager.getKeyStore() failed", e);
		}
		return ks;
	}

	/**
	 * For a key store, keeps only the first entry whose subject contains the
	 * specified distinguished name and rejects it if its certificate is not
	 * currently valid. For a trust store, only checks certificate validity.
	 */
	private static void removeInvalidEntries(KeyStore ks, boolean isKeyStore) throws GeneralSecurityException {
		boolean found = false;
		for(Enumeration en = ks.aliases(); en.hasMoreElements();){
			String alias = (String)en.nextElement();
			X509Certificate cert = (X509Certificate)ks.getCertificate(alias);
			// The assignment inside the condition sets found at the first certificate whose
			// subject contains the name; that entry goes on to the validity check, and every other
			// entry is deleted. Example with name mykey and aliases a (CN=other), b (CN=mykey), c
			// (CN=mykey2): a is deleted, b is kept and checked, c is deleted since found is
			// already true. Trust stores delete nothing.
			if (isKeyStore && (found || (cert == null) || !(found = (-1 != cert.getSubjectDN().getName().indexOf(System.getProperty("jni.specifiedDistinguishedName"))))))
				ks.deleteEntry(alias);
			else if (cert != null) {
				// An expired or not-yet-valid certificate aborts a key store load, but in a trust
				// store the exception is swallowed and the entry kept.
				try {cert.checkValidity();}
				catch (CertificateException e) {if (isKeyStore) throw e;}
			}
		}
	}

	/**
	 * Creates a KeyManagerFactory based on the keystore configuration.
	 */
	private static KeyManagerFactory getKeyManagerFactory()
			throws GeneralSecurityException {
		KeyManagerFactory kmf = null;
		if (getAuthenticationType() == CAPI) {
			Security.addProvider(new KeyManagerProvider());
			kmf = KeyManagerFactory.getInstance("CKMF");
			kmf.init(capiParameters);
		} else { // JAVA
			// The socket methods handle DEFAULT before calling here, so in practice this branch
			// serves JAVA.
			KeyStore ks = getKeyStore(true);
			kmf = KeyManagerFactory
					.getInstance("SunX509");
			kmf.init(ks, System.getProperty("jni.sslKeyPassword").toCharArray());
		}
		return kmf;
	}

	/**
	* Creates a TrustManagerFactory based on the keystore configuration.
	*/
	private static TrustManagerFactory getTrustManagerFactory()
			throws GeneralSecurityException {
		TrustManagerFactory tmf = null;
		if (getAuthenticationType() == CAPI) {
			Security.addProvider(new TrustManagerProvider());
			tmf = TrustManagerFactory.getInstance("CTMF");
			tmf.init(capiParameters);
		} else { // JAVA
			// Passing false keeps every entry, whether or not its certificate is currently valid.
			KeyStore ts = getKeyStore(false);
			tmf =
					TrustManagerFactory.getInstance("SunX509");
			tmf.init(ts);
		}
		return tmf;
	}

	/**
	* Gets an SSLServerSocket for the keystore configuration.
	*/
	public static SSLServerSocket getServerSocket(int port)
			throws IOException, GeneralSecurityException {
		SSLServerSocket serverSocket = null;
		if (getAuthenticationType() == DEFAULT) {
			serverSocket = (SSLServerSocket) SSLServerSocketFactory.getDefault()
					.createServerSocket(port);
		} else {
			KeyManagerFactory kmf = getKeyManagerFactory();
			SSLContext ctx = SSLContext.getInstance("TLS");
			// Null trust managers and random source make SSLContext use its defaults, so only the
			// server's own identity comes from this configuration.
			ctx.init(kmf.getKeyManagers(), null, null);
			SSLServerSocketFactory sSocketFactory = ctx.getServerSocketFactory();
			serverSocket = (SSLServerSocket) sSocketFactory.createServerSocket(port);
		}
		return serverSocket;
	}

	/**
	 * Accepts a client connection on the given server socket; returns null if
	 * the listener was closed or accepting failed.
	 */
	public static SSLSocket getClientSocket(SSLServerSocket listen){
		SSLSocket socket = null;
		try{
			socket = (SSLSocket) listen.accept();
		}catch (SocketException e) {
			// SocketException is caught before its superclass IOException and read as a closed
			// listener; both paths return null.
			System.out.println("Listener closed");
		}catch (IOException e) {
			System.err.println("server-side getClientSocket() failed: " + e);
		}
		return socket;
	}

	/**
	 * Gets an SSLSocket, as the client for the keystore configuration.
	 */
	public static SSLSocket getClientSocket(String host, int port)
			throws IOException, GeneralSecurityException {
		SSLSocket socket = null;
		if (getAuthenticationType() == DEFAULT) {
			socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(
					InetAddress.getByName(host), port);
		} else {
			TrustManagerFactory tmf = getTrustManagerFactory();
			SSLContext ctx = SSLContext.getInstance("TLS");
			// No key managers are given, so the client presents no certificate of its own; only
			// trust in the peer is configured.
			ctx.init(null, tmf.getTrustManagers(), null);
			SSLSocketFactory socketFactory = ctx.getSocketFactory();
			socket = (SSLSocket) socketFactory.createSocket(InetAddress.getByName(host),
					port);
		}
		return socket;
	}
}
