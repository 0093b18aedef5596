/*
 * Tests CallsDatabaseHelper, which stores calls as string maps keyed KEY_NAME, KEY_PH_NO,
 * KEY_DEST_PH_NO, KEY_DATE and KEY_DUR, plus an optional image blob. Rows are inserted, listed
 * with an ORDER BY clause the caller gives, updated, read by KEY_ID, and deleted one at a time or
 * all at once.
 */
package com.i800.apps.hablaya.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallsDatabaseHelperTest {

	/**
	 * Builds one call map; only name, date and duration vary, and both phone numbers are fixed.
	 */
	private static HashMap<String, String> call(String name, String date, String dur) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("KEY_NAME", name);
		m.put("KEY_PH_NO", "600111222");
		m.put("KEY_DEST_PH_NO", "900417061");
		m.put("KEY_DATE", date);
		m.put("KEY_DUR", dur);
		return m;
	}

	/** Insert, list sorted, update, read, delete one and delete all in reg_cals; a call's image. */
	@Test
	public void storesUpdatesAndDeletesCalls() {
		CallsDatabaseHelper h = new CallsDatabaseHelper(RuntimeEnvironment.getApplication());
		h.insertCall(call("Ana", "2024-01-01", "30"), new byte[] { 1, 2, 3 });
		h.insertCall(call("Luis", "2024-01-02", "12"), null);
		// date DESC puts Luis first, because his date is later.
		ArrayList<HashMap<String, String>> all = h.getAllCalls("date DESC");
		assertEquals(2, all.size());
		assertEquals("Luis", all.get(0).get("KEY_NAME"));
		assertEquals("600111222", all.get(1).get("KEY_PH_NO"));
		assertEquals("900417061", all.get(1).get("KEY_DEST_PH_NO"));

		// Rows read back carry KEY_ID, which updateCall and the by-id methods rely on.
		HashMap<String, String> ana = all.get(1);
		ana.put("KEY_DUR", "45");
		// updateCall returns the number of rows changed, 1 here.
		assertEquals(1, h.updateCall(ana));
		HashMap<String, String> read = h.getCallInfo(ana.get("KEY_ID"));
		assertEquals("45", read.get("KEY_DUR"));
		assertEquals("Ana", read.get("KEY_NAME"));
		assertEquals("2024-01-01", read.get("KEY_DATE"));
		// The image bytes given at insert come back unchanged; Luis was stored with null instead.
		assertArrayEquals(new byte[] { 1, 2, 3 }, h.getImage(ana.get("KEY_ID")));

		h.deleteCall(ana.get("KEY_ID"));
		all = h.getAllCalls("id");
		assertEquals(1, all.size());
		assertEquals("Luis", all.get(0).get("KEY_NAME"));
		// Reading a deleted id gives an empty map, not null.
		assertTrue(h.getCallInfo(ana.get("KEY_ID")).isEmpty());
		h.deleteAllCalls();
		assertTrue(h.getAllCalls("id").isEmpty());
	}
}
