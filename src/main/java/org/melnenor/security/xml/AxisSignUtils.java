package org.melnenor.security.xml;

/**
 * SignShell's signing: a certificate alias and a separate private key alias, with the algorithm
 * taken from the key. The work is XmlSignUtils's.
 */
public class AxisSignUtils {

	public static void process(SignParamObj signinfo) {
		XmlSignUtils.process(signinfo);
	}

	public static String getXmlSignature() {
		return XmlSignUtils.getXmlSignature();
	}
}
