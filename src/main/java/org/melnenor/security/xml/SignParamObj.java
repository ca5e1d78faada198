/*
 * Carries the settings that XmlSignUtils.process reads for one signing run, as plain string
 * properties with getters and setters.
 */
package org.melnenor.security.xml;

/** What a signing run needs: the file, the keystore and its entries, the algorithm and the output paths. */
public class SignParamObj {

	/**
	 * Path of the file to sign; the signature's reference carries only the file name, while the
	 * content is read from this path.
	 */
	private String fileToBeSign;
	private String keystore_file_path;
	private String keystore_pass;
	/**
	 * Alias of the certificate placed in the signature's KeyInfo; it is looked up separately from
	 * privatekey_alias, so the two may name different entries.
	 */
	private String cert_alias;
	private String privatekey_alias;
	/**
	 * Like keystore_pass, XmlSignUtils.process calls toCharArray on it, so both must be set before
	 * a run.
	 */
	private String privatekey_pass;
	/**
	 * Null means the key's own algorithm is used. Only the start or end of the name picks the XML
	 * method, so "SHA1withRSA" still yields RSA-SHA256 and "SHA256withECDSA" yields ECDSA-SHA256.
	 */
	private String signAgorithm;
	private String saveSignature_file_path;
	private String source_img_file_path;
	/**
	 * Written by CspSignUtils with the signature XML embedded in the image from
	 * source_img_file_path.
	 */
	private String target_img_file_path;
	private boolean useJavaKeystore = true;

	public String getFileToBeSign() {
		return fileToBeSign;
	}

	public void setFileToBeSign(String fileToBeSign) {
		this.fileToBeSign = fileToBeSign;
	}

	public String getKeystore_file_path() {
		return keystore_file_path;
	}

	public void setKeystore_file_path(String keystore_file_path) {
		this.keystore_file_path = keystore_file_path;
	}

	public String getKeystore_pass() {
		return keystore_pass;
	}

	public void setKeystore_pass(String keystore_pass) {
		this.keystore_pass = keystore_pass;
	}

	public String getCert_alias() {
		return cert_alias;
	}

	public void setCert_alias(String cert_alias) {
		this.cert_alias = cert_alias;
	}

	public String getPrivatekey_alias() {
		return privatekey_alias;
	}

	public void setPrivatekey_alias(String privatekey_alias) {
		this.privatekey_alias = privatekey_alias;
	}

	public String getPrivatekey_pass() {
		return privatekey_pass;
	}

	public void setPrivatekey_pass(String privatekey_pass) {
		this.privatekey_pass = privatekey_pass;
	}

	public String getSignAgorithm() {
		return signAgorithm;
	}

	public void setSignAgorithm(String signAgorithm) {
		this.signAgorithm = signAgorithm;
	}

	public String getSaveSignature_file_path() {
		return saveSignature_file_path;
	}

	public void setSaveSignature_file_path(String saveSignature_file_path) {
		this.saveSignature_file_path = saveSignature_file_path;
	}

	public String getSource_img_file_path() {
		return source_img_file_path;
	}

	public void setSource_img_file_path(String source_img_file_path) {
		this.source_img_file_path = source_img_file_path;
	}

	public String getTarget_img_file_path() {
		return target_img_file_path;
	}

	public void setTarget_img_file_path(String target_img_file_path) {
		this.target_img_file_path = target_img_file_path;
	}

	public void setUseJavaKeystore(boolean useJavaKeystore) {
		this.useJavaKeystore = useJavaKeystore;
	}
}
