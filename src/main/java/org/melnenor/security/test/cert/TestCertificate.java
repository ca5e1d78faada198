/*
 * Reads an X.509 certificate from a fixed path and prints its encoded bytes. It writes those bytes
 * to test2.cer in the working directory, then parses that copy back and prints its subject, which
 * shows whether the encoding survives a round trip through a file.
 */
package org.melnenor.security.test.cert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.melnenor.common.FileUtils;

public class TestCertificate {

	public static void main(String[] args) {
		String fileName = "I:\\JavaSource\\BeldaNex\\test.cer";
		try
		{

			 //读取X509证书的工厂实例，注意大小写  
			  CertificateFactory cf = CertificateFactory.getInstance("X.509");  
			  FileInputStream in = new FileInputStream(fileName);  
			  //生成证书对象  
			  Certificate c = cf.generateCertificate(in);  
			  //读取证书的编码值  
			  byte[] certbyte = c.getEncoded();  
			  // The encoded bytes are decoded with the default charset just for printing, so
			  // binary content shows up as unreadable text.
			  System.out.println(new String(certbyte));  
			  //将证书内容写入文件test2.cer
			  File cert2 = new File("test2.cer");  
			  try {
				// A write failure is only printed, and the run goes on. The read of test2.cer
				// below then fails with FileNotFoundException, which the outer handler catches.
				FileUtils.writeFile(cert2,certbyte);
			} catch (IOException e) {
				e.printStackTrace();
			}  
			  //开始从test2.cer文件中读取证书如下  
			  cf = CertificateFactory.getInstance("X.509");  
			  in = new FileInputStream(cert2);  
			  // The cast holds because a factory created for X.509 returns X509Certificate
			  // instances.
			  X509Certificate c2 = (X509Certificate) cf.generateCertificate(in);  
			  System.out.println(c2.getSubjectDN());
		}catch (CertificateException e)
		{
			e.printStackTrace();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}
}
