/*
 * Every test runs on a 360 × 640 dp xhdpi screen, calls StartApp.describeMedia first and drops the
 * singletons last. The static helpers start screens, follow started intents and find the shown
 * card and dialog. After each action they run the main looper, so posted work, such as
 * AudioPlayer's deferred events, is done before a test asserts.
 */
package com.velvevio.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioPlayer;
import app.data.AppPreferences;
import app.data.Card;
import app.data.CardManager;
import app.product.ScriptSettingBase;
import app.util.AssetCopier;
import app.util.FontCache;

import com.velvevio.android.sinhala.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's singletons live in static fields, which outlive a test in Robolectric's sandbox: each
 * test drops them afterwards, so the next test's Application starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

	@Before
	public void describeDevice() {
		StartApp.describeMedia();
	}

	@After
	public void dropSingletons() throws Exception {
		// The player is released before its field is nulled, so no MediaPlayer, recorder or time
		// update reaches the next test. getInstance builds one first if this test never used
		// audio.
		AudioPlayer.getInstance(RuntimeEnvironment.getApplication()).release();
		// Each class must declare a static field named instance, or getDeclaredField throws and
		// teardown fails.
		for (Class<?> holder : new Class<?>[] { AppPreferences.class, CardManager.class, InAppPurchaser.class,
				FontCache.class, AudioPlayer.class })
			setStatic(holder, "instance", null);
		setStatic(ScriptSettingBase.class, "current", null);
	}

	static void setStatic(Class<?> holder, String name, Object value) throws Exception {
		Field field = holder.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Copies the card audio into place, as the splash does. */
	static void copyAudio() {
		AssetCopier.copyAudioFiles(RuntimeEnvironment.getApplication());
	}

	static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible; idle
		// then runs what those steps posted.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** Opens the screen that the activity has just asked for. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Takes the next started intent from the shadow, then starts the screen with that same
		// intent, so its extras carry over.
		Intent next = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
		return start(screen, next);
	}

	static List<String> translations(List<Card> cards) {
		List<String> names = new ArrayList<>();
		for (Card card : cards)
			names.add(card.getTranslation());
		return names;
	}

	/** The view of the card that the pager shows. */
	static View currentPage(FragmentActivity activity) {
		ViewPager2 pager = activity.findViewById(R.id.card_pager);
		// ViewPager2's fragment adapter tags each page fragment "f" plus its item id, which is how
		// the current page is found.
		return activity.getSupportFragmentManager().findFragmentByTag("f" + pager.getAdapter().getItemId(pager.getCurrentItem())).getView();
	}

	/** Picks the menu item and returns the dialog that it opens. */
	static DialogFragment openDialog(FragmentActivity activity, int menuItem) {
		activity.onOptionsItemSelected(new RoboMenuItem(menuItem));
		idle();
		// Works only if the activity shows its dialogs under the tag "dialog"; otherwise the
		// result is null.
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	static void click(View view) {
		view.performClick();
		idle();
	}
}
