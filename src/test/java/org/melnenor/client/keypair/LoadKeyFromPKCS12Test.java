package org.melnenor.client.keypair;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.MainRunner;
import org.melnenor.TestCerts;

class LoadKeyFromPKCS12Test {

	@Test
	void mainReadsTheKeyOfThePfxWithBouncyCastle(@TempDir Path dir) throws Exception {
		KeyPair pair = TestCerts.rsaKeyPair();
		KeyStore pfx = KeyStore.getInstance("PKCS12");
		pfx.load(null, null);
		pfx.setKeyEntry("sample.user", pair.getPrivate(), "123456".toCharArray(),
				new Certificate[] { TestCerts.selfSigned(pair, "CN=sample user") });
		try (FileOutputStream out = new FileOutputStream(dir.resolve("c:\\sample.user.pfx").toFile())) {
			pfx.store(out, "123456".toCharArray());
		}
		assertEquals(0, MainRunner.run(dir.toFile(), LoadKeyFromPKCS12.class.getName()));
		String out = Files.readString(dir.resolve("out.log"));
		assertTrue(out.contains("证书密钥长度=1024"), out);
	}
}
