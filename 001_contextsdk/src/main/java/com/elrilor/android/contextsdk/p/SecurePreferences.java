/*
 * Wraps one private SharedPreferences file so that every key passes through
 * PreferencesCryptoHelper.encryptKey before use. String and string-set values also pass through
 * encrypt on write and decrypt on read. Boolean and long values are stored under the transformed
 * key but as plain values. Each write calls commit, so it is written synchronously before the
 * method returns. Passing null to a string or set put removes the entry instead of storing it.
 */
package com.elrilor.android.contextsdk.p;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrilor.android.contextsdk.p.crypto.PreferencesCryptoHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Secures the preferences based on the key and stores them using encrypted values
 * This also does the same way of working as the SharePreferences
 */

public class SecurePreferences {

    /**
     * Unchecked, so callers of getString and the putValue methods, which declare it, need not
     * catch it.
     */
    public static class SecurePreferencesException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public SecurePreferencesException(Throwable e) {
            super(e);
        }
    }

    // key for the user's auth token
    private static final String PREF_KEY_AUTH_TOKEN             = "authToken";
    private final SharedPreferences mPreferences;

    /**
     * Creates or gets shared preferences for the application security preferences
     * 
     * @param context
     *            Application context to get <code>SharedPreferences</code>
     */
    public SecurePreferences(Context context) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }

        // Every instance opens this same file name, so separate instances read and write the same
        // entries.
        mPreferences = context.getSharedPreferences("com.elrilor.android.contextsdk.settings", Context.MODE_PRIVATE);
    }

    public void put(String key, boolean value) {
        mPreferences.edit().putBoolean(toKey(key), value).commit();
    }

    public void put(String key, long value) {
        mPreferences.edit().putLong(toKey(key), value).commit();
    }

    public void put(String key, String value) {
        if (value == null) {
            mPreferences.edit().remove(toKey(key)).commit();
        } else {
            putValue(toKey(key), value);
        }
    }

    public void put(String key, Set<String> stringSet) {
        if (stringSet == null) {
            mPreferences.edit().remove(toKey(key)).commit();
        } else {
            putValue(toKey(key), stringSet);
        }
    }

    public boolean containsKey(String key) {
        return mPreferences.contains(toKey(key));
    }

    public void removeValue(String key) {
        mPreferences.edit().remove(toKey(key)).commit();
    }

    /**
     * Goes through the same decrypting path as getString, so it returns null when no token was
     * stored or after setAuthToken(null) removed it.
     */
    public String getAuthToken() {
        return getString(PREF_KEY_AUTH_TOKEN);
    }

    public void setAuthToken(String token) {
        put(PREF_KEY_AUTH_TOKEN, token);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (mPreferences.contains(toKey(key))) {
            return mPreferences.getBoolean(toKey(key), defaultValue);
        } else {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        if (mPreferences.contains(toKey(key))) {
            return mPreferences.getLong(toKey(key), defaultValue);
        } else {
            return defaultValue;
        }
    }

    public String getString(String key) throws SecurePreferencesException {
        if (mPreferences.contains(toKey(key))) {
            // Reached only when contains found the key; a missing key skips decryption and the
            // method returns null.
            String securedEncodedValue = mPreferences.getString(toKey(key), "");
            return PreferencesCryptoHelper.getInstance().decrypt(securedEncodedValue);
        }
        return null;
    }

    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        if (mPreferences.contains(toKey(key))) {
            // A new set is built from the stored one, with each member decrypted in turn. A stored
            // empty set therefore yields an empty set, not defaultValues.
            Set<String> secureEncodedValue = mPreferences.getStringSet(toKey(key), null);
            Set<String> decodedValue = new HashSet<String>(secureEncodedValue.size());
            for (String encodedString : secureEncodedValue) {
                decodedValue.add(PreferencesCryptoHelper.getInstance().decrypt(encodedString));
            }
            return decodedValue;
        }
        return defaultValues;
    }

    public void clear() {
        mPreferences.edit().clear().commit();
    }

    /**
     * Every public accessor goes through this, so the same plain key must map to the same stored
     * key on each call for reads to find earlier writes.
     */
    private String toKey(String key) {
        return PreferencesCryptoHelper.getInstance().encryptKey(key);
    }

    private void putValue(String key, String value) throws SecurePreferencesException {
        String secureValueEncoded = PreferencesCryptoHelper.getInstance().encrypt(value);
        mPreferences.edit().putString(key, secureValueEncoded).commit();
    }

    private void putValue(String key, Set<String> stringSet) throws SecurePreferencesException {
        // Each member of a non-empty set is encrypted into a new set, so {"a","b"} is stored as
        // encrypt("a") and encrypt("b"). An empty set is stored as it is because there is nothing
        // to encrypt.
        if (stringSet != null && !stringSet.isEmpty()) {
            Set<String> encodedValues = new HashSet<String>(stringSet.size());
            for (String plainValue : stringSet) {
                encodedValues.add(PreferencesCryptoHelper.getInstance().encrypt(plainValue));
            }
            mPreferences.edit().putStringSet(key, encodedValues).commit();
        } else {
            mPreferences.edit().putStringSet(key, stringSet).commit();
        }
    }

}
