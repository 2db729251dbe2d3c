/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding and carries the ciphertext as Base64
 * text. Each call builds a new Cipher from getKey and getIvSpec, which read the public static
 * strings key and iv at that moment. Changing either string between encrypt and decrypt makes
 * earlier ciphertext fail or decode to other text. Any cipher or Base64 failure is rethrown as
 * RuntimeException.
 */
package com.dalrotor.removal.for_.android.data;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

	public static String key = "1";
	/**
	 * Only the first 16 UTF-8 bytes count: a 20-byte string is cut to 16 bytes, and a shorter one
	 * is zero-filled.
	 */
	public static String iv = "2";

	static AlgorithmParameterSpec getIvSpec() {

		AlgorithmParameterSpec ivSpec = null;
		try {
			// AES/CBC needs a 16-byte IV: the string is padded with zero bytes.
			ivSpec = new IvParameterSpec(java.util.Arrays.copyOf(iv.getBytes("UTF-8"), 16));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return ivSpec;
	}

	// The AES key is the SHA-256 digest of the key string.
	static Key getKey() {

		MessageDigest sha;
		Key secretKey = null;
		try {
			sha = MessageDigest.getInstance("SHA-256");
			// The 32-byte SHA-256 digest gives an AES-256 key whatever the length of the key
			// string.
			byte[] afKey = sha.digest(key.getBytes("UTF-8"));

			secretKey = new SecretKeySpec(afKey, "AES");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Returns null if the digest algorithm or the encoding is unavailable.
		return secretKey;
	}

	public static String decrypt(String toDecrypt) {

		String ret = "";
		try {

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, getKey(), getIvSpec());

			byte[] encrypted = Base64.decode(toDecrypt);
			byte[] bret = cipher.doFinal(encrypted);
			// Decoded with the platform default charset, matching encrypt's plain.getBytes(), so a
			// round trip on the same platform gives back the same text.
			ret = new String(bret);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return ret;
	}

	public static String encrypt(String plain) {
		String ret = "";
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), getIvSpec());
			byte[] text = plain.getBytes();

			byte[] bret = cipher.doFinal(text);

			ret = Base64.encodeBytes(bret);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return ret;
	}
}
