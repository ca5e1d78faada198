package jni;

import java.security.Provider;
import java.security.Security;

/**
 * <code>KeyManagerProvider</code> class is a Provider registering the CKMF KeyManagerFactory implementation.
 *
 */
public final class KeyManagerProvider
    extends Provider {
        static {
            //insert self provider at position 1
            Security.insertProviderAt(new KeyManagerProvider(), 1);
        }
        /**
         * Constructs a KeyManagerProvider instance
         */
        public KeyManagerProvider() {
            super("CKMF", 1.0, "CKMF provider v1.0 implements Key Factory");
            put("KeyManagerFactory.CKMF", "jni.KeyManagerFactoryI");
        }
    }
