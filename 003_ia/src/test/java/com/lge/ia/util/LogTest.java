/*
 * Robolectric tests of Log. They cover the tag prefix built from a kind and an installed package's
 * versionName, and the copy of each line broadcast once sharing is enabled. They also check that
 * close stops both output and sharing, and the fallbacks used when no package or context is known.
 */
package com.lge.ia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
	private final Application application = RuntimeEnvironment.getApplication();

	/**
	 * Log is driven through static calls, so each test closes it and the next one starts unopened.
	 */
	@After
	public void tearDown() {
		Log.close();
	}

	@Test
	public void logsWithPrefixAndSharesLines() {
		PackageInfo agent = new PackageInfo();
		agent.packageName = "com.lge.ia.task.echo";
		agent.versionName = "2.1";
		shadowOf(application.getPackageManager()).installPackage(agent);
		// The prefix is expected as LIA_TASK_V plus the package's versionName and "_", so the tag
		// "Echo" logs as LIA_TASK_V2.1_Echo.
		Log.open(Log.getSpecificPrefix(application, "TASK", "com.lge.ia.task.echo"));
		Log.enableLogShare(true, application);
		Log.w("Echo", "heard");

		List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("LIA_TASK_V2.1_Echo");
		assertEquals("heard", lines.get(0).msg);
		List<Intent> shared = shadowOf(application).getBroadcastIntents();
		// The newest broadcast is taken, as the shared copy of the w call is expected to come
		// last.
		Intent line = shared.get(shared.size() - 1);
		assertEquals(Log.ACTION_SHARE_LOG, line.getAction());
		assertEquals("LIA_TASK_V2.1_Echo", line.getStringExtra(Log.KEY_TAG));
		assertEquals("heard", line.getStringExtra(Log.KEY_MESSAGE));
		assertEquals(Log.TYPE_W, line.getIntExtra(Log.KEY_TYPE, 0));

		Log.close();
		Log.d("Echo", "quiet");
		// After close, d neither logs nor shares, so the broadcast count stays the same.
		assertEquals(shared.size(), shadowOf(application).getBroadcastIntents().size());
	}

	@Test
	public void prefixFallsBackWhenNothingIsKnown() {
		// A package that isn't installed and a null context both give the fallback version 000000.
		assertEquals("LIA_SDK_V000000_", Log.getSpecificPrefix(application, "SDK", "com.lge.ia.missing"));
		assertEquals("LIA_SDK_V000000_", Log.getSpecificPrefix(null, "SDK"));
		Log.open("X");
		Log.i("Tag", "short prefix");
		// Even after open("X"), the tag still starts with PREFIX_LIA.
		assertEquals(1, ShadowLog.getLogsForTag(Log.PREFIX_LIA + "Tag").size());
		// Sharing cannot be enabled without a context, so enableLogShare reports false.
		assertFalse(Log.enableLogShare(true, null));
	}
}
