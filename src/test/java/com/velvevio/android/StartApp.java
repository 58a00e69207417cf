/*
 * Runs the app the way a device would, under Robolectric, and saves what the main menu shows.
 * describeMedia gives the media player an answer for every source before the activity starts.
 * startMainMenu then builds ActivityMain and hands control to waitUntilReady, which alternates
 * real sleeps with main-looper idles until the application reports ready. The test draws the decor
 * view into a PNG and prints the visible texts that shownTexts gathers.
 */
package com.velvevio.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): runs the app as a device would, under Robolectric. The manifest's
 * Application starts, then the launcher activity, ActivityMain, shows its splash while the audio is
 * copied; once the main menu shows, its picture goes to target/main-menu.png and its texts are
 * printed. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/** The device's part: its media player plays whatever the app gives it, for one second. */
	static void describeMedia() {
		// Every data source the app sets resolves to media lasting 1000 ms with no preparation
		// delay, so playback completes without a real file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Starts ActivityMain and waits out the splash (DelayedTaskFragment) until the menu shows. */
	static ActivityMain startMainMenu() throws InterruptedException {
		describeMedia();
		// setup() drives the activity through create, start and resume, so the splash is already
		// on screen when waiting begins.
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		waitUntilReady();
		return activity;
	}

	/** Waits for the splash's loading to finish. */
	static void waitUntilReady() throws InterruptedException {
		// The loop ends when ready or after 30 seconds; passing the deadline raises nothing, so
		// the picture then shows whatever is on screen.
		long deadline = System.currentTimeMillis() + 30000;
		while (!NemoApplication.getInstance().isReady() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			// The sleep lets the loading thread progress; idling runs main-thread work it posted,
			// which Robolectric only runs when the looper is idled.
			ShadowLooper.idleMainLooper();
		}
		// One last idle runs callbacks posted after the ready flag flipped.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Walks the tree depth-first in pre-order, so a label comes before its children's texts. A
	 * view that is not VISIBLE drops its whole subtree, and empty texts are skipped.
	 */
	static List<String> shownTexts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	static void savePicture(View root, File file) throws Exception {
		// Uses the laid-out size, so the view must already be measured; a zero width or height
		// makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void start() throws Exception {
		ActivityMain activity = startMainMenu();
		View root = activity.getWindow().getDecorView();
		// The relative path resolves against the working directory.
		File picture = new File("target/main-menu.png");
		savePicture(root, picture);
		System.out.println("Main menu texts: " + shownTexts(root));
		System.out.println("Main menu picture: " + picture.getAbsolutePath());
	}
}
