/*
 * Declares reading signature bytes from a stream, and copying a stream to an output with signature
 * bytes added; both may throw IOException.
 */
package org.melnenor.image;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IWatermark {
	public byte[] getSig(InputStream in) throws IOException;
	public void addSig(InputStream in,byte[] sig,OutputStream out) throws IOException;
}
