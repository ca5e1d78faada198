/*
 * Encrypts a fixed input file into a second file with a Blowfish engine and a key string, then
 * decrypts that output into a third file, so that the first and third files can be compared. One
 * BlockCipherTool instance serves both passes. It is set up once with its engine and key length,
 * then re-initialised with true before Encrypt and with false before Decrypt.
 */
package org.melnenor.security.test.blockcipher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.melnenor.security.crypto.blockcipher.BlockCipherTool;

public class TestBlockCipherTool
{
 public static void main(String argv[])
 {

     String infile = "c:\\1.txt";
     String outfile = "c:\\2.txt";
	 String outfile2 = "c:\\3.txt";

     BufferedInputStream  instream = null;
     BufferedOutputStream outstream = null;
     BlockCipherTool BlockCipherTool = new BlockCipherTool();
     BlockCipherTool.setEngine(new BlowfishEngine());
	 BlockCipherTool.setKeyLength(64);
     String keyStr = "0123456789ABCDEF";
	 
     try
     {
       instream = new BufferedInputStream( new FileInputStream(infile) );
     }
     catch (FileNotFoundException fnf)
     {
     System.err.println("Input file not found ["+infile+"]");
     // A missing input file ends the run with exit status 1, so instream is never null after this
     // point.
     System.exit(1);
     }

     try
     {
       outstream = new BufferedOutputStream( new FileOutputStream(outfile) );
     }
     catch (IOException   fnf)
     {
       System.err.println("Output file not created [" + outfile + "]");
       System.exit(1);
     }
	 BlockCipherTool.init(true, keyStr);
	 BlockCipherTool.Encrypt(instream, outstream);
	 	try
		{
			instream.close();
			// Flushing and closing the output pushes the buffered ciphertext to disk. The decrypt
			// pass reopens this same file, and any unflushed bytes would be missing from its
			// input.
			outstream.flush();
			outstream.close();		
		}
		catch (IOException closing)
		{
			closing.printStackTrace();
		}
	System.out.println("********** 加密完毕 ****************\n");	
    try
    {
      // The ciphertext written by the first pass becomes the input of the decrypt pass.
      instream = new BufferedInputStream( new FileInputStream(outfile) );
	}
	 catch (FileNotFoundException fnf)
	 {
		System.err.println("Input file not found ["+outfile+"]");
		System.exit(1);
	 }
	 try
	 {
	   outstream = new BufferedOutputStream( new FileOutputStream(outfile2) );
	 }
	 catch (IOException   fnf)
	 {
	   System.err.println("Output file not created [" + outfile2 + "]");
	   System.exit(1);
	 }
	 // The same key string is passed again, with the direction flag now false, before Decrypt
	 // runs.
	 BlockCipherTool.init(false, keyStr);
	 BlockCipherTool.Decrypt(instream, outstream);
	 	try
		{
			instream.close();
			outstream.flush();
			outstream.close();		
		}
		catch (IOException closing)
		{
			closing.printStackTrace();
		}
	System.out.println("*********解密完毕*****************");	
 }

}
