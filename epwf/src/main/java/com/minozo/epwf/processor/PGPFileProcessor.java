/*
 * Static helpers that PGP-encrypt a file, one of them also signing it, using key files whose
 * paths, and the signing passphrase, come from the "PGPEncryptionConstants" application
 * properties. Both methods open every stream inside a try block and close each one in the finally
 * block in its own try. A failed close is therefore only logged, and it does not stop the other
 * streams from closing. Errors from opening files, reading keys or encrypting are rethrown
 * unchanged, so a return value of true means the whole operation finished.
 */
package com.minozo.epwf.processor;

import com.minozo.epwf.common.utils.EPWFPGPUtil;
import com.minozo.epwf.common.utils.MiscUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

public class PGPFileProcessor {

	private static Log logger = LogFactory.getLog(PGPFileProcessor.class);

	/**
	 * Encrypts inputFile to outputFile for the public key with a fixed user id from the configured
	 * key file. The output file is created or truncated before the key is read, so a later failure
	 * can leave it empty or partly written.
	 */
	public static boolean encrypt(String inputFile, String outputFile,
			boolean asciiArmored, boolean integrityCheck) throws Exception{
		FileInputStream keyIn = null;
		FileOutputStream out = null;
		try {
			keyIn = new FileInputStream(MiscUtils.getApplicationProperty("PGPEncryptionConstants","PublicKeyInputLoc"));
			out = new FileOutputStream(outputFile);
			PGPPublicKey pubKey = EPWFPGPUtil.readPublicKeyByUserId(keyIn, "CTL EPWF Dev-Test");
			EPWFPGPUtil.encryptFile(out, inputFile, pubKey, asciiArmored, integrityCheck);
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				if(out != null)
					out.close();
			} catch (IOException e) {
				logger.error("Exception occured while closing FileOutputStream", e);
			}
			
			try {
				if(keyIn != null)
					keyIn.close();
			} catch (IOException e) {
				logger.error("Exception ocuured while closing FileInputStream", e);
			}
		}
		return true;
	}

	
	/**
	 * Signs and encrypts: the recipient key is picked by the caller's publicKeyRef, and the
	 * signing key is the secret key read from the second key file, unlocked with the configured
	 * passphrase. Unlike encrypt, this method opens the input file itself and passes the stream
	 * on.
	 */
	public static boolean signAndEncrypt(String inputFilePath,
			String outputFilePath, String publicKeyRef, boolean asciiArmored,
			boolean integrityCheck) throws Exception {
		FileInputStream pubKeyIn = null;
		FileInputStream secKeyIn = null;
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			pubKeyIn = new FileInputStream(MiscUtils.getApplicationProperty("PGPEncryptionConstants","PublicKeyInputLoc"));
			secKeyIn = new FileInputStream(MiscUtils.getApplicationProperty("PGPEncryptionConstants","SecretKeyInputLoc"));
			in = new FileInputStream(inputFilePath);
			out = new FileOutputStream(outputFilePath);
			
			PGPPublicKey pubKey = EPWFPGPUtil.readPublicKeyByUserId(pubKeyIn, publicKeyRef);
			PGPSecretKey secKey = EPWFPGPUtil.readSecretKey(secKeyIn);
			EPWFPGPUtil.signEncrypt(out,in, pubKey, secKey, MiscUtils.getApplicationProperty("PGPEncryptionConstants","Passphrase"), asciiArmored, integrityCheck);
		} catch (Exception exc) {
			throw exc;
		} finally {
			
			// The data streams are closed first, then the two key streams.
			try {
				if(in != null)
					in.close();
			} catch (IOException e) {
				logger.error("Exception ouucred while closing FileInputStream", e);
			}
			
			try {
				if(out != null)
				  out.close();
			} catch (IOException e) {
				logger.error("Exception ouucred while closing FileOutputStream", e);
			}
			
			try {
				if(pubKeyIn != null)
					pubKeyIn.close();
			} catch (IOException e) {
				logger.error("Exception ouucred while closing FileInputStream", e);
			}
			
			try {
				if(secKeyIn != null)
					secKeyIn.close();
			} catch (IOException e) {
				logger.error("Exception ouucred while closing FileInputStream", e);
			}
		}
		return true;
	}
}
