/*
 * Hides bytes in an image's pixels and reads them back, alongside helpers that load and save PNG
 * files. Pixels are grabbed as ARGB ints and split into per-pixel byte quadruples by getRGBArray.
 * Each payload byte is written as two nibbles into the low four bits of the blue byte of pixels
 * chosen by IncreasePRNG, and ByteArrayToIntArray and getImageFromPixels then rebuild an Image. A
 * reader grabs pixels the same way and sets up the generator with the same limit, denominator,
 * seed and call order as its writer. The plain pair needs the payload length from the caller,
 * while the Pro pair also stores that length in the blue bytes of the first four pixels.
 */
package org.melnenor.image.png;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import com.keypoint.PngEncoder;
import org.melnenor.image.ImageUtil;
import org.melnenor.security.random.IncreasePRNG;

/**
 * Extends Component so that getImageFromPixels can call createImage on a MemoryImageSource.
 */
public class ImageWorker extends Component {

	int PNG_MASK_BIT = 2;

	public Image getImage(String filename) {
		Image image = null;
		try {
			// 1. 加载图片文件，放到InputStream流中，
			// 再从中提取Image
			InputStream is = new BufferedInputStream(new FileInputStream(filename));
			// ImageIO.read gives null when no registered reader recognises the data; I/O errors
			// are printed and null is returned too.
			image = ImageIO.read(is);
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	public Image getImage(InputStream instream) {
		Image image = null;
		try {
			// 1. 把输入流包装成缓冲流，
			// 再从中提取Image
			InputStream is = new BufferedInputStream(instream);
			// The caller's stream is wrapped but not closed here, so closing it stays with the
			// caller.
			image = ImageIO.read(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;

	}

	public void writeImage(Image image, String filename) {
		try {
			File file = new File(filename);
			// ImageIO.write needs a RenderedImage, so the AWT Image is converted first; PNG is
			// lossless, which keeps the altered blue nibbles intact.
			BufferedImage image2 = ImageUtil.convert(image);
			ImageIO.write(image2, "PNG", file);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike saveImage, this leaves the caller's stream open.
	 */
	void writeImage(Image image, java.io.OutputStream outstream) {
		try {
			BufferedImage image2 = ImageUtil.convert(image);
			ImageIO.write(image2, "PNG", outstream);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void saveImage(Image image, String filename) {
		// The arguments ask for an alpha channel, no filtering and compression level 9; PNG is
		// lossless, so the embedded nibbles survive saving.
		PngEncoder png = new PngEncoder(image, true, 0, 9);

		System.out.println("********压缩级别=" + png.getCompressionLevel());
		FileOutputStream outstream;
		try {
			outstream = new FileOutputStream(filename);

			byte[] pngbytes;

			pngbytes = png.pngEncode();
			// When pngEncode gives null nothing is written, but the FileOutputStream has already
			// created or truncated the file.
			if (pngbytes == null) {
				System.out.println("Null image");
			} else {
				outstream.write(pngbytes);
			} // endif

			outstream.flush();
			outstream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void saveImage(Image image, java.io.OutputStream outstream) {
		PngEncoder png = new PngEncoder(image, true, 0, 9);

		System.out.println("*************压缩级别=" + png.getCompressionLevel());
		try {
			byte[] pngbytes;

			pngbytes = png.pngEncode();
			if (pngbytes == null) {
				System.out.println("Null image");
			} else {
				outstream.write(pngbytes);
			} // endif

			outstream.flush();
			// The caller's stream is closed here as well, so it can't be written to after this
			// call.
			outstream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Grabs all pixels of the image as a one dimensional array.
	 * 
	 * @param image
	 *            image to read pixels from.
	 */
	int[] getPixelFromImage(Image image) {

		int width = 0;
		int height = 0;
		// Width and height are still 0 here, so pix starts as a zero-length array and is returned
		// that way if grabPixels reports failure.
		int size = width * height;
		int pix[] = new int[size];

		try {
			// A width and height of -1 grab the whole image, and forceRGB true turns every pixel
			// into an AARRGGBB int, stored row by row so index i is y*width+x.
			PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
			if (grabber.grabPixels()) {
				width = grabber.getWidth();
				height = grabber.getHeight();

				pix = (int[]) grabber.getPixels();
				 System.out.println("[图像]w="+width+",h="+height);
			}

		} catch (InterruptedException e) {
			System.out.println("ImageWorker: error in PixelGrabber");
			// The interrupt is kept for the caller, and pix is returned as it stands.
			Thread.currentThread().interrupt();
		}
		return pix;
	}

	/**
	 * @param image
	 *            image to measure.
	 * @return width of image in pixels, 0 if it can't be grabbed.
	 */
	int getWidth(Image image) {
		int width = 0;
		try {
			// Each call grabs every pixel again just to read the size, so setWatermark grabs the
			// image several times.
			PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
			if (grabber.grabPixels()) {
				width = grabber.getWidth();
			}

		} catch (InterruptedException e) {
			System.out.println("ImageWorker: error in PixelGrabber");

		}
		return width;

	}

	/**
	 * @param image
	 *            image to measure.
	 * @return height of image in pixels, 0 if it can't be grabbed.
	 */
	int getHeight(Image image) {
		int height = 0;
		try {
			PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
			if (grabber.grabPixels()) {
				height = grabber.getHeight();
			}
		} catch (InterruptedException e) {
			System.out.println("ImageWorker: error in PixelGrabber");
		}
		return height;

	}

	/**
	 * Splits every AARRGGBB pixel of the image into four bytes: alpha, red,
	 * green, blue.
	 * 
	 * @param image
	 *            image to read pixels from.
	 */
	public byte[][] getRGBArray(Image image) {
		byte[][] rgbarray = null;
		ImageWorker worker = new ImageWorker(); // for image manipulation
		int[] pix2 = worker.getPixelFromImage(image); // for image manipulation

		rgbarray = new byte[pix2.length][4];
		for (int i = 0; i < pix2.length; i++) {
			int pixel = pix2[i];
			// Example: 0x80FF4020 gives alpha 0x80, red 0xFF, green 0x40 and blue 0x20; the byte
			// casts below store 0x80 and 0xFF as -128 and -1.
			int rgb_a = (pixel >> 24) & 0xff;
			int rgb_r = (pixel >> 16) & 0xff;
			int rgb_g = (pixel >> 8) & 0xff;
			int rgb_b = pixel & 0xff;

			rgbarray[i][0] = (byte) rgb_a;
			rgbarray[i][1] = (byte) rgb_r;
			rgbarray[i][2] = (byte) rgb_g;
			rgbarray[i][3] = (byte) rgb_b;

		}
		return rgbarray;
	}

	public int[] ByteArrayToIntArray(byte[][] rgbarray) {
		if(rgbarray==null){
			return null;
		}
		int[] pix2 = new int[rgbarray.length];

		for (int i = 0; i < pix2.length; i++) {
			// Masking with 0xff undoes byte sign extension: a blue byte of -1 would otherwise add
			// 0xFFFFFFFF instead of 0xFF.
			int alpha_low_8bit = rgbarray[i][0] & 0xff;
			int red_low_8bit = rgbarray[i][1] & 0xff;
			int green_low_8bit = rgbarray[i][2] & 0xff;
			int blue_low_8bit = rgbarray[i][3] & 0xff;

			// The four shifted fields don't overlap, so + acts like |; alpha 0x80 shifted by 24
			// lands in the sign bit and gives a negative int, the usual ARGB form.
			pix2[i] = (alpha_low_8bit << 24) + (red_low_8bit << 16)
					+ (green_low_8bit << 8) + blue_low_8bit;

		}

		return pix2;

	}

	/**
	 * watermark_size must equal the length passed to setWatermark, because both the seed and the
	 * denominator depend on it; a null image or a size of 0 or less returns null.
	 */
	public byte[] getWatermark(Image image, int watermark_size) {
		byte[] watermark = null;
		byte[][] rgbarray = null;
		if (image == null) {
			System.err.println("[ImageWorker]图片流为空，无法检测数字水印！");
			return null;
		}
		if (watermark_size > 0) {
			watermark = new byte[watermark_size];

			ImageWorker worker = new ImageWorker(); // for image manipulation
			int[] pix2 = worker.getPixelFromImage(image); // for image
															// manipulation
			rgbarray = new byte[pix2.length][4];
			rgbarray = this.getRGBArray(image);

			int image_size = rgbarray.length;

			IncreasePRNG prng = new IncreasePRNG();
			prng.setRandMax(image_size);
			prng.setDenominator(watermark_size);
			// Example: a 10000-pixel image and a 16-byte mark give 10000*16*77 = 12320000; the
			// product is int arithmetic, so for large images it wraps the same way on both sides.
			int seed = image_size * watermark_size * 77;
			System.out.println("[getWatermark][seed]=" + seed);
			prng.init(seed);

			int location = 0;
			int location2 = 0;

			for (int i = 0; i < watermark_size; i++) {
				// assembly byte: 8bit
				location = prng.nextInt2();
				byte watermark_high4bit = (byte) ((rgbarray[location][3] & 0xf) << 4);

				location = prng.nextInt2();
				byte watermark_low4bit = (byte) (rgbarray[location][3] & 0xf);
				// Example: blue bytes ending in 0xA and 0x7 rebuild 0xA7; the high part 0xA0 is a
				// negative byte, but OR-ing and casting back still yields 0xA7.
				watermark[i] = (byte) (watermark_high4bit | watermark_low4bit);

			}

			System.out.println("$[ImageWorker][getWatermark]="
					+ new String(watermark));
		} // if (watermark_size>0)
		return watermark;
	}

	public byte[] getWatermarkPro(Image image) {
		if (image == null) {
			System.err.println("[ImageWorker]图片流为空，无法检测数字水印！");
			return null;
		}
		byte[] watermark = null;
		byte[][] rgbarray = null;
		ImageWorker worker = new ImageWorker(); // for image manipulation
		int[] pix2 = worker.getPixelFromImage(image); // for image manipulation
		rgbarray = new byte[pix2.length][4];
		rgbarray = this.getRGBArray(image);

		int image_size = rgbarray.length;

		// At least four pixels are needed because the length lives in the blue bytes of pixels 0
		// to 3.
		if (image_size < 4) {
			System.err.println("[ImageWorker][getWatermarkPro]图片太小，无法检测数字水印！");
			return null;
		}

		// 前4个像素的蓝色分量保存水印长度
		int watermarksize_1_8bit = rgbarray[0][3] << 24;
		// The top byte needs no 0xff mask because shifting it by 24 pushes its sign extension out
		// of the int; the other three are masked. Example: blue bytes 0, 0, 0x01, 0x2C give 300.
		int watermarksize_2_8bit = (rgbarray[1][3] & 0xff) << 16;

		int watermarksize_3_8bit = (rgbarray[2][3] & 0xff) << 8;
		int watermarksize_4_8bit = rgbarray[3][3] & 0xff;
		int watermark_size = watermarksize_1_8bit | watermarksize_2_8bit
				| watermarksize_3_8bit | watermarksize_4_8bit;
		System.out.println("[getWatermarkPro][watermark_size]="
				+ watermark_size);
		// A negative length (high bit of pixel 0's blue set) or one above the pixel count is
		// rejected before it is used to size the array.
		if (watermark_size < 0 || watermark_size > image_size) {
			System.err.println("[ImageWorker][getWatermarkPro]水印长度无效，无法检测数字水印！");
			return null;
		}

		IncreasePRNG prng = new IncreasePRNG();
		prng.setRandMax(image_size);
		// The denominator of size+1 and the discarded first draw both match setWatermarkPro;
		// changing either on one side only breaks the match.
		prng.setDenominator(watermark_size + 1);
		int seed = image_size * watermark_size * 77;
		System.out.println("[getWatermarkPro][seed]=" + seed);
		prng.init(seed);
		prng.nextInt2(); // 跳过第一个位置，与setWatermarkPro保持一致
		int location = 0;
		int location2 = 0;

		watermark = new byte[watermark_size];
		for (int i = 0; i < watermark_size; i++) {
			// assembly byte: 8bit
			location = prng.nextInt2();
			byte watermark_high4bit = (byte) ((rgbarray[location][3] & 0xf) << 4);
			System.out.println("rgbarray[" + location + "]=" + watermark_high4bit);
			location = prng.nextInt2();
			byte watermark_low4bit = (byte) (rgbarray[location][3] & 0xf);

			System.out.println("rgbarray[" + location + "]=" + watermark_low4bit);
			watermark[i] = (byte) (watermark_high4bit | watermark_low4bit);

		}

		System.out.println("$[ImageWorker][getWatermarkPro]="
				+ new String(watermark));
		return watermark;

	}

	/**
	 * 
	 * @param image
	 * @param byte_sig
	 *            要嵌入的内容
	 * @return
	 */
	public Image setWatermark(Image image, byte[] byte_sig) {
		byte[][] rgbarray = null;
		// A null payload returns null.
		if (byte_sig == null) {
			System.err.println("[ImageWorker][setWatermark]没有嵌入任何内容");
			return null;
		}

		ImageWorker worker = new ImageWorker(); // for image manipulation
		int[] pix2 = worker.getPixelFromImage(image); // for image manipulation
		rgbarray = new byte[pix2.length][4];
		rgbarray = this.getRGBArray(image);

		// 从图像来说，必须有足够的空间显示水印，所以stego的大小必须足够大。
		int image_size = rgbarray.length;
		int watermark_size = byte_sig.length;
		System.out.println("[ImageWorker]image_size=" + image_size
				+ ",watermark_size=" + watermark_size);
		// A payload longer than the pixel count returns null.
		if (image_size < watermark_size) {
			System.err.println("[ImageWorker][setWatermark]水印太大，嵌入不成功！");
			return null;
		}

		// 每个字节拆成高低4位，分别写入两个像素蓝色分量的低4位

		IncreasePRNG prng = new IncreasePRNG();
		prng.setRandMax(image_size);
		prng.setDenominator(watermark_size);
		int seed = image_size * watermark_size * 77;
		System.out.println("[setWatermark][seed]=" + seed);
		prng.init(seed);

		int location = 0;
		int location2 = 0;

		for (int i = 0; i < watermark_size; i++) {
			location = prng.nextInt2();
			// The high nibble is masked after the shift because a negative byte sign-extends: 0xA7
			// (-89) >> 4 is -6, whose low four bits are 0xA. A blue byte of 0xC3 then becomes
			// 0xCA, keeping its upper nibble.
			rgbarray[location][3] = (byte) ((rgbarray[location][3] & 0xf0) | ((byte_sig[i] >> 4) & 0xf));

			location = prng.nextInt2();
			rgbarray[location][3] = (byte) ((rgbarray[location][3] & 0xf0) | (byte_sig[i] & 0xf));

		}

		int[] pix = ByteArrayToIntArray(rgbarray);
		// The rebuilt ARGB ints go back through MemoryImageSource at the source image's size; the
		// mark survives only if the result is saved losslessly, as saveImage does.
		return this.getImageFromPixels(getWidth(image), getHeight(image), pix);

	} // setWatermark

	/**
	 * 密码安全增强型：先在前4个像素写入水印长度
	 * 
	 * @param image
	 * @param byte_sig
	 *            要嵌入的内容
	 * @return
	 */
	public Image setWatermarkPro(Image image, byte[] byte_sig) {
		byte[][] rgbarray = null;
		if (byte_sig == null) {
			System.err.println("[ImageWorker][setWatermarkPro]没有嵌入任何内容");
			return null;
		}
		ImageWorker worker = new ImageWorker(); // for image manipulation
		int[] pix2 = worker.getPixelFromImage(image); // for image manipulation
		rgbarray = new byte[pix2.length][4];
		rgbarray = this.getRGBArray(image);

		// 从图像来说，必须有足够的空间显示水印，所以stego的大小必须足够大。
		int image_size = rgbarray.length;
		int watermark_size = byte_sig.length;
		System.out.println("[ImageWorker]image_size=" + image_size
				+ ",watermark_size=" + watermark_size);
		if (image_size < watermark_size) {
			System.err.println("[ImageWorker][setWatermarkPro]水印太大，嵌入不成功！");
			return null;
		}

		// 每个字节拆成高低4位，分别写入两个像素蓝色分量的低4位

		IncreasePRNG prng = new IncreasePRNG();
		prng.setRandMax(image_size);
		prng.setDenominator(watermark_size + 1);
		int seed = image_size * watermark_size * 77;
		System.out.println("[setWatermarkPro][seed]=" + seed);
		prng.init(seed);
		int location = 0;
		int location2 = 0;

		// This discarded draw matches the one getWatermarkPro skips.
		location = prng.nextInt2(); // 跳过第一个位置
		// 前4个像素的蓝色分量保存水印长度
		rgbarray[0][3] = (byte) ((watermark_size >> 24));
		// Together with the line above, this writes watermark_size big-endian into whole blue
		// bytes of pixels 0 to 3, e.g. 300 gives 0, 0, 0x01, 0x2C; each (byte) cast keeps the low
		// eight bits of its shift.
		rgbarray[1][3] = (byte) ((watermark_size >> 16));
		rgbarray[2][3] = (byte) ((watermark_size >> 8));
		rgbarray[3][3] = (byte) ((watermark_size & 0xff));

		for (int i = 0; i < watermark_size; i++) {
			location = prng.nextInt2();
			rgbarray[location][3] = (byte) ((rgbarray[location][3] & 0xf0) | ((byte_sig[i] >> 4) & 0xf));

			location = prng.nextInt2();
			rgbarray[location][3] = (byte) ((rgbarray[location][3] & 0xf0) | (byte_sig[i] & 0xf));

		}

		int[] pix = ByteArrayToIntArray(rgbarray);
		return this.getImageFromPixels(getWidth(image), getHeight(image), pix);

	} // setWatermarkPro

	public Image getImageFromPixels(int w, int h, int[] values) {
		Image im = null;
		// Offset 0 and scan length w read values as rows of w ints, so values needs at least w*h
		// entries.
		MemoryImageSource mis = new MemoryImageSource(w, h, values, 0, w);
		im = createImage(mis);
		return im;

	}

	/*
	 *启动图像化水印引擎的JAVA命令行入口方法
	 */
	public static void main(String[] args) {
		// Round trip: load, embed with the plain scheme, save through PngEncoder, reload, then
		// extract by passing the known payload length, since the plain scheme stores no length.
		ImageWorker worker = new ImageWorker();
		
		String loadfilename = "C:\\png\\test.png";
		String savefilename = "C:\\png\\test_sig.png";
		byte[] watermarkbyte = null;
		watermarkbyte = (new String("sdfliud0987sdf23;ldudfa[9s80923;'lm(OU_)C(S&A0fjm2[fp09s8df9sd7f'234oi23usod9f[ag989&98q/23409870skdf0s9ad7f0293jl;9U098lodf-0;2"))
				.getBytes();

		System.out.println(">>>>>嵌入水印>>>>>>" + new String(watermarkbyte));
		System.out.println("[length]=" + watermarkbyte.length);

//	  1. 读入文件到内存变成BufferedImage
	  Image image = worker.getImage(loadfilename);
//	  2. 嵌入数字签名水印到该图像中
	  Image image_with_watermark = worker.setWatermark(image, watermarkbyte);
//	  3. 保存含有数字签名的PNG文件
	  worker.saveImage(image_with_watermark, savefilename);
	  //测试
	  System.out.println("图像模板的结构："+image.toString());
	  
	  //----------------读取水印----------------------------------------
	  String loadfilename2=savefilename;
	  Image image_sig2=worker.getImage(loadfilename2);
	  byte[] watermark2=worker.getWatermark(image_sig2,watermarkbyte.length);
	  System.out.println(">>>>取出水印>>>>>>>="+new String(watermark2));
	  
	  System.out.println("done!!!");

	}

}
