/*
 * Hashes strings with Bouncy Castle digests and returns the result as lowercase hex, or hashes a
 * whole file through the standard MessageDigest API and returns the raw digest bytes. The string
 * methods print the digest size as they run.
 */
package org.melnenor.security.crypto.digest;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.MessageDigest;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.RIPEMD128Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.RIPEMD256Digest;
import org.bouncycastle.crypto.digests.RIPEMD320Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.util.encoders.Hex;
import org.melnenor.common.FileUtils;

public class DigestUtils {

	
	/**
	 * Hashes the string's bytes in the platform default charset, so non-ASCII input can hash
	 * differently between machines; the 16 digest bytes give 32 hex characters.
	 */
	public static String MD5(String input) {
		Digest digest = new MD5Digest();
		System.out.println("Digest Size ="+digest.getDigestSize()+"[bytes] ");
		byte[] resBuf = new byte[digest.getDigestSize()];
		byte[] bytes = new byte[input.getBytes().length];
		bytes = input.getBytes();
		digest.update(bytes, 0, bytes.length);
		digest.doFinal(resBuf, 0);

		String resStr = new String(Hex.encode(resBuf));
		return resStr;
	}

	/**
	 * Same steps as MD5, with a 20-byte digest that gives 40 hex characters.
	 */
	public static String SHA1(String input) {
		Digest digest = new SHA1Digest();
		System.out.println("Digest Size ="+digest.getDigestSize()+"[bytes] ");
		byte[] resBuf = new byte[digest.getDigestSize()];
		byte[] bytes = new byte[input.getBytes().length];
		bytes = input.getBytes();
		digest.update(bytes, 0, bytes.length);
		digest.doFinal(resBuf, 0);
		String resStr = new String(Hex.encode(resBuf));
		return resStr;
	}

   public static String RIPEMD(String input,int digestSize){
	   Digest digest=null;
	   // digestSize is in bits, while getDigestSize reports bytes: 160 selects RIPEMD160Digest,
	   // with a 20-byte result and 40 hex characters; any value other than the four listed falls
	   // back to 128.
	   switch(digestSize){
	   case 128:digest=new RIPEMD128Digest();break;
	   case 160:digest=new RIPEMD160Digest();break;
	   case 256:digest=new RIPEMD256Digest();break;
	   case 320:digest=new RIPEMD320Digest();break;
	   default:digest=new RIPEMD128Digest();
	   }
	   System.out.println("Digest Size="+digest.getDigestSize()+"[bytes] ");
		byte[] resBuf = new byte[digest.getDigestSize()];
		byte[] bytes = new byte[input.getBytes().length];
		bytes = input.getBytes();
		digest.update(bytes, 0, bytes.length);
		digest.doFinal(resBuf, 0);
		String resStr = new String(Hex.encode(resBuf));
		return resStr;
   }

    /**
     * digestType is a MessageDigest algorithm name such as "SHA-1". An unknown name or a read
     * failure yields null after a stack trace, while a FileNotFoundException yields null after a
     * one-line message.
     */
    public static byte[] digestFile(String filename,String digestType){
  	  File infile = new File(filename);  	 
  	  byte[] sign_input = null;
  	  byte[] inbytes = null;
  	  try {
  	    MessageDigest digester = MessageDigest.getInstance(digestType);
  	    // ****************准备输入数据****************
  	    inbytes = FileUtils.getBytesFromFile(infile);
   	    // ****************摘要****************
  	    digester.update(inbytes);
  	    sign_input = digester.digest(); 	    
  	  }
  	  catch (FileNotFoundException fnf) {
  	    System.err.println("输入文件没有找到 [" + infile + "]");
  	    return null;
  	  }
  	  catch (Exception e) {
  	    e.printStackTrace();
  	  }
  	  return sign_input;
    }
}
