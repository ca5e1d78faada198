package org.melnenor.image.bmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.melnenor.image.IWatermark;

public class BmpWatermark implements IWatermark {

  /**
   * Compression types of a BMP file.
   */
  public static final int BI_RGB = 0;
  public static final int BI_RLE8 = 1;
  public static final int BI_RLE4 = 2;
  public static final int ITERATION = 15;

	/**
	 * 
	 * 向标准的BMP文件增加水印，签名的长度写入文件头的colorsImportant字段，
	 * 签名内容写入24位位图的像素数据中
	 */
	public void addSig(InputStream inputStream, byte[] sig, OutputStream outputStream) throws IOException {
		System.out.println("[BmpWatermark-addSigToBmp]signature大小=" + sig.length);
		DataInputStream in = new DataInputStream(inputStream);
		DataOutputStream out = new DataOutputStream(outputStream);

		// File type is passed as ID.  This is an important check.
		if (in.read() != 'B') {
			throw new IOException("Not a .BMP file");
		}
		out.write('B');

		if (in.read() != 'M') {
			throw new IOException("Not a .BMP file");
		}
		out.write('M');
		// 文件大小
		int fileSize = intelInt(in.readInt());

		out.writeInt(intelInt(fileSize));
		System.out.println("[文件大小]=" + fileSize);

		out.writeShort(in.readUnsignedShort());
		out.writeShort(in.readUnsignedShort());

		int bitmapOffset = intelInt(in.readInt());
		out.writeInt(intelInt(bitmapOffset));

		// size of bitmap info is int, width is int, height is int
		// planes is short, bitspixel is short
		// compression is int, size of bitmap is int
		// horizontal resolution is int, vertical resolution is int
		// colors used is int, colors important is int

		int bitmapInfoSize = intelInt(in.readInt());
		out.writeInt(intelInt(bitmapInfoSize));

		int width = intelInt(in.readInt());
		out.writeInt(intelInt(width));
		int height = intelInt(in.readInt());
		out.writeInt(intelInt(height));

		out.writeShort(in.readUnsignedShort());
		// Note the bit ordering of this and other
		// shorts/integer data elements.// 位的顺序
		// All shorts/integers are stored in "Intel" format.

		int bitCount = intelShort(in.readUnsignedShort());
		out.writeShort(intelShort(bitCount));

		int compressionType = intelInt(in.readInt());
		out.writeInt(intelInt(compressionType));

		int imageSize = intelInt(in.readInt());
		out.writeInt(intelInt(imageSize));

		out.writeInt(in.readInt());
		out.writeInt(in.readInt());

		int colorsUsed = intelInt(in.readInt());
		out.writeInt(intelInt(colorsUsed));

		int colorsImportant = intelInt(in.readInt());
		// 进行修改，隐含数字签名的长度

		out.writeInt(intelInt(sig.length));

		System.out.println("[colorused]=" + colorsUsed);

		if (compressionType == BmpWatermark.BI_RGB && bitCount == 24) {
			addSigToRGB24(width, height, sig, in, out, imageSize);
		} else {
			// a compressed or not 24-bit bitmap can't be read
			throw new IOException("本程序要求非压缩24位位图！");
		}

		System.out.println("[位图开始的相对位置]=" + bitmapOffset);
		System.out.println("[位图描述信息的大小]=" + bitmapInfoSize);
		System.out.println("[colorsUsed]=" + colorsUsed);
		System.out.println("[colorsImportant]=" + colorsImportant);
	}

	/**
	 * 
	 * 从增加水印的BMP取得数字签名，签名长度取自文件头的colorsImportant字段
	 * 
	 * @param inputStream
	 *        有数字签名的输入位图文件
	 * 
	 * @return 如果提取数字签名成功则返回签名信息，否则返回NULL
	 */
	public byte[] getSig(InputStream inputStream) throws IOException {
		System.out.println("[getSigFromBmp]");
		DataInputStream in = new DataInputStream(inputStream);

		// File type is passed as ID.  This is an important check.
		if (in.read() != 'B') {
			throw new IOException("Not a .BMP file");
		}

		if (in.read() != 'M') {
			throw new IOException("Not a .BMP file");
		}

		// 文件大小
		intelInt(in.readInt());

		in.readUnsignedShort();
		in.readUnsignedShort();

		// 位图开始的相对位置
		intelInt(in.readInt());

		// size of bitmap info is int, width is int, height is int
		// planes is short, bitspixel is short
		// compression is int, size of bitmap is int
		// horizontal resolution is int, vertical resolution is int
		// colors used is int, colors important is int

		intelInt(in.readInt());

		int width = intelInt(in.readInt());
		int height = intelInt(in.readInt());

		in.readUnsignedShort(); // planes
		// intel format
		int bitCount = intelShort(in.readUnsignedShort());

		int compressionType = intelInt(in.readInt());

		// size of bitmap
		intelInt(in.readInt());

		in.readInt();
		in.readInt();

		int colorsUsed = intelInt(in.readInt());

		int colorsImportant = intelInt(in.readInt());

		int sig_size = colorsImportant;

		System.out.println("隐含在BMP头部的sig_size=" + sig_size);
		System.out.println("[colorsUsed]=" + colorsUsed);
		System.out.println("[colorsImportant]=" + colorsImportant);

		if (compressionType == BmpWatermark.BI_RGB) {
			if (bitCount == 24) {
				return getSigFromRGB24(width, height, in, sig_size);
			} else {
				return null;
			}
		} else {
			return null ;
		}
	}

	/**
	 * 向24位位图写入数字签名，每隔ITERATION个像素用签名的一个字节替换该像素的第三个颜色字节
	 * 
	 * @param width
	 *        图像宽度
	 * 
	 * @param height
	 *        图像高度
	 * 
	 * @param sig
	 *        要写入的数字签名
	 * 
	 * @param in
	 *        位图文件输入流
	 * 
	 * @param out
	 *        带有数字签名的位图输出流
	 * 
	 * @param imagesize
	 *        文件头中记录的图像数据大小
	 * 
	 * @exception IOException
	 */
	protected void addSigToRGB24(int width, int height, byte[] sig, DataInputStream in, DataOutputStream out, int imagesize) throws IOException {
		System.out.println("readRGB24[imagesize]=" + imagesize);
		System.out.println("[width]=" + width);
		System.out.println("[height]=" + height);
		// 每行像素数据补齐到4字节的倍数
		int rowPad = (4 - (width * 3) % 4) % 4;
		long count = (width * 3 + rowPad) * height;
		System.out.println("[count]=" + count);
		// 像素数据之后需要补0的字节数，末尾另外写入两个0
		long pad = imagesize - count - 2L;
		System.out.println("[需要填充的字节数]=" + pad);
		int ptr_count = 0;
		int bitmap_count = 0;

		for (int h = height - 1; h >= 0; h--) {
			for (int w = 0; w < width; w++) {
				int red = in.read();
				int green = in.read();
				int blue = in.read();
				out.write(red);
				out.write(green);
				if ((bitmap_count < sig.length) && ((ptr_count % ITERATION) == 0)) {
					out.write(sig[bitmap_count++]);
				} else {
					out.write(blue);
				}
				ptr_count++;
			}
			for (int i = 0; i < rowPad; i++) {
				out.write(in.read());
			}
		}

		for (int i = 0; i < pad; i++) {
			out.write(0);
		}
		out.write(0);
		out.write(0);
	}

	/**
	 * 由24位位图文件中取得数字签名，每隔ITERATION个像素从该像素的第三个颜色字节读取签名的一个字节
	 * 
	 * @param width
	 *        图像宽度
	 * 
	 * @param height
	 *        图像高度
	 * 
	 * @param is
	 *        位图文件输入流
	 * 
	 * @param sig_size
	 *        数字签名的长度
	 * 
	 * @return 数字签名的字节数组
	 * 
	 * @exception IOException
	 */
	protected byte[] getSigFromRGB24(int width, int height, DataInputStream is, int sig_size) throws IOException {
		long pixelCount = (width > 0 && height > 0) ? (long) width * (long) height : 0L;
		long capacity = (pixelCount + ITERATION - 1) / ITERATION;
		if (sig_size < 0 || sig_size > capacity) {
			throw new IOException("Invalid signature length: " + sig_size);
		}
		byte[] sig_result = new byte[sig_size];
		int red = 0;
		int green = 0;
		int blue = 0;
		int ptr_count = 0;
		int bitmap_count = 0;

		for (int h = height - 1; h >= 0; h--) {

			for (int w = 0; w < width; w++) {
				red = is.read();
				green = is.read();

				if ((bitmap_count < sig_size) && (((ptr_count % ITERATION) == 0))) {
					sig_result[bitmap_count++] = is.readByte();
				} else {
					blue = is.read();
				}

				ptr_count++;
			}
			is.skipBytes((4 - (width * 3) % 4) % 4);
		}

		System.out.println("[BmpWatermakr.getSigFromRGB24]提取的数字签名=" + new String(sig_result));
		return sig_result;
	}

	/**
	 * 由位图文件输入流取得RGB颜色
	 * 
	 * @param width
	 *        位图宽度
	 * 
	 * @param height
	 *        位图的高度
	 * 
	 * @param colorTable
	 *        位图颜色表
	 * 
	 * @param bitCount
	 *        位图每个点的位数
	 * 
	 * @param pixels
	 *        通过本方法返回的位图点颜色表
	 * 
	 * @param inputFile
	 *        位图文件输入流
	 * 
	 * @exception IOException
	 */
	protected void readRGB(int width, int height, int colorTable[], int bitCount, int pixels[], DataInputStream inputFile) throws IOException {

		int pixelPerByte = 8 / bitCount;
		int maskRGB = (1 << bitCount) - 1;
		int byteShift[] = new int[pixelPerByte];
		for (int i = 0; i < pixelPerByte; i++) {
			byteShift[i] = 8 - (i + 1) * bitCount;
		}

		int pos;
		int whichBit = 0;
		int currByte = inputFile.read();

		for (int h = height - 1; h >= 0; h--) {
			pos = h * width;
			for (int w = 0; w < width; w++) {

				pixels[pos++] = colorTable[(currByte >> (byteShift[whichBit])) & maskRGB];
				if (++whichBit >= pixelPerByte) {
					whichBit = 0;
					currByte = inputFile.read();
				}
			}
		}

	}

	/**
	 * Reads in the RGB pixels for a 16 or 256 color image that uses
	 * run-length encoding (RLE).
	 * 由位图文件输入流取得RGB
	 *	@param width
	 *				位图宽度
	 *
	 *	@param height
	 *				位图高度
	 *
	 *	@param colorTable
	 *				位图颜色表
	 *
	 *	@param bitCount
	 *				位图每个点的位数
	 *
	 *	@param pixels
	 *				通过本方法返回的位图点颜色表
	 *
	 *	@param inputFile
	 *				位图文件输入流
	 *
	 *	@exception IOException
	 */
	protected void readRLE(int width, int height, int colorTable[], int bitCount, int pixels[], DataInputStream inputFile, int imageSize, int pixelSize) throws IOException {

		int j;

		int x = 0;
		int y = height - 1;
		int byte1, byte2;
		int whichBit;
		int currByte;
		for (int i = 0; i < imageSize; i++) {
			byte1 = inputFile.read();
			byte2 = inputFile.read();
			i += 2;
			if (byte1 != 0) {
				for (j = 0; j < byte1; j++) {
					if (pixelSize == 4) {
						if ((j & 1) == 0) {
							pixels[(y * width) + x] = colorTable[0xf & (byte2 >> 4)];
						} else {
							pixels[(y * width) + x + 1] = colorTable[byte2 & 0xf];
						}
					} else { // 8 bit colors
						pixels[(y * width) + x + 1] = colorTable[byte2];
					}
					if (++x >= width) {
						x = 0;
						y--;
					}
				}
			} else { ///// special encoding ////////
				if (byte2 == 0) { // end of line

					x = 0;
					y--;
				} else if (byte2 == 1) { // end of picture
					return;
				} else if (byte2 == 2) { // delta
					int xoff = ((int) intelShort(inputFile.readUnsignedShort()));
					i += 2;
					int yoff = ((int) intelShort(inputFile.readUnsignedShort()));
					i += 2;
					x += xoff;
					y -= yoff;
				} else {
					// absolute 模式，不压缩

					whichBit = 0;
					currByte = inputFile.read(); //读取像素字节
					i++;
					for (j = 0; j < byte2; j++) {
						if (pixelSize == 4) {
							if (whichBit == 0) { //取高4位

								pixels[(y * width) + x] = colorTable[0xf & (currByte >> 4)];
							} else { //取低4位

								pixels[(y * width) + x] = colorTable[currByte & 0xf];
								currByte = inputFile.read();

								i++;
							}
						} else { // 8 bit colors
							pixels[(y * width) + x] = colorTable[currByte];
							currByte = inputFile.read();
							i++;
						}
						if (++x >= width) {
							x = 0;
							y--;
						}

					}
					if (((byte2 & 1) == 1)) {
						inputFile.read();
						i++; // pad bytes to word bounds
					}

				} // absolute pixels drawing

			}
		}
	}

	/** Transform int to be Intel format        */
	protected int intelShort(int i) {
		return ((i >> 8) & 0xff) + ((i << 8) & 0xff00);
	}

	/** Transform int to be Intel format        */
	protected int intelInt(int i) {
		return ((i & 0xFF) << 24) + ((i & 0xFF00) << 8) + ((i & 0xFF0000) >> 8) + ((i >> 24) & 0xff);
	}
}
