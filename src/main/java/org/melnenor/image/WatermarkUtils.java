/*
 * Set up through the setters with a source path, a target path, text content and a type constant.
 * It chooses BmpHelper, PngHelper or GifHelper as the IHelper for that type. setWatermarkIntoImage
 * writes the source image with the content bound into it to the target. getWatermark reads the
 * embedded bytes back from the source. Both methods print exceptions instead of throwing them.
 */
package org.melnenor.image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.melnenor.BeldaNexConstant;
import org.melnenor.image.bmp.BmpHelper;
import org.melnenor.image.gif.GifHelper;
import org.melnenor.image.png.PngHelper;

public class WatermarkUtils {

	private String src_image_path = null;

	private String target_image_path = null;

	private String watermark_content = null;

	/**
	 * PNG is the default, so PngHelper is used unless setWatermark_type is called.
	 */
	private int watermark_type = BeldaNexConstant.WATERMARK_PNG_TYPE;

	/**
	 * Reassigned from watermark_type at the start of each public operation.
	 */
	private IHelper helper = null;

	public WatermarkUtils() {
		super();
	}

	/**
	 * @return the src_image_path
	 */
	public String getSrc_image_path() {
		return src_image_path;
	}

	/**
	 * @param srcImagePath
	 *            the src_image_path to set
	 */
	public void setSrc_image_path(String srcImagePath) {
		src_image_path = srcImagePath;
	}

	/**
	 * @return the target_image_path
	 */
	public String getTarget_image_path() {
		return target_image_path;
	}

	/**
	 * @param targetImagePath
	 *            the target_image_path to set
	 */
	public void setTarget_image_path(String targetImagePath) {
		target_image_path = targetImagePath;
	}

	/**
	 * @return the watermark_content
	 */
	public String getWatermark_content() {
		return watermark_content;
	}

	/**
	 * @param watermarkContent
	 *            the watermark_content to set
	 */
	public void setWatermark_content(String watermarkContent) {
		watermark_content = watermarkContent;
	}

	/**
	 * @return the watermark_type
	 */
	public int getWatermark_type() {
		return watermark_type;
	}

	/**
	 * @param watermarkType
	 *            the watermark_type to set
	 */
	public void setWatermark_type(int watermarkType) {
		watermark_type = watermarkType;
	}

	public void setWatermarkIntoImage() {

/* 在此选择实现类 */
		if (watermark_type == BeldaNexConstant.WATERMARK_BMP_TYPE)	helper = new BmpHelper();
		if (watermark_type == BeldaNexConstant.WATERMARK_PNG_TYPE) helper = new PngHelper();
		if (watermark_type == BeldaNexConstant.WATERMARK_GIF_TYPE) helper = new GifHelper();
		
		try {
			File src_image_file = new File(getSrc_image_path());
			File target_image_file = new File(getTarget_image_path());

			InputStream instream = new FileInputStream(src_image_file);
			// FileOutputStream creates or truncates the target at this point, before the content
			// is checked.
			OutputStream outstream = new FileOutputStream(target_image_file);

			// The non-short-circuit & evaluates every operand; the streams come from constructors
			// and are never null, so only the content check can skip the bind. getBytes uses the
			// platform default charset.
			if (instream != null & outstream != null & getWatermark_content() != null)
				helper.bindstream(instream, getWatermark_content().getBytes(),
						outstream);
			instream.close();
			outstream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 输出图片的水印信息
	 */
	public byte[] getWatermark() {

		byte[] watermark_content_bytes = null;
		
/* 在此选择实现类 */
		if (watermark_type == BeldaNexConstant.WATERMARK_BMP_TYPE)	helper = new BmpHelper();
		if (watermark_type == BeldaNexConstant.WATERMARK_PNG_TYPE) helper = new PngHelper();
		if (watermark_type == BeldaNexConstant.WATERMARK_GIF_TYPE) helper = new GifHelper();

		try {
			File src_image_file = new File(getSrc_image_path());
			InputStream instream = new FileInputStream(src_image_file);

			// Always true, since a constructor never returns null.
			if (instream != null)
				watermark_content_bytes = helper.getSeal(instream);
			instream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 

		// Null when reading failed or threw an exception.
		return watermark_content_bytes;
	}
	
}
