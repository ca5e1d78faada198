/*
 * Supplies the single X509 key manager for this factory: both init variants build a KeyManagerI,
 * and only the parameter variant passes a subject filter.
 */
package jni;

import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.X509KeyManager;

/**
 * KeyManagerFactory Implementation for JNIInterface
 *
 */
public final class KeyManagerFactoryI
    extends KeyManagerFactorySpi {

    private X509KeyManager keyManager;

    protected KeyManager[] engineGetKeyManagers() {
        return new KeyManager[] {keyManager};
    }

    /**
     * The key store and password are ignored; the empty filter makes every server alias match.
     */
    protected void engineInit(KeyStore ks, char[] password) {
        keyManager = new KeyManagerI("");
    }

    /**
     * The spec must be a CAPIParameters, or the cast fails.
     */
    protected void engineInit(ManagerFactoryParameters spec) {
        keyManager = new KeyManagerI(((CAPIParameters)spec).getSubjectFilter());
    }
}
