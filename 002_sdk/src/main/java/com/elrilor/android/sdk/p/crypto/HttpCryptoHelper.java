/*
 * Encrypts a string or byte array with Triple DES in CBC mode with PKCS5 padding and returns the
 * ciphertext as single-line Base64. The key is derived on every call from a SHA-1 digest of a
 * constant string, and the IV is a constant string, so equal input gives equal output. Any of the
 * caught checked cryptographic exceptions, or an unsupported charset, makes the result null.
 */
package com.elrilor.android.sdk.p.crypto;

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

    public static String encrypt(String clear) {
        try {
            return encrypt(clear.getBytes("UTF-8"));

        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String encrypt(byte[] clear) {
        try {
            Cipher mWriter = Cipher.getInstance(TRANSFORMATION);

            // The same three constant pieces as the preferences key, but turned into bytes with
            // the platform default charset and hashed with SHA-1 instead of SHA-256.
            byte[] keyBytesIn = new StringBuilder()
                    .append("UTF-8")
                    .append("SHA-256")
                    .append("ENCRYPTION_KEY_PLACEHOLDER")
                    .toString().getBytes();

            MessageDigest md = MessageDigest.getInstance("sha1");
            md.reset();
            // SHA-1 yields 20 bytes; only the first 16 are copied below, and the last 4 are
            // unused.
            byte[] keyBytesd = md.digest(keyBytesIn);

            // A two-key DESede key (K1 K2 K1), as Android's provider makes of 16 bytes
            byte[] keyv = new byte[24];
            System.arraycopy(keyBytesd, 0, keyv, 0, 16);
            System.arraycopy(keyBytesd, 0, keyv, 16, 8);
                SecretKeySpec secretKey = new SecretKeySpec(keyv, "DESede");

            // The DESede block size is 8, so the IV is exactly the 8 bytes of the constant string;
            // a longer block size would make this copy run past the string's bytes.
            byte[] iv = new byte[mWriter.getBlockSize()];
            System.arraycopy("abcdefgh".getBytes(), 0, iv, 0, mWriter.getBlockSize());
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            mWriter.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            // update emits the whole blocks and doFinal emits the padded last block; for example,
            // 10 input bytes give 8 bytes from update and 8 from doFinal, joined into 16.
            byte[] part1 = mWriter.update(clear, 0, clear.length);
            byte[] part2 = mWriter.doFinal();
            byte[] output = new byte[part1.length + part2.length];
            System.arraycopy(part1, 0, output, 0, part1.length);
            System.arraycopy(part2, 0, output, part1.length, part2.length);

            // NO_WRAP keeps the Base64 output on one line.
            return Base64.encodeToString(output, Base64.NO_WRAP);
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
