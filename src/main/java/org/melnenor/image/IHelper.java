/*
 * WatermarkUtils calls bindstream to write image bytes with contents added, and getSeal to read
 * those bytes back.
 */
package org.melnenor.image;

import java.io.InputStream;
import java.io.OutputStream;

public interface IHelper {
	public abstract byte[] getSeal(InputStream inStream);

	public abstract boolean bindstream(InputStream inStream, byte[] contents,
			OutputStream outStream);
}
