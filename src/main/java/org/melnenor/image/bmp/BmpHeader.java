package org.melnenor.image.bmp;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** The fields of a BMP file's header, read as BmpWatermark reads them. */
public class BmpHeader {

	public int nwidth;
	public int nheight;
	public int nbitcount;
	public int ncompression;

	public void read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			read(in);
		} finally {
			in.close();
		}
	}

	/** Reads the 54 header bytes and no more. */
	public void read(InputStream stream) throws IOException {
		BmpWatermark bw = new BmpWatermark();
		DataInputStream in = new DataInputStream(stream);
		if (in.read() != 'B' || in.read() != 'M') {
			throw new IOException("Not a .BMP file");
		}
		in.readInt(); // file size
		in.readInt(); // reserved
		in.readInt(); // bitmap offset
		in.readInt(); // bitmap info size
		nwidth = bw.intelInt(in.readInt());
		nheight = bw.intelInt(in.readInt());
		in.readUnsignedShort(); // planes
		nbitcount = bw.intelShort(in.readUnsignedShort());
		ncompression = bw.intelInt(in.readInt());
		in.readInt(); // size of bitmap
		in.readInt(); // horizontal resolution
		in.readInt(); // vertical resolution
		in.readInt(); // colors used
		in.readInt(); // colors important
	}
}
