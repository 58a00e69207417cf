/*
 * Exercises the main menu activity: the splash fragment that covers it while the app loads, its
 * buttons and the screens they start, the touch highlight on small buttons, and the rate-us dialog
 * timed from a stored nag time. Most tests start through StartApp.startMainMenu, which yields a
 * menu whose splash is already off screen; the loading tests build the activity directly and then
 * wait with StartApp.waitUntilReady. One test makes a seed database copy fail after 4096 bytes and
 * checks that a fresh card manager still finds tags. Shared preferences and singletons such as
 * AppPreferences carry state from one step of a test to the next.
 */
package com.velvevio.android;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.data.AppPreferences;
import app.data.CardManager;
import app.model.PromptType;
import app.product.LanguageSetting;
import app.util.AssetCopier;

import com.velvevio.android.sinhala.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends AppTestCase {

	@Test
	public void startShowsTheMenuAfterTheSplashWithItsBubblesAndButtons() throws Exception {
		ActivityMain menu = StartApp.startMainMenu();

		// The splash fragment can still be found by its tag, but its view has no parent once the
		// menu shows, which is how the test tells that the splash has left the screen.
		assertNull(menu.getSupportFragmentManager().findFragmentByTag("splashScreen").getView().getParent());
		for (int id : new int[] { R.id.id_btnPhraseBook, R.id.id_btnNemoCards, R.id.id_btnSpeechStudio, R.id.id_btnUpSell,
				R.id.mainmenu_btn_search, R.id.mainmenu_btn_index, R.id.mainmenu_btn_info, R.id.mainmenu_btn_settings })
			assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
		assertTrue(StartApp.shownTexts(menu.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
				"Sinhala", "Phrasebook", "Flash Cards", "Speech Studio", "What's in the\nfull version")));
		// The first launch reset the defaults and counted the run.
		AppPreferences prefs = AppPreferences.getInstance();
		assertEquals(1, prefs.getRunCount());
		assertEquals(PromptType.PROMPT_WITH_NATIVE_TARGET, prefs.getFlashcardPrompt());
		// The audio was copied for the free cards.
		assertNotNull(app.util.AssetCopier.findAudioFile(menu, "SI0001"));
	}

	@Test
	public void eachButtonOpensItsScreen() throws Exception {
		ActivityMain menu = StartApp.startMainMenu();
		// Each row pairs a button id with the activity class its click must start; the loop reads
		// the next started intent right after each click, so rows are checked one at a time in
		// this order.
		Object[][] buttons = {
				{ R.id.id_btnPhraseBook, ActivityPhrasebook.class }, { R.id.id_btnNemoCards, ActivityNemoCards.class },
				{ R.id.id_btnSpeechStudio, ActivitySpeechStudio.class }, { R.id.id_btnUpSell, ActivityUpSell.class },
				{ R.id.mainmenu_btn_search, ActivitySearch.class }, { R.id.mainmenu_btn_index, ActivityIndex.class },
				{ R.id.mainmenu_btn_info, ActivityInformation.class }, { R.id.mainmenu_btn_settings, ActivityPreferences.class } };
		for (Object[] button : buttons) {
			click(menu.findViewById((Integer) button[0]));
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(((Class<?>) button[1]).getName(), next.getComponent().getClassName());
		}
		// The search key leads to the same search activity as the search button.
		menu.onSearchRequested();
		assertEquals(ActivitySearch.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void touchSwapsTheSmallButtonImagesToTheirHighlights() throws Exception {
		ActivityMain menu = StartApp.startMainMenu();
		View search = menu.findViewById(R.id.mainmenu_btn_search);
		ImageView image = menu.findViewById(R.id.mainmenu_img_search);

		// A down event at (5, 5) inside the button swaps the image to its highlight drawable and
		// the up event swaps it back; drawables are told apart by the resource id Robolectric
		// recorded when each was created.
		search.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(R.drawable.img_mainmenu_search_hilite, shadowOf(image.getDrawable()).getCreatedFromResId());
		search.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(R.drawable.img_mainmenu_search, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aTapOnTheSplashWhileLoadingKeepsIt() throws Exception {
		// Built with setup but without waiting for readiness, so the app is still loading and the
		// splash is showing.
		ActivityMain menu = org.robolectric.Robolectric.buildActivity(ActivityMain.class).setup().get();
		idle();
		// A tap on the splash during loading must not skip it: the phrasebook button only appears
		// in the layout once loading ends.
		click(menu.getSupportFragmentManager().findFragmentByTag("splashScreen").getView());
		assertNull(menu.findViewById(R.id.id_btnPhraseBook));
		StartApp.waitUntilReady();
		assertNotNull(menu.findViewById(R.id.id_btnPhraseBook));
	}

	@Test
	public void aMenuStoppedAndStartedWhileLoadingStillShowsTheMenu() throws Exception {
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		// A full pause, stop, start and resume cycle during loading must not lose the pending
		// switch from splash to menu.
		controller.pause().stop().start().resume();
		StartApp.waitUntilReady();
		assertNotNull(controller.get().findViewById(R.id.id_btnPhraseBook));
	}

	@Test
	public void aSeedCopyThatFailsPartwayIsCopiedWholeAtTheNextStart() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		InputStream seed = context.getAssets().open("sqlite/" + LanguageSetting.getInstance(context).getCode());
		// Wraps the seed asset stream so reads succeed until 4096 bytes have passed and then
		// throw, like a disk that fills partway through the copy. Each read is capped at the bytes
		// left: a request for 8192 with 4096 left gets at most 4096, so left drops to 0 and the
		// next read throws.
		InputStream storageFills = new FilterInputStream(seed) {
			int left = 4096;
			@Override
			public int read(byte[] buffer, int offset, int length) throws IOException {
				if (left == 0)
					throw new IOException("No space left on device");
				int read = super.read(buffer, offset, Math.min(length, left));
				left -= read;
				return read;
			}
		};
		try {
			// The copy must end in IOException; fail() catches the case where it completes.
			AssetCopier.copyStream(storageFills, AssetCopier.getSeedDatabasePath(context));
			fail();
		} catch (IOException expected) {
		}
		// Clearing the singleton forces getInstance to open the database again, and a nonempty tag
		// list shows that it is usable after the broken copy.
		setStatic(CardManager.class, "instance", null);
		assertFalse(CardManager.getInstance(context).getTags().isEmpty());
	}

	@Test
	public void aMenuCreatedOnceTheAppIsReadyShowsAtOnce() {
		// With the application already marked ready, the menu shows at once and no splash fragment
		// is ever added.
		NemoApplication.getInstance().setReady(true);
		ActivityMain menu = start(ActivityMain.class);
		assertNotNull(menu.findViewById(R.id.id_btnPhraseBook));
		assertNull(menu.getSupportFragmentManager().findFragmentByTag("splashScreen"));
	}

	/**
	 * Stores a last-nag time the given number of hours ago, then starts a new menu, which decides
	 * at start whether to show the rate-us dialog. For 17 hours the stored time is now minus
	 * 61,200,000 ms; the long parameter keeps the product from overflowing int.
	 */
	private static ActivityMain nag(long hoursSinceLastNag) {
		android.content.SharedPreferences prefs = androidx.preference.PreferenceManager
				.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
		prefs.edit().putLong(AppPreferences.KEY_APPIRATER_LAST_NAG,
				System.currentTimeMillis() - hoursSinceLastNag * 3600 * 1000).commit();
		return start(ActivityMain.class);
	}

	/**
	 * The rate-us dialog is looked up by the fragment tag "dialog"; null means it was not shown.
	 */
	private static DialogFragment dialogOf(ActivityMain menu) {
		return (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	@Test
	public void theRateUsDialogWaitsEighteenHoursAndRecordsEachAnswer() throws Exception {
		StartApp.startMainMenu();
		// 17 hours since the last nag is too soon and shows no dialog, while 19 hours does.
		assertNull(dialogOf(nag(17)));

		DialogFragment dialog = dialogOf(nag(19));
		// Remind me later restamps the last-nag time to now, checked to within 60 seconds, without
		// setting don't-nag, and the dialog is gone once the main looper has run for a second.
		click(dialog.getView().findViewById(R.id.rate_us_button_remind_me_later));
		AppPreferences prefs = AppPreferences.getInstance();
		assertTrue(System.currentTimeMillis() - prefs.getAppiraterLastNag() < 60000);
		assertFalse(prefs.isAppiraterDontNagMe());
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(dialog.isAdded());

		// Don't-nag is set to false before each further case so that the next menu can show the
		// dialog again.
		prefs.setAppiraterDontNagMe(false);
		dialog = dialogOf(nag(19));
		click(dialog.getView().findViewById(R.id.rate_us_button_no_thanks));
		assertTrue(AppPreferences.getInstance().isAppiraterDontNagMe());

		AppPreferences.getInstance().setAppiraterDontNagMe(false);
		ActivityMain menu = nag(19);
		// Rate us opens this app's own store page and, like no thanks, sets don't-nag so the
		// dialog stops appearing.
		click(dialogOf(menu).getView().findViewById(R.id.rate_us_button_rate_us));
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals("market://details?id=com.velvevio.android.sinhala", store.getDataString());
		assertTrue(AppPreferences.getInstance().isAppiraterDontNagMe());
	}
}
