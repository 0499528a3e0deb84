/*
 * Stores string values, here the archive version, in a private SharedPreferences file named by the
 * caller, through one editor reused for every write.
 */
package com.lge.ia.util.archivemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferenceManager {
    private static final String TAG = SharedPreferenceManager.class.getSimpleName();
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Context context = null;

    public SharedPreferenceManager(String spName, Context context) {
        Log.d(TAG, "SP name: " + spName + " sp dir: " + context.getPackageName());
        this.context = context;
        sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public String getCurrentVer(Context context, String version) {
        Log.d(TAG, "Log: getCurrentVer");
        // Returns "0" when the key was never stored, so any positive version counts as newer.
        return sharedPreferences.getString(version, "0");
    }

    /**
     * commit() writes synchronously before returning, so the value read back is the one just
     * stored.
     */
    public String updateVer(Context context, String key, String version) {
        editor.remove(key);
        editor.putString(key, version);
        editor.commit();
        Log.d(TAG, "Log: updateVer");

        return sharedPreferences.getString(key, "0");
    }
}
