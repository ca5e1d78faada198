package org.melnenor.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.MainRunner;
import org.melnenor.image.gif.GifHelper;
import org.melnenor.image.png.AwtImageProcessor;
import org.melnenor.image.png.ImageWorker;

class ImageMainsTest {

	@Test
	void pngMainsEmbedAndReadBackTheirWatermarks(@TempDir Path dir) throws Exception {
		BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 200 * 120; i++) {
			image.setRGB(i % 200, i / 200, 0xFF000000 | i * 977);
		}
		ImageIO.write(image, "png", dir.resolve("C:\\png\\test.png").toFile());
		ImageIO.write(image, "png", dir.resolve("C:\\png\\test2.png").toFile());
		Files.writeString(dir.resolve("c:\\png\\1.txt"), "watermark text of the 16-bit test");
		Files.createDirectory(dir.resolve("keys"));
		Files.writeString(dir.resolve("keys/axisSignature.xml"), "<Signature>xml</Signature>");
		String[] mains = { ImageWorker.class.getName(), AwtImageProcessor.class.getName(),
				"org.melnenor.security.test.image.testPngWith16_RW", "org.melnenor.security.test.image.testPngWriter" };
		for (String main : mains) {
			Files.deleteIfExists(dir.resolve("C:\\png\\test_sig.png"));
			assertEquals(0, MainRunner.run(dir.toFile(), main, "-Djava.awt.headless=true"), main);
			String out = Files.readString(dir.resolve("out.log"));
			assertTrue(!out.contains("Exception"), main + ": " + out);
		}
		assertEquals(200, ImageIO.read(dir.resolve("C:\\png\\test_sig.png").toFile()).getWidth());
		assertEquals(200, ImageIO.read(dir.resolve("C:\\png\\test2_sig.png").toFile()).getWidth());
	}

	@Test
	void gifHelperMainKeepsItsComments(@TempDir Path dir) throws Exception {
		assertEquals(0, MainRunner.run(dir.toFile(), GifHelper.class.getName()));
		assertTrue(Files.readString(dir.resolve("out.log")).contains("[]=444224"));
	}
}
