/*
 * Tests RSAUtils with one key pair that is made once and shared by the whole class. It also writes
 * input files into a temporary folder, runs the TestRSAUtils main program through MainRunner, and
 * expects exit status 0 and output files equal to those inputs.
 */
package org.melnenor.security.crypto.Asymmetric;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.MainRunner;
import org.melnenor.security.test.Asymmetric.TestRSAUtils;

class RSAUtilsTest {

	static RSAUtils utils = new RSAUtils();

	@BeforeAll
	static void keys() {
		// The static utils and its key pair serve both tests. @BeforeAll makes sure initRSAKeyPair
		// has run before either of them.
		utils.setKeyLength(768);
		utils.setCertaintyOfPrime(28);
		utils.initRSAKeyPair();
	}

	@Test
	void aWrongPasswordDoesNotImportThePrivateKey(@TempDir Path dir) {
		String pass = dir.resolve("pass").toString();
		utils.ExportPrivateKeyWithPass(pass, "0123456789ABCDEF");
		// The key is exported under one password and imported with another. The test demands a
		// RuntimeException rather than a key.
		assertThrows(RuntimeException.class, () -> utils.ImportPrivateKeyWithPass(pass, "wrong"));
	}

	@Test
	void testMainRoundTripsItsFiles(@TempDir Path dir) throws Exception {
		byte[] text = "一个美女的女人 plain text".getBytes(StandardCharsets.UTF_8);
		byte[] image = new byte[5000];
		new Random(3).nextBytes(image);
		Files.write(dir.resolve("c:\\testbc\\1.txt"), text);
		Files.write(dir.resolve("c:\\testbc\\4plain.txt"), text);
		Files.write(dir.resolve("c:\\testbc\\beaUserGroup.jpg"), image);
		assertEquals(0, MainRunner.run(dir.toFile(), TestRSAUtils.class.getName()));
		assertArrayEquals(text, Files.readAllBytes(new File(dir.toFile(), "c:\\testbc\\3.txt").toPath()));
		assertArrayEquals(text, Files.readAllBytes(new File(dir.toFile(), "c:\\testbc\\6plain.txt").toPath()));
		assertArrayEquals(image, Files.readAllBytes(new File(dir.toFile(), "c:\\testbc\\beaUserGroup2.jpg").toPath()));
		// The empty array checks that encryptPro and decryptPro also round-trip zero bytes.
		assertArrayEquals(new byte[0], utils.decryptPro(utils.encryptPro(new byte[0])));
	}
}
