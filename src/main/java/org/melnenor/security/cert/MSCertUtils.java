/*
 * Reads certificates from a native certificate store through the CoreKeyStoreJNI binding and
 * parses them with one shared X.509 CertificateFactory. Each reading method first calls init if
 * the factory is still null, then fetches a certificate's DER bytes by alias and parses them. The
 * two list methods walk the named store categories and return flat lists that alternate alias and
 * certificate. The single lookups return a signature algorithm name, a subject name or the
 * certificate itself, and export hands off to CertUtils.export.
 */
package org.melnenor.security.cert;

import com.bridevia.jcapi.CoreKeyStoreJNI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import jni.JNIInterface;

import org.melnenor.Exceptions.PrivateKeyExtractException;


public class MSCertUtils
{
  private static JNIInterface jniInterface = JNIInterface.getInstance();
  
  /**
   * Created lazily by init and kept for the life of the class. Each reading method checks it
   * before use, so callers need not call init first.
   */
  private static CertificateFactory certificatefactory = null;

  public static void init() throws CertificateException
  {
     System.out.println("init certificatefactory");
     // Calling init again replaces the shared factory with a new instance of the same type.
     certificatefactory = CertificateFactory.getInstance("X.509");    
  }
  //返回所有的不加密证书存储ROOT CA,MY..
  public static List listCertsInMSCertStore(String[] category_type)
  {
    List certsList=new ArrayList();
    X509Certificate x509certificate=null;
    
    if(certificatefactory==null)
    {
      try
      {
      init();
      }
      catch(CertificateException exception)
      {
        exception.printStackTrace();
        return null;
      }
    }        
    try
    {
      if(category_type!=null)
      {
        for(int k=0;k<category_type.length;k++)
        {
          // Aliases are fetched per category, but the certificate lookup below is made with the
          // alias alone.
          String as[] = CoreKeyStoreJNI.aliases(category_type[k], false);
          for(int i = 0; i < as.length; i++)
          {
            System.out.println(as[i]);
            // The alias is added before parsing, so a failure can remove the last element and keep
            // the alias/certificate pairs aligned.
            certsList.add(as[i]);            
            try
            {
                byte[] certificatebyte = CoreKeyStoreJNI.getCertificate(as[i]);
                if(certificatebyte==null){
                  // When an alias has no bytes, the whole listing is abandoned and returns null,
                  // discarding the pairs already collected. A parse failure, by contrast, skips
                  // only that alias.
                  return null;
                }
                x509certificate =(X509Certificate)certificatefactory.generateCertificate(new ByteArrayInputStream(certificatebyte));
                System.out.println(x509certificate.getSubjectDN());
            }catch(Exception e){
                // an alias whose certificate can't be read is left out
                e.printStackTrace();
                certsList.remove(certsList.size() - 1);
                continue;
            }
            certsList.add(x509certificate);
          }
        }
        System.out.println("Load MS TrustStore successful!");          
      }
    }
    catch(Exception e){e.printStackTrace();}
    
    // A null category array gives an empty list; an init failure gives null.
    return certsList;
  }
  //返回指定存储中所有带私钥的证书 
  public static List listKeyEntryInMSStore(String[] category_type)
  {
    List certsList=new ArrayList();
    X509Certificate x509certificate=null;
    
    if(certificatefactory==null)
    {
      try
      {
      init();
      }
      catch(CertificateException exception)
      {
        exception.printStackTrace();
        return null;
      }
    }        
    try
    {
      if(category_type!=null)
      {
        for(int k=0;k<category_type.length;k++)
        {
          String as[] = CoreKeyStoreJNI.aliases(category_type[k], false);
          for(int i = 0; i < as.length; i++)
          {
            // Only aliases that hold a private key are kept; the pairing and failure rules match
            // listCertsInMSCertStore.
            if(CoreKeyStoreJNI.isKeyEntry(as[i]))
            {
              System.out.println(as[i]);
              certsList.add(as[i]);            
              try
              {
                  byte[] certificatebyte = CoreKeyStoreJNI.getCertificate(as[i]);
                  if(certificatebyte==null){
                    return null;
                  }
                  x509certificate  =(X509Certificate )certificatefactory.generateCertificate(new ByteArrayInputStream(certificatebyte));                
                  System.out.println(x509certificate.getSubjectDN());
              }catch(Exception e){
                  // an alias whose certificate can't be read is left out
                  e.printStackTrace();
                  certsList.remove(certsList.size() - 1);
                  continue;
              }
              certsList.add(x509certificate);
            }
          }
        }
        System.out.println("Load MS TrustStore successful!");          
      }
    }
    catch(Exception e){ e.printStackTrace();}
    
    return certsList;    
  }
  public static X509Certificate getCertificate(String certalias)
  {
    X509Certificate _cert=null;
    if(certificatefactory==null)
    {
      try
      {
      init();
      }
      catch(CertificateException exception)
      {
        exception.printStackTrace();
        return null;
      }
    }        
    try
    {
        byte[] certificatebyte = CoreKeyStoreJNI.getCertificate(certalias);
        // Missing bytes return null here, and a parse failure is printed and also leaves null.
        if(certificatebyte==null){
          return null;
        }
        _cert=(X509Certificate )certificatefactory.generateCertificate(new ByteArrayInputStream(certificatebyte));
    }catch(CertificateException exception){exception.printStackTrace();}    
        
    return _cert;
  }  
  /**
   * 获取私钥签名算法
   * @param alias
   * @return
   * @throws PrivateKeyExtractException
   */
  public static String getPrivateSignAgorithm(String alias)throws PrivateKeyExtractException
  {
    String signAgorithm = null;

    if(certificatefactory==null)
    {
      try
      {
      init();
      }
      catch(CertificateException exception)
      {
        exception.printStackTrace();
        return null;
      }
    }        
    try
    {
        byte[] certificatebyte = CoreKeyStoreJNI.getCertificate(alias);
        if(certificatebyte==null){
          // Null here means the native store returned no certificate bytes for this alias.
          return null;
        }
        X509Certificate x509certificate = (X509Certificate)certificatefactory.generateCertificate(new ByteArrayInputStream(certificatebyte));
        
        if(x509certificate==null)
          throw new PrivateKeyExtractException();
        
        // Unlike CertUtils.getPrivateSignAgorithm, this returns the certificate's signature
        // algorithm name, such as SHA256withRSA. That is the algorithm that signed this
        // certificate, not a value read from the private key.
        signAgorithm=x509certificate.getSigAlgName();
    }catch(CertificateException exception){exception.printStackTrace();}    
    return signAgorithm;
  }
  public static String getPublicSignAgorithm(String alias )throws PrivateKeyExtractException
  {
    //验证签名算法与私钥签名算法取自同一证书
    return getPrivateSignAgorithm(alias);
  }
  /**根据别名做为参数返回SubjectDN*/
  public static String getSubjectDNbyAlias(String alias )
  {
    String subjectDN = null;
    X509Certificate _cert=null;
    if(certificatefactory==null)
    {
      try
      {
      init();
      }
      catch(CertificateException exception)
      {
        exception.printStackTrace();
        return null;
      }
    }        
    try
    {
        byte[] certificatebyte = CoreKeyStoreJNI.getCertificate(alias);
        if(certificatebyte==null){
          return null;
        }
        X509Certificate x509certificate = (X509Certificate)certificatefactory.generateCertificate(new ByteArrayInputStream(certificatebyte));
        
        // Returns the subject distinguished name as a string; it stays null when no bytes were
        // found or parsing failed.
        if(x509certificate!=null){
          subjectDN =x509certificate.getSubjectDN().getName();
        }

    }catch(CertificateException exception){exception.printStackTrace();}    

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
    // Delegates so that this class and CertUtils write DER and PEM files the same way.
    CertUtils.export(cert, file, binary);
  }    
}
