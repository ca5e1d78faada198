package org.melnenor.security.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.melnenor.common.FileUtils;
import org.melnenor.security.crypto.sign.CspSignUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Detached XML signatures (javax.xml.crypto.dsig) of a file with a keystore key. The signature
 * refers to the file by its name; its content is read from the file added with addSignFile. The
 * signature XML is embedded into a PNG seal image as CspSignUtils embeds its signatures.
 */
public class XmlSignUtils {

	private static String keyStoreType = "JKS";
	private static String keyStoreProvider = null;
	private static KeyStore keyStore = null;
	private static X509Certificate cert = null;
	private static File signFile = null;
	private static String xmlSignature = null;

	/** Reads the signed file's content for whichever reference the signature holds. */
	private static final URIDereferencer FILE_DEREFERENCER = new URIDereferencer() {
		public Data dereference(URIReference uriReference, XMLCryptoContext context) throws URIReferenceException {
			try {
				return new OctetStreamData(new ByteArrayInputStream(FileUtils.getBytesFromFile(signFile)));
			} catch (IOException e) {
				throw new URIReferenceException(e);
			}
		}
	};

	public static void setKeyStoreProviderAndType(String type, String provider) {
		keyStoreType = type;
		keyStoreProvider = provider;
	}

	public static void initKeyStore(String file, String password) {
		try {
			keyStore = keyStoreProvider == null ? KeyStore.getInstance(keyStoreType)
					: KeyStore.getInstance(keyStoreType, keyStoreProvider);
			keyStore.load(new ByteArrayInputStream(FileUtils.getBytesFromFile(new File(file))), password.toCharArray());
		} catch (Exception e) {
			throw new RuntimeException("Cannot open the keystore " + file, e);
		}
	}

	public static void initX509CertByKeystore(String alias) {
		try {
			cert = (X509Certificate) keyStore.getCertificate(alias);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (cert == null)
			throw new RuntimeException("No certificate " + alias);
	}

	public static void addSignFile(String path) {
		signFile = new File(path);
	}

	/** The XML signature method for a key algorithm such as "RSA" or "DSA", or for a signature algorithm naming one. */
	static String signatureMethod(String algorithm) {
		if (algorithm.toUpperCase().endsWith("DSA") && !algorithm.toUpperCase().endsWith("ECDSA"))
			return "http://www.w3.org/2009/xmldsig11#dsa-sha256";
		if (algorithm.toUpperCase().startsWith("EC") || algorithm.toUpperCase().endsWith("ECDSA"))
			return SignatureMethod.ECDSA_SHA256;
		return SignatureMethod.RSA_SHA256;
	}

	/**
	 * Signs the file with the private key of the keystore, writes the signature XML and embeds it
	 * into the source image to make the target image. Any failure is a RuntimeException, and then
	 * getXmlSignature gives null.
	 */
	public static void process(SignParamObj signinfo) {
		xmlSignature = null;
		try {
			initKeyStore(signinfo.getKeystore_file_path(), signinfo.getKeystore_pass());
			initX509CertByKeystore(signinfo.getCert_alias());
			addSignFile(signinfo.getFileToBeSign());
			PrivateKey key = (PrivateKey) keyStore.getKey(signinfo.getPrivatekey_alias(),
					signinfo.getPrivatekey_pass().toCharArray());
			String algorithm = signinfo.getSignAgorithm() == null ? key.getAlgorithm() : signinfo.getSignAgorithm();

			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
			Reference ref = fac.newReference(signFile.getName(), fac.newDigestMethod(DigestMethod.SHA256, null));
			SignedInfo si = fac.newSignedInfo(
					fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
					fac.newSignatureMethod(signatureMethod(algorithm), null), Collections.singletonList(ref));
			KeyInfoFactory kif = fac.getKeyInfoFactory();
			Document doc = newDocumentBuilderFactory().newDocumentBuilder().newDocument();
			DOMSignContext context = new DOMSignContext(key, doc);
			context.setURIDereferencer(FILE_DEREFERENCER);
			fac.newXMLSignature(si, kif.newKeyInfo(Collections.singletonList(
					kif.newX509Data(Collections.singletonList(cert))))).sign(context);

			StringWriter xml = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
			byte[] xmlBytes = xml.toString().getBytes(StandardCharsets.UTF_8);
			FileUtils.writeFile(new File(signinfo.getSaveSignature_file_path()), xmlBytes);
			CspSignUtils.writeSignature(xmlBytes, new File(signinfo.getSource_img_file_path()),
					new File(signinfo.getTarget_img_file_path()));
			xmlSignature = xml.toString();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException("Signing failed", e);
		}
	}

	public static String getXmlSignature() {
		return xmlSignature;
	}

	/** The signature XML embedded in a seal image. */
	public static InputStream readSignature(String imagePath) throws IOException {
		return CspSignUtils.readSignature(imagePath);
	}

	/** Whether the signature XML holds a valid signature of the added file by the certificate's key. */
	public static boolean verifySign(InputStream signature) {
		try {
			Document doc = newDocumentBuilderFactory().newDocumentBuilder().parse(signature);
			NodeList nodes = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
			if (nodes.getLength() == 0)
				return false;
			DOMValidateContext context = new DOMValidateContext(cert.getPublicKey(), nodes.item(0));
			context.setURIDereferencer(FILE_DEREFERENCER);
			return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context);
		} catch (Exception e) {
			throw new RuntimeException("Verifying failed", e);
		}
	}

	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf;
	}
}
