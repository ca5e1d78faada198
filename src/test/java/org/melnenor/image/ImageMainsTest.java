/*
 * Runs the PNG watermark mains, the GifHelper main and GifHelper itself, and checks that each
 * watermark read back equals the one embedded. Each main reads and writes paths inside the
 * temporary folder and its printed output is taken from out.log.
 */
package org.melnenor.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import com.gif4j.GifDecoder;
import com.gif4j.GifEncoder;
import com.gif4j.GifImage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.MainRunner;
import org.melnenor.TestCerts;
import org.melnenor.image.gif.GifHelper;
import org.melnenor.image.png.AwtImageProcessor;
import org.melnenor.image.png.ImageWorker;

class ImageMainsTest {

	@Test
	void pngMainsEmbedAndReadBackTheirWatermarks(@TempDir Path dir) throws Exception {
		// Each pixel gets an opaque colour from its index, so neighbouring pixels differ; pixel 1,
		// for example, is 0xFF0003D1.
		BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 200 * 120; i++) {
			image.setRGB(i % 200, i / 200, 0xFF000000 | i * 977);
		}
		// The backslash names are resolved inside dir, which is the folder the mains are run in.
		ImageIO.write(image, "png", dir.resolve("C:\\png\\test.png").toFile());
		ImageIO.write(image, "png", dir.resolve("C:\\png\\test2.png").toFile());
		Files.writeString(dir.resolve("c:\\png\\1.txt"), "watermark text of the 16-bit test");
		Files.createDirectory(dir.resolve("keys"));
		Files.writeString(dir.resolve("keys/axisSignature.xml"), "<Signature>xml</Signature>");
		// each main's class, then what starts its line of the embedded text and its line of the text read back
		String[][] mains = { { ImageWorker.class.getName(), ">>>>>嵌入水印>>>>>>", ">>>>取出水印>>>>>>>=" },
				{ AwtImageProcessor.class.getName(), ">>>>>嵌入水印>>>>>>", ">>>>取出水印>>>>>>>=" },
				{ "org.melnenor.security.test.image.testPngWith16_RW", "#1.Sigbytes=", "#3.从图像中获取的watermark=" },
				{ "org.melnenor.security.test.image.testPngWriter", ">>>>>String>>>>>>", "[watermark_orig]=" } };
		for (String[] main : mains) {
			// Removed before each run, so the width check after the loop reads what the last main
			// wrote.
			Files.deleteIfExists(dir.resolve("C:\\png\\test_sig.png"));
			assertEquals(0, MainRunner.run(dir.toFile(), main[0], "-Djava.awt.headless=true", "-Dfile.encoding=UTF-8"), main[0]);
			String out = Files.readString(dir.resolve("out.log"));
			// A main can exit with 0 after printing a stack trace, so the output is searched for
			// one as well.
			assertTrue(!out.contains("Exception"), main[0] + ": " + out);
			// The text after the embed prefix must equal the text after the read-back prefix on
			// their two lines.
			assertEquals(line(out, main[1]), line(out, main[2]), main[0]);
		}
		assertEquals(200, ImageIO.read(dir.resolve("C:\\png\\test_sig.png").toFile()).getWidth());
		assertEquals(200, ImageIO.read(dir.resolve("C:\\png\\test2_sig.png").toFile()).getWidth());
	}

	/** The rest of the output's line that starts with the prefix. */
	static String line(String out, String prefix) {
		// When the prefix is missing indexOf gives -1, so start ends up one short of the prefix
		// length and the next assert fails; a five-character prefix, for example, gives 4.
		int start = out.indexOf(prefix) + prefix.length();
		assertTrue(start >= prefix.length(), prefix);
		// Takes the text up to the next newline, so the prefix must not be on the output's last
		// line unless that line ends with a newline.
		return out.substring(start, out.indexOf('\n', start));
	}

	@Test
	void gifHelperMainKeepsItsComments(@TempDir Path dir) throws Exception {
		assertEquals(0, MainRunner.run(dir.toFile(), GifHelper.class.getName()));
		assertTrue(Files.readString(dir.resolve("out.log")).contains("[]=444224"));
		// mode 0 writes the watermark as it is, in place of the comments there were, and it is read back so
		GifHelper helper = new GifHelper();
		helper.setSecureMode(0);
		File gif = TestCerts.image(dir, "gif", BufferedImage.TYPE_BYTE_INDEXED, 80);
		GifImage commented = GifDecoder.decode(new FileInputStream(gif));
		commented.addComment("old comment");
		ByteArrayOutputStream commentedGif = new ByteArrayOutputStream();
		GifEncoder.encode(commented, commentedGif);
		// The seals go into a plain GIF, one that already has a comment, and the plain GIF again.
		byte[][] sources = { Files.readAllBytes(gif.toPath()), commentedGif.toByteArray(), Files.readAllBytes(gif.toPath()) };
		String[] seals = { "plain seal", "hello 水印", "20240101" };
		for (int i = 0; i < seals.length; i++) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			assertTrue(helper.bindstream(new ByteArrayInputStream(sources[i]), seals[i].getBytes(), out));
			// Comment 0 has to be the seal, so the old comment no longer comes first.
			assertEquals(seals[i], GifDecoder.decode(new ByteArrayInputStream(out.toByteArray())).getComment(0));
			// A new helper reads the seal, so nothing carries over from the helper that embedded
			// it.
			assertEquals(seals[i], new String(new GifHelper().getSeal(new ByteArrayInputStream(out.toByteArray()))));
		}
		// what is not a GIF gets no watermark
		assertFalse(helper.bindstream(new ByteArrayInputStream("no gif".getBytes()), "seal".getBytes(), new ByteArrayOutputStream()));
	}
}
