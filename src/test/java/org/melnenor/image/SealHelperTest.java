package org.melnenor.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.security.KeyPair;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.TestCerts;
import org.melnenor.image.bmp.BmpWriter;

class SealHelperTest {

	@Test
	void sealIsBoundIntoTheBmpAndValidated(@TempDir Path dir) throws Exception {
		KeyPair pair = TestCerts.rsaKeyPair();
		String store = TestCerts.save(TestCerts.keyStore("JKS", "seal", pair, TestCerts.selfSigned(pair, "CN=Seal"), "keypw"),
				dir.resolve("seal.jks").toFile(), "storepw").getPath();
		String bmp = dir.resolve("seal.bmp").toString(), sealed = dir.resolve("sealed.bmp").toString();
		BufferedImage image = ImageIO.read(TestCerts.image(dir, "bmp", BufferedImage.TYPE_INT_RGB, 40));
		BmpWriter.write(image, bmp);
		BufferedImage written = ImageIO.read(new java.io.File(bmp));
		assertEquals(image.getRGB(39, 59), written.getRGB(39, 59));

		SealHelper helper = new SealHelper();
		helper.iniCertificate(store, "seal", "storepw", "keypw");
		helper.setImageFileName(bmp);
		helper.genSeal(sealed);
		assertTrue(new SealHelper().validate(sealed));
		try (RandomAccessFile file = new RandomAccessFile(sealed, "rw")) {
			file.seek(100);
			file.write(file.read() ^ 1);
		}
		assertFalse(new SealHelper().validate(sealed));
	}
}
