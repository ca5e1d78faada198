/*
 * Hides a byte payload in a GIF's comment blocks and reads it back, either as plain text or
 * RSA-encrypted together with the key numbers needed to decrypt it. bindstream decodes the image
 * and removes every existing comment, then writes a fixed layout. In mode 1, index 0 holds the
 * mode, indices 1–8 hold the key values written by genRSAKeyPair and index 9 holds the ciphertext.
 * In mode 0, the payload alone sits at index 0. getSeal decodes the image, sets the mode from that
 * layout through initSecureMode, and then decrypts index 9 or returns index 0. The secureMode
 * field and the rsautils instance keep state between calls.
 */
package org.melnenor.image.gif;

import com.gif4j.GifDecoder;
import com.gif4j.GifEncoder;
import com.gif4j.GifImage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.melnenor.image.IHelper;
import org.melnenor.security.crypto.Asymmetric.RSAUtils;

public class GifHelper implements IHelper {

	/**
	 * 数字水印欲加载到图片上时，是否需要对水印进行加密的模式,0代表不加密原样写入，1代表需要加密RSA.
	 */
	public int secureMode = 1;// 1=必须加密，0=不加密原样保存,默认是1

	/**
	 * 获取数字水印欲加载到图片上时，是否需要对水印进行加密的模式
	 * 
	 * @return int 0代表不加密原样写入，1代表需要加密RSA
	 */
	public int getSecureMode() {
		return secureMode;
	}

	/**
	 * 设置数字水印欲加载到图片上时，是否需要对水印进行加密的模式
	 * 
	 * @param mode
	 *            0代表不加密原样写入，1代表需要加密RSA
	 */
	public void setSecureMode(int mode) {
		// Values outside 0–1 are ignored silently, so setSecureMode(5) leaves the previous mode in
		// place.
		if (mode >= 0 && mode < 2)
			this.secureMode = mode;
	}

	/**
	 * 用来加密数字签名的算法实例
	 */
	RSAUtils rsautils = new RSAUtils();

	/**
	 * 设置RSA加密的算法相关参数，比如：加密算法的模式OAEP+RSA、加密需求的密钥长度768
	 */
	public void initRSA() {
		// 重写参数
		final int OAEP_RSA_MODE = 3;
		// Both genRSAKeyPair and loadRSAKeyPair call this first, so writing and reading configure
		// rsautils with the same key length, prime certainty and mode.
		rsautils.setKeyLength(768);
		rsautils.setCertaintyOfPrime(28);
		rsautils.setRSAMode(OAEP_RSA_MODE);

	}

	/**
	 * 获取一个新的RSA密钥对，把它转换为字符串保存到图像GifImage的注释里面
	 * 
	 * @param gifImage
	 *            需要保存RSA密钥对的图片Gif格式
	 */
	public void genRSAKeyPair(GifImage gifImage) {
		// 重写参数
		initRSA();
		// 初始化新的RSA密钥对
		rsautils.initRSAKeyPair();
		// 把它转换为字符串保存到图像GifImage的注释里面
		setKeyPairToGifImage(rsautils.getPublicKey(), rsautils.getPrivateKey(),
				gifImage);

	}

	/**
	 * 先从GifImage的注释里面，读取RSA密钥对，然后加载到RSA密钥初始化实例中， 为解密做准备,图片Gif格式
	 * 
	 * @param gifImage
	 *            如需要读取RSA密钥对的图片Gif格式
	 */
	public void loadRSAKeyPair(GifImage gifImage) {
		// 重写参数
		initRSA();
		// 从GifImage的注释里面，读取RSA密钥对
		RSAPrivateCrtKeyParameters myprivkey = getPrivateKeyFromGifImage(gifImage);
		// Reads the same comments 1 and 2 that getPrivateKeyFromGifImage starts with. Either key
		// is null when its comments failed to read or parse, and it is handed to setRSAKeyPair as
		// is.
		RSAKeyParameters mypubkey = getPublicKeyFromGifImage(gifImage);

		// 加载到RSA密钥初始化实例中
		rsautils.setRSAKeyPair(mypubkey, myprivkey);

	}

	/**
	 * 从GifImage的注释里面，读取RSA密钥对．RSA算法的公钥 KeyParameters
	 * 
	 * @param gifImage
	 *            如需要读取RSA密钥对的图片Gif格式
	 */
	private RSAKeyParameters getPublicKeyFromGifImage(
			GifImage gifImage) {
		// Stays null unless both comments parse, so the caller gets null instead of an exception
		// when index 1 or 2 is missing or not a decimal number.
		RSAKeyParameters RSAParam = null;

		try {
			String readstr = "";
			BigInteger mypubkey_modulus = null, mypubkey_exponent = null;

			// Index 1 holds the modulus as the decimal string that setKeyPairToGifImage wrote with
			// BigInteger.toString().
			readstr = gifImage.getComment(1);// mypubkey_modulus
			mypubkey_modulus = new BigInteger(readstr);
			System.out
					.println("[getPublicKeyFromGifImage]mypubkey_modulus="
							+ mypubkey_modulus.toString());

			readstr = gifImage.getComment(2);// mypubkey_exponent
			mypubkey_exponent = new BigInteger(readstr);
			System.out.println("[getPublicKeyFromGifImage]mypubkey_exponent="
					+ mypubkey_exponent);

			// In Bouncy Castle, the false flag marks these parameters as a public key.
			RSAParam = new RSAKeyParameters(
					false, mypubkey_modulus, mypubkey_exponent);

		} catch (DataLengthException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// This handler also catches NumberFormatException from BigInteger and any failure from
			// getComment; all are printed and swallowed.
			e.printStackTrace();
		}
		return RSAParam;
	}

	/**
	 * 从GifImage的注释里面，读取RSA密钥对．RSA算法的私钥 PrivateKey
	 * 
	 * @param gifImage
	 *            如需要读取RSA密钥对的图片Gif格式
	 */
	private RSAPrivateCrtKeyParameters getPrivateKeyFromGifImage(
			GifImage gifImage) {

		// Stays null if any of the eight comments fails, so one bad comment discards the whole
		// private key.
		RSAPrivateCrtKeyParameters RSAPrivParam = null;
		BigInteger myprivkey_modulus = null, myprivkey_exponent = null, e = null;
		BigInteger p = null, q = null, dP = null, dQ = null, qInv = null;

		try {
			// Comments 1–8 are consumed in the order modulus, exponent, e, p, q, dP, dQ, qInv and
			// passed by position to the CRT constructor. The image must therefore have been
			// written in exactly this sequence.
			String readstr = gifImage.getComment(1);// myprivkey_modulus
			myprivkey_modulus = new BigInteger(readstr);
			System.out.println("[myprivkey_modulus]=" + myprivkey_modulus);

			readstr = gifImage.getComment(2);// myprivkey_exponent
			myprivkey_exponent = new BigInteger(readstr);
			System.out.println("[myprivkey_exponent]=" + myprivkey_exponent);

			readstr = gifImage.getComment(3);// e
			e = new BigInteger(readstr);

			readstr = gifImage.getComment(4);// p
			p = new BigInteger(readstr);
			System.out.println("[p]=" + p);

			readstr = gifImage.getComment(5);// q
			q = new BigInteger(readstr);

			readstr = gifImage.getComment(6);// dP
			dP = new BigInteger(readstr);

			readstr = gifImage.getComment(7);// dQ
			dQ = new BigInteger(readstr);

			readstr = gifImage.getComment(8);// qInv
			qInv = new BigInteger(readstr);

			RSAPrivParam = new RSAPrivateCrtKeyParameters(
					myprivkey_modulus, myprivkey_exponent, e, p, q, dP, dQ,
					qInv);

		} catch (DataLengthException ex) {
			ex.printStackTrace();
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return RSAPrivParam;
	}

	/**
	 * 把RSA密钥对转换为字符串保存到图像GifImage的注释里面,图片Gif格式
	 * 
	 * @param pubkey
	 *            加密公钥
	 * @param privkey
	 *            解密私钥
	 * @param gifImage
	 *            需要保存RSA密钥对的图片Gif格式
	 */
	public void setKeyPairToGifImage(
			RSAKeyParameters pubkey,
			RSAPrivateCrtKeyParameters privkey,
			GifImage gifImage) {

		BigInteger pubkey_modulus = null, pubkey_exponent = null;
		BigInteger e = null, p = null, q = null, dP = null, dQ = null, qInv = null;

		//公钥的GIF文件注释化
		if (pubkey != null) {
			pubkey_modulus = pubkey.getModulus();
			pubkey_exponent = pubkey.getExponent();
			gifImage.addComment(pubkey_modulus.toString());// C K modulus
			gifImage.addComment(pubkey_exponent.toString());// C K exponent

		}
		//解密的RSA私钥解析成注释文本
		if (privkey != null) {
			// The private modulus and private exponent are not written here. Only e, p, q, dP, dQ
			// and qInv follow the two public-key values.
			e = privkey.getPublicExponent();
			p = privkey.getP();
			q = privkey.getQ();
			System.out.println("[p]=" + p);
			dP = privkey.getDP();
			dQ = privkey.getDQ();
			qInv = privkey.getQInv();

			gifImage.addComment(e.toString());// C K PublicExponent
			gifImage.addComment(p.toString());// C K P
			gifImage.addComment(q.toString());// C K Q
			gifImage.addComment(dP.toString());// C K dP
			gifImage.addComment(dQ.toString());// C K dQ
			gifImage.addComment(qInv.toString());// C K qInv
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.melnenor.image.IHelper#bindstream(java.io.InputStream,
	 *      byte[],java.io.OutputStream)
	 */
	public boolean bindstream(InputStream instream, byte[] data,
			OutputStream outstream) {

		GifImage gifImage = null;

		try {
			gifImage = GifDecoder.decode(instream);
			// Clearing first puts the mode marker at index 0 in mode 1 and leaves the plaintext as
			// the only comment in mode 0, which is how initSecureMode tells the two apart.
			clearAllComment(gifImage);
			// In mode 1 the comments end as follows: 0 mode, 1–8 key values, 9 ciphertext, and
			// 10–17 a second copy of the key values from the later setKeyPairToGifImage call.
			// getSeal reads only up to index 9.
			if (getSecureMode() == 1) {
				// 初始化安全模式，为0代表不加密原样写入，为1代表需要加密RSA
				gifImage.addComment(getSecureMode() + "");
				// 0元素为安全模式,1-8是密钥对
				genRSAKeyPair(gifImage);

				// The ciphertext bytes become a String in the platform default charset, and
				// getSeal turns comment 9 back into bytes the same way before decrypting.
				String enc_xml_sig = new String(rsautils.encryptPro(data));
				System.out.println(">>>>>>>>>enc_xml_sig=" + enc_xml_sig);
				// 9是加密后的数字签名
				addCommentToGifImage(gifImage, enc_xml_sig);
				setKeyPairToGifImage(rsautils.getPublicKey(), rsautils
						.getPrivateKey(), gifImage);
			} else {
				//不需要加密的时候，就直接写入明文
				addCommentToGifImage(gifImage, new String(data));
			}

			// Only an IOException yields false; runtime exceptions from decoding or encryption
			// propagate to the caller.
			GifEncoder.encode(gifImage, outstream);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void clearAllComment(GifImage gifImage) {
		// 从后往前删除，避免删除后索引移位而漏删
		for (int i = gifImage.getNumberOfComments() - 1; i >= 0; i--) {
			gifImage.removeComment(i);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.melnenor.image.IHelper#getSeal(java.io.InputStream)
	 */
	public byte[] getSeal(InputStream instream) {
		System.out.println(">>>>>>>>getSeal提取数字签名.......");
		GifImage gifImage = null;
		String seal = null; //安全模式0元素,1-8元素为RSA密钥对,9元素为加密的数字水印密文
		try {
			gifImage = GifDecoder.decode(instream);
			// The mode must be set before anything else reads the image, because it decides
			// whether comment 9 is decrypted or comment 0 is returned as is.
			initSecureMode(gifImage);
			
			if (getSecureMode() == 1) {//如果需要解密的话
				System.out.println(">>>>>>>>提取RSA密钥对......");
				// 加载解密用的RSA密钥对
				loadRSAKeyPair(gifImage);
				// 读取加密的数字签名
				seal = new String(rsautils.decryptPro(gifImage
						.getComment(9).getBytes()));
			} else {//直接读取明文的数字水印
				seal = getCommentFromGifImage(gifImage);
			}

			// The result is null when decoding throws an IOException. Otherwise the payload string
			// goes back to bytes in the platform default charset.
			if (seal != null) {
				return seal.getBytes();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	public void initSecureMode(GifImage gifImage) {
		// 初始化安全模式，为0代表不加密原样写入，为1代表需要加密RSA
		// 原样写入的图片没有模式注释，唯一的注释就是明文水印
		if (gifImage.getNumberOfComments() > 0) {
			try {
				// A plaintext image has one comment, so mode 0. An encrypted one has 18 comments
				// with "1" at index 0, so mode 1. A first comment such as "7" parses, but
				// setSecureMode rejects it and the previous mode stays; with no comments at all
				// the mode is also unchanged.
				setSecureMode(gifImage.getNumberOfComments() == 1 ? 0
						: Integer.parseInt(gifImage.getComment(0)));
			} catch (NumberFormatException e) {
				// A non-numeric first comment falls back to plaintext mode, so comment 0 is then
				// returned as the payload.
				setSecureMode(0);
			}
		}
	}

	/**
	 * 把数字签名加到GIF图片的注释里面,GIF图片格式
	 * 
	 * @param comment
	 *            需要储存的数字签名的字符串
	 * @throws IOException
	 */
	public void addCommentToGifImage(GifImage gifImage, String comment)
			throws IOException {
		gifImage.addComment(comment);// set Comment
	}

	/**
	 * 从GIF图片的注释里面，取出其中第一个注释文本
	 * 
	 * @param gifImage
	 *            GIF图片格式
	 * @return signature数字签名的字符串
	 * @throws IOException
	 */
	public String getCommentFromGifImage(GifImage gifImage) throws IOException {
		// Index 0 is the payload only in plaintext mode; in mode 1 it is the mode marker.
		String comment = gifImage.getComment(0);
		return comment;
	}

	/**
	 * 测试主函数
	 * 
	 * @param args
	 *            参数
	 */
	public static void main(String[] args) {
		// Builds an in-memory GifImage with six comments and prints the entries at indices 3 and 0
		// to show index-based lookup. It does not run bindstream or getSeal.
		GifImage gif = new GifImage();
		gif.addComment("1111");
		gif.addComment("22222");
		gif.addComment("44444");
		gif.addComment("444224");
		gif.addComment("4441234");
		gif.addComment("4234534544");
		System.out.println("[]=" + gif.getComment(3));
		System.out.println("[]=" + gif.getComment(0));
	}

}
