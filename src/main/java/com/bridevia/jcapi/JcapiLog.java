package com.bridevia.jcapi;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Not an exported class.
 * 
 * Class for logging JCAPI debug and error messages.
 *
 */
final class JcapiLog {
   
   /**
	* Indicates if the JCAPI logging should be enabled.
	*/
   static boolean enabled = false;
   
   static {
	   // This is true only when the system property jcapi.logging equals "true", ignoring case.
	   // setEnabled can change it later.
	   enabled = Boolean.getBoolean("jcapi.logging");
   }
   
   /**
	* Do not construct an instance of this class.
	*/
   private JcapiLog() {
   }
   
   /**
	* Log an debug message.
	*/
   static void log(final String message) {
	   if(enabled) {
		   System.out.println("JCAPI_LOG: " + message);
		   System.out.flush();
	   }
   }
   
   /**
	* Log an error message.
	*/
   static void logError(final String message, final Throwable t) {
	   if(enabled) {
		   final StringWriter sw = new StringWriter();
		   // t must be non-null while logging is enabled.
		   t.printStackTrace(new PrintWriter(sw));

		   System.out.println("JCAPI_LOG: " + message + "\n" + sw.toString());
		   System.out.flush();
	   }
   }
   
   static boolean isEnabled() {
	   return enabled;
   }

   static void setEnabled(final boolean logEnabled) {
	   enabled = logEnabled;
   }
}
