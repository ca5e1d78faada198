/*
 * Static helpers for keystores of the platform default type. They load a store, list
 * trusted-certificate or key entries as flat alias/certificate lists, and pair an entry's private
 * key with its certificate's public key. They also read key algorithm names and subject names by
 * alias, and write a certificate to a file as DER or PEM. The by-name lookups call
 * getKeyStoreByName first and then read one alias from the returned store. Most failures are
 * printed or swallowed and show up as a null or partial result; export alone declares exceptions
 * for its caller.
 */
package org.melnenor.security.cert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import java.util.Base64;

/**
 * 证书工具类
 */
public class CertUtils
{
  /**
   * 返回密匙库
   * @param keyStoreFilename 密匙库证书文件名
   * @param keyStorePassword 密匙库口令
   * @return 返回密匙库
   */
  public static KeyStore getKeyStoreByName(String keyStoreFilename, String keyStorePassword)
  {
    FileInputStream keyStoreStream = null;
    KeyStore keystore = null;
    try
    {
      keyStoreStream = new FileInputStream(keyStoreFilename);
      // KeyStore.getDefaultType reads the keystore.type security property, so the file format
      // expected here depends on the runtime configuration.
      keystore = KeyStore.getInstance(KeyStore.getDefaultType());
      // If load throws, keystore has already been assigned, so the method returns an instance that
      // was never loaded, and its methods then throw KeyStoreException. Null is returned only when
      // the file cannot be opened or getInstance fails.
      keystore.load(keyStoreStream, keyStorePassword.toCharArray());
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (KeyStoreException e)
    {
      e.printStackTrace();
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }
    catch (CertificateException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      // The close runs in finally so the file handle is released whether loading succeeded or
      // failed; a failure to close is ignored.
      try
      {
        if (keyStoreStream != null)
          keyStoreStream.close();
      }
      catch (IOException e)
      {
      }
    }
    return keystore;
  }

  /**
   * 列出密钥库所有可信任的公钥，及X.509格式的证书
   *
   * @param keyStoreFilename 密钥文件
   * @param keyStorePass 密码
   * @see X509Certificate
   * @return 返回List集合，其中元素依次为alias、cert
   */
  public static List listTrustInKeyStore(String keyStoreFilename, String keyStorePass)
  {
    // Entries alternate in the result: index 2n is an alias and 2n+1 is its certificate, so two
    // trusted entries give [a1, c1, a2, c2]. After an exception, the pairs collected so far are
    // returned.
    List trustCertificateList = new ArrayList();
    KeyPair kp = null;

    try
    {
      FileInputStream keyStoreStream = new FileInputStream(keyStoreFilename);
      KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
      keystore.load(keyStoreStream, keyStorePass.toCharArray());
      String alias = null;
      X509Certificate cert = null;

      for (Enumeration myenum = keystore.aliases(); myenum.hasMoreElements();)
      {
        alias = (String) myenum.nextElement();
        // isCertificateEntry is true only for trusted-certificate entries, so aliases holding
        // private or secret keys are skipped.
        boolean b = keystore.isCertificateEntry(alias);
        if (b)
        {
          cert = (X509Certificate) keystore.getCertificate(alias);
          trustCertificateList.add(alias);
          trustCertificateList.add(cert);
        }
      }
      keyStoreStream.close();
      return trustCertificateList;

    }
    catch (CertificateException e)
    {
      e.printStackTrace();
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (KeyStoreException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    return trustCertificateList;
  }

  /**
   * 列出密钥库所有公钥，及X.509格式的证书
   *
   * @param keyStoreFilename 密钥文件
   * @param keyStorePass 密码
   * @see X509Certificate
   * @return 返回List集合，其中元素依次为alias、cert
   */
  public static List listKeyEntryInKeyStore(String keyStoreFilename, String keyStorePass)
  {
    List keyEntryList = new ArrayList();
    KeyPair kp = null;

    try
    {
      FileInputStream keyStoreStream = new FileInputStream(keyStoreFilename);
      KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
      keystore.load(keyStoreStream, keyStorePass.toCharArray());

      String alias = null;
      X509Certificate cert = null;

      for (Enumeration myenum = keystore.aliases(); myenum.hasMoreElements();)
      {
        alias = (String) myenum.nextElement();
        // Every alias visited is printed here, including those the filter below leaves out of the
        // list.
        System.out.println("Alias=" + alias);
        // isKeyEntry is true for both private-key and secret-key entries. For a secret key,
        // getCertificate returns null, so a null can occupy the certificate slot of that pair.
        boolean b = keystore.isKeyEntry(alias);
        if (b)
        {
          cert = (X509Certificate) keystore.getCertificate(alias);
          keyEntryList.add(alias);
          keyEntryList.add(cert);
        }
      }
      keyStoreStream.close();
      return keyEntryList;
    }
    catch (CertificateException e)
    {
      e.printStackTrace();
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (KeyStoreException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    return keyEntryList;
  }

  /**
   * @param keystore 密匙库
   * @param alias 别名
   * @param keypassword 密码
   * @return 返回私匙
   */
  public static KeyPair getPrivateKey(KeyStore keystore, String alias, char[] keypassword)
  {
    try
    {
      // getKey returns null for an unknown alias, and null fails the instanceof test. That case
      // therefore ends in the same null result as a secret-key entry or a swallowed exception.
      Key key = keystore.getKey(alias, keypassword);
      if (key instanceof PrivateKey)
      {
        // The public half is taken from the entry's certificate rather than derived from the
        // private key.
        Certificate cert = keystore.getCertificate(alias);
        PublicKey publicKey = cert.getPublicKey();
        return new KeyPair(publicKey, (PrivateKey) key);
      }

    }
    catch (UnrecoverableKeyException e)
    {
    }
    catch (NoSuchAlgorithmException e)
    {
    }
    catch (KeyStoreException e)
    {
    }
    return null;
  }

  /**
   * 返回私钥签名算法
   * <li> RSA </li>
   * <li> DSA </li>
   * <li> EC </li>
   *
   * @param keystoreFilename
   * @param keystorepass
   * @param alias
   * @param keypassword
   * @return 返回私钥签名算法
   */
  public static String getPrivateSignAgorithm(String keystoreFilename, String keystorepass, String alias, String keypassword)
  {
    String signAgorithm = null;
    try
    {
      KeyStore keystore = CertUtils.getKeyStoreByName(keystoreFilename, keystorepass);
      // Returns the key algorithm name of the entry, such as RSA, rather than a full signature
      // algorithm name such as SHA256withRSA. Exceptions from getKey are swallowed and leave null.
      Key key = keystore.getKey(alias, keypassword.toCharArray());
      signAgorithm = key.getAlgorithm();
      System.out.println("[CertUtils]签名算法="+signAgorithm);
    }
    catch (UnrecoverableKeyException e)
    {
    }
    catch (NoSuchAlgorithmException e)
    {
    }
    catch (KeyStoreException e)
    {
    }
    return signAgorithm;
  }
  /**
   *
   * @param keystoreFilename
   * @param keystorepass
   * @param alias
   * @return
   */
  public static String getPublicSignAgorithm(String keystoreFilename, String keystorepass, String alias)
  {
    String signAgorithm = null;
    try
    {
      KeyStore keystore = CertUtils.getKeyStoreByName(keystoreFilename, keystorepass);
      X509Certificate cert = (X509Certificate) keystore.getCertificate(alias);
      // Reads the algorithm of the certificate's public key, which has the same form as the name
      // getPrivateSignAgorithm returns for the private key.
      signAgorithm = cert.getPublicKey().getAlgorithm();
      System.out.println("[CertUtils]验证签名算法="+signAgorithm);
    }
    catch (KeyStoreException e)
    {
      e.printStackTrace();
    }
    return signAgorithm;
  }
  public static String getSubjectDNbyAlias(String keystoreFilename, String keystorepass,String alias )
  {
    String subjectDN = null;
    try
    {
      KeyStore keystore = CertUtils.getKeyStoreByName(keystoreFilename, keystorepass);
      X509Certificate cert = (X509Certificate) keystore.getCertificate(alias );
      // getName gives the subject as one distinguished-name string, such as CN=host, O=org.
      subjectDN=cert.getSubjectDN().getName();
      System.out.println("[CertUtils]返回主题="+subjectDN);
    }
    catch (KeyStoreException e)
    {
      e.printStackTrace();
    }
    return subjectDN;
  }  
  
  /**
   * 导出证书
   * @param cert
   * @param file
   * @param binary
   */
  public static void export(Certificate cert, File file, boolean binary)
      throws CertificateEncodingException, IOException {
    // With binary set, raw DER bytes are written. Otherwise PEM text is written between BEGIN
    // and END lines. Encoding and I/O errors go to the caller and can leave a partial file.
    byte[] buf = cert.getEncoded();
    FileOutputStream os = new FileOutputStream(file);
    if (binary) {
      // In the DER branch, the raw encoding is written with nothing added before or after it.
      os.write(buf);
    } else {
      Writer wr = new OutputStreamWriter(os,Charset.forName("UTF-8"));
      wr.write("-----BEGIN CERTIFICATE-----\n");
      // The MIME encoder breaks its output into lines of 76 characters.
      wr.write(Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(buf));
      wr.write("\n-----END CERTIFICATE-----\n");
      // The flush pushes the writer's buffered characters into os. Closing os without it could
      // leave buffered PEM text unwritten.
      wr.flush();
    }
    os.close();
  }  
}
