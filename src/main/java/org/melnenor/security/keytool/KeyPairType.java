package org.melnenor.security.keytool;

/** The key pair types; toString() is the KeyPairGenerator algorithm name. */
public enum KeyPairType {
	RSA, DSA
}
