/*
 * Creates, loads and saves java.security.KeyStore objects by KeyStoreType. A static block
 * registers Bouncy Castle once, before any method runs. Each public method gets its store through
 * getInstance, which picks the provider, and wraps security failures in CryptoException.
 */
package org.melnenor.security.keytool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.melnenor.common.FileUtils;

/** Creates, loads and saves keystores of each KeyStoreType. */
public class KeyStoreUtil {

	static {
		// Checked first so that a provider another part of the program already registered is not
		// added a second time.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		// Without this, Java's JKS also loads PKCS#12 files, so trying each type would not find the real one.
		Security.setProperty("keystore.type.compat", "false");
	}

	private static KeyStore getInstance(KeyStoreType type) throws CryptoException {
		try {
			// BC's PKCS12 keeps its keys under the store password, as the manager's fixed PKCS#12 entry password expects.
			if (type == KeyStoreType.PKCS12 || type == KeyStoreType.BKS || type == KeyStoreType.UBER) {
				return KeyStore.getInstance(type.toString(), "BC");
			}
			return KeyStore.getInstance(type.toString());
		} catch (GeneralSecurityException e) {
			throw new CryptoException("No " + type + " keystore", e);
		}
	}

	public static KeyStore createKeyStore(KeyStoreType type) throws CryptoException, IOException {
		KeyStore keyStore = getInstance(type);
		try {
			// Loading with a null stream starts an empty store; a KeyStore rejects other calls
			// until it has been loaded.
			keyStore.load(null, null);
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Could not create a " + type + " keystore", e);
		}
		return keyStore;
	}

	public static KeyStore loadKeyStore(File file, char[] password, KeyStoreType type)
			throws CryptoException, FileNotFoundException {
		KeyStore keyStore = getInstance(type);
		try {
			// The whole file is read into memory before parsing; a wrong password or a wrong type
			// both end up as a CryptoException.
			keyStore.load(new ByteArrayInputStream(FileUtils.getBytesFromFile(file)), password);
		} catch (FileNotFoundException e) {
			// Passed through unwrapped so callers can tell a missing file from a bad password or
			// type.
			throw e;
		} catch (Exception e) {
			throw new CryptoException("Could not load " + file + " as a " + type + " keystore", e);
		}
		return keyStore;
	}

	public static void saveKeyStore(KeyStore keyStore, File file, char[] password) throws CryptoException, IOException {
		// Opening the stream creates or truncates the file before store runs.
		FileOutputStream out = new FileOutputStream(file);
		try {
			keyStore.store(out, password);
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Could not save " + file, e);
		} finally {
			out.close();
		}
	}
}
