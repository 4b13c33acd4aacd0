/*
 * Manual check that encrypts a fixed account number with CryptographyUtil, decrypts the result,
 * and prints the original, encrypted and decrypted values so they can be compared by eye.
 */
package com.minozo.epwf.util;

import com.minozo.epwf.common.utils.CryptographyUtil;

public class CryptographyUtilTest {

	public static void main(String[] args) {
		
		String bankAccountNumber="345678961234";
		// Replaced when encryption succeeds; if encryptData throws, this starting value is printed
		// and the decrypted value prints as null.
		String encrytedBankAccountNumber="/n8UoNTh/7w=";
		String decryptedBankAccountNumber = null;;
		
		try {
			encrytedBankAccountNumber = CryptographyUtil.encryptData(bankAccountNumber);	// Encrypting the Bank Account
			decryptedBankAccountNumber = CryptographyUtil.decryptData(encrytedBankAccountNumber);	// Decrypting the Bank Account
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.out.println("bankAccountNumber: "+ bankAccountNumber);	//345678961234
		System.out.println("encrytedBankAccountNumber: "+ encrytedBankAccountNumber);
		System.out.println("decryptedBankAccountNumber: "+ decryptedBankAccountNumber);
		

	}

}
