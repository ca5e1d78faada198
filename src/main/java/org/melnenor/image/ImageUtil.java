package org.melnenor.image;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

public class ImageUtil {

	/**
	 * Copies the image into an ARGB BufferedImage pixel for pixel, so that the low bits of
	 * transparent and translucent pixels, which carry watermarks, stay as they are.
	 */
	public static BufferedImage convert(Image image) {
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
		int w = grabber.getWidth(), h = grabber.getHeight();
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		result.setRGB(0, 0, w, h, (int[]) grabber.getPixels(), 0, w);
		return result;
	}
}
