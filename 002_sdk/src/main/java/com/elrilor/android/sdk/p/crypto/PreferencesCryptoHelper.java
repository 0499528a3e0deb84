/*
 * Shares one lazily created instance holding three ciphers with the same AES key: writer and
 * reader use CBC with a fixed IV for values, and keyWriter uses ECB for preference names. The key
 * is the SHA-256 digest of a constant string, and the IV is the first block of another constant
 * string, so equal plaintexts encrypt to equal Base64 text. Values go in as UTF-8, pass through a
 * single doFinal and come out as single-line Base64, and decrypt reverses these steps. Failures
 * are rethrown as SecurePreferencesException.
 */
package com.elrilor.android.sdk.p.crypto;

import android.util.Base64;

import com.elrilor.android.sdk.p.SecurePreferences.SecurePreferencesException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A helper class for encrypting and decrypting string values and keys in shared preferences.
 */
public class PreferencesCryptoHelper {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String SECRET_KEY_HASH_TRANSFORMATION = "SHA-256";
    public static final String CHARSET = "UTF-8";
    /**
     * All three ciphers are shared by every caller; each use is a single doFinal, which returns
     * the cipher to its initialised state for the next call.
     */
    private final Cipher writer;
    private final Cipher reader;
    private final Cipher keyWriter;

    /**
     * The holder class creates INSTANCE on the first call; a constructor failure then surfaces as
     * an ExceptionInInitializerError around the SecurePreferencesException.
     */
    public static PreferencesCryptoHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private static class SingletonHolder {
        public static final PreferencesCryptoHelper INSTANCE = new PreferencesCryptoHelper();
    }

    
    private PreferencesCryptoHelper() {
        try {
            writer = Cipher.getInstance(TRANSFORMATION);
            reader = Cipher.getInstance(TRANSFORMATION);
            keyWriter = Cipher.getInstance(KEY_TRANSFORMATION);
            initCiphers();
        } catch (final GeneralSecurityException e) {
            throw new SecurePreferencesException(e);
        } catch (final UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }

    }

    protected void initCiphers() throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeyException, InvalidAlgorithmParameterException {
        // The key and IV are rebuilt from the same constants that resetWriter and resetReader use,
        // so re-initialising any cipher yields the same state.
        final IvParameterSpec ivSpec = getIv();
        final SecretKeySpec secretKey = getSecretKey(getEncryptionKey());
        writer.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        reader.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        // ECB takes no IV, which lets one preference name encrypt to the same stored name on every
        // call.
        keyWriter.init(Cipher.ENCRYPT_MODE, secretKey);

    }

    /**
     * Puts only the writer back into its fresh encrypt state with the same key and IV; reader and
     * keyWriter are left as they are.
     */
    public void resetWriter() throws SecurePreferencesException {
        try {
            final IvParameterSpec ivSpec = getIv();
            final SecretKeySpec secretKey = getSecretKey(getEncryptionKey());
            writer.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        } catch (final UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        } catch (final NoSuchAlgorithmException e) {
            throw new SecurePreferencesException(e);
        } catch (final InvalidKeyException e) {
            throw new SecurePreferencesException(e);
        } catch (final InvalidAlgorithmParameterException e) {
            throw new SecurePreferencesException(e);
        }
    }

    public void resetReader() throws SecurePreferencesException {
        try {
            final IvParameterSpec ivSpec = getIv();
            final SecretKeySpec secretKey = getSecretKey(getEncryptionKey());
            reader.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        } catch (final UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        } catch (final NoSuchAlgorithmException e) {
            throw new SecurePreferencesException(e);
        } catch (final InvalidKeyException e) {
            throw new SecurePreferencesException(e);
        } catch (final InvalidAlgorithmParameterException e) {
            throw new SecurePreferencesException(e);
        }
    }

    /**
     * In CBC mode, we need an Initialization Vector (IV). This method builds a fixed IV of one
     * cipher block from a constant string.
     * 
     * @return a fixed initialization vector
     */
    protected IvParameterSpec getIv() {
        // The AES block size is 16, so the first 16 bytes of the 35-character constant form the
        // IV; the constant must be at least one block long or the copy throws.
        final byte[] iv = new byte[writer.getBlockSize()];
        final String input = new StringBuilder()
                .append("qasonmdfhnciwjfngnksuhfwbebkfbksduu")
                .toString();
        System.arraycopy(input.getBytes(), 0, iv, 0, writer.getBlockSize());
        return new IvParameterSpec(iv);
    }

    protected SecretKeySpec getSecretKey(final String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {
        // SHA-256 gives 32 bytes, so this is a 256-bit AES key.
        final byte[] keyBytes = createKeyBytes(key);
        return new SecretKeySpec(keyBytes, "AES");
    }

    protected byte[] createKeyBytes(final String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {
        final MessageDigest md = MessageDigest.getInstance(SECRET_KEY_HASH_TRANSFORMATION);
        md.reset();
        final byte[] keyBytes = md.digest(key.getBytes(CHARSET));
        return keyBytes;
    }

    public String encrypt(final String value) throws SecurePreferencesException {
        return encrypt(value, writer);
    }

    public String encrypt(final byte[] value) throws SecurePreferencesException {
        return encrypt(value, writer);

    }

    /**
     * Names use keyWriter and values use writer; both share the key and differ only in mode and
     * IV.
     */
    public String encryptKey(final String value) throws SecurePreferencesException {
        return encrypt(value, keyWriter);
    }

    protected String encrypt(final String value, final Cipher writer) throws SecurePreferencesException {
        try {
            return encrypt(value.getBytes(CHARSET), writer);
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    protected String encrypt(final byte[] value, final Cipher writer) throws SecurePreferencesException {
        final byte[] secureValue = convert(writer, value);
        final String secureValueEncoded = Base64.encodeToString(secureValue, Base64.NO_WRAP);
        return secureValueEncoded;
    }

    public String decrypt(final String securedEncodedValue) {
        // Malformed Base64 throws IllegalArgumentException here, which is not wrapped; data
        // encrypted with another key usually fails its padding check in convert instead.
        final byte[] securedValue = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
        final byte[] value = convert(reader, securedValue);
        try {
            return new String(value, CHARSET);
        } catch (final UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    /**
     * Every exception from doFinal, including bad padding, is rethrown unchecked.
     */
    private static byte[] convert(final Cipher cipher, final byte[] bs) throws SecurePreferencesException {
        try {
            return cipher.doFinal(bs);
        } catch (final Exception e) {
            throw new SecurePreferencesException(e);
        }
    }

    /**
     * The SHA-256 digest of this concatenation is the AES key, so changing any of the three pieces
     * makes every stored value and name unreadable.
     */
    private String getEncryptionKey() {
        final StringBuilder localPasswordBuilder = new StringBuilder();
        localPasswordBuilder.append("UTF-8");
        localPasswordBuilder.append("SHA-256");
        localPasswordBuilder.append("ENCRYPTION_KEY_PLACEHOLDER");
        return localPasswordBuilder.toString();

    }

}
