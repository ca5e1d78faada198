/*
 * Hides a byte signature in an image's pixels with ImageWorker and saves the result as PNG. The
 * signature length is stored as a tEXt entry in the PNG metadata. addSig converts the marked image
 * to ARGB with ImageUtil.convert and merges the length entry into the PNG writer's default
 * metadata before writing. getSig decodes the image, finds that entry and passes its number to
 * ImageWorker.getWatermark.
 */
package org.melnenor.image.png;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.melnenor.image.ImageUtil;
import org.melnenor.image.IWatermark;

/**
 * The plain PNG watermark: ImageWorker's scheme whose reader must know the length, which this
 * class keeps in a PNG text chunk.
 */
public class PngWatermark implements IWatermark {

	/**
	 * This is the native metadata format name of the JDK PNG plugin. Both the merge in addSig and
	 * the lookup in getSig depend on it.
	 */
	private static final String FORMAT = "javax_imageio_png_1.0";
	/**
	 * The tEXt keyword. addSig and getSig must use the same text, or getSig finds no length.
	 */
	private static final String LENGTH_KEY = "watermark-length";

	public void addSig(InputStream in, byte[] sig, OutputStream out) throws IOException {
		ImageWorker worker = new ImageWorker();
		Image image = worker.getImage(in);
		if (image == null) {
			throw new IOException("Not an image");
		}
		Image marked = worker.setWatermark(image, sig);
		if (marked == null) {
			throw new IOException("The image cannot hold " + sig.length + " bytes");
		}
		// next() expects a registered PNG writer, and the JDK supplies one.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
		IIOImage result = new IIOImage(ImageUtil.convert(marked), null, null);
		// Metadata is derived from the converted image's type, so it matches the pixels actually
		// written.
		IIOMetadata metadata = writer.getDefaultImageMetadata(
				ImageTypeSpecifier.createFromRenderedImage(result.getRenderedImage()), null);
		IIOMetadataNode entry = new IIOMetadataNode("tEXtEntry");
		entry.setAttribute("keyword", LENGTH_KEY);
		entry.setAttribute("value", String.valueOf(sig.length));
		IIOMetadataNode text = new IIOMetadataNode("tEXt");
		text.appendChild(entry);
		IIOMetadataNode root = new IIOMetadataNode(FORMAT);
		root.appendChild(text);
		// mergeTree adds the text entry to the default tree rather than replacing the whole tree.
		metadata.mergeTree(FORMAT, root);
		result.setMetadata(metadata);
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);
		writer.write(result);
		// ImageOutputStream buffers its output, so flush pushes the PNG into out. The caller's
		// stream is not closed.
		ios.flush();
		writer.dispose();
	}

	public byte[] getSig(InputStream in) throws IOException {
		ImageInputStream iis = ImageIO.createImageInputStream(in);
		Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
		if (!readers.hasNext()) {
			throw new IOException("Not an image");
		}
		ImageReader reader = readers.next();
		reader.setInput(iis);
		Image image = reader.read(0);
		// Asking for the PNG native tree expects a PNG reader. The metadata of other formats may
		// not support this format name.
		IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree(FORMAT);
		reader.dispose();
		org.w3c.dom.NodeList entries = root.getElementsByTagName("tEXtEntry");
		for (int i = 0; i < entries.getLength(); i++) {
			IIOMetadataNode entry = (IIOMetadataNode) entries.item(i);
			if (LENGTH_KEY.equals(entry.getAttribute("keyword"))) {
				// The stored text is parsed as a decimal byte count and tells ImageWorker how many
				// bytes to extract.
				return new ImageWorker().getWatermark(image, Integer.parseInt(entry.getAttribute("value")));
			}
		}
		// Returns null when the image has no length entry.
		return null;
	}
}
