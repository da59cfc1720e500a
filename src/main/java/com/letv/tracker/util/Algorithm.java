/*
 * Static helpers for MD5 hex digests of UTF-8 text, DES/ECB/PKCS5 encryption and decryption of
 * byte arrays, conversion between byte arrays and lowercase hex strings, and swapping the case of
 * ASCII letters.
 */
package com.letv.tracker.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Algorithm {
	/**
	 * 
	 * 计算字符串的MD5值（utf-8编码）
	 */
	public static String getMd5(String plainText) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes(Charset.forName("utf-8")));
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// The signed byte is shifted into the range 0..255 and padded to two hex digits:
				// -1 becomes 255 and then "ff", and 10 becomes "0a". The 16-byte digest therefore
				// always gives 32 characters.
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			// 32位16进制字符串
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Returns null only when the platform provides no MD5 implementation.
			return null;
		}

	}

	/**
	 * 
	 * 对字节数组进行DES加密
	 */

	public static byte[] desEncrypt(byte[] plainBytes, byte[] key)
			throws GeneralSecurityException {
		// 生成密钥
		SecretKeySpec deskey = new SecretKeySpec(key, "DES");
		// 加密
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// PKCS5 padding always adds 1 to 8 bytes, so the ciphertext length is the next multiple of
		// 8 above the input length: 13 bytes become 16, and 16 bytes become 24.
		cipher.init(Cipher.ENCRYPT_MODE, deskey);
		return cipher.doFinal(plainBytes);
	}

	/**
	 * 
	 * 对字节数组进行DES解密
	 */
	public static byte[] desDecrypt(byte[] encryptBytes, byte[] key)
			throws GeneralSecurityException {
		// 生成密钥
		SecretKeySpec deskey = new SecretKeySpec(key, "DES");
		// 解密
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// Input with the wrong length or invalid padding, such as data encrypted under another
		// key, surfaces as a GeneralSecurityException from doFinal.
		cipher.init(Cipher.DECRYPT_MODE, deskey);
		return cipher.doFinal(encryptBytes);
	}

	/**
	 * 
	 * 字节数组转16进制字符串
	 */
	public static String byteArr2HexStr(byte[] bytesTmp) throws Exception {
		String str = "";
		int len = bytesTmp.length;
		StringBuffer hexstr = new StringBuffer(len * 2);
		int tmp;
		for (int i = 0; i < len; i++) {
			// This is the same unsigned conversion as in getMd5, so the byte {0x0A, (byte)0xFF}
			// array becomes "0aff".
			if (bytesTmp[i] < 0) {
				tmp = bytesTmp[i] + 256;
			} else {
				tmp = bytesTmp[i];
			}
			if (tmp < 16) {
				hexstr.append("0");
			}
			hexstr.append(Integer.toString(tmp, 16));
		}
		str = hexstr.toString();
		return str;

	}

	/**
	 * 
	 * 16进制字符串转字节数组
	 */
	public static byte[] hexStr2ByteArr(String strIn) throws Exception {

		byte[] arrB = strIn.getBytes();
		int iLen = arrB.length;

		// Each pair of characters becomes one byte, so "1aff" gives {0x1a, -1}. The input must
		// have an even length, because with an odd length the last two-character slice runs past
		// the array and throws.
		byte[] arrOut = new byte[iLen / 2];
		for (int i = 0; i < iLen; i = i + 2) {
			String strTmp = new String(arrB, i, 2);
			arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
		}
		return arrOut;

	}

	/**
	 * 
	 * 大小写转换，相应大写字母变成小写字母，相反小写变大写
	 * 
	 * 
	 */
	public static String stringChangeCapital(String s) {
		char[] sChar = s.toCharArray();

		for (int i = 0; i < s.length(); i++) {
			// Only the ASCII letters a-z and A-Z are swapped; every other character is kept, so
			// "aB9é" becomes "Ab9é".
			if ((sChar[i] >= 'a') && (sChar[i] <= 'z')) // 先检查是否是小写字母
			{
				sChar[i] = Character.toUpperCase(sChar[i]);
			} else if ((sChar[i] >= 'A') && (sChar[i] <= 'Z'))// 再检查是否是大写字母
			{
				sChar[i] = Character.toLowerCase(sChar[i]);
			}
		}
		return String.valueOf(sChar);
	}

}
