/*
 * Static logging facade over android.util.Log that prepends a prefix to every tag. When sharing is
 * enabled, it also broadcasts each message as an Intent carrying the prefixed tag, the text and a
 * numeric level. All state is process-wide and static: open sets the prefix, enableLogShare stores
 * the Context and the share flag, and close clears all three. Helper methods build version-stamped
 * prefixes from a package's version name, and their result can be passed to open.
 */
package com.lge.ia.util;

import android.content.Context;
import android.content.Intent;

public class Log {

	private static final String TAG = Log.class.getSimpleName();

	/**
	 * Prefix in force before open is called, and the fallback when open gets an unusable prefix.
	 */
	public static final String PREFIX_LIA = "LIA_";

	/**
	 * Action and extra keys of the broadcast that shareLog sends, so a receiver can read back the
	 * tag, message and level.
	 */
	public static final String ACTION_SHARE_LOG = "com.lge.ia.util.ACTION.share.log";
	public static final String KEY_TAG = "keyTag";
	public static final String KEY_MESSAGE = "keyMessage";
	public static final String KEY_TYPE = "keyType";

	/**
	 * Level codes sent under KEY_TYPE, one for each logging method below.
	 */
	public static final int TYPE_D = 1;
	public static final int TYPE_I = 2;
	public static final int TYPE_E = 3;
	public static final int TYPE_V = 4;
	public static final int TYPE_W = 5;

	private static String prefix = PREFIX_LIA;

	private static boolean isEnabledLogShare = false;
	private static Context context = null;

	public static void open(String prefix) {
		// A null prefix, or one of length 0 or 1, falls back to PREFIX_LIA; for example, open("X")
		// still logs tags as "LIA_" plus the tag.
		if (prefix != null && prefix.length() > 1) {
			Log.prefix = prefix;
		} else {
			Log.prefix = PREFIX_LIA;
		}
		android.util.Log.i(getNewTag(TAG), "Log Open - prefix : " + Log.prefix);
	}

	public static void close() {
		android.util.Log.i(getNewTag(TAG), "Log Close - prefix : " + prefix);
		// After close, tags carry no prefix at all until open is called again; they do not revert
		// to PREFIX_LIA.
		prefix = "";
		isEnabledLogShare = false;
		context = null;
	}

	/**
	 * With a null context this returns false and leaves the flag and stored context unchanged, so
	 * sharing cannot be turned off that way; pass a real context with enable false to disable it.
	 */
	public static boolean enableLogShare(boolean enable, Context context) {
		boolean retValue;

		if (context == null) {
			android.util.Log.e(getNewTag(TAG), "enableLogShare - Fail");
			retValue = false;
		} else {
			android.util.Log.i(getNewTag(TAG), "enableLogShare - Success");
			retValue = true;
			Log.isEnabledLogShare = enable;
			Log.context = context;
		}

		return retValue;
	}

	public static void d(String tag, String message) {
		android.util.Log.d(getNewTag(tag), message);
		// The broadcast carries the same prefixed tag as the local log line.
		if (isEnabledLogShare) {
			shareLog(getNewTag(tag), message, TYPE_D);
		}
	}

	public static void i(String tag, String message) {
		android.util.Log.i(getNewTag(tag), message);
		if (isEnabledLogShare) {
			shareLog(getNewTag(tag), message, TYPE_I);
		}
	}

	public static void e(String tag, String message) {
		android.util.Log.e(getNewTag(tag), message);
		if (isEnabledLogShare) {
			shareLog(getNewTag(tag), message, TYPE_E);
		}
	}

	public static void v(String tag, String message) {
		android.util.Log.v(getNewTag(tag), message);
		if (isEnabledLogShare) {
			shareLog(getNewTag(tag), message, TYPE_V);
		}
	}

	public static void w(String tag, String message) {
		android.util.Log.w(getNewTag(tag), message);
		if (isEnabledLogShare) {
			shareLog(getNewTag(tag), message, TYPE_W);
		}
	}

	private static String getNewTag(String tag) {
		return prefix + tag;
	}

	private static void shareLog(String tag, String message, int type) {
		// No broadcast is sent unless a context is stored, even if the flag is set.
		if (context != null) {
			Intent intent = new Intent(ACTION_SHARE_LOG);
			intent.putExtra(KEY_TAG, tag);
			intent.putExtra(KEY_MESSAGE, message);
			intent.putExtra(KEY_TYPE, type);
			context.sendBroadcast(intent);
		}
	}

	// --------------------------------------------------
	// Version Helper Method
	// --------------------------------------------------

	public static String getDefaultPrefix(Context context) {
		// Example: version name 1.2.3 gives "LIA_V1.2.3_"; a null context gives "LIA_V000000_".
		String versionName = getVersionName(context, null);
		StringBuffer buffer = new StringBuffer();
		buffer.append(PREFIX_LIA);
		buffer.append("V");
		buffer.append(versionName);
		buffer.append("_");
		return buffer.toString();
	}

	public static String getSpecificPrefix(Context context,
			String specificPrefix) {
		// Reads the version of the context's own package; for example, specificPrefix "SVC" with
		// version 2.0 gives "LIA_SVC_V2.0_".
		String versionName = getVersionName(context, null);
		StringBuffer buffer = new StringBuffer();
		buffer.append(PREFIX_LIA);
		buffer.append(specificPrefix);
		buffer.append("_V");
		buffer.append(versionName);
		buffer.append("_");
		return buffer.toString();
	}

	public static String getSpecificPrefix(Context context,
			String specificPrefix, String packageName) {
		// Same format as the two-argument form, but reads the version of packageName; a null
		// packageName falls back to the context's package.
		String versionName = getVersionName(context, packageName);
		StringBuffer buffer = new StringBuffer();
		buffer.append(PREFIX_LIA);
		buffer.append(specificPrefix);
		buffer.append("_V");
		buffer.append(versionName);
		buffer.append("_");
		return buffer.toString();
	}

	/**
	 * Returns "000000" when context is null or when PlatformUtil yields no version name.
	 */
	private static String getVersionName(Context context, String packageName) {
		String versionName = null;
		final String DEFAULT_NAME = "000000";

		if (context == null) {
			return DEFAULT_NAME;
		}

		String pkgName = packageName;
		if (pkgName == null) {
			pkgName = context.getPackageName();
		}

		versionName = PlatformUtil.getVersionName(context, pkgName);

		if (versionName == null) {
			versionName = DEFAULT_NAME;
		}

		return versionName;
	}
}
