/*
 * Implements IHelper by handing work to a watermark class chosen by secure_mode: PngWatermarkPro
 * when true, which is the default, and PngWatermark otherwise. bindstream embeds data into the
 * image read from instream and writes the result to outstream, and getSeal reads data back.
 */
package org.melnenor.image.png;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.melnenor.image.IHelper;
import org.melnenor.image.IWatermark;

/**
 * <p>Description: IHelper实现类 </p>
 */
public class PngHelper implements IHelper {
	boolean secure_mode = true;
	
	/**
	 * 设置PNG算法的安全模式（默认开启）
	 *
	 */
	public void useSecureMode(boolean mode){
		secure_mode = mode;
	}
	
	
	/**
	 * 把中间文件数据嵌入PNG图像文件
	 */
	public boolean bindstream(InputStream instream,byte[] data, OutputStream outstream) {
		// Null data returns false before any stream is touched; any exception from embedding is
		// printed and also turns into false.
		if(data==null){
			return false ;
		}
		BufferedInputStream bis = new BufferedInputStream(instream);
		
		IWatermark pw = null ;
		
		try {
			if(this.secure_mode){ //使用安全密码学增强模式
				pw = new PngWatermarkPro();
			}else{
				pw = new PngWatermark();
			}
			pw.addSig(bis,data,outstream);
			// The caller's output stream is closed after a successful embed.
			outstream.flush();
			outstream.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}  
		
		
	}
	
	/**
	 * 从PNG图像文件提取指定分节数据
	 */
	public byte[] getSeal(InputStream instream) {
		System.out.println(">>>PngHelper>>>>>getSeal提取数字签名.......");
		byte[] sig_result = null;
		
		IWatermark pw = null ;
		
		try {			
			// Uses the same flag as bindstream, so changing the flag between the two calls
			// switches the implementation.
			if(this.secure_mode){  //安全密码学模式
				pw = new PngWatermarkPro();
			}else{
				pw = new PngWatermark();
			}
			
			sig_result = pw.getSig(instream);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return sig_result;
	}

}
