/*
 * Checks level 5 and 6 licences. The base-32 licence is decoded to bits, split into 64 cipher bits
 * and 16 key bits, and the key bits replace two bytes of a per-level DES base key. The licence
 * passes when the decrypted text, read as Base64 and re-encoded in base-32, is a prefix of the
 * device ID. Any exception yields false.
 */
package de.alsanor.framework.rungps.coreuv.components.licence;

import de.alsanor.framework.rungps.coreuv.utils.Base64;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.utils.Base32;
import de.alsanor.framework.rungps.frameworks.utils.MyBitArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Validator {
	
	public static boolean Validate(String licence, int level, String deviceID) 
	{
		try {
			// The 10 decoded bytes hold 80 bits: 35 cipher bits, 16 key bits and 29 more cipher
			// bits, filling an 8-byte cipher block.
			int physicalCipherLen = 8;
			int physicalKeyLen = 10;
			boolean[] bLig = MyBitArray.ToBitArray( 
			      Base32.Decode(licence, physicalKeyLen)      );
			
			int cipherLen=35;
			int keyLen=16;

			boolean[] bCiph = new boolean[physicalCipherLen*8];
			boolean[] bKey = new boolean[keyLen];
	
			// the key bits are embedded between the two parts of the cipher bits
			MyBitArray.CopyBits(bLig, bCiph, 0, 0, cipherLen);
	
			MyBitArray.CopyBits(bLig, bKey, cipherLen, 0, keyLen);

			// Copies licence bits 51 to 79 into cipher positions 35 to 63.
			MyBitArray.CopyBits(bLig, bCiph, 
			    keyLen + cipherLen,  cipherLen, 
			    physicalCipherLen * 8 - cipherLen);

			byte[] cipher = MyBitArray.ToByteArray(bCiph);
			byte[] key = MyBitArray.ToByteArray(bKey);
			
			byte[] base32Key;
			// Cloning keeps the shared per-level key arrays unchanged when two bytes are patched
			// below.
			if(level == 5) base32Key = FormatUtils.desKeyLevel5.clone();
			else if(level == 6) base32Key = FormatUtils.desKeyLevel6.clone();
			else return false;
			
			// replace two bytes of the base key
			base32Key[1] = key[0];
			base32Key[3] = key[1];
			
			String clearText = decrypt( cipher, base32Key );

			// the decoded text must be a prefix of the device ID
			
			return deviceID.startsWith(
			   Base32.Encode( Base64.fromBase64String( clearText + '=' ) ) );
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Decrypts with DES in CBC mode, using the same bytes as key and IV. Returns null if setting
	 * up the cipher or decrypting fails, for example on bad padding after a wrong key.
	 */
	static String decrypt(byte[] topSecretData, byte[] base32Key) 
	{
		Cipher cipher;
		try {
			SecretKeySpec keySpec = new SecretKeySpec(base32Key, "DES");
			SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
			cipher = Cipher.getInstance("DES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(base32Key));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			byte[] clear = cipher.doFinal(topSecretData);
			return new String(clear, "UTF8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
