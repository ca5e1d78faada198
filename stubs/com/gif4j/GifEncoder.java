/*
 * Stand-in for the commercial gif4j library's GifEncoder: writes the GIF back with the image's
 * comments as comment extensions (UTF-8) before its other blocks.
 */
package com.gif4j;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class GifEncoder {

	public static void encode(GifImage image, OutputStream out) throws IOException {
		out.write(image.head);
		for (int i = 0; i < image.comments.size(); i++) {
			byte[] text = image.comments.get(i).getBytes(StandardCharsets.UTF_8);
			out.write(0x21);
			out.write(0xFE);
			for (int off = 0; off < text.length; off += 255) {
				int size = Math.min(255, text.length - off);
				out.write(size);
				out.write(text, off, size);
			}
			out.write(0);
		}
		for (int i = 0; i < image.blocks.size(); i++) {
			out.write(image.blocks.get(i));
		}
		out.write(0x3B);
		out.flush();
	}
}
