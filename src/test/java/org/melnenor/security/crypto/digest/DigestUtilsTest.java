/*
 * Compares the MD5 and SHA1 hex strings from DigestUtils with those from the JDK's MessageDigest
 * over the same bytes. It also checks RIPEMD with size 160 against a fixed hex value and checks
 * how digestFile handles a missing file.
 */
package org.melnenor.security.crypto.digest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.security.MessageDigest;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

class DigestUtilsTest {

	@Test
	void digestsAreTheStandardOnes() throws Exception {
		String text = "现在我也可以很负责任的说";
		assertEquals(Hex.toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes())), DigestUtils.MD5(text));
		assertEquals(Hex.toHexString(MessageDigest.getInstance("SHA-1").digest("2222222222222".getBytes())),
				DigestUtils.SHA1("2222222222222"));
		assertEquals("9c1185a5c5e9fc54612808977ee8f548b2258d31", DigestUtils.RIPEMD("", 160));
		// a missing file is told to the caller, the JVM goes on
		assertNull(DigestUtils.digestFile("missing.txt", "SHA-1"));
	}
}
