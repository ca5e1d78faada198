/*
 * Integer codes used across the program: three watermark image formats (BMP, PNG, GIF) and two
 * sources for loading a keystore.
 */
package org.melnenor;

final public class BeldaNexConstant {
	public static int WATERMARK_BMP_TYPE = 1;
	public static int WATERMARK_PNG_TYPE = 2;
	public static int WATERMARK_GIF_TYPE = 3;
	public static int LOAD_KEYSTORE_FROM_FILE = 0;
	public static int LOAD_KEYSTORE_FROM_LOCAL = 1;
}
