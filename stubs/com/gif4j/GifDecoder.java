/*
 * Stand-in for the commercial gif4j library's GifDecoder: splits a GIF into its blocks, taking the
 * comment extensions' texts (UTF-8) out and keeping every other block as it is.
 */
package com.gif4j;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class GifDecoder {

	public static GifImage decode(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		GifImage image = new GifImage();
		byte[] head = new byte[13];
		in.readFully(head);
		if (head[0] != 'G' || head[1] != 'I' || head[2] != 'F') {
			throw new IOException("Not a GIF file");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head);
		copyColourTable(in, out, head[10]);
		image.head = out.toByteArray();
		while (true) {
			int kind = in.read();
			if (kind == 0x3B || kind == -1) {
				return image;
			}
			out = new ByteArrayOutputStream();
			out.write(kind);
			if (kind == 0x21) {
				int label = in.readUnsignedByte();
				if (label == 0xFE) {
					copySubBlocks(in, out);
					byte[] block = out.toByteArray();
					image.comments.add(new String(data(block, 1), StandardCharsets.UTF_8));
					continue;
				}
				out.write(label);
			} else if (kind == 0x2C) {
				byte[] descriptor = new byte[9];
				in.readFully(descriptor);
				out.write(descriptor);
				copyColourTable(in, out, descriptor[8]);
				out.write(in.readUnsignedByte()); // LZW minimum code size
			} else {
				throw new IOException("Bad GIF block " + kind);
			}
			copySubBlocks(in, out);
			image.blocks.add(out.toByteArray());
		}
	}

	private static void copyColourTable(DataInputStream in, ByteArrayOutputStream out, byte flags) throws IOException {
		if ((flags & 0x80) != 0) {
			byte[] table = new byte[3 << ((flags & 7) + 1)];
			in.readFully(table);
			out.write(table);
		}
	}

	private static void copySubBlocks(DataInputStream in, ByteArrayOutputStream out) throws IOException {
		int size;
		do {
			size = in.readUnsignedByte();
			out.write(size);
			byte[] data = new byte[size];
			in.readFully(data);
			out.write(data);
		} while (size != 0);
	}

	/** The data of the sub-blocks that start at offset. */
	private static byte[] data(byte[] block, int offset) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int size; (size = block[offset] & 0xFF) != 0; offset += size + 1) {
			data.write(block, offset + 1, size);
		}
		return data.toByteArray();
	}
}
