/*
 * Holds one KeyStore together with its file, store password, a changed flag and per-alias entry
 * passwords. These values are only set and read here; saving the store and marking changes are
 * left to callers.
 */
package org.melnenor.security.keytool.keystore;

import java.io.File;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

/** A keystore with its file, its password, the entry passwords known so far and whether it has unsaved changes. */
public class KeyStoreWrapper {

	private final KeyStore keyStore;
	/**
	 * This and password stay null after the one-argument constructor until they are set.
	 */
	private File keyStoreFile;
	private char[] password;
	private boolean changed;
	/**
	 * Keyed by alias; getEntryPassword gives null for an alias never set or already removed, and
	 * setting an existing alias replaces its earlier password.
	 */
	private final Map<String, char[]> entryPasswords = new HashMap<String, char[]>();

	public KeyStoreWrapper(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	public KeyStoreWrapper(KeyStore keyStore, File keyStoreFile, char[] password) {
		this(keyStore);
		this.keyStoreFile = keyStoreFile;
		this.password = password;
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}

	public File getKeyStoreFile() {
		return keyStoreFile;
	}

	public void setKeyStoreFile(File keyStoreFile) {
		this.keyStoreFile = keyStoreFile;
	}

	public char[] getPassword() {
		return password;
	}

	public void setPassword(char[] password) {
		this.password = password;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public char[] getEntryPassword(String alias) {
		return entryPasswords.get(alias);
	}

	public void setEntryPassword(String alias, char[] password) {
		entryPasswords.put(alias, password);
	}

	public void removeEntryPassword(String alias) {
		entryPasswords.remove(alias);
	}
}
