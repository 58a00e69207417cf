/*
 * Checks the information screen of the Sinhala build: the header texts, the list of other language
 * apps and its order by name, the feedback mail sent through a chooser, and the Up action back to
 * the main menu. A second test taps a row and reads the store link from the started intent.
 * Started intents are read one by one from the activity's shadow, so each read takes the intent
 * from the click just before it.
 */
package com.velvevio.android;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import com.velvevio.android.sinhala.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InformationTest extends AppTestCase {

	@Test
	public void informationShowsTheProductAndTheOtherLanguagesSortedByName() {
		ActivityInformation info = start(ActivityInformation.class);
		assertEquals("Sinhala Flashcards", ((TextView) info.findViewById(R.id.id_txt_nemo_language)).getText().toString());
		assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.id_txt_version)).getText().toString());
		ListView others = info.findViewById(R.id.information_list_other_apps);
		// 33 rows are expected; sorted by name, row 0 is Arabic and row 32, the last, is
		// Vietnamese.
		assertEquals(33, others.getCount());
		View first = others.getAdapter().getView(0, null, others);
		assertEquals("Arabic", ((TextView) first.findViewById(R.id.id_txtLanguage)).getText());
		assertEquals("Vietnamese", ((TextView) others.getAdapter().getView(32, null, others).findViewById(R.id.id_txtLanguage)).getText());

		click(info.findViewById(R.id.id_btnsend));
		Intent chooser = shadowOf(info).getNextStartedActivity();
		// The started intent is a chooser, and the mail itself is wrapped in its EXTRA_INTENT
		// extra, so the type, subject and text are read from that inner intent.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", mail.getType());
		assertEquals("Feedback on Sinhala Flashcards for Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Sinhala Flashcards"));

		info.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(ActivityMain.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTapOnALanguageOpensItsStorePage() {
		ActivityInformation info = start(ActivityInformation.class);
		ListView others = info.findViewById(R.id.information_list_other_apps);
		// Position 1, the second language by name, is expected to open the Cantonese store page
		// through a market URI.
		others.performItemClick(null, 1, 0);
		assertEquals("market://details?id=com.velvevio.android.cantonese", shadowOf(info).getNextStartedActivity().getDataString());
	}
}
