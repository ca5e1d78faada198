/*
 * Keeps one password per keystore name in a ".dat" file under a folder in the user's home
 * directory, storing a single line run through DESCipher.encrypt and reading it back through
 * decrypt. getKeyFromKeyDat and addKeyToKeyDat each create the cipher on first use. encrypt and
 * decrypt read the cipher field without that check, so one of those two methods must run first.
 */
package org.melnenor.client.crypto;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;
import org.melnenor.security.crypto.blockcipher.DESCipher;

/**
 * This class stores the key/password for cache which can be used by later usage
 * 
 */
public class KeyStorePasswdCache {

	private static final Logger logger = Logger.getLogger(KeyStorePasswdCache.class);

	/**
	 * Stays null until one of the file methods creates it.
	 */
	DESCipher cipher = null;

	
	public KeyStorePasswdCache() {

	}

	public String getTempKeyPath() {
		return System.getProperty("user.home") + "\\" + "beldanex";
	}

	public String getKeyFromKeyDat(String keystorename) {
		if (this.cipher == null)
			cipher = new DESCipher();
		FileInputStream fin;
		String key = null;
		try {
			// A missing file means no cached key, reported as null.
			fin = new FileInputStream(getTempKeyPath() + "\\" + keystorename + ".dat");
		}
		catch (FileNotFoundException e) {
			return null;
		}
		BufferedReader keyreader = new BufferedReader(new InputStreamReader(fin));
		try {
			key = null;
			// Only the first line is read; an empty file yields null.
			if ((key = keyreader.readLine()) != null) {
				key = decrypt(key);
			}
		}
		catch (IOException e) {
			// A read failure also gives null, the same result as an absent file.
			key = null;
		}
		finally {
			try {
				keyreader.close();
			}
			catch (IOException e) {
				// the key has already been read, nothing more to do
			}
		}

		return key;
	}

	public boolean addKeyToKeyDat(String keystorename, String key) {
		try {
			if (this.cipher == null)
				cipher = new DESCipher();
			// mkdir returns false when the folder already exists, so this result is replaced by
			// the file check below.
			boolean success = new File(getTempKeyPath()).mkdir();
			File file = new File(getTempKeyPath() + "\\" + keystorename + ".dat");
			// an existing cache file is written over with the new key
			success = file.createNewFile();
			// Fails only when the file could not be created and the path is not an existing
			// regular file, for example a directory with that name.
			if (!success && !file.isFile())
				return false;
			BufferedWriter writer = new BufferedWriter(new FileWriter(getTempKeyPath() + "\\"
					+ keystorename + ".dat"));
			String enckey = encrypt(key);
			writer.write(enckey);
			writer.newLine();
			writer.close();

		}
		catch (IOException e1) {
			if (logger.isDebugEnabled()) {
				logger.debug("addKeyToKeyDat, Write KeyCache File Fail!" + e1.getMessage());
			}
			return false;
		}
		return true;
	}

	public String decrypt(String key) {
		return this.cipher.decrypt(key);
	}

	public String encrypt(String key) {
		return this.cipher.encrypt(key);
	}

	public static void main(String argv[]) {
		KeyStorePasswdCache keymanager = new KeyStorePasswdCache();

		// The second read prints "weblogic2", because the second write replaces the file's
		// contents.
		keymanager.addKeyToKeyDat("mykeystore", "weblogic");
		System.out.println(keymanager.getKeyFromKeyDat("mykeystore"));
		keymanager.addKeyToKeyDat("mykeystore", "weblogic2");
		System.out.println(keymanager.getKeyFromKeyDat("mykeystore"));

	}
}
