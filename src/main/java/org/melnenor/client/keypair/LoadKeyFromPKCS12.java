/*
 * Opens a PKCS#12 key store from a fixed file path and password through the Bouncy Castle
 * provider, then reads the certificate chain stored under one alias. The chain is ordered, and the
 * first certificate's public key algorithm and key length are printed. Each checked failure during
 * setup or loading is rethrown as a plain Exception with a short message, and the outer catch
 * prints it.
 */
package org.melnenor.client.keypair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.melnenor.security.keytool.X509CertUtil;

/**
 * 在程序中加载一个PKCS#12(pfx)文件形式的密钥. 使用Bouncy Castle来运行。
 */
public class LoadKeyFromPKCS12 {

    public static void main(String[] args) {
        // addProvider appends the provider at the lowest priority and returns -1 instead of
        // failing if it is already installed, so repeated runs in one JVM are harmless.
        Security.addProvider(new BouncyCastleProvider());
        try {
            String pfxFileName = "c:\\sample.user.pfx";
            String pfxPassword = "123456";
            
            //转换为File
            File fPkcs12 = null;
            if (pfxFileName!=null) {
                fPkcs12 = new File(pfxFileName);
            }
            //转换为FileInputStream
            FileInputStream fis = new FileInputStream(fPkcs12);
            
            KeyStore keyStore = null;
            // Provider lookup failures are turned into message-only exceptions here, which drops
            // the original cause from the printed trace.
            try {
                // The PKCS12 store below is requested from the "BC" provider by name, registered above.
                if (Security.getProvider("BC")==null) {
                    throw new Exception("不能Load入BouncyCastle!");
                }
                keyStore = KeyStore.getInstance("PKCS12","BC");
            } catch (KeyStoreException ex) {
                throw new Exception("不能正确解释pfx文件!");
            } catch (NoSuchProviderException ex) {
                throw new Exception("Security Provider配置有误!");
            }
            
            try {
                //加载密钥库: 解密
                keyStore.load(fis,pfxPassword.toCharArray());
            } catch (CertificateException ex) {
                throw new Exception("证书格式问题!");
            } catch (NoSuchAlgorithmException ex) {
                throw new Exception("算法不支持!");
            } catch (FileNotFoundException ex) {
                throw new Exception("pfx文件没找到");
            } catch (IOException ex) {
                throw new Exception("读取pfx有误!");
            } finally {
                // Closing in finally releases the file handle whether load succeeds or throws, so
                // the stream is never used after this point.
                fis.close();
            }
            
            //得到pfx中包含的证书链
            Certificate[] certs = keyStore.getCertificateChain("sample.user");
            //转换为X509Certificate
            X509Certificate[] x509Certs = X509CertUtil.convertCertificates(certs);
            // A null conversion result ends main quietly, with nothing printed.
            if (x509Certs==null) return;
            //排序
            x509Certs = X509CertUtil.orderX509CertChain(x509Certs);
            
            //证书链,第一个是范例证书
            X509Certificate keyPairCert = x509Certs[0];

            //实际长度
            int iKeySize = X509CertUtil.getCertificateKeyLength(keyPairCert);

            //证书密钥算法
            System.out.println("证书密钥算法=" + keyPairCert.getPublicKey().getAlgorithm());
            //证书密钥长度
            System.out.println("证书密钥长度=" + iKeySize);
        } catch (Exception e) {
            // Every rethrown message from the inner blocks, and any other failure, ends up printed
            // here, so main never propagates an exception.
            e.printStackTrace();
        }

    }
}
