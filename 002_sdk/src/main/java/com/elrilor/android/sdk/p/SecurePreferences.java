/*
 * Keeps booleans, longs, strings and string sets in the private preferences file "settings", with
 * every key name passed through PreferencesCryptoHelper.encryptKey and each string or set element
 * through its encrypt and decrypt. Lookups work because a plain key always encrypts to the same
 * stored name. Booleans and longs are stored unencrypted under their encrypted names. Each write
 * is committed synchronously.
 */
package com.elrilor.android.sdk.p;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrilor.android.sdk.p.crypto.PreferencesCryptoHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Wrapper around {@link SharedPreferences} that stores keys and string values encrypted.
 */
public class SecurePreferences {

    /**
     * Unchecked, so crypto failures from PreferencesCryptoHelper reach callers without
     * checked-exception declarations.
     */
    public static class SecurePreferencesException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public SecurePreferencesException(final Throwable e) {
            super(e);
        }

    }

    private static final String PREF_KEY_AUTH_TOKEN = "authToken";

    private final SharedPreferences mPreferences;

    public SecurePreferences(final Context context) {
        mPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public void put(final String key, final boolean value) {
        mPreferences.edit().putBoolean(toKey(key), value).commit();
    }

    public void put(final String key, final long value) {
        mPreferences.edit().putLong(toKey(key), value).commit();
    }

    public void put(final String key, final String value) {
        // A null value deletes the entry instead of storing anything, so a later getString returns
        // null.
        if (value == null) {
            mPreferences.edit().remove(toKey(key)).commit();
            return;
        }
        putValue(toKey(key), value);

    }

    public void put(final String key, final Set<String> stringSet) {
        // As with strings, null deletes the entry; an empty set is still stored and later reads
        // back as an empty set, not as the default.
        if (stringSet == null) {
            mPreferences.edit().remove(toKey(key)).commit();
        } else {
            putValue(toKey(key), stringSet);
        }

    }

    public boolean containsKey(final String key) {
        return mPreferences.contains(toKey(key));
    }

    public void removeValue(final String key) {
        mPreferences.edit().remove(toKey(key)).commit();
    }

    public String getAuthToken() {
        return getString(PREF_KEY_AUTH_TOKEN);
    }

    public void setAuthToken(final String authToken) {
        put(PREF_KEY_AUTH_TOKEN, authToken);
    }

    /**
     * When the encrypted name is absent the default is returned without touching the stored data.
     */
    public boolean getBoolean(final String key, final boolean defValue) {
        if (mPreferences.contains(toKey(key))) {
            return mPreferences.getBoolean(toKey(key), defValue);
        }
        return defValue;
    }

    public long getLong(final String key, final long defValue) {
        if (mPreferences.contains(toKey(key))) {
            return mPreferences.getLong(toKey(key), defValue);
        }
        return defValue;
    }

    /**
     * Returns null when absent; otherwise the stored Base64 text is decrypted, and a failed
     * decryption surfaces as SecurePreferencesException.
     */
    public String getString(final String key) throws SecurePreferencesException {
        if (mPreferences.contains(toKey(key))) {
            final String securedEncodedValue = mPreferences.getString(toKey(key), "");
            return PreferencesCryptoHelper.getInstance().decrypt(securedEncodedValue);
        }
        return null;
    }

    /**
     * Each element is decrypted into a new HashSet, so a caller may change the result without
     * altering what is stored; defValues comes back only when the key is absent.
     */
    public Set<String> getStringSet(final String key, final Set<String> defValues) {
        if (mPreferences.contains(toKey(key))) {
            final Set<String> secureEncodedValue = mPreferences.getStringSet(toKey(key), null);
            final Set<String> decodedValue = new HashSet<String>(secureEncodedValue.size());
            for (final String encodedString : secureEncodedValue) {
                decodedValue.add(PreferencesCryptoHelper.getInstance().decrypt(encodedString));
            }
            return decodedValue;
        }
        return defValues;
    }

    /**
     * Clears every entry in the settings file, including ones not written through this class.
     */
    public void clear() {
        mPreferences.edit().clear().commit();
    }

    /**
     * The encrypted form is the actual preference name; if it changed between calls, every earlier
     * entry would be lost to lookups.
     */
    private String toKey(final String key) {
        return PreferencesCryptoHelper.getInstance().encryptKey(key);
    }

    private void putValue(final String key, final String value) throws SecurePreferencesException {

        final String secureValueEncoded = PreferencesCryptoHelper.getInstance().encrypt(value);
        mPreferences.edit().putString(key, secureValueEncoded).commit();
    }

    private void putValue(final String key, final Set<String> stringSet) throws SecurePreferencesException {
        // Empty sets are stored as they are, since there are no elements to encrypt; put never
        // passes null here because it removes the entry instead.
        if ((stringSet == null) || (stringSet.isEmpty())) {
            mPreferences.edit().putStringSet(key, stringSet).commit();
            return;
        }
        final Set<String> encodedValues = new HashSet<String>(stringSet.size());
        for (final String value : stringSet) {
            encodedValues.add(PreferencesCryptoHelper.getInstance().encrypt(value));
        }
        mPreferences.edit().putStringSet(key, encodedValues).commit();

    }
}
