/*
 * Encrypts and decrypts strings with AES under one fixed key built in code, so text produced by
 * encrypt can be turned back by decrypt. encrypt turns UTF-8 bytes into cipher bytes and then
 * Base64 text, and decrypt undoes those steps in reverse order. Both methods get their key through
 * generateSecretKey, which wraps the bytes from getKey.
 */
package com.ixdator.desktopclient.utils.crypto;

import java.security.Key;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypto {

	private static final String RED         = "KEYPART1";
	private static final String ORANGE      = "KEYPART2";
	private static final String YELLOW      = "KEYPART3";
	private static final String GREEN       = "KEYPART4";
	
	private static final String BLUE        = "KEY1";
	private static final String INDIGO      = "KEY2";
	private static final String VIOLET      = "KEY3";
	private static final String COLOR       = "KEY4";
	
	
    private static final String CRYPTO_ALGO = "AES";
    
    /**
     * Encrypts String using AES.
     * @param text plain text
     * @return Base64 encoded cipher text
     */
    public static String encrypt(String text) throws Exception {
        byte[] rawByte = text.getBytes("UTF-8");
        
        // The bare "AES" name leaves mode and padding to the provider default, so both methods
        // must use the same name for decrypt to read encrypt's output.
        Cipher cipher = Cipher.getInstance(CRYPTO_ALGO);
        cipher.init(Cipher.ENCRYPT_MODE, generateSecretKey());
        byte[] encryptedByte = cipher.doFinal(rawByte);
        Base64.Encoder encoder = Base64.getEncoder();
        String cipherText = encoder.encodeToString(encryptedByte);        
        
        return cipherText;
    }

    /**
     * Decrypts String using AES.
     * @param encryptedText Base64 encoded cipher text
     * @return plain text
     */
    public static String decrypt(String encryptedText) throws Exception {
      
        Base64.Decoder decoder = Base64.getDecoder();
    	// Input that is not valid Base64 throws IllegalArgumentException here, before any cipher
    	// work.
    	byte[] encryptedTextByte = decoder.decode(encryptedText);
    	
    	Cipher cipher = Cipher.getInstance(CRYPTO_ALGO);
    	cipher.init(Cipher.DECRYPT_MODE, generateSecretKey());
    	byte[] decryptedByte = cipher.doFinal(encryptedTextByte);
    	String decryptedText = new String(decryptedByte, "UTF-8");

    	return decryptedText;
    }

    /**
     * Builds the 16 byte key from two 8 character parts.
     */
    private static byte[] getKey() throws Exception {
        
    	byte[] secretKeyArray = new byte[16];
        
        // Copies String.length() bytes of each part, which matches the byte count only for
        // single-byte characters. RED fills from index 0 and GREEN follows it. Unfilled bytes stay
        // zero, and a combined length above 16 throws IndexOutOfBoundsException.
        System.arraycopy(RED.getBytes("UTF-8"), 0, secretKeyArray, 0, RED.length());
        System.arraycopy(GREEN.getBytes("UTF-8"), 0, secretKeyArray, RED.length(), GREEN.length());
        
        return secretKeyArray;
    }    
    

    /**
     * Generates standardized Secret Key.
     * @return AES secret key
     * @throws Exception
     */
    private static Key generateSecretKey() throws Exception {
        Key key = new SecretKeySpec(getKey(), CRYPTO_ALGO);
        return key;
    }

}
