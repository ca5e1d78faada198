package jni;

import java.security.Provider;
import java.security.Security;

/**
* Creates a Provider that provides access to MS CAPI.
*/

public final class KeyStoreProvider extends Provider {

	static {
		// Loading this class installs a provider at position 1, ahead of the installed ones.
		Security.insertProviderAt(new KeyStoreProvider(), 1);
	}

	public KeyStoreProvider() {
		super("CKSF", 1.0, "CKSF provider v1.0 implements Key Store");
		put("KeyStore.CKSF", "jni.KeyStoreI");
		
	}
}
