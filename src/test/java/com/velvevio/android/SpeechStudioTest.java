/*
 * Tests the speech studio: recording once the microphone permission is granted, the replay of
 * teacher, you, teacher marked in the status bar, the toast shown without a microphone, the prompt
 * chooser, and the AudioPlayer command queue underneath. Time moves only when the main looper is
 * idled, so wait advances playback and recording time. Screen tests read button visibility on the
 * current card page, and queue tests log each listener event in an EventLog and compare the
 * sequences.
 */
package com.velvevio.android;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio.AudioPlayer;
import app.util.AssetCopier;

import com.velvevio.android.sinhala.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpeechStudioTest extends AppTestCase {

	private static void microphone(boolean present) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_MICROPHONE, present);
	}

	private static void grant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	/**
	 * Advances the main looper clock by the given milliseconds, running every task that falls due
	 * in that span.
	 */
	private static void wait(int millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	private static boolean shows(View page, int id) {
		return page.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Which of teacher, you, teacher the status bar marks: 1, 2 or 3, or 0 for none. */
	private static int highlighted(View page) {
		// The first label that is visible and drawn in black counts as the marked one.
		int[] labels = { R.id.speech_card_txt_teacher1, R.id.speech_card_txt_you, R.id.speech_card_txt_teacher2 };
		for (int i = 0; i < labels.length; i++) {
			TextView label = page.findViewById(labels[i]);
			if (label.getVisibility() == View.VISIBLE && label.getCurrentTextColor() == Color.BLACK)
				return i + 1;
		}
		return 0;
	}

	@Test
	public void recordStopThenHearTeacherYouTeacherAndReplay() {
		copyAudio();
		microphone(true);
		ActivitySpeechStudio studio = start(ActivitySpeechStudio.class);
		View page = currentPage(studio);
		TextView status = page.findViewById(R.id.speech_card_txt_now_recording);

		// Without the permission, the first tap only requests RECORD_AUDIO with request code 200
		// and leaves the record button showing.
		click(page.findViewById(R.id.speech_card_record_button));
		assertEquals(200, shadowOf(studio).getLastRequestedPermission().requestCode);
		assertTrue(shows(page, R.id.speech_card_record_button));

		grant();
		// Once the permission is granted, a tap shows "Get ready…" and the stop button, and after
		// 1.1 seconds the status counts the recording time.
		click(page.findViewById(R.id.speech_card_record_button));
		assertTrue(shows(page, R.id.speech_card_status_bar));
		assertEquals("Get ready…", status.getText().toString());
		assertTrue(shows(page, R.id.speech_card_stop_recording_button));
		wait(1100);
		assertTrue(status.getText().toString().startsWith("Now recording 0:0"));

		// Stopping starts the replay: in each of the next three seconds one label is marked,
		// teacher, you, teacher, giving [1, 2, 3], and 1.5 seconds later the replay and try again
		// buttons are back and the status bar is hidden.
		click(page.findViewById(R.id.speech_card_stop_recording_button));
		assertTrue(shows(page, R.id.speech_card_stop_replay_button));
		assertTrue(shows(page, R.id.speech_card_try_again_button));
		List<Integer> marks = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			wait(1000);
			marks.add(highlighted(page));
		}
		assertEquals(Arrays.asList(1, 2, 3), marks);
		wait(1500);
		assertTrue(shows(page, R.id.speech_card_replay_button));
		assertTrue(shows(page, R.id.speech_card_try_again_button));
		assertTrue(!shows(page, R.id.speech_card_status_bar));

		// Replay marks the teacher again at once; stopping it brings back the replay button within
		// half a second.
		click(page.findViewById(R.id.speech_card_replay_button));
		assertEquals(1, highlighted(page));
		click(page.findViewById(R.id.speech_card_stop_replay_button));
		wait(500);
		assertTrue(shows(page, R.id.speech_card_replay_button));
		assertTrue(!shows(page, R.id.speech_card_status_bar));

		// Moving on releases the player and resets the card's controls.
		click(page.findViewById(R.id.speech_card_try_again_button));
		click(page.findViewById(R.id.card_right_side));
		assertTrue(shows(page, R.id.speech_card_record_button));
		assertTrue(!shows(page, R.id.speech_card_status_bar));
	}

	@Test
	public void withoutAMicrophoneNothingIsRecorded() {
		grant();
		microphone(false);
		ActivitySpeechStudio studio = start(ActivitySpeechStudio.class);
		View page = currentPage(studio);
		// With the permission but no microphone feature, the tap shows a toast and the screen
		// stays as it was.
		click(page.findViewById(R.id.speech_card_record_button));
		assertEquals(studio.getString(R.string.speech_studio_requires_a_microphone_to_use_please_plug_a_headset_with_a_microphone_into_your_device_and_try_again),
				ShadowToast.getTextOfLatestToast());
		assertTrue(shows(page, R.id.speech_card_record_button));
		assertTrue(!shows(page, R.id.speech_card_status_bar));
	}

	@Test
	public void thePromptChooserHereSetsTheSpeechCardPrompt() {
		ActivitySpeechStudio studio = start(ActivitySpeechStudio.class);
		// The chooser here lists four prompts; choosing row 3 sets only the speech card prompt and
		// leaves the flash card prompt at native target.
		android.widget.ListView list = openDialog(studio, R.id.menu_item_choose_prompt).getView().findViewById(R.id.prompt_chooser_listview);
		assertEquals(4, list.getCount());
		list.performItemClick(null, 3, 0);
		assertEquals(app.model.PromptType.PROMPT_WITH_NON_NATIVE_TARGET, app.data.AppPreferences.getInstance().getSpeechCardPrompt());
		assertEquals(app.model.PromptType.PROMPT_WITH_NATIVE_TARGET, app.data.AppPreferences.getInstance().getFlashcardPrompt());
	}

	/** Writes down every event the player sends, in order. */
	private static class EventLog implements AudioPlayer.PlayerListener {
		final List<String> events = new ArrayList<>();
		@Override public void onTimeUpdate(String currentTime) { }
		@Override public void onQueueFinished() { events.add("finished"); }
		@Override public void onPlaybackPrepared(String tag) { }
		@Override public void onRecordingDone(String audioPath, boolean cancelled) { events.add("recorded " + cancelled + " " + audioPath); }
		@Override public void onPlaybackFinished(String tag) { events.add("played " + tag); }
		@Override public void onAborted() { events.add("aborted"); }
		@Override public void onRecordingStartedNotice(String audioKey) { }
		@Override public void onRecordingCancelledNotice(String audioKey) { }
		@Override public void onQueueCleared() { events.add("cleared"); }
		@Override public void onPlaybackStarted(String tag) { events.add("start " + tag); }
	}

	/**
	 * Builds the queue a recording runs: a raw sound, a recording, then the teacher's audio twice,
	 * each step with the tag the listener reports.
	 */
	private static AudioPlayer.CommandQueue recordingQueue(EventLog log) {
		AudioPlayer.CommandQueue queue = new AudioPlayer.CommandQueue(log);
		queue.enqueue(AudioPlayer.CommandType.PLAY_FROM_RAW, String.valueOf(R.raw.speech_on), "Speech On");
		queue.enqueue(AudioPlayer.CommandType.RECORD, null, "Record");
		queue.enqueue(AudioPlayer.CommandType.PLAY, "/teacher.mp3", "Teacher1");
		queue.enqueue(AudioPlayer.CommandType.PLAY, "/teacher.mp3", "Teacher2");
		return queue;
	}

	@Test
	public void theQueueRunsInOrderAndStopEndsARecordingButAbortsAPlay() {
		AudioPlayer player = AudioPlayer.getInstance(RuntimeEnvironment.getApplication());
		String recording = AssetCopier.getSpeechRecordingFile(RuntimeEnvironment.getApplication()).getAbsolutePath();
		EventLog log = new EventLog();
		player.execute(recordingQueue(log));
		wait(1100);
		wait(5000);
		// After about six seconds only the opening sound has played, and the recording is still
		// running.
		assertEquals(Arrays.asList("start Speech On", "played Speech On"), log.events);
		// The first stop ends the recording, reported as cancelled with the recording file's path,
		// and the queue moves on to Teacher1; the second stop aborts that play instead of letting
		// it finish.
		player.stop();
		wait(500);
		player.stop();
		idle();
		assertEquals(Arrays.asList("start Speech On", "played Speech On", "recorded true " + recording,
				"start Teacher1", "aborted"), log.events);

		EventLog second = new EventLog();
		AudioPlayer.CommandQueue replay = new AudioPlayer.CommandQueue(second);
		replay.enqueue(AudioPlayer.CommandType.PLAY, "/teacher.mp3", "Teacher1");
		replay.enqueue(AudioPlayer.CommandType.PLAY, "/student.mp3", "Student");
		// Executing a new queue while one runs clears the old one, whose log then ends with
		// "cleared", while the new queue plays both files and reports finished.
		player.execute(recordingQueue(log));
		player.execute(replay);
		wait(2500);
		assertEquals("cleared", log.events.get(log.events.size() - 1));
		assertEquals(Arrays.asList("start Teacher1", "played Teacher1", "start Student", "played Student", "finished"), second.events);
	}
}
