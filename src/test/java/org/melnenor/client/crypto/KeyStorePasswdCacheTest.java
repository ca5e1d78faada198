package org.melnenor.client.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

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
			assertNull(cache.getKeyFromKeyDat("mykeystore"));
			cache.addKeyToKeyDat("mykeystore", "weblogic");
			assertEquals("weblogic", cache.getKeyFromKeyDat("mykeystore"));
			String stored = Files.readString(dir.resolve("home\\beldanex\\mykeystore.dat"));
			assertFalse(stored.contains("weblogic"));
			assertEquals("weblogic", new KeyStorePasswdCache().getKeyFromKeyDat("mykeystore"));
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
