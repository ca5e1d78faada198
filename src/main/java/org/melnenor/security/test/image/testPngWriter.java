/*
 * Embeds a hex-encoded byte string into a PNG as a watermark and writes the image. It then
 * extracts the watermark from the watermarked image held in memory and hex-decodes it back into
 * text. Hex encoding doubles the byte count, so the extraction length is taken from the encoded
 * array, not from the raw bytes.
 */
package org.melnenor.security.test.image;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import org.bouncycastle.util.encoders.Hex;
import org.melnenor.common.FileUtils;
import org.melnenor.image.png.AwtImageProcessor;

public class testPngWriter {

	public static void main(String[] args)
	{

		AwtImageProcessor ap = new AwtImageProcessor();
		
		String loadfilename = "C:\\png\\test.png";
		String savefilename = "C:\\png\\test_sig.png";
	
		
		String watermark = "广州UserGroup usergroup.example";
		byte[] watermarkbyte = null;

		
		try
		{
			//载入SigXML文件模拟私钥签名
			File axisxml = new File("keys/axisSignature.xml");
			watermarkbyte = FileUtils.getBytesFromFile(axisxml);
			// The bytes just read from the XML file are replaced by this fixed string, so only the
			// string is embedded. If the file read throws, this line is skipped and watermarkbyte
			// stays null.
			watermarkbyte = "123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890aaaaaaaa".getBytes();
			System.out.println(">>>>>String>>>>>>"+new String(watermarkbyte));
			System.out.println("[length]="+watermarkbyte.length);
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		
		
		// Only the byte length of the watermark string is printed; the string itself is never
		// embedded.
		System.out.println(watermark.getBytes().length);






		byte[] watermarkbyte2 = Hex.encode(watermarkbyte);
		
		System.out.println(">>>>Hex>>>>>>>"+new String(watermarkbyte2));




		
	
	
		Image image = ap.getImage(loadfilename);
		 
		Image image2 = ap.setWatermark(image,watermarkbyte2);
		 
		ap.writeImage(image2, savefilename);
		

		loadfilename = "C:\\png\\test_sig.png";
		

		// The image returned by this reload is not kept. The next line extracts from image2, the
		// in-memory watermarked image.
		ap.getImage(loadfilename);
		byte[] watermark2 = ap.getWatermark(image2, watermarkbyte2.length);

		// Hex.decode turns each pair of hex characters back into one byte, which halves the length
		// and restores the original payload.
		byte[] watermark_orig = Hex.decode(watermark2);


		System.out.println("[watermark_orig]=" + new String(watermark_orig));
	

		System.out.println("done!!!");

	}


}
