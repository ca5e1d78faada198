/*
 * Tests SealHelper's signed seals in BMP files and BmpHelper's binding of extra bytes. A seal must
 * validate with the keystore it was made from and fail for another key's seal or a changed byte;
 * binding must write the bytes right after the image data and refuse bitmaps that are not 24-bit.
 */
package org.melnenor.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.TestCerts;
import org.melnenor.image.bmp.BmpHelper;
import org.melnenor.image.bmp.BmpWriter;

class SealHelperTest {

	@Test
	void sealIsBoundIntoTheBmpAndValidated(@TempDir Path dir) throws Exception {
		KeyPair pair = TestCerts.rsaKeyPair();
		String store = TestCerts.save(TestCerts.keyStore("JKS", "seal", pair, TestCerts.selfSigned(pair, "CN=Seal"), "keypw"),
				dir.resolve("seal.jks").toFile(), "storepw").getPath();
		String bmp = dir.resolve("seal.bmp").toString(), sealed = dir.resolve("sealed.bmp").toString();
		BufferedImage image = ImageIO.read(TestCerts.image(dir, "bmp", BufferedImage.TYPE_INT_RGB, 40));
		// BmpWriter's output is read back with ImageIO, and one pixel is compared to check that
		// the write keeps the colours.
		BmpWriter.write(image, bmp);
		BufferedImage written = ImageIO.read(new java.io.File(bmp));
		assertEquals(image.getRGB(39, 59), written.getRGB(39, 59));

		SealHelper helper = new SealHelper();
		// Takes the seal's private key and certificate from the keystore made above, using the
		// store and key passwords.
		helper.iniCertificate(store, "seal", "storepw", "keypw");
		helper.setImageFileName(bmp);
		helper.genSeal(sealed);
		assertTrue(helper.validate(sealed));
		// a seal made with anyone's own key pair and certificate is not trusted
		KeyPair other = TestCerts.rsaKeyPair();
		SealHelper forger = new SealHelper();
		forger.setCer(TestCerts.selfSigned(other, "CN=Seal"));
		forger.setPrivateKey(other.getPrivate());
		forger.setImageFileName(bmp);
		String forged = dir.resolve("forged.bmp").toString();
		forger.genSeal(forged);
		// The forger's seal is valid against its own certificate but not against the keystore's.
		assertTrue(forger.validate(forged));
		assertFalse(helper.validate(forged));
		// Flips the lowest bit of the byte at offset 100, which is enough for validation to fail.
		try (RandomAccessFile file = new RandomAccessFile(sealed, "rw")) {
			file.seek(100);
			file.write(file.read() ^ 1);
		}
		assertFalse(helper.validate(sealed));
	}

	@Test
	void bmpBindingKeepsToTheImageData(@TempDir Path dir) throws Exception {
		File bmp = dir.resolve("tail.bmp").toFile();
		BmpWriter.write(ImageIO.read(TestCerts.image(dir, "bmp", BufferedImage.TYPE_INT_RGB, 40)), bmp.getPath());
		// bytes after the image data are not copied, so the seal stands right after it
		Files.write(bmp.toPath(), new byte[] { 1, 2, 3 }, StandardOpenOption.APPEND);
		File bound = dir.resolve("bound.bmp").toFile();
		assertTrue(new BmpHelper().bind(bmp, "seal".getBytes(), bound));
		// The bytes read back are exactly the seal, with none of the three appended bytes.
		assertArrayEquals("seal".getBytes(), new BmpHelper().getAttachData(bound));
		// a bitmap that is not 24-bit takes no watermark
		File indexed = TestCerts.image(dir, "bmp", BufferedImage.TYPE_BYTE_INDEXED, 40);
		// An indexed bitmap makes bindstream return false.
		assertFalse(new BmpHelper().bindstream(new FileInputStream(indexed), "seal".getBytes(), new ByteArrayOutputStream()));
	}
}
