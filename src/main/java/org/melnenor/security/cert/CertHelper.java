/*
 * Reads X.509 certificates and keys from certificate files, input streams and JKS keystores, and
 * prints them to standard output. The display methods call the matching getCertification overload
 * and print the certificate's toString. displayCertication prints selected X.509 fields, and
 * listCertification prints every entry of a store. Each keystore method opens the file, loads it
 * with the store password, then reads the requested entry by alias. The two static convert
 * overloads move a certificate between the java.security.cert and javax.security.cert types by
 * re-parsing its DER encoding.
 */
package org.melnenor.security.cert;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.security.cert.CertificateEncodingException;

public class CertHelper
{
  /**
   *显示证书，fileName为证书路径
   */
  public void displayCertification(String fileName) throws Exception
  {
    System.out.println("********************************************************");
    System.out.println("********************************************************");

    // fileName must hold a certificate in a form the X.509 CertificateFactory accepts, either
    // binary DER or Base64 text between BEGIN and END lines.
    Certificate c = getCertification(fileName);
    String s=c.toString();
    System.out.println(s);
  }
  /**
   * 根据X.509证书获取密钥证书文件中的证书信息
   * @param fileName 证书路径
   * @return
   * @throws CertificateException
   */
  public Certificate getCertification(String fileName) throws CertificateException,FileNotFoundException,Exception
  {
    CertificateFactory cf=CertificateFactory.getInstance("X.509");
    // The stream is opened and closed inside this method, so the caller supplies only a path.
    FileInputStream in =new FileInputStream(fileName);
    Certificate c = cf.generateCertificate(in);
    in.close();
    return c;
  }
  /**
   * 获取证书信息
   * @param in
   * @return
   * @throws CertificateException
   * @throws FileNotFoundException
   * @throws Exception
   */
  public Certificate getCertification(InputStream in) throws CertificateException,FileNotFoundException,Exception
  {
    CertificateFactory cf=CertificateFactory.getInstance("X.509");
    // The caller owns the stream: it is read but not closed here. If the stream holds several
    // certificates, only the first is parsed on each call.
    Certificate c = cf.generateCertificate(in);
    return c;
  }
  /**
   * 显示密钥库中的证书，keystoreName为密钥库文件，pwd为密码，alias为别名
   * @param keystoreName
   * @param pwd
   * @param alias
   * @throws Exception
   */
  public void displayCerFromKeyStore(String keystoreName,String pwd,String alias) throws Exception
  {
    System.out.println("********************************************************");

    // the password itself is not shown, only one * a character
    System.out.println("The Key Password is:" + pwd.replaceAll(".", "*"));
    System.out.println("The Alias is:" + alias);

    System.out.println("********************************************************");

    // The alias must name an entry in the store; otherwise getCertification returns null and the
    // toString call below throws NullPointerException.
    Certificate c = getCertification(keystoreName,pwd,alias);
    String s=c.toString();
    System.out.println(s);

  }

  /**
   * 根据密钥文件获取密钥证书文件中的证书信息
   * 
   * @param keystoreName 密钥文件
   * @param pwd  密码
   * @param alias 别名
   * @return 证书对象
   * @throws KeyStoreException
   * @throws IOException
   * @throws NoSuchAlgorithmException
   * @throws CertificateException
   */
  public Certificate getCertification(String keystoreName, String pwd,
      String alias) throws FileNotFoundException, Exception,
      KeyStoreException, IOException, NoSuchAlgorithmException,
      CertificateException {
    FileInputStream in = new FileInputStream(keystoreName);
    // The store type is fixed to JKS here, whereas CertUtils asks for the platform default type.
    KeyStore ks = KeyStore.getInstance("JKS");
    ks.load(in, pwd.toCharArray());
    // getCertificate returns null when no entry has this alias; for a private-key entry it returns
    // the first certificate of that entry's chain.
    Certificate c = ks.getCertificate(alias);

    in.close();
    return c;
  }
  /**
   * 从密钥文件中获取密钥，参考KeyStore.getKey()的参数
   * @param keystoreName  密钥文件路径
   * @param storePwd 密钥文件密码
   * @param alias 别名
   * @param keyPwd 私钥密码
   * @return
   * @throws FileNotFoundException
   * @throws Exception
   * @throws KeyStoreException
   * @throws IOException
   * @throws NoSuchAlgorithmException
   * @throws CertificateException
   */
  public Key getKey(String keystoreName, String storePwd, String alias , String keyPwd)
  throws FileNotFoundException, Exception,
  KeyStoreException, IOException, NoSuchAlgorithmException,
  CertificateException {
    FileInputStream in = new FileInputStream(keystoreName);
    KeyStore ks = KeyStore.getInstance("JKS");
    ks.load(in, storePwd.toCharArray());
    // The store password unlocks the file and keyPwd unlocks the single entry. getKey returns null
    // for an unknown alias and throws UnrecoverableKeyException when keyPwd does not match.
    Key keyVal = ks.getKey(alias, keyPwd.toCharArray());
    in.close();
    return keyVal;
  }
  /**
   * 用字符显示出证书的各个信息
   * @param c
   */
  public void displayCertication(Certificate c)
  {
    System.out.println("输出证书信息:");

    // c must be an X509Certificate; any other Certificate type throws ClassCastException at this
    // cast.
    X509Certificate x509 = (X509Certificate) c;
    System.out.println("版本号: V" + x509.getVersion());
    // The serial number is printed in hexadecimal, so a serial of 255 prints as ff.
    System.out.println("序列号:" + x509.getSerialNumber().toString(16));
    System.out.println("主体名：" + x509.getSubjectDN());
    System.out.println("签发者：" + x509.getIssuerDN());
    System.out.println("有效期： 从 " + x509.getNotBefore() + " 到 " + x509.getNotAfter());
    System.out.println("签名算法：" + x509.getSigAlgName());
    byte[] sig = x509.getSignature();
    System.out.println("签名值:");
    
    // Bytes print as signed decimals, each followed by a comma, including the last. For example,
    // the byte 0xFF prints as -1, and the bytes 1 and 2 print as 1,2,
    for(int i =0;i<sig.length;i++)
    {
      System.out.print(sig[i] + ",");
    }
    System.out.print("\n");
    
    PublicKey pk = x509.getPublicKey();

    // getEncoded returns the key in its standard external form, which for a public key is the DER
    // SubjectPublicKeyInfo structure.
    byte[] pkenc = pk.getEncoded();
    System.out.println("公钥:");
    for(int i=0;i<pkenc.length;i++)
    {
      System.out.print(pkenc[i] + ",");
    }
    System.out.print("\n");

  }
  /**
   * 列出密钥库中的所有别名对应的证书的信息
   * @param storeFile 密钥库文件
   * @param pwd 密码
   * @throws Exception
   */
  public void listCertification(String storeFile, String pwd) throws Exception
  {
    FileInputStream in = new FileInputStream(storeFile);
    KeyStore ks = KeyStore.getInstance("JKS");
    ks.load(in, pwd.toCharArray());
    // The file is closed right after load, because the loaded KeyStore keeps its entries in memory
    // and the loop below reads only ks.
    in.close();
    Enumeration e = ks.aliases();
    
    String alias=null;
    while(e.hasMoreElements())
    {
      alias=(String)e.nextElement();
      // Aliases of every entry type are visited, not only trusted certificates, so each one's
      // certificate is printed in turn.
      Certificate c = ks.getCertificate(alias);
      
      System.out.println("********************************************************");
      System.out.println("Alias:" + alias);
      System.out.println("********************************************************");

      System.out.println(c.toString());
    }
  }
  
  
  /**
   * Re-parses the DER bytes of the legacy certificate type. Both exceptions are swallowed, so an
   * encoding or parse failure returns null.
   */
  public static java.security.cert.X509Certificate convert(javax.security.cert.X509Certificate cert) {
	  java.security.cert.X509Certificate x509 = null;
	  try {
	    byte[] encoded = cert.getEncoded();
	    ByteArrayInputStream bis = new ByteArrayInputStream(encoded);
	    CertificateFactory cf = CertificateFactory.getInstance("X.509");
	    x509 = (java.security.cert.X509Certificate) cf.generateCertificate(bis);
	  } catch (CertificateEncodingException e) {
	  } catch (CertificateException e) {
	  }
	  return x509;
  }

  /**
   * Converts in the opposite direction through javax.security.cert.X509Certificate.getInstance,
   * with the same null result on any encoding or parse failure.
   */
  public static javax.security.cert.X509Certificate convert(java.security.cert.X509Certificate cert) {
    javax.security.cert.X509Certificate javaX509Cer = null;
    try {
      byte[] encoded = cert.getEncoded();
      javaX509Cer = javax.security.cert.X509Certificate.getInstance(encoded);
    } catch (java.security.cert.CertificateEncodingException e) {} catch (CertificateEncodingException e) {} catch (javax.security.cert.CertificateException e) {}
    return javaX509Cer;
  }

}
