/*
 * Runs the TestBlockCipherTool main program through MainRunner on a file in a temporary folder. It
 * expects exit status 0, a 2.txt whose size differs from the input, and a 3.txt equal to the input
 * byte for byte.
 */
package org.melnenor.security.crypto.blockcipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.MainRunner;
import org.melnenor.security.test.blockcipher.TestBlockCipherTool;

class BlockCipherToolTest {

	@Test
	void testMainRoundTripsItsFile(@TempDir Path dir) throws Exception {
		byte[] data = "block cipher round trip, not a multiple of eight".getBytes();
		Files.write(dir.resolve("c:\\1.txt"), data);
		assertEquals(0, MainRunner.run(dir.toFile(), TestBlockCipherTool.class.getName()));
		assertNotEquals(data.length, Files.size(dir.resolve("c:\\2.txt")));
		assertArrayEquals(data, Files.readAllBytes(dir.resolve("c:\\3.txt")));
	}
}
