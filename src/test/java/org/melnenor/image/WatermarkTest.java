package org.melnenor.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.image.png.PngHelper;

public class WatermarkTest {

	public static File image(Path dir, String format, int type, int width) throws Exception {
		BufferedImage image = new BufferedImage(width, 60, type);
		Random random = new Random(width);
		for (int y = 0; y < 60; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, random.nextInt());
			}
		}
		File file = dir.resolve("source." + format).toFile();
		ImageIO.write(image, format, file);
		return file;
	}

	@Test
	void textsRoundTripThroughEachFormat(@TempDir Path dir) throws Exception {
		File[] sources = { image(dir, "bmp", BufferedImage.TYPE_INT_RGB, 83), image(dir, "png", BufferedImage.TYPE_INT_ARGB, 80),
				image(dir, "gif", BufferedImage.TYPE_BYTE_INDEXED, 80) };
		for (int type = 1; type <= 3; type++) {
			for (String text : new String[] { "数字水印 中文", "plain ASCII watermark" }) {
				WatermarkUtils utils = new WatermarkUtils();
				utils.setWatermark_type(type);
				utils.setSrc_image_path(sources[type - 1].getPath());
				utils.setTarget_image_path(dir.resolve("target" + type).toString());
				utils.setWatermark_content(text);
				utils.setWatermarkIntoImage();
				WatermarkUtils reader = new WatermarkUtils();
				reader.setWatermark_type(type);
				reader.setSrc_image_path(dir.resolve("target" + type).toString());
				assertEquals(text, new String(reader.getWatermark()), "type " + type);
				BufferedImage target = ImageIO.read(dir.resolve("target" + type).toFile());
				BufferedImage source = ImageIO.read(sources[type - 1]);
				assertEquals(source.getWidth(), target.getWidth());
				int last = source.getWidth() - 1;
				assertEquals(source.getRGB(last, 0) & 0xFFFF00, target.getRGB(last, 0) & 0xFFFF00, "type " + type);
			}
		}
	}

	@Test
	void pngHelperRoundTripsInBothModes(@TempDir Path dir) throws Exception {
		byte[] xml = "<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\">签名</Signature>".getBytes(StandardCharsets.UTF_8);
		byte[] png = java.nio.file.Files.readAllBytes(image(dir, "png", BufferedImage.TYPE_INT_ARGB, 120).toPath());
		for (boolean secure : new boolean[] { true, false }) {
			PngHelper helper = new PngHelper();
			helper.useSecureMode(secure);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			assertTrue(helper.bindstream(new ByteArrayInputStream(png), xml, out));
			assertArrayEquals(xml, helper.getSeal(new ByteArrayInputStream(out.toByteArray())), "secure " + secure);
		}
	}
}
