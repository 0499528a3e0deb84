/*
 * Encrypts and decrypts preference strings with AES through one shared instance, which a holder
 * class builds on first use. The constructor creates three ciphers, and initCiphers keys them all
 * with the same 256-bit key: a SHA-256 digest of a fixed string. Any instance therefore reads what
 * another wrote. Values go through the CBC writer or reader with a fixed IV, and keys go through
 * the ECB keyWriter. Each result is Base64 text without line breaks, and cipher and charset
 * failures surface as SecurePreferencesException.
 */
package com.elrilor.android.contextsdk.p.crypto;

import android.util.Base64;

import com.elrilor.android.contextsdk.p.SecurePreferences;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PreferencesCryptoHelper {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String KEY_TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final String SECRET_KEY_HASH_TRANSFORMATION = "SHA-256";
	private static final String CHARSET = "UTF-8";

	/**
	 * Each cipher is initialized once and then reused, since doFinal returns a cipher to its
	 * just-initialized state after every call.
	 */
	private final Cipher writer;
	private final Cipher reader;
	private final Cipher keyWriter;

	public static PreferencesCryptoHelper getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Thread safety singleton instance creator
	 *
	 */
	private static class SingletonHolder {

		/**
		 * The holder class loads, and the instance is built, on the first getInstance call. A
		 * SecurePreferencesException from the constructor reaches that caller wrapped in
		 * ExceptionInInitializerError, and later calls fail with NoClassDefFoundError.
		 */
		public static final PreferencesCryptoHelper INSTANCE =
				new PreferencesCryptoHelper();
	}

	private PreferencesCryptoHelper() {
		try {
			// The ciphers must be assigned before initCiphers runs, because getIv reads the
			// writer's block size.
			this.writer = Cipher.getInstance(TRANSFORMATION);
			this.reader = Cipher.getInstance(TRANSFORMATION);
			this.keyWriter = Cipher.getInstance(KEY_TRANSFORMATION);

			initCiphers();

		} catch (GeneralSecurityException e) {
			throw new SecurePreferences.SecurePreferencesException(e);
		} catch (UnsupportedEncodingException e) {
			throw new SecurePreferences.SecurePreferencesException(e);
		}
	}

	protected void initCiphers() throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			InvalidAlgorithmParameterException {

		// Writer and reader share one key and one IV, so a value encrypted by the writer decrypts
		// with the reader. The ECB keyWriter takes no IV.
		final IvParameterSpec ivSpec = getIv();
		final SecretKeySpec secretKey =
				getSecretKey(getEncryptionKey());

		this.writer.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
		this.reader.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
		this.keyWriter.init(Cipher.ENCRYPT_MODE, secretKey);

	}

	/**
	 * Rebuilds the key and IV and re-initializes only the writer, leaving reader and keyWriter
	 * untouched.
	 */
	public void resetWriter()
			throws SecurePreferences.SecurePreferencesException {

		try {
			final IvParameterSpec ivSpec = getIv();
			final SecretKeySpec secretKey =
					getSecretKey(getEncryptionKey());

			this.writer.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);

		} catch (UnsupportedEncodingException e) {
			throw new SecurePreferences.SecurePreferencesException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new SecurePreferences.SecurePreferencesException(e);
		} catch (InvalidKeyException e) {
			throw new SecurePreferences.SecurePreferencesException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new SecurePreferences.SecurePreferencesException(e);
		}

	}

	/**
	 * Re-initializes only the reader in decrypt mode, with the same key and IV that initCiphers
	 * used.
	 */
	public void resetReader()
			throws SecurePreferences.SecurePreferencesException {

		try {
			final IvParameterSpec ivSpec = getIv();
			final SecretKeySpec secretKey =
					getSecretKey(getEncryptionKey());

			this.reader.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

		} catch (UnsupportedEncodingException e) {
			throw new SecurePreferences.SecurePreferencesException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new SecurePreferences.SecurePreferencesException(e);
		} catch (InvalidKeyException e) {
			throw new SecurePreferences.SecurePreferencesException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new SecurePreferences.SecurePreferencesException(e);
		}

	}

	/**
	 * Takes the first block-size bytes of a fixed string (16 for AES), so every call returns the
	 * same IV. The string must be at least one block long, or arraycopy throws.
	 */
	protected IvParameterSpec getIv() {
		byte[] iv = new byte[writer.getBlockSize()];
		System.arraycopy("qasonmdfhnciwjfngnksuhfwbebkfbksduu".getBytes(), 0, iv, 0,
		                 writer.getBlockSize());
		return new IvParameterSpec(iv);
	}

	protected SecretKeySpec getSecretKey(String key)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {

		final byte[] keyBytes = createKeyBytes(key);
		return new SecretKeySpec(keyBytes, "AES");
	}

	/**
	 * Hashes the UTF-8 bytes of the key string with SHA-256, giving 32 bytes, which getSecretKey
	 * uses as an AES-256 key.
	 */
	protected byte[] createKeyBytes(String key)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {

		final MessageDigest md = MessageDigest.getInstance(SECRET_KEY_HASH_TRANSFORMATION);
		md.reset();
		final byte[] keyBytes = md.digest(key.getBytes(CHARSET));
		return keyBytes;
	}

	public String encrypt(final String value)
	throws SecurePreferences.SecurePreferencesException {

		return encrypt(value, this.writer);
	}

	/**
	 * Encrypt the specified key
	 *
	 * @param value
	 * @return encrypted key
	 * @throws SecurePreferences.SecurePreferencesException
	 */
	public String encryptKey(final String value)
	throws SecurePreferences.SecurePreferencesException {

		return encrypt(value, this.keyWriter);
	}

	/**
	 * Encodes the value as UTF-8, runs it through the given cipher in a single doFinal, and
	 * Base64-encodes the output without line breaks. For example, a 5-byte value padded by PKCS5
	 * becomes one 16-byte block, which is 24 Base64 characters.
	 */
	protected String encrypt(final String value, final Cipher writer)
	throws SecurePreferences.SecurePreferencesException {
		byte[] secureValue;
		try {
			secureValue = convert(writer, value.getBytes(CHARSET));
		} catch (UnsupportedEncodingException e) {
			throw new SecurePreferences.SecurePreferencesException(e);
		}
		String secureValueEncoded = Base64.encodeToString(secureValue, Base64.NO_WRAP);
		return secureValueEncoded;
	}

	/**
	 * Reverses the writer path: Base64 decode, CBC decrypt with the reader, then UTF-8 decode.
	 * Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not wrapped.
	 * Wrong padding fails inside convert.
	 */
	public String decrypt(final String securedEncodedValue) {
		final byte[] securedValue = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
		final byte[] value = convert(this.reader, securedValue);
		try {
			return new String(value, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new SecurePreferences.SecurePreferencesException(e);
		}
	}

	/**
	 * Catches any exception from doFinal, including bad padding and illegal block size, and
	 * rethrows it as SecurePreferencesException.
	 */
	private static byte[] convert(final Cipher cipher, final byte[] bs)
	throws SecurePreferences.SecurePreferencesException {
		try {
			return cipher.doFinal(bs);
		} catch (Exception e) {
			throw new SecurePreferences.SecurePreferencesException(e);
		}
	}

	/**
	 * Builds the key source from the charset name, the hash name and a fixed suffix, so it is
	 * identical on every call and every device.
	 */
	private String getEncryptionKey() {
		StringBuilder sb = new StringBuilder();
		sb.append(CHARSET).append(SECRET_KEY_HASH_TRANSFORMATION);
		sb.append("ENCRYPTION_KEY_PLACEHOLDER");
		return sb.toString();
	}
}
