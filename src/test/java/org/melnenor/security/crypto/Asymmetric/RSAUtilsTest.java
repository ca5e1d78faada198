package org.melnenor.security.crypto.Asymmetric;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.MainRunner;
import org.melnenor.security.test.Asymmetric.TestRSAUtils;

class RSAUtilsTest {

	static RSAUtils utils = new RSAUtils();

	@BeforeAll
	static void keys() {
		utils.setKeyLength(768);
		utils.setCertaintyOfPrime(28);
		utils.initRSAKeyPair();
	}

	@Test
	void eachModeRoundTripsAndOnlyPaddedModesDiffer() {
		String hex = "4e6f77206973207468652074696d6520666f7220616c6c20676f6f64206d656e";
		for (int mode = 1; mode <= 3; mode++) {
			utils.setRSAMode(mode);
			assertEquals(hex, utils.decrypt(utils.encrypt(hex)), "mode " + mode);
			boolean same = utils.encrypt(hex).equals(utils.encrypt(hex));
			assertEquals(mode == 1, same, "mode " + mode);
		}
		utils.setRSAMode(3);
		assertThrows(RuntimeException.class, () -> utils.encrypt(new byte[96]));
	}

	@Test
	void proSplitsAnyLengthIntoTextSafeBlocks() {
		utils.setRSAMode(3);
		byte[] data = new byte[1000];
		new Random(7).nextBytes(data);
		byte[] enc = utils.encryptPro(data);
		String text = new String(enc);
		assertTrue(text.matches("[0-9a-f]+"));
		assertEquals(0, text.length() % (2 * 96));
		assertArrayEquals(data, utils.decryptPro(text.getBytes()));
		assertArrayEquals(new byte[0], utils.decryptPro(utils.encryptPro(new byte[0])));
	}

	@Test
	void keysSurviveExportAndImport(@TempDir Path dir) {
		String pub = dir.resolve("pub").toString(), priv = dir.resolve("priv").toString(), pass = dir.resolve("pass").toString();
		utils.ExportPublicKey(pub);
		utils.ExportPrivateKey(priv);
		utils.ExportPrivateKeyWithPass(pass, "0123456789ABCDEF");
		RSAKeyParameters pubKey = utils.ImportPublicKey(pub);
		assertEquals(utils.getPublicKey().getModulus(), pubKey.getModulus());
		assertEquals(utils.getPublicKey().getExponent(), pubKey.getExponent());
		RSAPrivateCrtKeyParameters privKey = (RSAPrivateCrtKeyParameters) utils.ImportPrivateKey(priv);
		RSAPrivateCrtKeyParameters fromPass = (RSAPrivateCrtKeyParameters) utils.ImportPrivateKeyWithPass(pass, "0123456789ABCDEF");
		for (RSAPrivateCrtKeyParameters k : new RSAPrivateCrtKeyParameters[] { privKey, fromPass }) {
			assertEquals(utils.getPrivateKey().getExponent(), k.getExponent());
			assertEquals(utils.getPrivateKey().getQInv(), k.getQInv());
		}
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
	}
}
