/*
 * Console driver that runs RSAUtils through six rounds of encrypting and then decrypting, printing
 * inputs and outputs so they can be compared by eye. One RSAUtils instance holds the key pair
 * throughout: the pair is generated once, written to files and read back in Round 4, and replaced
 * through setRSAKeyPair in Rounds 5 and 6. Each file round encrypts an input file into a second
 * file and then decrypts that file into a third. A missing input file or an output file that
 * cannot be created ends the run with exit status 1.
 */
package org.melnenor.security.test.Asymmetric;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.util.encoders.Hex;
import org.melnenor.security.crypto.Asymmetric.RSAUtils;

public class TestRSAUtils {

	/**
	 * Mode codes for setRSAMode; only OAEP_RSA_MODE is passed below.
	 */
	static int RAW_RSA_MODE=1;
	static int PKCS_RSA_MODE=2;
	static int OAEP_RSA_MODE =3;
	public TestRSAUtils() {
	}

	public static void main(String[] args) {

		RSAUtils utils=new RSAUtils();


		// Key length, prime certainty and mode are all set first, then initRSAKeyPair is called,
		// and only after that are the keys read through getPublicKey and getPrivateKey.
		utils.setKeyLength(768);
		utils.setCertaintyOfPrime(28);
		utils.setRSAMode(OAEP_RSA_MODE);
		utils.initRSAKeyPair();



		// An RSA public and private key share one modulus, so the two modulus lines printed here
		// show the same value and bit length.
		RSAKeyParameters mypubkey=utils.getPublicKey();
		BigInteger mypubkey_modulus=mypubkey.getModulus();
		BigInteger mypubkey_exponent=mypubkey.getExponent();

		System.out.println("##mypubkey的modulus长度="+ mypubkey_modulus.bitLength());
		System.out.println("##mypubkey_modulus值="+mypubkey_modulus.toString());

		System.out.println("##mypubkey的exponent长度="+mypubkey.getExponent().bitLength());
		System.out.println("##mypubkey_exponent值="+mypubkey_exponent.toString());

		// getPrivateKey's result is held here as the base RSAKeyParameters type, so getExponent
		// gives the private exponent; its CRT fields are printed later from the same getter.
		RSAKeyParameters myprivkey=utils.getPrivateKey();
		BigInteger myprivkey_modulus=myprivkey.getModulus();

		System.out.println("##myprivkey的modulus长度="+myprivkey_modulus.bitLength());
		System.out.println("##myprivkey的modulus值="+myprivkey_modulus.toString());

		System.out.println("##myprivkey.getExponent()长度="+myprivkey.getExponent().bitLength());
		System.out.println("##myprivkey.getExponent()值="+myprivkey.getExponent());

		System.out.println("Round1.........测试String参数");
		String ptext="4e6f77206973207468652074696d6520666f7220616c6c20676f6f64206d6666";
		System.out.println("ptext="+ptext);
		String ctext=utils.encrypt(ptext);
		System.out.println("ctext="+ctext);
		String ptext2=utils.decrypt(ctext);
		System.out.println("ptext2="+ptext2);

		System.out.println("\n\n\n\n********************** Round 2*************************************");
		System.out.println("Round2.........测试byte[]参数");
		ptext="4e6f77206973207468652074696d6520666f7220616c6c20676f6f64206d656e";
		System.out.println("ptext="+ptext);
		// Hex.decode turns the 64 hex digits into 32 bytes for the byte[] overloads, and
		// Hex.encode turns the ciphertext and the result back into printable hex.
		byte[] pdata=Hex.decode(ptext);
		byte[] cdata=utils.encrypt(pdata);
		System.out.println("ctext="+new String(Hex.encode(cdata)));
		byte[] pdata2=utils.decrypt(cdata);
		System.out.println("ptext2="+new String(Hex.encode(pdata2)));

		// This round uses encryptPro and decryptPro on a text's bytes; getBytes and new
		// String(byte[]) both use the platform default charset, so the printed lengths count chars
		// while the array size counts bytes.
		System.out.println("Round2...... 测试连续的不限大小的流");
		String manystr="一个美女的女人";
		System.out.println("----->>>加密前的明文:"+manystr);
		System.out.println("----->>>加密前的明文length:"+manystr.length());
		byte[] ppdata=null;
		byte[] ccdata=null;
		byte[] ppdata2=null;
		ppdata=manystr.getBytes();
		ccdata=utils.encryptPro(ppdata);
		System.out.println("TEST:加密后的数组大小="+ccdata.length);
		ppdata2=utils.decryptPro(ccdata);
		String x=new String(ppdata2);
		System.out.println("----->>>解密后的明文:"+x);
		System.out.println("----->>>解密后的明文length:"+x.length());

		System.out.println("********************** Round 3 测试输入输出流**************************");
		// Round 3 encrypts infile into outfile with the stream overloads of encryptPro, then
		// decrypts outfile into outfile2; comparing infile and outfile2 shows whether the round
		// trip kept every byte.
		String infile="c:\\testbc\\1.txt";
		String outfile="c:\\testbc\\2.txt";
		String outfile2="c:\\testbc\\3.txt";

		BufferedInputStream instream=null;
		BufferedOutputStream outstream=null;
		// If the input is missing or the output cannot be created, the program exits with status 1
		// rather than going on with a null stream.
		try {
			instream=new BufferedInputStream(new FileInputStream(infile));
		} catch (FileNotFoundException fnf) {
			System.err.println("输入文件没有找到 ["+infile+"]");
			System.exit(1);
		}
		try {
			outstream=new BufferedOutputStream(new FileOutputStream(outfile));
		} catch (IOException fnf) {
			System.err.println("输出文件无法创建 ["+outfile+"]");
			System.exit(1);
		}

		utils.encryptPro(instream,outstream);
		// The output is flushed and closed before outfile is reopened for reading, so its buffered
		// tail is on disk when decryption starts; a failure while closing is only printed.
		try {
			instream.close();
			outstream.flush();
			outstream.close();
		} catch (IOException closing) {
			closing.printStackTrace();
		}

		System.out.println("********** 加密完毕 ****************\n");

		try {
			instream=new BufferedInputStream(new FileInputStream(outfile));
		} catch (FileNotFoundException fnf) {
			System.err.println("输入文件没有找到 ["+outfile+"]");
			System.exit(1);
		}
		try {
			outstream=new BufferedOutputStream(new FileOutputStream(outfile2));
		} catch (IOException fnf) {
			System.err.println("输出文件无法创建 ["+outfile2+"]");
			System.exit(1);
		}

		utils.decryptPro(instream,outstream);
		try {
			instream.close();
			outstream.flush();
			outstream.close();
		} catch (IOException closing) {
			closing.printStackTrace();
		}
		System.out.println("*********解密完毕*****************");

		System.out.println("\n\n\n***************Round4：测试密钥Export和Import*************************");
		// Round 4 writes the public key to a file and reads it back, discarding what the import
		// returns; the key printed next comes from getPrivateKey, not from that file.
		utils.ExportPublicKey("c:\\testbc\\publickey.txt");
		utils.ImportPublicKey("c:\\testbc\\publickey.txt");
		// getPrivateKey returns CRT parameters, so p, q, dP, dQ and qInv can be printed alongside
		// the modulus and both exponents.
		RSAPrivateCrtKeyParameters rsaprivparam2=utils.getPrivateKey();
		if (rsaprivparam2!=null) {
			System.out.println("yes2! get moduls from private file: " + rsaprivparam2.getModulus().toString());
			System.out.println("yes2! get private exponent from private file: "+rsaprivparam2.getExponent().toString());
			System.out.println("yes2! get public exponent(e) from private file: "+rsaprivparam2.getPublicExponent().toString());
			System.out.println("yes2! get p from private file: "+rsaprivparam2.getP().toString());
			System.out.println("yes2! get q from private file: "+rsaprivparam2.getQ().toString());
			System.out.println("yes2! get dP from private file: "+rsaprivparam2.getDP().toString());
			System.out.println("yes2! get dQ from private file: "+rsaprivparam2.getDQ().toString());
			System.out.println("yes2! get qInv from private file: "+rsaprivparam2.getQInv().toString());
		}

	utils.ExportPrivateKey("c:\\testbc\\privatekey.txt");
	// The result of ImportPrivateKey is cast to RSAPrivateCrtKeyParameters, so a key of any other
	// type would throw ClassCastException here; a null result skips the printing.
	RSAPrivateCrtKeyParameters rsaprivparam=(RSAPrivateCrtKeyParameters)utils.ImportPrivateKey("c:\\testbc\\privatekey.txt");
	if(rsaprivparam!=null){
		System.out.println("yes! get moduls from private file: "+rsaprivparam.getModulus().toString());
		System.out.println("yes! get private exponent from private file: "+rsaprivparam.getExponent().toString());
		System.out.println("yes! get public exponent(e) from private file: "+rsaprivparam.getPublicExponent().toString());
		System.out.println("yes! get p from private file: "+rsaprivparam.getP().toString());
		System.out.println("yes! get q from private file: "+rsaprivparam.getQ().toString());
		System.out.println("yes! get dP from private file: "+rsaprivparam.getDP().toString());
		System.out.println("yes! get dQ from private file: "+rsaprivparam.getDQ().toString());
		System.out.println("yes! get qInv from private file: "+rsaprivparam.getQInv().toString());
	}

	System.out.println("\n\n\n***************Round5：从文件读入private,publick密钥，加密，再解密");

	// Round 5 loads both keys from the files written in Round 4 and installs them with
	// setRSAKeyPair, so the next file round trip runs with the imported pair.
	RSAKeyParameters new_rsaparam = utils.ImportPublicKey("c:\\testbc\\publickey.txt");
	RSAPrivateCrtKeyParameters new_rsaprivparam = (RSAPrivateCrtKeyParameters) utils.
		  ImportPrivateKey("c:\\testbc\\privatekey.txt");
	utils.setRSAKeyPair(new_rsaparam, new_rsaprivparam);

	System.out.println("Round5.........测试输入输出流");

	String  pp_infile="c:\\testbc\\4plain.txt";
	String  pp_outfile="c:\\testbc\\5encrypt.txt";
	String  pp_outfile2="c:\\testbc\\6plain.txt";

	BufferedInputStream pp_instream=null;
	BufferedOutputStream pp_outstream=null;
	try {
		pp_instream=new BufferedInputStream(new FileInputStream(pp_infile));
	} catch (FileNotFoundException fnf) {
		System.err.println("输入文件没有找到 ["+pp_infile+"]");
		System.exit(1);
	}
	try {
		pp_outstream=new BufferedOutputStream(new FileOutputStream(pp_outfile));
	} catch (IOException fnf) {
		System.err.println("输出文件无法创建 ["+pp_outfile+"]");
		System.exit(1);
	}

	utils.encryptPro(pp_instream,pp_outstream);
	try {
		pp_instream.close();
		pp_outstream.flush();
		pp_outstream.close();
	} catch (IOException closing) {
		closing.printStackTrace();
	}

	System.out.println("********** 加密[2]完毕 ****************\n");

	try {
		pp_instream=new BufferedInputStream(new FileInputStream(pp_outfile));
	} catch (FileNotFoundException fnf) {
		System.err.println("输入文件没有找到 ["+pp_outfile+"]");
		System.exit(1);
	}
	try {
		pp_outstream=new BufferedOutputStream(new FileOutputStream(pp_outfile2));
	} catch (IOException fnf) {
		System.err.println("输出文件无法创建 ["+pp_outfile2+"]");
		System.exit(1);
	}

	utils.decryptPro(pp_instream,pp_outstream);
	try {
		pp_instream.close();
		pp_outstream.flush();
		pp_outstream.close();
	} catch (IOException closing) {
		closing.printStackTrace();
	}
	System.out.println("*********解密[2]完毕*****************");

	System.out.println("\n\n\n***************Round6：从文件读入private,publick密钥，加密，再解密" );
	// Round 6 installs the file keys again, then writes the private key to a password-protected
	// file and reads it back with the same password; that result goes into new_rsaprivparam but is
	// not passed to setRSAKeyPair, so the image round trip uses the pair installed just before.
	new_rsaparam = utils.ImportPublicKey("c:\\testbc\\publickey.txt");
	new_rsaprivparam = (RSAPrivateCrtKeyParameters) utils.ImportPrivateKey("c:\\testbc\\privatekey.txt");
	utils.setRSAKeyPair(new_rsaparam,new_rsaprivparam);
	utils.ExportPrivateKeyWithPass("c:\\testbc\\privatekey_pass.txt","0123456789ABCDEF");

	new_rsaprivparam = (RSAPrivateCrtKeyParameters) utils.ImportPrivateKeyWithPass("c:\\testbc\\privatekey_pass.txt","0123456789ABCDEF");

	// An image file gives binary input, so the stream methods are run on bytes that are not text;
	// the decrypted copy goes to a third file for comparison.
	pp_infile="c:\\testbc\\beaUserGroup.jpg";
	pp_outfile="c:\\testbc\\beaUserGroup_enc.jpg";
	pp_outfile2="c:\\testbc\\beaUserGroup2.jpg";
	 pp_instream=null;
	 pp_outstream=null;
		try {
			pp_instream=new BufferedInputStream(new FileInputStream(pp_infile));
		} catch (FileNotFoundException fnf) {
			System.err.println("输入文件没有找到 ["+pp_infile+"]");
			System.exit(1);
		}
		try {
			pp_outstream=new BufferedOutputStream(new FileOutputStream(pp_outfile));
		} catch (IOException fnf) {
			System.err.println("输出文件无法创建 ["+pp_outfile+"]");
			System.exit(1);
		}

		utils.encryptPro(pp_instream,pp_outstream);
		try {
			pp_instream.close();
			pp_outstream.flush();
			pp_outstream.close();
		} catch (IOException closing) {
			closing.printStackTrace();
		}

		System.out.println("********** 加密[3]完毕 ****************\n");

		try {
			pp_instream=new BufferedInputStream(new FileInputStream(pp_outfile));
		} catch (FileNotFoundException fnf) {
			System.err.println("输入文件没有找到 ["+pp_outfile+"]");
			System.exit(1);
		}
		try {
			pp_outstream=new BufferedOutputStream(new FileOutputStream(pp_outfile2));
		} catch (IOException fnf) {
			System.err.println("输出文件无法创建 ["+pp_outfile2+"]");
			System.exit(1);
		}

		utils.decryptPro(pp_instream,pp_outstream);
		try {
			pp_instream.close();
			pp_outstream.flush();
			pp_outstream.close();
		} catch (IOException closing) {
			closing.printStackTrace();
		}
	System.out.println("*********解密[3]完毕*****************");


 }
}
