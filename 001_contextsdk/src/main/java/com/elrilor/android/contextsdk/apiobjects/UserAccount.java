package com.elrilor.android.contextsdk.apiobjects;

import android.text.TextUtils;

import com.elrilor.android.contextsdk.p.SecurePreferences;

/**
 * Contains the user account credentials and the person and device URLs of the user.
 */
public class UserAccount {

  // Keys for storing the tokens and the person / device URLs.
  private static final String KEY_ACCESS_TOKEN = "accessToken";
  private static final String KEY_REFRESH_TOKEN = "refreshToken";
  private static final String KEY_PERSON_URL = "personUrl";
  private static final String KEY_DEVICE_URL = "deviceUrl";

  private final String mAccessToken;
  private final String mRefreshToken;
  private final String mPersonUrl;
  private final String mDeviceUrl;

  public UserAccount(String accessToken, String refreshToken, String personUrl, String deviceUrl) {
    mAccessToken = accessToken;
    mRefreshToken = refreshToken;
    mPersonUrl = personUrl;
    mDeviceUrl = deviceUrl;
  }

  /**
   * Returns the access token.
   *
   * @return The access token.
   */
  public String getAccessToken() {
    return mAccessToken;
  }

  /**
   * Returns the refresh token.
   *
   * @return The refresh token.
   */
  public String getRefreshToken() {
    return mRefreshToken;
  }

  /**
   * Returns the person URL.
   *
   * @return The person URL.
   */
  public String getPersonUrl() {
    return mPersonUrl;
  }

  /**
   * Returns the device URL.
   *
   * @return The device URL.
   */
  public String getDeviceUrl() {
    return mDeviceUrl;
  }

  /**
   * Saves the user credentials in the secure preferences.
   *
   * @param securePreferences
   */
  public void saveToPreferences(SecurePreferences securePreferences) {
    // These key strings are the storage format. Renaming one makes accounts saved under the old
    // key unreadable.
    securePreferences.put(KEY_ACCESS_TOKEN, getAccessToken());
    securePreferences.put(KEY_REFRESH_TOKEN, getRefreshToken());
    securePreferences.put(KEY_PERSON_URL, getPersonUrl());
    securePreferences.put(KEY_DEVICE_URL, getDeviceUrl());
  }

  /**
   * Returns if the user credentials exist in the user's preferences.
   *
   * @param securePreferences
   * @return True if an access token is saved.
   */
  public static boolean isSaved(SecurePreferences securePreferences) {
    // Only the access token is checked, so a saved account may still lack the other three values.
    return !TextUtils.isEmpty(securePreferences.getString(KEY_ACCESS_TOKEN));
  }

  /**
   * Returns the user account information in the preferences.
   *
   * @param securePreferences
   * @return The user's account object built from the saved values.
   */
  public static UserAccount getUserAccount(SecurePreferences securePreferences) {
    // Always returns an object even when nothing was saved; check isSaved first.
    String accessToken = securePreferences.getString(KEY_ACCESS_TOKEN);
    String refreshToken = securePreferences.getString(KEY_REFRESH_TOKEN);
    String personUrl = securePreferences.getString(KEY_PERSON_URL);
    String deviceUrl = securePreferences.getString(KEY_DEVICE_URL);
    return new UserAccount(accessToken, refreshToken, personUrl, deviceUrl);
  }

}
