/*
 * Formats a non-negative int as fixed-width, zero-padded ASCII digits, the form of the length
 * fields that SealHelper writes and reads back with Integer.parseInt. main shows 123 at width 5
 * giving "00123", which parses back to 123.
 */
package org.melnenor.image;

public class StringConvertor {

	public static void main(String[] args) throws Exception {
		StringConvertor convetor = new StringConvertor();
		byte[] temp = convetor.convert(123, 5);
		System.out.println(new String(temp));
		System.out.println(Integer.parseInt(new String(temp)));
	}

	public byte[] convert(int intVal, int byteLength) throws Exception {
		if (intVal < 0 || byteLength < 0) {
			throw new Exception(
					"The parameter input error when converter int to String!");
		} else {
			// The width is capped at 10, the number of digits in Integer.MAX_VALUE.
			if (byteLength > String.valueOf(Integer.MAX_VALUE).length()) {
				throw new Exception("The byteLength is too long!");
			}

			byte[] result = new byte[byteLength];
			String intStr = String.valueOf(intVal);
			// A value with more digits than the width is rejected, e.g. 123456 at width 5.
			if (intStr.length() > byteLength) {
				throw new Exception("The input value is too big");
			}
			// def counts the leading zeros, e.g. 123 at width 5 gives two zeros, followed by '1',
			// '2' and '3'.
			int def = byteLength - intStr.length();
			for (int i = 0; i < def; i++) {
				result[i] = '0';
			}
			byte[] intBytes = intStr.getBytes();
			for (int i = 0; i < byteLength - def; i++) {
				result[i + def] = intBytes[i];
			}
			return result;
		}
	}
}
