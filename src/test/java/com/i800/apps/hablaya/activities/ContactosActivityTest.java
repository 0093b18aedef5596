/*
 * Checks ContactosActivity's contact list, built from a stub provider: its letter headers, its
 * section index, case-insensitive search, and opening details. A second test checks that a failing
 * contacts query leaves the list empty. AsyncTask work runs inline and the main looper is drained,
 * so each check sees the finished list.
 */
package com.i800.apps.hablaya.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.i800.apps.hablaya.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactosActivityTest {

	/**
	 * Set by each test and read by the helpers below.
	 */
	private ContactosActivity screen;

	private List<String> rows() {
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.list)).getAdapter();
		List<String> rows = new ArrayList<String>();
		// Both headers and contacts come back as strings, so one list holds the whole row
		// sequence.
		for (int i = 0; i < adapter.getCount(); i++) rows.add(String.valueOf(adapter.getItem(i)));
		return rows;
	}

	private void search(String text) {
		((EditText) screen.findViewById(R.id.searchTxtBox)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Contacts with a phone under letter headers (accents aside, "#" for the rest), fast scroll to a header; search ignores case, an unmatched one empties the list; a tap opens details. */
	@Test
	public void listsSearchesAndOpensDetails() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContactsProvider.addContact("Luis Pérez", "912 345 678");
		ContactsProvider.addContact("Ana García", "+34 600 111 222");
		long mariano = ContactsProvider.addContact("mariano Ruiz", "611 222 333");
		// Has no phone, so it must not appear in the list.
		ContactsProvider.addContact("Beto");
		ContactsProvider.addContact("Álvaro Díaz", "622 333 444");
		ContactsProvider.addContact("123 Taxi", "633 444 555");
		// Makes AsyncTasks run on the calling thread, so loading finishes inside setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		screen = Robolectric.buildActivity(ContactosActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The accented name sorts under A after the plain one, the lower-case name goes under M,
		// and the name starting with a digit goes under "#", last.
		assertEquals(Arrays.asList("A", "Ana García", "Álvaro Díaz", "L", "Luis Pérez", "M", "mariano Ruiz", "#", "123 Taxi"), rows());
		SectionIndexer sections = (SectionIndexer) ((ListView) screen.findViewById(R.id.list)).getAdapter();
		// Section 1 has no contacts, so it resolves to the next header, L, at position 3.
		assertEquals(3, sections.getPositionForSection(1));
		// 'L' - 'A' is 11, which also gives position 3.
		assertEquals(3, sections.getPositionForSection('L' - 'A'));
		// Section 26 is "#", at position 7.
		assertEquals(7, sections.getPositionForSection(26));

		search("AN");
		// "AN" matches both names case-insensitively, and only headers with a match stay.
		assertEquals(Arrays.asList("A", "Ana García", "M", "mariano Ruiz"), rows());
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Position 3 is the remaining M contact.
		list.getAdapter().getView(3, null, list).performClick();
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("Contactos", details.getStringExtra("previous"));
		// The details extra carries the contact's id as a JSON string value.
		assertTrue(details.getStringExtra("myObject").contains("\"contactid\":\"" + mariano + "\""));

		search("ANx");
		// With no match, the headers go too and the list is empty.
		assertEquals(Arrays.asList(), rows());
	}

	/** Rule: a contacts query that fails leaves the list empty, on this resume and the next */
	@Test
	public void failedQueryListsNothing() {
		// No stub provider is registered in this test, so the contacts query fails.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<ContactosActivity> c = Robolectric.buildActivity(ContactosActivity.class).setup();
		screen = c.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(), rows());
		// Pausing and resuming loads the list again, and it still stays empty.
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(), rows());
	}
}
