/*
 * Tests that KeyStorePasswdCache stores a password per keystore name under user.home, keeps it out
 * of plain text and reads it back, even from a new instance. user.home is pointed at the temporary
 * folder for the test and put back in finally, because the whole JVM reads that property.
 */
package org.melnenor.client.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStorePasswdCacheTest {

	@Test
	void passwordIsKeptEncryptedAndReadBack(@TempDir Path dir) throws Exception {
		String home = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			KeyStorePasswdCache cache = new KeyStorePasswdCache();
			// A name that has never been cached gives null.
			assertNull(cache.getKeyFromKeyDat("mykeystore"));
			cache.addKeyToKeyDat("mykeystore", "weblogic");
			assertEquals("weblogic", cache.getKeyFromKeyDat("mykeystore"));
			// The file is read raw to show that the password is not kept as plain text.
			String stored = Files.readString(dir.resolve("home\\beldanex\\mykeystore.dat"));
			assertFalse(stored.contains("weblogic"));
			// A new instance has to find the password on disk, not in memory.
			assertEquals("weblogic", new KeyStorePasswdCache().getKeyFromKeyDat("mykeystore"));
			// a changed password replaces the cached one
			assertTrue(cache.addKeyToKeyDat("mykeystore", "weblogic2"));
			assertEquals("weblogic2", cache.getKeyFromKeyDat("mykeystore"));
			// a cache that can't be written is reported
			System.setProperty("user.home", dir.resolve("missing/home").toString());
			assertFalse(cache.addKeyToKeyDat("mykeystore", "weblogic"));
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
