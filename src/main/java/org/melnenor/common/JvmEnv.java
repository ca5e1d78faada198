/*
 * Prints the current date, then each locale that DateFormat supports, then every system property,
 * all to standard output.
 */
package org.melnenor.common;

public class JvmEnv {

  public static void main(String[] args) {
    System.out.println("Hello, it's: "+new java.util.Date());
    
    java.util.Locale [] list = java.text.DateFormat.getAvailableLocales();
    
    System.out.println("======System available locales:======== ");
    for(int i=0; i<list.length;i++) {
    	// A tab separates the locale code, e.g. en_US, from its display name.
    	System.out.println(""+list[i].toString()+"\t"+list[i].getDisplayName());
    }
    
    System.out.println("======System property======== ");
    System.getProperties().list(System.out);
	}

}
