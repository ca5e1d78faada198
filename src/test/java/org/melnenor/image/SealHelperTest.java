package org.melnenor.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.TestCerts;
import org.melnenor.image.bmp.BmpWriter;

class SealHelperTest {

	@Test
	void sealIsBoundIntoTheBmpAndValidated(@TempDir Path dir) throws Exception {
		KeyPair pair = TestCerts.rsaKeyPair();
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		ks.setKeyEntry("seal", pair.getPrivate(), "keypw".toCharArray(),
				new Certificate[] { TestCerts.selfSigned(pair, "CN=Seal") });
		String store = dir.resolve("seal.jks").toString();
		try (FileOutputStream out = new FileOutputStream(store)) {
			ks.store(out, "storepw".toCharArray());
		}
		String bmp = dir.resolve("seal.bmp").toString(), sealed = dir.resolve("sealed.bmp").toString();
		BufferedImage image = ImageIO.read(WatermarkTest.image(dir, "bmp", BufferedImage.TYPE_INT_RGB, 40));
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
