/*
 * Signs a file with an RSA private key held in a key store, embeds the signature bytes into an
 * image, and verifies such a signature against the certificate stored under the same alias. All
 * settings live in static fields, so process sets the file to sign, key alias, algorithm and
 * signature output file before calling sign. verifySign relies on the same alias, algorithm and
 * source file still being set. process runs the pipeline: set state, then sign, which keeps the
 * signature in memory and writes it to disk, then writeSignature, which combines it with the
 * source image into the target image. Because this state is static, interleaved callers overwrite
 * each other's settings.
 */
package org.melnenor.security.crypto.sign;

import com.bridevia.jcapi.CoreKeyStoreJNI;
import com.bridevia.jcapi.JCAPIRSAPrivateKey;
import com.bridevia.jcapi.SignatureUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

import org.melnenor.common.FileUtils;
import org.melnenor.image.png.PngHelper;
import org.melnenor.security.cert.MSCertUtils;
import org.melnenor.security.xml.SignParamObj;

/**
 * USBKey数字签名与盖章
 */
public class CspSignUtils {
    SignatureUtils csp_sign = new SignatureUtils();
    /**
     * Path of the data to sign, relative to the working directory, until process replaces it.
     */
    public static String source_filename_to_be_signed="sign.dat";
    /**
     * Last signature produced by sign, or null when the latest sign call stopped before signing.
     */
    private static byte[] signature=null;
    private static String keyAlias=null;
    private static String signAgorithm=null;
    static PngHelper bh=new PngHelper();
    static File saveSignatureFile=null;
    static File source_image_file=null;
    static File target_image_file=null;

	/**
	 * 初始化印章图片（静态成员）
	 * @param srcImageFile
	 * @param targetImageFile
	 */
	public static void initImageFile(String srcImageFile, String targetImageFile) {
		// Only builds File objects; neither path is checked for existence here.
		source_image_file=new File(srcImageFile);
		target_image_file=new File(targetImageFile);
	}


	/**
	 * USBKey数字签名，同时将签名保存到本地文件
	 */
	public static void sign(){
	    // no signature from an earlier call stays when this one fails
	    setRawSignature(null);
	    // A null from the key store lookup ends the call with the raw signature still null, so
	    // process then fails inside writeSignature and only prints the error.
	    if (CoreKeyStoreJNI.getKey(getKeyAlias()) == null) {
	      System.err.println("这是一条不可导出的钥匙！");
	      return;
	    }

	    // 构建一个可用的 RSA私钥对象 JCAPIRSAPrivateKey
	    JCAPIRSAPrivateKey jcapikey =new JCAPIRSAPrivateKey(getKeyAlias().getBytes());
	    System.out.println(jcapikey.getAlgorithm() + ":" +jcapikey.getPrivateExponent());

	    //初始化待签名数据准备好了
	    File sourcefile=new File(source_filename_to_be_signed);
	    byte[] data = null;
		try {
			// If reading fails, data stays null and the update call below throws, which process
			// catches.
			data = FileUtils.getBytesFromFile(sourcefile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// This local hides the static field; the result reaches the field only through
		// setRawSignature.
		byte[] signature = null;
		// The constructor receives the short digest name from getSignAgorithm, such as "SHA1", not
		// the full name passed to setSignAgorithm.
		SignatureUtils sigutil = new SignatureUtils(getSignAgorithm());
	    try {
	      sigutil.initSign(jcapikey);
	      sigutil.update(data, 0, data.length);
	      signature=sigutil.sign();
	      System.out.println("signature>>>....."+new String(signature));
	      setRawSignature(signature);  //签名保存到内存，以便写入电子印章
	    }
	    catch (InvalidKeyException e) {
	      e.printStackTrace();
	      return;
	    }
	    catch (SignatureException e) {
	      e.printStackTrace();
	      return;
	    }

		 // A failure writing the signature file is only printed; the in-memory signature stays
		 // set, so process still embeds it in the image.
		 try {
			 //签名保存到本地文件
			 FileUtils.writeFile(getSaveSignatureFile(), signature);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void writeSignature(byte[] sigxmlbytes,File source_image_file,File target_image_file) throws IOException {
		System.out.println("写入的签名长度="+sigxmlbytes.length);
		InputStream  bind_instream  = new FileInputStream(source_image_file);
	    OutputStream  bind_outstream = new FileOutputStream(target_image_file);
	    // A false result is turned into an IOException so the caller sees that nothing usable was
	    // written.
	    boolean success=bh.bindstream(bind_instream, sigxmlbytes, bind_outstream);
	    if(success){
	    	System.out.println("XML数字签名已经写入电子公章中：）");
	    }else{
	    	System.err.println("未能写入XML数字签名到电子公章！");
	    	throw new IOException("未能写入XML数字签名到电子公章");
	    }
	}

	public static InputStream readSignature(String target_image_file) throws IOException{
	    System.out.println("从电子公章中提取数字签名");
		InputStream bind_instream  = new FileInputStream(new File(target_image_file));
		byte[] sigxmlbytes=bh.getSeal(bind_instream);
		// The extracted bytes are wrapped in a memory stream so verifySign can read them like any
		// other input.
		ByteArrayInputStream in=new ByteArrayInputStream(sigxmlbytes);
		return in;
	}
	/**
	 * Returns true only when the signature verifies over the current source file with the public
	 * key of the certificate for the current alias; any exception is printed and yields false.
	 */
	public static  boolean verifySign(InputStream signature_instream){
	    boolean sign_correct = false;
	    PublicKey publicKey=null;
		try {
			X509Certificate cert = MSCertUtils.getCertificate(getKeyAlias());
			publicKey=cert.getPublicKey();
			byte[] sig_from_image=FileUtils.inputStreamToBytes(signature_instream);
			SignatureUtils sigutil = new SignatureUtils(getSignAgorithm());
			sigutil.initVerify(publicKey);
			File sourcefile=new File(source_filename_to_be_signed);
			byte[] data = null;
			try {
				data = FileUtils.getBytesFromFile(sourcefile);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			sigutil.update(data, 0, data.length);
			if(!sigutil.verify(sig_from_image)){
				sign_correct=false;
			}else{ sign_correct=true;
				System.out.println("USBKey测试: The signature was successfully verified.");
			}
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}catch (SignatureException e2){
			e2.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign_correct;

	}

	/**
	 * 签章流水线
	 * @param signinfo 签章参数对象
	 */
	public static void process(SignParamObj signinfo) {
		// The image paths are set before the try, so a failure here propagates out of process
		// instead of being printed.
		initImageFile(signinfo.getSource_img_file_path(),signinfo.getTarget_img_file_path());
        try {

    		setSourceFileNameToBeSigned(signinfo.getFileToBeSign());   //待签名文件
    		setKeyAlias(signinfo.getCert_alias());                     //证书别名
    		setSignAgorithm(signinfo.getSignAgorithm());               //签名算法
    		setSaveSignatureFile(new File(signinfo.getSaveSignature_file_path()));   //签名保存文件

    		// sign must run after all four setters, since it reads each of those static fields;
    		// writeSignature then takes whatever getRawSignature holds.
    		sign();     	//USBKey数字签名

			 writeSignature(getRawSignature(),source_image_file,target_image_file);  //将数字签名写入印章文件
		
        } catch (Exception ex) {
          ex.printStackTrace();
        }
    }
	

    /**
     * 返回原始签名
     */
    public static byte[] getRawSignature() {
        return signature;
    }

    public static void setRawSignature(byte[] m_signature) {
        CspSignUtils.signature = m_signature;
    }

	public static String getSourceFileNameToBeSigned() {
		return source_filename_to_be_signed;
	}

	public static void setSourceFileNameToBeSigned(String signatureXml_filename_str) {
		CspSignUtils.source_filename_to_be_signed = signatureXml_filename_str;
	}
    public static String getKeyAlias() {
        return keyAlias;
    }

    public static void setKeyAlias(String keyAlias) {
        CspSignUtils.keyAlias = keyAlias;
    }
    public static  String getSignAgorithm() {
  	  // Maps the stored name to its digest prefix, so "SHA1withRSA" gives "SHA1" and "MD5withRSA"
  	  // gives "MD5"; other names give null, and an unset name throws NullPointerException.
  	  if(signAgorithm.startsWith("SHA1")){
		  return "SHA1"; 
	  }else	  
	  if(signAgorithm.startsWith("MD5")){
		  return "MD5";		  
	  }else
  	  if(signAgorithm.startsWith("MD2")){		  
  		  return "MD2"; 
  	  } else return null;	  
     }
     public static void setSignAgorithm(String signAgorithm) {
  	  CspSignUtils.signAgorithm = signAgorithm;
    }
     
    public static File getSaveSignatureFile() {
		return saveSignatureFile;
	}

	public static void setSaveSignatureFile(File saveSignatureFile) {
		CspSignUtils.saveSignatureFile = saveSignatureFile;
	}

}
