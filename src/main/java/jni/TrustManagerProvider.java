/*
 * Registers a provider named CTMF at position 1 on class load, mapping TrustManagerFactory.CTMF to
 * jni.TrustManagerFactoryI.
 */
package jni;

import java.security.Provider;
import java.security.Security;

public final class TrustManagerProvider extends Provider {

	static {
		Security.insertProviderAt(new TrustManagerProvider(), 1);
	}

	public TrustManagerProvider() {
		super("CTMF", 1.0, "CTMF provider v1.0 implements Trust Factory");
		put("TrustManagerFactory.CTMF", "jni.TrustManagerFactoryI");
		
	}
}
