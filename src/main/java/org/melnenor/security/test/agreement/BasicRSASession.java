package org.melnenor.security.test.agreement;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.melnenor.security.agreement.ClientSide;
import org.melnenor.security.agreement.ServerSide;

 /**
  *
  * Demonstrates Basic Secure communication between Sender & Reciver.
  * This happens over TCP channel with authentication and all
  *
  */
public class BasicRSASession {
	
	//BootStrapping Stuff
	private static KeyStore key_store = null;
	private static char[] ks_pass = null;
	private static int port = 1887;
	private static SecureRandom sec_rand = null;
	
	/**
	 * Runs both ends in one process. Any failure while loading keys/session.str, seeding or
	 * running a side is only printed, never rethrown.
	 */
	public static void main(String[] args)
	{
		//Adding Security Provider
		Security.addProvider(new BouncyCastleProvider()); 
		
		//Initialize
    	try{
    		// Needs the SUN provider; without it getInstance throws and the catch below prints it.
    		sec_rand = SecureRandom.getInstance("SHA1PRNG", "SUN"); //using the SUN provider for Secure Random 
    		key_store = KeyStore.getInstance("JKS", "SUN"); //using a SUN JKS KeyStore
    		ks_pass = "foobar".toCharArray();//password to a KeyStore
    		FileInputStream key_store_in = new FileInputStream("keys/session.str");
    		key_store.load(key_store_in, ks_pass);
    		key_store_in.close();

    		//Salting SecureRandom from /dev/urandom
    		if(new File("/dev/urandom").exists()){
    			System.out.println("Salting SecureRandom (SHA1PRNG) from /dev/urandom");
    			byte[] salt = new byte[8192];
    			(new FileInputStream("/dev/urandom")).read(salt);
    			sec_rand.setSeed(salt);
    			// Seed bytes are zeroed once handed to setSeed so they do not stay in this array.
    			for(int t = 0; t < salt.length; t++) //wipe salt
    				salt[t]=0;
    			salt = null;
    		}
    		
    		//INV Server, The Server propceeds by invoking the Server
    		ServerSide server_side = new ServerSide(key_store, ks_pass, port, sec_rand);
    		
    		//Client, The Client proceeds by invoking the Server & connecting to the other extreme
    		ClientSide client_side = new ClientSide(key_store, ks_pass, port, sec_rand);
    		
    		// The server side is invoked before the client side; both share the same key store,
    		// password, port and random source.
    		server_side.invokeServer();
    		client_side.doClientSide();
    		
    	}catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}		
 
	}

}
