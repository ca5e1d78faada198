package org.melnenor.security.keytool;

/** The keystore types; toString() is the type name KeyStore.getType() gives. */
public enum KeyStoreType {
	JKS, JCEKS, PKCS12, BKS, UBER
}
