/*
 * Performs raw RSA with PKCS#1 v1.5 block type 1 padding using BigInteger arithmetic.
 * privateEncrypt pads the message, exponentiates it with the private CRT key and writes a block of
 * modulus length. publicDecrypt exponentiates with the public key, then checks and strips the
 * padding. The raw helpers pick the CRT, private or public exponent by the key's runtime type, and
 * integerToBytes fixes each output width.
 */
package com.bridevia.jcapi;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

final class RsaPkcs1Helper {
   /**
	* Do a private RSA signing/encryption operation with PKCS#1 v1.5 type 1 padding.
	*
	*/
   static byte[] privateEncrypt(final RSAPrivateCrtKey key, final byte[] message)
		   throws IllegalBlockSizeException, BadPaddingException {
	   // Modulus length in bytes, rounded up: a 512-bit modulus gives 64 and a 1025-bit one gives
	   // 129.
	   final int nByteSize = (key.getModulus().bitLength() + 7) / 8;

	   // The padded block is one byte shorter than nByteSize because its leading 0x00 is never
	   // written; with 0x01 as its top byte its value stays below n, so the range check passes.
	   final byte[] paddedMessage = pkcs1Pad(message, nByteSize);

	   final BigInteger basePaddedMessage = new BigInteger(1, paddedMessage);
	   final BigInteger encryptedMessage = rsaPrimitive(key, basePaddedMessage);

	   return integerToBytes(encryptedMessage, nByteSize);
   }

   /**
	* Do a public RSA verification/decryption operation with PKCS#1 v1.5 type 1 padding.
	*
	*/
   static byte[] publicDecrypt(final RSAPublicKey key, final byte[] crypttext)
		   throws IllegalBlockSizeException, BadPaddingException {
	   final int nByteSize = (key.getModulus().bitLength() + 7) / 8;
	   // Only a ciphertext of exactly the modulus byte length is accepted, so shorter input is
	   // rejected here too.
	   if (nByteSize != crypttext.length) {
		   throw new IllegalBlockSizeException("Encrypted block of data is too large.");
	   }
	   
	   final BigInteger baseCryptText = new BigInteger(1, crypttext);
	   final BigInteger paddedText = rsaPrimitiveCiphertext(key, baseCryptText);

	   // Width nByteSize-1 drops the leading zero byte of a well-formed block, so the array starts
	   // at the 0x01 type byte; a value that needs all nByteSize bytes throws in integerToBytes.
	   final byte[] decryptedMessage = integerToBytes(paddedText, nByteSize-1);

	   return pkcs1Unpad(decryptedMessage);
   }
   
   /**
	* Add type 1 padding to a message (byte array).
	*
	* @param message byte array to be padded.
	* @param padToLength the length of the array (byte array) to return.
	* @return a byte array of length <code>padToLength</code> containing padding and the message. 
	*/
   private static byte[] pkcs1Pad(final byte[] message, final int padToLength) throws BadPaddingException {
	   // Three structure bytes plus at least eight 0xFF bytes must fit, so with a 64-byte modulus
	   // the message may be at most 53 bytes.
	   if(message.length > (padToLength - 11)) {
		   throw new BadPaddingException("In PKCS#1, the data must be at least 11 bytes shorter than the modulus.");
	   }

	   final ByteArrayOutputStream retOut = new ByteArrayOutputStream();
	   // The fill length makes the output padToLength-1 bytes long: for padToLength 64 and a
	   // 20-byte message there are 41 bytes of 0xFF, giving 1+41+1+20 = 63.
	   final byte[] ffArray = new byte[padToLength - message.length - 3];

	   // write(byte[]) is inherited from OutputStream and declares IOException, which forces the
	   // try; a failure is only logged, and the bytes written so far are returned.
	   try {
		 retOut.write(0x01); // block type identifier
		   
		 // padding
		 for(int i = 0; i < ffArray.length; ++i) {
			 ffArray[i] = (byte)0xFF; 
		 }

		 retOut.write(ffArray);
		 retOut.write(0x00); // padding identifier
		 
		 // message
		 retOut.write(message);
	   } catch (Exception e) {
		   JcapiLog.logError("Encode PKCS#1 padding failed.", e);
	   }

	   return retOut.toByteArray();
   }
   
   /**
	* Remove type 1 padding from a decrypted array.
	*
	* @param paddedMessage byte array to de-pad.
	* @return a byte array the message contained in <code>paddedMessage</code>.
	*/
   private static byte[] pkcs1Unpad(final byte[] paddedMessage) throws BadPaddingException {
	   // Ten bytes are the least that can hold the type byte, eight padding bytes and the
	   // separator.
	   if(paddedMessage.length < 10) {
		   throw new BadPaddingException("Message is too short.");
	   }

	   if(paddedMessage[0] != 0x01) {
		   throw new BadPaddingException("Invalid block type identifier. Should be value 1, but was " + paddedMessage[0]);
	   }

	   int idx = 0;

	   do {
		   // The zero separator was found; the message follows it.
		   if(paddedMessage[idx] == 0) {
			   ++idx;

			   // The separator must sit at index 9 or later, which means at least eight 0xFF
			   // bytes. For a 63-byte block with the zero at index 42, idx becomes 43 and 20
			   // message bytes are returned; a separator in the last position yields an empty
			   // array.
			   if(idx < 10) {
				   throw new BadPaddingException("Bad padding.");
			   }

			   final byte[] messageContents = new byte[paddedMessage.length - idx];
			   System.arraycopy(paddedMessage, idx, messageContents, 0, messageContents.length);
			   return messageContents;
		   }

		   ++idx;

		   // Make sure this doesn't go to the end.
		   if(idx == paddedMessage.length) {
			   throw new BadPaddingException("There exist no byte (0x00) that separates the padding from the data.");
		   }
		   
		   // A zero byte passes this check so that the next pass of the loop treats it as the
		   // separator.
		   if(paddedMessage[idx] != (byte)0xFF && paddedMessage[idx] != 0) {
			   throw new BadPaddingException("PKCS#1 block type 1 padding require 255 as padding value. Found value " + paddedMessage[idx]);
		   }
	   } while(true);
   }

   /** Raw RSA operation on a message representative.
    *
    */
   private static BigInteger rsaPrimitive(final RSAKey key, final BigInteger messageRepresentative) 
		   throws IllegalBlockSizeException {
	   final BigInteger n = ((RSAKey)key).getModulus();

	   if (messageRepresentative.compareTo(BigInteger.ZERO) >= 0 && messageRepresentative.compareTo(n.subtract(BigInteger.ONE)) <= 0) {
		   // If this is a private CRT key.
		   if(key instanceof RSAPrivateCrtKey) {
			   final RSAPrivateCrtKey rsaPkey = (RSAPrivateCrtKey) key;

			   final BigInteger p = rsaPkey.getPrimeP();
			   final BigInteger q = rsaPkey.getPrimeQ();

			   final BigInteger dp = rsaPkey.getPrimeExponentP();
			   final BigInteger dq = rsaPkey.getPrimeExponentQ();
			   final BigInteger qi = rsaPkey.getCrtCoefficient();

			   final BigInteger m1 = messageRepresentative.modPow(dp, p);
			   final BigInteger m2 = messageRepresentative.modPow(dq, q);

			   // BigInteger.mod never returns a negative value, so h stays in 0..p-1 even when m1
			   // < m2. With p=5, q=3, qi=2, m1=1 and m2=2, h = (-1*2) mod 5 = 3, and the result is
			   // 3*3+2 = 11, where 11 mod 5 = 1 and 11 mod 3 = 2.
			   final BigInteger h = ((m1.subtract(m2)).multiply(qi)).mod(p);
			   return (h.multiply(q)).add(m2);
		   }
		   else {
			   BigInteger exponent;

			   // A non-CRT private key uses its private exponent; any other key is cast to
			   // RSAPublicKey, and a key of neither type fails with ClassCastException.
			   if(key instanceof RSAPrivateKey) {
				   exponent = ((RSAPrivateKey)key).getPrivateExponent();
			   }
			   else {
				   exponent = ((RSAPublicKey)key).getPublicExponent();
			   }

			   return messageRepresentative.modPow(exponent, n);
		   }
	   }
	   else {
		   throw new IllegalBlockSizeException("Message representative out of range.");
	   }
   }
   
   /**
    * Performs the same computation as rsaPrimitive but has its own out-of-range message;
    * publicDecrypt calls this one.
    */
   private static BigInteger rsaPrimitiveCiphertext(final RSAKey key, final BigInteger ciphertextRepresentative) throws IllegalBlockSizeException {
	   final BigInteger n = ((RSAKey) key).getModulus();

	   if(ciphertextRepresentative.compareTo(BigInteger.ZERO) >= 0 && ciphertextRepresentative.compareTo(n.subtract(BigInteger.ONE)) <= 0) {
		   if(key instanceof RSAPrivateCrtKey) {
			   final RSAPrivateCrtKey rsaKey = (RSAPrivateCrtKey) key;
			   
			   final BigInteger p = rsaKey.getPrimeP();
			   final BigInteger q = rsaKey.getPrimeQ();
			   final BigInteger dp = rsaKey.getPrimeExponentP();
			   final BigInteger dq = rsaKey.getPrimeExponentQ();
			   final BigInteger qi = rsaKey.getCrtCoefficient();
			   
			   final BigInteger m1 = ciphertextRepresentative.modPow(dp, p);
			   final BigInteger m2 = ciphertextRepresentative.modPow(dq, q);
			   
			   final BigInteger h = m1.subtract(m2).multiply(qi).mod(p);
			   return h.multiply(q).add(m2);
		   }
		   else {
			   BigInteger exponent;

			   if(key instanceof RSAPrivateKey) {
				   exponent = ((RSAPrivateKey) key).getPrivateExponent(); 
			   }
			   else {
				   exponent = ((RSAPublicKey) key).getPublicExponent();
			   }
			   
			   return ciphertextRepresentative.modPow(exponent, n);
			}

	   }
	   else {
		   throw new IllegalBlockSizeException("Ciphertext representative out of range.");
		}
   }
   
   /**
	* Convert a BigInteger to a byte array of length <code>xLen</code>.
	*
	*/
   private static byte[] integerToBytes(final BigInteger bi, final int xLen) throws IllegalBlockSizeException
   {
	   // toByteArray is two's complement, so a positive value whose top bit is set gets an extra
	   // leading 0x00 sign byte, which is stripped next.
	   byte[] x = bi.toByteArray();
	   
	   // Remove a leading zero sign byte
	   if(x[0] == 0) {
		   // For zero, toByteArray gives a single 0x00; it is stripped to an empty array and then
		   // padded to xLen zero bytes.
		   final byte[] tempX = new byte[x.length - 1];
		   System.arraycopy(x, 1, tempX, 0, tempX.length);
		   x = tempX;
	   }
	   
	   if(x.length > xLen) {
		   throw new IllegalBlockSizeException("Integer too large.");
	   }
	   else if(x.length == xLen) {
		   return x;
	   }
	   else {
		   final byte[] paddedX = new byte[xLen];
		   // The copy is right-aligned so the big-endian value is unchanged: a 62-byte value with
		   // xLen 64 lands at offset 2, after two zero bytes.
		   System.arraycopy(x, 0, paddedX, xLen - x.length, x.length);
		   return paddedX;
	   }
   }
}
