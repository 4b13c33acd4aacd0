/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, passing ciphertext around
 * as MIME Base64 text. The key text is read from the application property desEncryptionKey in
 * group EPWF.CryptoGraphy once, when the class initializes. On the first call to either public
 * method, configureCipher builds the key, the fixed IV and the Cipher, and both methods then share
 * that one static Cipher. Both methods are synchronized because each re-inits the shared Cipher in
 * its own mode before doFinal. Each caught crypto exception is logged and rethrown unchanged.
 */
package com.minozo.epwf.common.utils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Base64;

public class CryptographyUtil {

	/**
	 * Together with desCipher and paramSpec, this is shared static state written only by
	 * configureCipher and read under the class lock by both public methods.
	 */
	private static SecretKey secretKey;
	private static Cipher desCipher;
	private static AlgorithmParameterSpec paramSpec;
	private static final Logger logger = LoggerFactory.getLogger(CryptographyUtil.class);
	/**
	 * If this property resolves to null, configureCipher fails with a NullPointerException when it
	 * calls getBytes.
	 */
	private static final String desEncryptionKey = MiscUtils.getApplicationProperty("EPWF.CryptoGraphy", "desEncryptionKey");

	/**
	 * Configure the instance of Cipher for encryption and decryption based on
	 * DES algorithm.
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws InvalidKeySpecException
	 */
	private static void configureCipher() throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException {
		// DESKeySpec takes the first 8 bytes of the key text's default-charset encoding and throws
		// InvalidKeyException if there are fewer than 8.
		KeySpec ks = new DESKeySpec(desEncryptionKey.getBytes());
		SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
		secretKey = skf.generateSecret(ks);

		// CBC requires an Initialization Vector
		byte[] iv =  {
                (byte) 0x8E, 0x12, 0x39, (byte) 0x9C, 0x07, 0x72, 0x6F, 0x5A
        };
		// The same IV is used for every call. Decryption depends on it matching the IV used at
		// encryption, and equal plaintexts encrypt to equal ciphertexts.
		paramSpec = new IvParameterSpec(iv);

		// Create Cipher: DES algorithm with CBC mode and PKCS5 Padding
		desCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
	}

	/**
	 * This encrypts the data with DES algorithm in CBC mode with PKCS5 Padding
	 * and returns the cipher text which is base64 encoded string
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static synchronized String encryptData(String data) throws Exception {
		logger.info("encryptData()++++++");
		 StringBuffer encryptedCipherText = null;
		try {
			// desCipher is assigned last in configureCipher. If an earlier step throws, it stays
			// null and the next call retries the whole setup.
			if (desCipher == null){
				configureCipher();
			}
			
			// The shared Cipher must be re-initialized on every call because encryptData and
			// decryptData leave it in opposite modes.
			desCipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
			
			// Encrypt the data
			byte[] byteDataToEncrypt = data.getBytes();
			// PKCS5 padding always adds 1 to 8 bytes. A 5-byte input becomes 8 bytes of
			// ciphertext, and an 8-byte input becomes 16. A null data argument fails with a
			// NullPointerException on the line above, which no catch here handles.
			byte[] byteCipherText = desCipher.doFinal(byteDataToEncrypt);
			logger.debug("byteCipherText.."+ byteCipherText);
			
			// base 64 encode to make it readable
			encryptedCipherText = new StringBuffer(Base64.getMimeEncoder().encodeToString(byteCipherText));
			logger.info("Cipher Text generated using DES with CBC mode and PKCS5 Padding is "	+ encryptedCipherText);
		} catch (InvalidKeyException invalidKey) {
			logger.error(" Invalid Key Passed ", invalidKey);
			 logger.debug("decryptData()------");
			 throw invalidKey;
		} catch (InvalidKeySpecException invalidKeySpec) {
			logger.error(" Invalid Key Spec ", invalidKeySpec);
			logger.debug("decryptData()------");
			 throw invalidKeySpec;
		} catch (BadPaddingException badPadding) {
			logger.error(" Bad Padding ", badPadding);
			logger.debug("decryptData()------");
			throw badPadding;
		} catch (IllegalBlockSizeException illegalBlockSize) {
			logger.info(" Illegal Block Size ", illegalBlockSize);
			logger.debug("decryptData()------");
			 throw illegalBlockSize;
		} catch (NoSuchAlgorithmException e) {
			logger.info(" No Such Algorithm ", e);
			logger.debug("decryptData()------");
			 throw e;
		} catch (NoSuchPaddingException e) {
			logger.info(" No Such PaddingException ", e);
			logger.debug("decryptData()------");
			 throw e;
		} catch (InvalidAlgorithmParameterException e) {
			logger.info(" Invalid AlgorithmParameter Exception ", e);
			logger.debug("decryptData()------");
			 throw e;
		}
		logger.info("encryptData()------");
		return encryptedCipherText.toString();
	}

	/**
	 * This decrypts the encrypted, base64 encoded string of data using DES
	 * algorithm in CBC mode with PKCS5 Padding and returns the decrypted
	 * original data
	 * 
	 * @param decryptionData
	 * @return
	 * @throws Exception
	 */
	public static synchronized String decryptData(String decryptionData) throws Exception {
		logger.info("decryptData()++++++");
		StringBuffer strDecryptedText = null;
		try {
	        if(desCipher == null){
	        	configureCipher();
	        }
	        // The decoded text must be a multiple of 8 bytes and carry valid padding. Otherwise
	        // doFinal throws IllegalBlockSizeException or BadPaddingException, which are logged
	        // and rethrown below.
	        desCipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
	
	        // Decode base64 to get bytes
	        byte[] decodeText = Base64.getMimeDecoder().decode(decryptionData);
	
	        // Decrypt
	        byte[] byteDecryptedText = desCipher.doFinal(decodeText);
	        
	        // Bytes become text with the platform default charset, matching getBytes in
	        // encryptData. A round trip therefore holds only when both sides use the same default.
	        strDecryptedText = new StringBuffer(new String (byteDecryptedText));

		} catch (InvalidKeyException invalidKey) {
			logger.error(" Invalid Key Passed ", invalidKey);
			 logger.debug("decryptData()------");
			 throw invalidKey;
		} catch (InvalidKeySpecException invalidKeySpec) {
			logger.error(" Invalid Key Spec ", invalidKeySpec);
			logger.debug("decryptData()------");
			 throw invalidKeySpec;
		} catch (BadPaddingException badPadding) {
			logger.error(" Bad Padding ", badPadding);
			logger.debug("decryptData()------");
			 throw badPadding;
		} catch (IllegalBlockSizeException illegalBlockSize) {
			logger.error(" Illegal Block Size ", illegalBlockSize);
			logger.debug("decryptData()------");
			 throw illegalBlockSize;
		} catch (NoSuchAlgorithmException e) {
			logger.error(" No Such Algorithm ", e);
			logger.debug("decryptData()------");
			throw e;
		} catch (NoSuchPaddingException e) {
			logger.error(" No Such PaddingException ", e);
			logger.debug("decryptData()------");
			 throw e;
		} catch (InvalidAlgorithmParameterException e) {
			logger.error( " Invalid AlgorithmParameter Exception ", e);
			logger.debug("decryptData()------");
			throw e;
	        
        }
		logger.info("decryptData()------");
		return strDecryptedText.toString();
	}
	
	
}
