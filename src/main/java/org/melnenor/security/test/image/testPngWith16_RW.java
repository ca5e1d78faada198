/*
 * Loads watermark bytes from a file, embeds them into a PNG with AwtImageProcessor and saves the
 * result. It then reloads the saved file and extracts as many bytes as were embedded, printing the
 * loaded and extracted bytes so they can be compared.
 */
package org.melnenor.security.test.image;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import org.melnenor.common.FileUtils;
import org.melnenor.image.png.AwtImageProcessor;

public class testPngWith16_RW
{

	public static void main(String[] args)
	{

	
		
		AwtImageProcessor ap = new AwtImageProcessor();
		
		String loadfilename = "C:\\png\\test.png";
		String savefilename = "C:\\png\\test_sig.png";
	
		
		byte[] watermarkbyte = null;
		
		try
		{
			//载入水印数据文件
			File axisxml = new File("c:\\png\\1.txt");
			watermarkbyte = FileUtils.getBytesFromFile(axisxml);
			System.out.println("#1.Sigbytes="+new String(watermarkbyte));
			System.out.println("#1.Sigbytes length="+watermarkbyte.length);
		} catch (IOException e)
		{
			// If the read fails, watermarkbyte stays null, and reading its length at extraction
			// then throws NullPointerException.
			e.printStackTrace();
		}
		
		Image image = ap.getImage(loadfilename);
		 
		Image image2 = ap.setWatermark(image,watermarkbyte);
		 
		ap.saveImage(image2, savefilename);
		System.out.println("#3.16进制SigBytes写入到文件："+savefilename);

		

		loadfilename = "C:\\png\\test_sig.png";
		System.out.println("从" + loadfilename + "读取图像");

	

		Image image_sig = ap.getImage(loadfilename);
		// The length to extract comes from the original array, so the read asks for exactly as
		// many bytes as setWatermark received.
		byte[] watermark2 = ap.getWatermark(image_sig, watermarkbyte.length);
		
		
		System.out.println("#3.从图像中获取的watermark=" + new String(watermark2));
	

		System.out.println("done!!!");

	}

}
