/*
 * Adapts ImageWorker's length-in-pixels scheme to IWatermark. addSig reads, marks and writes the
 * image with one worker. getSig passes the decoded image straight to getWatermarkPro, so no
 * metadata is needed.
 */
package org.melnenor.image.png;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.melnenor.image.IWatermark;

/** The secure PNG watermark: ImageWorker's scheme that keeps the length in the image itself. */
public class PngWatermarkPro implements IWatermark {

	public void addSig(InputStream in, byte[] sig, OutputStream out) throws IOException {
		ImageWorker worker = new ImageWorker();
		java.awt.Image image = worker.getImage(in);
		if (image == null) {
			throw new IOException("Not an image");
		}
		java.awt.Image marked = worker.setWatermarkPro(image, sig);
		// A null result means the image is too small for the signature.
		if (marked == null) {
			throw new IOException("The image cannot hold " + sig.length + " bytes");
		}
		worker.writeImage(marked, out);
	}

	public byte[] getSig(InputStream in) throws IOException {
		ImageWorker worker = new ImageWorker();
		return worker.getWatermarkPro(worker.getImage(in));
	}
}
