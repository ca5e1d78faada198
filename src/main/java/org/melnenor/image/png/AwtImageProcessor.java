/*
 * Hides a byte array inside the pixels of an AWT image and recovers it, with helpers to load
 * images through ImageIO and save them as PNG. setWatermark grabs the ARGB pixels and splits each
 * into four bytes. IncreasePRNG then picks one pixel per watermark byte, and that pixel's red or
 * green byte is overwritten before the pixels are repacked into a new Image. getWatermark
 * recomputes the same seed and bounds from the pixel count and watermark length, so it visits the
 * same positions in the same order; the caller must pass the exact length used when embedding.
 * Because whole channel bytes are replaced, the result must be saved losslessly, as main does with
 * saveImage.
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

public class AwtImageProcessor extends Component {
	/**
	 * Used as a modulus: location % 2 + 1 gives channel 1 (red) for even pixel indices and 2
	 * (green) for odd ones. For example, location 37 gives 2 and location 40 gives 1.
	 */
	int PNG_MASK_BIT = 2;//加载水印的水印字节位,默认是使用0,1,2,3中的2,1

	public Image getImage(String filename) {
		// Null is returned when the file cannot be opened or read; ImageIO.read also returns null
		// when no reader recognises the format.
		Image image = null;
		try {
			InputStream is = new BufferedInputStream (new FileInputStream(filename));
			image = ImageIO.read(is);
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Wraps the caller's stream but never closes it.
	 */
	public Image getImage(InputStream instream) {
		Image image = null;
		try {
			InputStream is = new BufferedInputStream(instream);
			image = ImageIO.read(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * 把java.awt.Image转换为PNG格式的文件
	 * 
	 * @param image
	 *            Image图片
	 * @param filename
	 *            输出文件路径
	 */
	public void writeImage(Image image, String filename) {

		try {
			File file = new File(filename);

			// write the image to a file
			BufferedImage bufferedimage = ImageUtil.convert(image);
			// Converted to a BufferedImage first because ImageIO.write takes a RenderedImage
			// rather than a plain Image.
			ImageIO.write(bufferedimage, "PNG", file);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeImage(Image image, OutputStream outstream) {

		try {
			BufferedImage bufferedimage = ImageUtil.convert(image);
			ImageIO.write(bufferedimage, "PNG", outstream);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The output file is opened before encoding, so when pngEncode returns null an empty file is
	 * still created and closed.
	 */
	public void saveImage(Image image, String filename) {

		// 压缩级别为5，其值越高，压缩效果越好，但是需要的时间也长一些。
		PngEncoder png = new PngEncoder(image, true, 0, 5);
		System.out.println("压缩级别=" + png.getCompressionLevel());
		try {

			FileOutputStream out = new FileOutputStream(filename);
			byte[] pngbytes = png.pngEncode();
			if (pngbytes == null) {
				System.out.println("Null image");
			} else {
				out.write(pngbytes);
			}
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike writeImage, this closes the caller's stream after writing.
	 */
	public void saveImage(Image image, OutputStream outstream) {

		// 压缩级别为5，其值越高，压缩效果越好，但是需要的时间也长一些。
		PngEncoder png = new PngEncoder(image, true, 0, 5);
		System.out.println("压缩级别=" + png.getCompressionLevel());
		try {
			byte[] pngbytes = png.pngEncode();
			if (pngbytes == null) {
				System.out.println("Null image");
			} else {
				outstream.write(pngbytes);
			}
			outstream.flush();
			outstream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * get pixel array from Image object
	 * 
	 * @param image
	 *            Image object
	 * @return pixel array
	 */
	int[] getPixelFromImage(Image image) {
		// w and h start at 0, so the initial array is empty; if grabPixels fails the caller
		// receives a zero-length array rather than null.
		int w = 0;
		int h = 0;
		int size = w * h;
		int[] pixels = new int[size];

		try {
			// Width and height of -1 grab the whole image, and forceRGB true delivers default ARGB
			// ints, one per pixel in row order.
			PixelGrabber pg = new PixelGrabber(image, 0, 0, -1, -1, true);
			if (pg.grabPixels() == true) {
				w = pg.getWidth();
				h = pg.getHeight();
				pixels = (int[]) pg.getPixels();
				System.out.println("[图像]w=" + w + ",h=" + h);
			}

		} catch (InterruptedException e) {
			System.out.println("AwtImageProcessor: error in PixelGrabber");
			// Restores the interrupt flag so callers can still see the interruption.
			Thread.currentThread().interrupt();
		}
		return pixels;
	}

	/**
	 * Grabs every pixel again just to read the width, and returns 0 on failure or interruption.
	 */
	int getWidth(Image image) {
		int w = 0;
		try {
			PixelGrabber pg = new PixelGrabber(image, 0, 0, -1, -1, true);
			if (pg.grabPixels() == true) {
				w = pg.getWidth();

			}
		} catch (InterruptedException e) {
			System.out.println("AwtImageProcessor: error in PixelGrabber");
		}
		return w;
	}

	/**
	 * Works the same way as getWidth and returns 0 on failure.
	 */
	int getHeight(Image image) {
		int h = 0;
		try {
			PixelGrabber pg = new PixelGrabber(image, 0, 0, -1, -1, true);
			if (pg.grabPixels() == true) {
				h = pg.getHeight();
			}
		} catch (InterruptedException e) {
			System.out.println("AwtImageProcessor: error in PixelGrabber");
		}
		return h;
	}

	/**
	 * 从java.awt.Image对象中获取byte[][]数组
	 * 
	 * @param image
	 *            Image对象
	 * @return 每个像素的alpha、红、绿、蓝四个字节组成的数组
	 */

	public byte[][] getRGBArray(Image image) {
		byte[][] rgbarray = null;

		AwtImageProcessor ap = new AwtImageProcessor();
		int[] pixels = ap.getPixelFromImage(image);
		rgbarray = new byte[pixels.length][4];

		for (int i = 0; i < pixels.length; i++) {
			int pixel = pixels[i];
			// Each packed ARGB int becomes a row [alpha, red, green, blue]. For example,
			// 0x80FF1020 gives the signed bytes -128, -1, 16, 32.
			int alpha = (pixel >> 24) & 0xff;
			int red = (pixel >> 16) & 0xff;
			int green = (pixel >> 8) & 0xff;
			int blue = (pixel) & 0xff;
			rgbarray[i][0] = (byte) alpha;
			rgbarray[i][1] = (byte) red;
			rgbarray[i][2] = (byte) green;
			rgbarray[i][3] = (byte) blue;

		}

		return rgbarray;
	}

	public int[] ByteArrayToIntArray(byte[][] array) {
		if (array == null) {
			return null;
		}
		int[] pixels = new int[array.length];

		for (int i = 0; i < pixels.length; i++) {

			// Masking with 0xff undoes sign extension, so byte -1 becomes 255. Adding the shifted
			// fields equals OR-ing them because they never overlap, so [-128, -1, 16, 32] packs
			// back to 0x80FF1020.
			int alpha = array[i][0] & 0xff;
			int red = array[i][1] & 0xff;
			int green = array[i][2] & 0xff;
			int blue = array[i][3] & 0xff;

			pixels[i] = (alpha << 24) + (red << 16) + (green << 8) + blue;

		}

		return pixels;
	}

	/**
	 * 根据数字水印的长度，从图片中的特定的地方获取到数字水印
	 * 
	 * @param image
	 *            嵌套过数字水印的Image对象
	 * @param watermark_size
	 *            数字水印的长度
	 * @return 嵌入的字节数组
	 */
	public byte[] getWatermark(Image image, int watermark_size) {

		byte[] watermark = null;
		byte[][] rgbarray = null;
		if (image == null) {
			System.err.println("[AwtImageProcessor]图片流为空，无法检测数字水印！");
			return null;
		}

		// 开始取出水印文字
		if (watermark_size > 0) {
			watermark = new byte[watermark_size];

			AwtImageProcessor ap = new AwtImageProcessor();
			int[] pixels = ap.getPixelFromImage(image);
			rgbarray = new byte[pixels.length][4];
			rgbarray = getRGBArray(image);

			int image_size = rgbarray.length;

			IncreasePRNG prng = new IncreasePRNG();
			prng.setRandMax(image_size);
			prng.setDenominator(watermark_size);
			// Uses the same formula as setWatermark: 10000 pixels and 128 bytes give 10000 × 128 ×
			// 77 = 98,560,000. For large images the int product wraps, but both methods wrap
			// identically, so their seeds still agree.
			int seed = image_size * watermark_size * 77;
			prng.init(seed);
			System.out.println("[getWatermark][seed]=" + seed);

			// /////////////////////开始取出数字水印////////////////////////
			int location = 0;
			int location2 = 0;

			for (int i = 0; i < watermark_size; i++) {
				location = prng.nextInt();
				location2 = location % PNG_MASK_BIT + 1;
				// Each draw is used directly as a pixel index, reproducing the embedding order
				// only because the generator was set up exactly as in setWatermark.
				watermark[i] = rgbarray[location][location2];

			}
			System.out.println("$[AwtImageProcessor][getWatermark]="
					+ new String(watermark));
			return watermark;
		}
		return null;
	}

	/**
	 * 把字节流数组作为数字水印写入到Image对象中
	 * 
	 * @param image
	 *            原始的图片文件
	 * @param watermark
	 *            准备写入的字节数组
	 * @return 嵌套过数字水印的Image对象
	 */
	public Image setWatermark(Image image, byte[] watermark) {
		byte[][] rgbarray = null;
		// 如果嵌入水印信息为空
		if (watermark == null) {
			// A null watermark returns null instead of the unchanged image.
			System.err.println("[AwtImageProcessor][setWatermark]没有嵌入任何内容");
			return null;
		}

		// 开始嵌入水印文字
		AwtImageProcessor ap = new AwtImageProcessor();
		int[] pixels = ap.getPixelFromImage(image);
		rgbarray = new byte[pixels.length][4];
		rgbarray = getRGBArray(image);

		int image_size = rgbarray.length;
		int watermark_size = watermark.length;

		System.out.println("[AwtImageProcessor]image_size=" + image_size
				+ ",watermark_size=" + watermark_size);

		// Rejects watermarks longer than the pixel count by returning null; a 100-pixel image
		// cannot take 101 bytes.
		if (image_size < watermark_size) {
			System.err.println("[AwtImageProcessor][setWatermark]水印太大，嵌入不成功！");
			return null;
		}

		IncreasePRNG prng = new IncreasePRNG();
		prng.setRandMax(image_size);
		prng.setDenominator(watermark_size);
		int seed = image_size * watermark_size * 77;
		System.out.println("[setWatermark][seed]=" + seed);
		prng.init(seed);

		// /////////////////////开始嵌入数字水印////////////////////////
		int location = 0;
		int location2 = 0;
		for (int i = 0; i < watermark_size; i++) {
			location = prng.nextInt();
			// The watermark byte replaces the whole channel byte, not only its low bits, so the
			// chosen pixel's red or green value becomes that byte.
			location2 = location % PNG_MASK_BIT + 1;
			// 水印信息嵌入到四维数组中
			rgbarray[location][location2] = watermark[i];

		}
		// The repacked pixels keep the order of the grab, so the image can be rebuilt with the
		// original width as row stride.
		int[] pixels_array = ByteArrayToIntArray(rgbarray); 
		return getImageFromPixels(getWidth(image), getHeight(image),
				pixels_array);

	}

	/**
	 * get java.awt.Image from image pixel
	 *
	 * @param w :    image width
	 * @param h:    image height
	 * @param pixels:  pixel array
	 * @return Image object
	 */
	public Image getImageFromPixels(int w, int h, int[] pixels) {
		Image image = null;
		// Offset 0 with scan size w reads the array row by row, so it needs at least w × h
		// entries; the image comes from this Component's createImage.
		MemoryImageSource mis = new MemoryImageSource(w, h, pixels, 0, w);
		image = createImage(mis);

		return image;
	}

	public static void main(String[] args) {
		// Round trip: embeds 128 ASCII '1' bytes, saves the result as PNG, reloads it and extracts
		// the bytes.
		AwtImageProcessor ap = new AwtImageProcessor();
		String loadfilename = "C:\\png\\test2.png";
		String savefilename = "C:\\png\\test2_sig.png";
		 byte[] watermarkbyte = null;
		
		 watermarkbyte ="11111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111".getBytes();
		System.out.println(">>>>>嵌入水印>>>>>>" + new String(watermarkbyte));
		System.out.println("[length]=" + watermarkbyte.length);
		// //////////////嵌入水印////////////////////////////
		// 取出照片
		Image image = ap.getImage(loadfilename);
		// 嵌入水印
		Image image_with_watermark = ap.setWatermark(image, watermarkbyte);
		// 保存水印照片
		ap.saveImage(image_with_watermark, savefilename);
		System.out.println("图像模板的结构：" + image.toString());

		String loadfilename2 = savefilename;
		Image image_sig2 = ap.getImage(loadfilename2);
		// Passes the same length used for embedding, which getWatermark needs to regenerate the
		// positions.
		byte[] watermark2 = ap.getWatermark(image_sig2, watermarkbyte.length);
		System.out.println(">>>>取出水印>>>>>>>=" + new String(watermark2));

		System.out.println("done!!!");
	}

}
