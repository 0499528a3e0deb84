package com.elrilor.android.contextsdk.utils;

import com.elrilor.android.contextsdk.apiobjects.JsonParcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.List;

public class Utils {
    public static final boolean MASTER_DEBUG = true;
    /**
     * Changing this changes the bytes hashed, so the same text can hash differently.
     */
    public static String DEFAULT_CHARSET ="UTF-8";

    private Utils()
    {

    }

    /**
     * URL-encodes an id as one path segment, so "a b/c" becomes "a%20b%2Fc" and an id can never
     * add path segments. URLEncoder does form encoding, and the "+" it gives for a space is turned
     * into %20, since a path reads "+" as a plus.
     */
    public static String encodePathSegment(String id) throws UnsupportedEncodingException {
        return URLEncoder.encode(id, DEFAULT_CHARSET).replace("+", "%20");
    }

    public static String computeSha1Hash(String message) {
        try {
            // Create SHA-1 Hash
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] messageBytes = message.getBytes(DEFAULT_CHARSET);
            md.update(messageBytes,0,messageBytes.length);
            byte[] dataBytes = new byte[1024];
            dataBytes = md.digest();
            return byteArrayToHex(dataBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returns null if the algorithm or charset is unavailable. A null message throws
        // NullPointerException.
        return null;
    }

    /**
     * Method to validate that it is one of the allowed roles and return an instance of the role.
     *
     * @param role A string matching the JsonParcelable's role names
     * @return The matching role from JsonParcelable.KEY_ALL_ROLES
     * @throws NullPointerException     if role parameter is null.
     * @throws IllegalArgumentException if role parameter is empty, or is not one of the
     *                                  JsonParcelable roles in KEY_ALL_ROLES
     */
    public static String getRoleFromString(String role) {
        if (role == null) {
            throw new NullPointerException("role cannot be null");
        } else if (role.isEmpty()) {
            throw new IllegalArgumentException("role cannot be empty");
        } else {
            for (String roleMatch : JsonParcelable.KEY_ALL_ROLES) {
                // Matching ignores case but returns the spelling stored in KEY_ALL_ROLES.
                if (role.equalsIgnoreCase(roleMatch)) {
                    return roleMatch;
                }
            }
            throw new IllegalArgumentException("Invalid role type passed: " + role);
        }
    }

    public static String joinStringArray(String[] stringArray) {
        if (stringArray == null) {
            return null;
        } else if (stringArray.length == 0) {
            return "";
        } else if (stringArray.length == 1) {
            return stringArray[0];
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(stringArray[0]);
            for (int i = 1; i < stringArray.length; i++) {
                sb.append(',');
                sb.append(stringArray[i]);
            }
            return sb.toString();
        }
    }

    public static String joinStringList(List<String> stringList) {
        if (stringList == null) {
            return null;
        } else if (stringList.isEmpty()) {
            return "";
        } else if (stringList.size() == 1) {
            return stringList.get(0);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(stringList.get(0));
            for (int i = 1; i < stringList.size(); i++) {
                sb.append(',');
                sb.append(stringList.get(i));
            }
            return sb.toString();
        }
    }

    private static String byteArrayToHex(byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            // Formatter treats a negative byte as unsigned, so each byte gives exactly two hex
            // digits. A 20-byte SHA-1 digest becomes 40 characters.
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }
}
