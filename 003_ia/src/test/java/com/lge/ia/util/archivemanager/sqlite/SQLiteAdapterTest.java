/*
 * Robolectric tests of SQLiteAdapter on the DATABASE_TABLE_NLG_KR table. They insert, look up,
 * delete and empty corpus rows keyed by code. A database version set with setDBVersion must be
 * readable statically after close, and reopening with that version must keep the rows. resetDB
 * must empty the table.
 */
package com.lge.ia.util.archivemanager.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SQLiteAdapterTest {
	private static final String TABLE = SQLiteAdapter.DATABASE_TABLE_NLG_KR;
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void keepsConciergeScripts() {
		// open returns the adapter itself, so creation and opening chain.
		SQLiteAdapter adapter = new SQLiteAdapter(context).open(TABLE);
		String wakeUp = SQLiteAdapter.InformantCorpusCode.WakeupAlarm.name();
		adapter.insertRow(wakeUp, "Good morning");
		adapter.insertRow(SQLiteAdapter.InformantCorpusCode.BatteryLevel.name(), "Charge soon", 0);
		// The code is the key: a second corpus under it is refused.
		assertEquals(-1, adapter.insertRow(wakeUp, "Again"));
		// getCorpus lists the corpora stored under a code; only the first insert for wakeUp is
		// there.
		assertEquals(Arrays.asList("Good morning"), adapter.getCorpus(TABLE, wakeUp));
		Cursor row = adapter.searchRow(TABLE, wakeUp);
		assertEquals(1, row.getCount());
		row.close();

		assertTrue(adapter.deleteRow(TABLE, wakeUp));
		// A second delete of the same code matches no row and reports false.
		assertFalse(adapter.deleteRow(TABLE, wakeUp));
		Cursor all = adapter.searchAll(TABLE);
		// Only the BatteryLevel row is left.
		assertEquals(1, all.getCount());
		all.close();
		assertTrue(adapter.deleteAll(TABLE));
		adapter.close(TABLE);
	}

	@Test
	public void laterVersionOpensTheFileDirectly() {
		SQLiteAdapter adapter = new SQLiteAdapter(context).open(TABLE);
		adapter.insertRow("code", "kept");
		adapter.setDBVersion(2);
		adapter.close(TABLE);

		// The version written before close is read back without opening an adapter.
		assertEquals(2, SQLiteAdapter.getDBVersion(context));
		SQLiteAdapter reopened = new SQLiteAdapter(context, 2).open(TABLE);
		// Opening with version 2 keeps the row inserted before.
		assertEquals(Arrays.asList("kept"), reopened.getCorpus(TABLE, "code"));
		reopened.resetDB(TABLE);
		// After resetDB, getCorpus returns an empty list, not null.
		assertEquals(0, reopened.getCorpus(TABLE, "code").size());
	}
}
