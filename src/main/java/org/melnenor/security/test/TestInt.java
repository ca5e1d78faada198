/*
 * Prints two ints to show that shifting 18, 52, 86 and 120 (0x12, 0x34, 0x56, 0x78) into one word
 * gives 0x12345678, the same value as the literal 305419896.
 */
package org.melnenor.security.test;

public class TestInt {

	public static void main(String[] args) {
		int pixel=305419896;
		int  a1=18;
		int  a2=52;
		int  a3=86;
		int  a4=120;
		int  pixel2 = (a1<<24)+(a2<<16)+(a3<<8)+a4;
		System.out.println("pixel="+pixel);
		System.out.println("pixel2="+pixel2);
		
		
		
	}

}
