/*
 * Wraps a JSON request description in a small JSON envelope holding ciphertext from
 * HttpCryptoHelper. For COMPRESS_ENCRYPT, the UTF-8 bytes are first gzip-compressed behind a
 * length prefix. The envelope then carries a compressed flag so the receiver knows to inflate
 * after decrypting.
 */
package com.elrilor.android.sdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.elrilor.android.sdk.p.crypto.HttpCryptoHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

class EncryptedMessageGenerator {
    private static final String TAG = "EncryptedMessageGenerator";
    private static final boolean DEBUG = false;

    private static final String KEY_CIPHER_TEXT = "ciphertext";
    private static final String KEY_COMPRESS = "compressed";

    /**
     * Returns {"ciphertext":...} plus "compressed":true for COMPRESS_ENCRYPT, or null when the
     * cipher text is empty or a step fails; NONE is rejected because callers filter it out
     * beforehand.
     */
    public static String getEncryptedMessage(Context context,
                                             BaseApi.Conversion conversion,
                                             String postContent) throws JSONException {

        String encryptedContent = null;

        switch (conversion) {
            case NONE:
                throw new IllegalArgumentException("getEncryptedMessage saw conversion==NONE");

            case ENCRYPT:
                encryptedContent = HttpCryptoHelper.encrypt(postContent);
                break;

            case COMPRESS_ENCRYPT:
                try {
                    // The compressed byte array, not a string, is what gets encrypted here.
                    encryptedContent =
                            HttpCryptoHelper.encrypt(compressString(postContent.getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
                break;

            default:
                break;
        }

        if (!TextUtils.isEmpty(encryptedContent)) {
            JSONObject jsonCipherContent = new JSONObject();
            jsonCipherContent.put(KEY_CIPHER_TEXT, encryptedContent);

            if (conversion == BaseApi.Conversion.COMPRESS_ENCRYPT) {
                jsonCipherContent.put(KEY_COMPRESS, true);
            }

            return jsonCipherContent.toString();
        } else {
            return null;
        }
    }

    // Gzip-compresses the input, prefixed with its uncompressed length as a 4-byte little-endian int
    private static byte[] compressString(byte[] in) {

        byte[] blockcopy;
        // For a 10-byte input the prefix is 0A 00 00 00, followed by the gzip bytes.
        blockcopy = ByteBuffer
                .allocate(4)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(in.length)
                .array();

        ByteArrayOutputStream os = new ByteArrayOutputStream(in.length);

        GZIPOutputStream gos = null;
        try {
            gos = new GZIPOutputStream(os);
            gos.write(in);
            // Closing the gzip stream writes its trailer; reading os before this would yield an
            // incomplete gzip stream.
            gos.close();
            os.close();

            byte[] adjusted = new byte[os.toByteArray().length + 4];
            System.arraycopy(blockcopy, 0, adjusted, 0, 4);
            System.arraycopy(os.toByteArray(), 0, adjusted, 4, os.toByteArray().length);

            return adjusted;
        } catch (IOException e) {
            return null;
        }
    }
}
