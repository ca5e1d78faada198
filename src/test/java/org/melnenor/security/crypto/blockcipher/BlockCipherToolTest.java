package org.melnenor.security.crypto.blockcipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.MainRunner;
import org.melnenor.security.test.blockcipher.TestBlockCipherTool;

class BlockCipherToolTest {

	private static byte[] run(boolean encrypt, byte[] data) {
		BlockCipherTool tool = new BlockCipherTool();
		tool.setEngine(new BlowfishEngine());
		tool.setKeyLength(64);
		tool.init(encrypt, "0123456789ABCDEF");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (encrypt) {
			tool.Encrypt(new ByteArrayInputStream(data), out);
		} else {
			tool.Decrypt(new ByteArrayInputStream(data), out);
		}
		return out.toByteArray();
	}

	@Test
	void paddingRoundTripsEveryLength() {
		for (int len : new int[] { 0, 7, 8, 4097 }) {
			byte[] data = new byte[len];
			new Random(len).nextBytes(data);
			byte[] enc = run(true, data);
			assertEquals((len / 8 + 1) * 8, enc.length, "length " + len);
			assertArrayEquals(data, run(false, enc), "length " + len);
		}
	}

	@Test
	void testMainRoundTripsItsFile(@TempDir Path dir) throws Exception {
		byte[] data = "block cipher round trip, not a multiple of eight".getBytes();
		Files.write(dir.resolve("c:\\1.txt"), data);
		assertEquals(0, MainRunner.run(dir.toFile(), TestBlockCipherTool.class.getName()));
		assertNotEquals(data.length, Files.size(dir.resolve("c:\\2.txt")));
		assertArrayEquals(data, Files.readAllBytes(dir.resolve("c:\\3.txt")));
	}
}
