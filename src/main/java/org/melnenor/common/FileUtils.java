/*
 * Moves whole files and streams to and from byte arrays in memory. The file methods close their
 * own streams in finally blocks.
 */
package org.melnenor.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * The file stream is closed even when reading fails. A read error still reaches the caller,
	 * wrapped as RuntimeException.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			return inputStreamToBytes(in);
		} finally {
			in.close();
		}
	}

	public static void writeFile(File file, byte[] data) throws IOException {
		// Creates the file, or truncates an existing one, before writing the whole array.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * Reads to the end of the stream in 4096-byte chunks and leaves the stream open. IOException
	 * is rethrown unchecked, so callers need no throws clause.
	 */
	public static byte[] inputStreamToBytes(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}
}
