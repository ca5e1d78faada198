package com.bridevia.jcapi;

import java.security.CodeSource;
import java.security.PrivilegedAction;

/**
 * A class for locating the URL to a class.
 *
 */
final class CodeSourceLocationAction implements PrivilegedAction {
   private final Class clazz;

   /**
	* Create a new instance.
	*
	* @param clazz the Class for which the URL of shall be found.
	*/
   CodeSourceLocationAction(final Class clazz) {
	   this.clazz = clazz;
   }

   public final Object run() {
	   // getCodeSource may return null, for example for bootstrap classes. In that case run throws
	   // NullPointerException.
	   final CodeSource codeSource = clazz.getProtectionDomain().getCodeSource();
	   
	   return codeSource.getLocation();
   }
}
