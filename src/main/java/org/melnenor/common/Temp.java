/*
 * Prints i=-1, because indexOf is case-sensitive and "aBcDEFG" does not contain "ABC".
 */
package org.melnenor.common;

public class Temp {
	public static void main(String[] args) {
	  String x = "aBcDEFG";
	  int i = x.indexOf("ABC");
	  System.out.println("i="+i);

	}
}
