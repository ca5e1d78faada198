/*
 * Attaches a signature to uncompressed 24-bit BMP images and reads it back. bind copies the header
 * and pixel rows of a file and appends the signature after them. getImageData and getAttachData
 * split such a file at the same offset, which sizeHeadToImageDataTail computes from the header.
 * bindstream and getSeal instead pass streams to the watermark object, which hides the signature
 * inside the pixel bytes and reads it out again. Every offset assumes a 54-byte header followed
 * directly by padded pixel rows.
 */
package org.melnenor.image.bmp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.melnenor.image.IHelper;
import org.melnenor.image.IWatermark;

public class BmpHelper implements IHelper {

	/**
	 * Watermark engine shared by bindstream, bindstream_old and getSeal; the constructor always
	 * sets it to a BmpWatermark.
	 */
	IWatermark bw;

	public BmpHelper() {
		bw = new BmpWatermark();
	}

	public boolean bind(File dib, byte[] sig, File outputBmp) {

		if (sig == null) {
			return false;
		}

		// 获得BMP文件头
		long nlen;
		BmpHeader bmpheader = new BmpHeader();
		try {
			bmpheader.read(dib);
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		if (!isValidBMP(bmpheader)) {
			System.out.println("本程序要求非压缩24位位图！");
			return false;
		}

		// 获得图像数据
		nlen = sizeHeadToImageDataTail(bmpheader); // bmp头长度+图像数据长度
		try {
			FileOutputStream fo = new FileOutputStream(outputBmp);
			FileInputStream fi = new FileInputStream(dib);

			byte[] buffer = new byte[1024];
			long o_size;
			// 以下将原始位图的头部和图像数据不作修改直接写入到输出文件中
			while (nlen > 0) {
				// The count is capped at the bytes still wanted, so the last chunk stops exactly
				// at the end of the image data.
				o_size = fi.read(buffer, 0, (int) Math.min(1024, nlen));
				fo.write(buffer, 0, (int) o_size);
				nlen -= o_size;
			}
			fi.close();
			// ---加签----
			fo.write(sig, 0, sig.length);

			fo.flush();
			fo.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 使用数字签名写入到BMP文件、使用RGB中的特定位
	 * 
	 * @param inputStream
	 *        被写入数字签名的位图文件的输入流
	 * 
	 * @param sig
	 *        要写入位图文件的一个数字签名
	 * 
	 * @param outputStream
	 *        带有数字签名的位图文件的输出流
	 * 
	 * @return 本函数成功执行则返回TRUE，否则，返回FALSE.
	 */

	public boolean bindstream(InputStream inputStream, byte[] sig, OutputStream outputStream) {

		if (sig == null) {
			return false;
		}

		BufferedInputStream bis = new BufferedInputStream(inputStream);
		try {
			// addSig reads the whole stream and writes a complete BMP, with the signature length
			// in the header and its bytes in the pixel data.
			bw.addSig(bis, sig, outputStream) ;
			outputStream.flush();
			// The caller's output stream is closed here, so it cannot be written to after this
			// call.
			outputStream.close();
		}
		catch(Exception e) {
			e.printStackTrace() ;
			return false ;
		}
		return true;
	}

	public boolean bindstream_old(InputStream instream, byte[] sig, OutputStream outstream) {

		if (sig == null) {
			return false;
		}

		BufferedInputStream bis = new BufferedInputStream(instream);
		// 获得BMP文件头
		long nlen;
		BmpHeader bmpheader = new BmpHeader();
		try {
			bis.mark(0);
			bmpheader.read(bis);
			bis.reset();
			
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}

		if (!isValidBMP(bmpheader)) {
			System.out.println("本程序要求非压缩24位位图！");
			return false;
		}

		System.out.println("这是一个位图！！！");
		nlen = sizeofHeadToImageDataStart(bmpheader);
		System.out.println("nlen=" + nlen);
		try {
			byte[] buffer = new byte[1024];
			long o_size;
			// 以下将原始位图的头部不作修改直接写入到输出流中
			while (nlen > 0) {
				o_size = bis.read(buffer, 0, 1024);
				outstream.write(buffer, 0, (int) o_size);
				nlen -= o_size;
			}

			bis.reset();

			// ---加签----
			bw.addSig(bis, sig, outstream);

			outstream.flush();
			outstream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 取得位图签名信息的图像数据部分 <br>
	 * 
	 * @param sigBmp
	 *        File 已加签的位图<br>
	 * 
	 * @return byte[] 图像数据信息的拷贝 <br>
	 */
	public byte[] getImageData(File sigBmp) {
		BmpHeader bmpheader = new BmpHeader();
		try {
			bmpheader.read(new FileInputStream(sigBmp));
			if (!isValidBMP(bmpheader)) {
				System.out.println("本程序要求非压缩24位位图！");
				return null;
			}
			FileInputStream fi = new FileInputStream(sigBmp);
			long nlen = sizeHeadToImageDataTail(bmpheader);
			// The array is as long as header plus pixel rows, which leaves out any signature
			// appended by bind.
			byte[] imagData = new byte[(int) nlen];
			fi.read(imagData, 0, (int) nlen);
			fi.close();
			return imagData;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 取得位图签名信息的数字签名部分<br>
	 * 
	 * @param sigBmp
	 *        InputStream 带有数字签名的位图输入流<br>
	 * 
	 * @return byte[] 数字签名信息的拷贝<br>
	 */
	public byte[] getSeal(InputStream sigBmp) {
		System.out.println(">>>>>>>>getSeal提取数字签名.......");
		BmpHeader bmpheader = new BmpHeader();
		byte[] sig_result = null;

		try {
			sig_result = bw.getSig(sigBmp);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return sig_result;
	}

	/**
	 * 取得带有签名信息的位图中，附加在图像数据信息之后的计算机证书的备份 <br>
	 * 
	 * @param sigBmp
	 *        File 带有数字签名的位图文件<br>
	 * 
	 * @return byte[] 附加在数字签名位图上的证书的备份<br>
	 */
	public byte[] getAttachData(File sigBmp) {
		BmpHeader bmpheader = new BmpHeader();
		try {
			bmpheader.read(new FileInputStream(sigBmp));
			if (!isValidBMP(bmpheader)) {
				System.out.println("本程序要求非压缩24位位图！");
				return null;
			}
			FileInputStream fi = new FileInputStream(sigBmp);
			long nlen = sizeHeadToImageDataTail(bmpheader);
			// Everything past the image data is taken as the attachment, e.g. a 234-byte file
			// whose image ends at 214 gives 20 bytes.
			int certlen = (int) (sigBmp.length() - nlen);
			fi.skip(nlen);
			byte[] cert = new byte[certlen];
			fi.read(cert);
			fi.close();
			return cert;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public String getPath() {
		String pathname;
		// Returns the filesystem path of the classpath root, not a path related to any bitmap.
		pathname = this.getClass().getResource("/").getPath();
		return pathname;
	}

	// 判断是否为非压缩的24位位图
	private boolean isValidBMP(BmpHeader bmpheader) {
		// Only uncompressed (BI_RGB) 24-bit images pass, matching the single pixel layout that the
		// offset arithmetic and addSig support.
		if ((bmpheader.ncompression == BmpWatermark.BI_RGB) && (24 == bmpheader.nbitcount)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获得从bmp头开始到图像数据结束为止的位图数据的长度（以字节为单位）。 可用于恢复带有数字签名的位图文件的图像数据<br>
	 * 
	 * @param bh
	 *        BmpHeader 位图头部信息<br>
	 * 
	 * @return 从bmp头开始到图像数据结束为止的位图数据的长度<br>
	 */
	private long sizeHeadToImageDataTail(BmpHeader bh) {
		// Each row is rounded up to a multiple of 4 bytes, e.g. width 10 at 24 bits gives
		// (240+31)/32*4 = 32 bytes instead of 30, so height 5 yields 54+160 = 214.
		int imgRowWidth = ((bh.nwidth * bh.nbitcount + 31) / 32) * 4;

		return 54 + imgRowWidth * bh.nheight;
	}

	/**
	 * 获得从bmp头开始到图像数据开始为止的位图数据的长度（以字节为单位）。<br>
	 * 
	 * @param bh
	 *        BmpHeader 位图头部信息<br>
	 * 
	 * @return 从bmp头开始到图像数据开始为止的位图数据的长度<br>
	 */
	private long sizeofHeadToImageDataStart(BmpHeader bh) {
		// 54 is the 14-byte file header plus the 40-byte info header; no color table is counted.
		return 54;
	}
}
