/*
 * Exposes a Windows certificate store as a read-only Java KeyStore through the JNIInterface
 * singleton. engineLoad must run first: it picks the store name, reads the alias list and creates
 * both caches, which every other method dereferences. Certificates and private keys are fetched
 * per alias on first use and cached, so the is-entry checks double as loaders for the getters.
 * Write operations do nothing, and after loading the alias list changes only through
 * engineDeleteEntry.
 */
package jni;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <b>CAPI KeyStore</b> Implementation for JNIInterface
 */
public final class KeyStoreI extends KeyStoreSpi {
    /**
     * Store name used when engineLoad receives a null password.
     */
    private String store = "MY";
    /**
     * Aliases in the order the native list returned them; engineAliases and
     * engineGetCertificateAlias walk this list.
     */
    private List entries = null;
    /**
     * Alias to private key cache, filled by engineIsKeyEntry.
     */
    private Map keyMap = null;
    /**
     * Alias to certificate cache, filled by engineIsCertificateEntry.
     */
    private Map certMap = null;
    /**
     * @throws CertificateException 
     * @throws NoSuchAlgorithmException 
     * @see java.security.KeyStoreSpi#engineLoad(java.io.InputStream, char[])
     */
    public void engineLoad(InputStream stream, char[] password) throws IOException,
        NoSuchAlgorithmException, CertificateException {
            // The password carries the store name, and the stream is ignored: loading with
            // "CA".toCharArray() reads the CA store.
            if (password != null) {
                store = new String(password);
            }
            // Copied into a LinkedList because Arrays.asList is fixed-size and engineDeleteEntry
            // removes from this list.
            entries = new LinkedList(Arrays.asList(JNIInterface.getInstance().getAliasList(store)));
            // Reloading discards both caches, so later lookups go back to the native store.
            keyMap = new HashMap();
            certMap = new HashMap();
    }
    /**
     * @see java.security.KeyStoreSpi#engineStore(java.io.OutputStream, char[])
     * DO NOTHING.
     */
    public void engineStore(OutputStream stream, char[] password) throws IOException,
        NoSuchAlgorithmException, CertificateException {
    }
    /**
     * @see java.security.KeyStoreSpi#engineGetCertificateAlias(java.security.cert.Certificate)
     */
    public String engineGetCertificateAlias(Certificate cert) {
        // Linear scan in alias order that loads each certificate into certMap along the way; the
        // first alias whose certificate equals cert wins.
        Iterator i = entries.iterator();
        String alias;
        do {
            if (!i.hasNext()) {
                return null;
            }
            alias = (String)i.next();
        } while (!(engineIsCertificateEntry(alias) && ((Certificate)certMap.get(alias)).equals(cert)));

        return alias;
    }

    /**
     * @see java.security.KeyStoreSpi#engineContainsAlias(java.lang.String)
     */
    public boolean engineContainsAlias(String alias) {
        // do nothing
        return false;
    }
    /**
     * @see java.security.KeyStoreSpi#engineSize()
     * The method always returns 0. The caller must not use this method.
     */
    public int engineSize() {
        return 0;
    }
    /**
     * @see java.security.KeyStoreSpi#engineIsKeyEntry(java.lang.String)
     */
    public boolean engineIsKeyEntry(String alias) {
        try {
            // A cached key skips the native call; a null key is not cached, so a non-exportable
            // alias is queried again on every call.
            if (keyMap.get(alias) == null) {
                Key privateKey = JNIInterface.getInstance().getRSAPrivateKey(store, alias);
                if (privateKey == null) {
                    System.out.println("key is not exportable");
                    return false;
                }
                keyMap.put(alias, privateKey);
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            return false;
        } catch (InvalidKeySpecException e) {
            return false;
        }
    }
    /**
     * @see java.security.KeyStoreSpi#engineAliases()
     */
    public Enumeration engineAliases() {
        // Enumerates a snapshot, so deleting aliases while enumerating leaves it unchanged.
        return (new Vector(entries)).elements();
    }
    /**
     * @see java.security.KeyStoreSpi#engineDeleteEntry(java.lang.String)
     */
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        // Removes the alias only from the in-memory list; the native store and both caches keep
        // it.
        entries.remove(alias);
    }
    /**
     * @throws KeyStoreException 
     * @see java.security.KeyStoreSpi#engineSetCertificateEntry(java.lang.String, java.security.cert.Certificate)
     * DO NOTHING. 
     */
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
    }
    /**
     * @throws KeyStoreException 
     * @see java.security.KeyStoreSpi#engineSetKeyEntry(java.lang.String, byte[], java.security.cert.Certificate[])
     * DO NOTHING.
     */
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {

    }
    /**
     * @throws KeyStoreException 
     * @see java.security.KeyStoreSpi#engineSetKeyEntry(java.lang.String, java.security.Key, char[], java.security.cert.Certificate[])
     * DO NOTHING.
     */
    public void engineSetKeyEntry(String alias, Key key, char[] passwd, Certificate[] chain) throws KeyStoreException {

    }
    /**
     * @see java.security.KeyStoreSpi#engineGetCreationDate(java.lang.String)
     * Always return null. The method is not supported.
     */
    public Date engineGetCreationDate(String alias) {
        return null;
    }
    /**
     * @see java.security.KeyStoreSpi#engineGetCertificateChain(java.lang.String)
     */
    public Certificate[] engineGetCertificateChain(String alias) {
        // Builds the chain from the loaded store's certificate up through the CA and Root stores;
        // null means no signing issuer or a read failure.
        try {
            return JNIInterface.getInstance().getCertChain(
                JNIInterface.getInstance().getX509Certificate(store, alias));
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * @see java.security.KeyStoreSpi#engineIsCertificateEntry(java.lang.String)
     */
    public boolean engineIsCertificateEntry(String alias) {
        try {
            // A missing certificate is not cached, and a parsing failure is reported as no entry.
            if (certMap.get(alias) == null) {
                Certificate cert = JNIInterface.getInstance().getX509Certificate(store, alias);
                if (cert == null) return false;
                certMap.put(alias, cert);
            }
            return true;
        } catch (CertificateException e) {
            return false;
        }
    }

    public Certificate engineGetCertificate(String alias) {
        // Called for its loading side effect; when the alias has no certificate, the lookup below
        // returns null.
        engineIsCertificateEntry(alias);
        return (Certificate)certMap.get(alias);
    }

    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        // The password is ignored; when no key could be exported, the lookup below returns null.
        engineIsKeyEntry(alias);
        return (Key)keyMap.get(alias);
    }
}
