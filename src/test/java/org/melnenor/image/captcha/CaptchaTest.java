/*
 * Runs both captcha mains and checks the size of the image each writes to the same file inside the
 * temporary folder.
 */
package org.melnenor.image.captcha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.MainRunner;

class CaptchaTest {

	@Test
	void bothMainsWriteACaptchaImage(@TempDir Path dir) throws Exception {
		File out = new File(dir.toFile(), "c:\\1.png");
		assertEquals(0, MainRunner.run(dir.toFile(), CaptchaHelper.class.getName(), "-Djava.awt.headless=true"));
		BufferedImage image = ImageIO.read(out);
		assertEquals(400, image.getWidth());
		// Deleted between the runs so that the second read can only find CaptchaHelper2's image;
		// ImageIO.read gives null when the file is missing.
		out.delete();
		assertEquals(0, MainRunner.run(dir.toFile(), CaptchaHelper2.class.getName(), "-Djava.awt.headless=true"));
		image = ImageIO.read(out);
		assertNotNull(image, "CaptchaHelper2 wrote no image");
		assertEquals(200, image.getHeight());
	}
}
