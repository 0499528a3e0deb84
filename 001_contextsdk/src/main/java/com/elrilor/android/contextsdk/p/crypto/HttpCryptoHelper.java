package com.elrilor.android.contextsdk.p.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HttpCryptoHelper {

	private static final String TRANSFORMATION = "DESEDE/CBC/PKCS5Padding";

	/**
	 * Encrypt a String and returns the result as a B64 string
	 *
	 * @param clear
	 * @return String result in B64, null if any error occurs
	 */
	public static String encrypt(final String clear) {
		try {
			return encrypt(clear.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Encrypt a byte[] and returns the result as a B64 string
	 *
	 * @param clear
	 * @return String result in B64, null if any error occurs
	 */
	public static String encrypt(final byte[] clear) {
		try {
			final Cipher cipher = Cipher.getInstance(TRANSFORMATION);

			final byte[] keyAaron = "UTF-8SHA-256ENCRYPTION_KEY_PLACEHOLDER".getBytes();
			final MessageDigest m = MessageDigest.getInstance("sha1");
			m.reset();

			final byte[] toHash = m.digest(keyAaron);

			final byte[] key = new byte[16];
			System.arraycopy(toHash, 0, key, 0, 16);

			final SecretKeySpec secretKey = new SecretKeySpec(key, "DES");

			final byte[] aaronivParam = new byte[cipher.getBlockSize()];
			System.arraycopy("abcdefgh".getBytes(), 0, aaronivParam, 0, cipher.getBlockSize());

			final IvParameterSpec ivSpec = new IvParameterSpec(aaronivParam);

			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);

			final byte[] firstEnc = cipher.update(clear, 0, clear.length);

			final byte[] aaronenc = cipher.doFinal();

			final byte[] finalenc = new byte[firstEnc.length + aaronenc.length];
			System.arraycopy(firstEnc, 0, finalenc, 0, firstEnc.length);
			System.arraycopy(aaronenc, 0, finalenc, firstEnc.length, aaronenc.length);

			return Base64.encodeToString(finalenc, Base64.NO_WRAP);

		} catch (InvalidKeyException e) {
		} catch (InvalidAlgorithmParameterException e) {
		} catch (IllegalBlockSizeException e) {
		} catch (BadPaddingException e) {
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		}

		return null;
	}

}
