/*
 * Runs one queue at a time. execute installs a queue and calls next, which polls a command and
 * starts a MediaPlayer or MediaRecorder for it. Each play's completion listener, and stop() for a
 * recording, call next again until the queue is empty. The fields queue, current, player and
 * recorder hold the one running command, and release() clears them all. reportTo drops a queue's
 * events once its listener is removed, while notice reaches every registered listener.
 */
package app.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.util.AssetCopier;
import app.util.Log2;

/**
 * The one player of the process: sound effects, and queues of plays and a recording that report to
 * a listener. A queue runs one command at a time:
 * <ul>
 * <li>PLAY and PLAY_FROM_RAW (path is a raw resource id in decimal) report onPlaybackPrepared,
 * onPlaybackStarted and, at the end, onPlaybackFinished; a file that can't be played is skipped.</li>
 * <li>RECORD records the microphone into AssetCopier.getSpeechRecordingFile, with onTimeUpdate
 * while it runs. stop() ends it as the user's cut, onRecordingDone(path, true), and the queue goes
 * on; a recorder that fails ends it with onRecordingDone(path, false) and drops the queue.</li>
 * </ul>
 * After the last command the listener gets onQueueFinished. stop() during a play aborts the queue
 * (onAborted, after stop() returns); a new queue replaces a running one, whose listener gets
 * onQueueCleared. Every listener still registered also gets onRecordingStartedNotice(tag) and
 * onRecordingCancelledNotice(tag) when a command starts and stops sounding or recording, so a card
 * can tell its own audio by the tag.
 */
public class AudioPlayer {

	public enum CommandType {
		PLAY,
		PLAY_FROM_RAW,
		RECORD
	}

	public interface PlayerListener {
		void onTimeUpdate(String currentTime);
		void onQueueFinished();
		void onPlaybackPrepared(String tag);
		void onRecordingDone(String audioPath, boolean cancelled);
		void onPlaybackFinished(String tag);
		void onAborted();
		void onRecordingStartedNotice(String audioKey);
		void onRecordingCancelledNotice(String audioKey);
		void onQueueCleared();
		void onPlaybackStarted(String tag);
	}

	/**
	 * Commands run first in, first out: enqueue adds at the tail and next() polls the head. The
	 * listener is fixed at construction and is the one execute registers.
	 */
	public static class CommandQueue {
		private final PlayerListener listener;
		private final ArrayDeque<Command> commands = new ArrayDeque<>();

		public CommandQueue(PlayerListener listener) {
			this.listener = listener;
		}

		public void enqueue(CommandType type, String path, String tag) {
			commands.add(new Command(type, path, tag));
		}
	}

	private static class Command {
		final CommandType type;
		final String path;
		final String tag;

		Command(CommandType type, String path, String tag) {
			this.type = type;
			this.path = path;
			this.tag = tag;
		}
	}

	private static AudioPlayer instance;

	public static synchronized AudioPlayer getInstance(Context context) {
		if (instance == null)
			instance = new AudioPlayer(context.getApplicationContext());
		return instance;
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Every listener any queue brought in, until removeListener. As a Set, it holds a listener
	 * reused across queues only once.
	 */
	private final Set<PlayerListener> listeners = new HashSet<>();

	private CommandQueue queue;
	private Command current;
	private MediaPlayer player;
	private MediaRecorder recorder;
	/**
	 * The elapsedRealtime value taken after recorder.start() returned; the time display counts
	 * from it.
	 */
	private long recordingStart;

	/**
	 * Repeats every 250 ms while recording, reporting whole seconds as m:ss: after 75 500 ms, 75 s
	 * shows as "1:15". release and finishRecording remove it.
	 */
	private final Runnable timeUpdate = new Runnable() {
		@Override
		public void run() {
			long seconds = (SystemClock.elapsedRealtime() - recordingStart) / 1000;
			report().onTimeUpdate(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
			handler.postDelayed(this, 250);
		}
	};

	private AudioPlayer(Context context) {
		this.context = context;
	}

	/** Plays a sound effect beside whatever else sounds; nobody is told of it. */
	public void playRaw(int rawId) {
		// Each effect gets its own MediaPlayer, so it never touches the queue's player;
		// MediaPlayer.create returns null when the resource can't be opened.
		MediaPlayer effect = MediaPlayer.create(context, rawId);
		if (effect == null) {
			Log2.warning("Sound effect " + rawId + " can't be played");
			return;
		}
		effect.setOnCompletionListener(MediaPlayer::release);
		effect.start();
	}

	/** Plays one file as a queue of its own. */
	public void play(PlayerListener listener, String path, String tag) {
		CommandQueue single = new CommandQueue(listener);
		single.enqueue(CommandType.PLAY, path, tag);
		execute(single);
	}

	/**
	 * The old queue is read before release() nulls the field, so its listener can still be told it
	 * was cleared.
	 */
	public void execute(CommandQueue newQueue) {
		CommandQueue old = queue;
		release();
		if (old != null)
			reportTo(old).onQueueCleared();
		queue = newQueue;
		// Registered before next(), because reportTo silences any listener that is not in the set.
		listeners.add(newQueue.listener);
		next();
	}

	public void stop() {
		// current is null when idle or after a recording failed to start, and stop then does
		// nothing.
		if (current == null)
			return;
		if (current.type == CommandType.RECORD) {
			finishRecording();
			next();
		} else {
			// queue and tag are read before release() nulls them. The posted lambda checks
			// registration when it runs, so a listener removed in between hears nothing.
			CommandQueue aborted = queue;
			String tag = current.tag;
			release();
			// Told after the call returns, as a play's other events are.
			handler.post(() -> {
				reportTo(aborted).onAborted();
				notice(tag, false);
			});
		}
	}

	public void removeListener(PlayerListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Needs a non-null queue. queue is nulled before onQueueFinished, so a listener that calls
	 * execute from that callback starts afresh, and its finished queue is not also told
	 * onQueueCleared.
	 */
	private void next() {
		current = queue.commands.poll();
		if (current == null) {
			CommandQueue finished = queue;
			queue = null;
			reportTo(finished).onQueueFinished();
		} else if (current.type == CommandType.RECORD) {
			startRecording();
		} else {
			startPlaying(current);
		}
	}

	/**
	 * PLAY paths are file paths; a PLAY_FROM_RAW path is appended to an android.resource URI of
	 * this package as the resource id.
	 */
	private void startPlaying(Command command) {
		player = new MediaPlayer();
		try {
			if (command.type == CommandType.PLAY_FROM_RAW) {
				player.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + command.path));
			} else {
				player.setDataSource(command.path);
			}
		} catch (Exception e) {
			Log2.error("Can't play " + command.path + " for " + command.tag, e);
			player.release();
			player = null;
			next();
			return;
		}
		final MediaPlayer started = player;
		started.setOnPreparedListener(mp -> {
			report().onPlaybackPrepared(command.tag);
			mp.start();
			report().onPlaybackStarted(command.tag);
			notice(command.tag, true);
		});
		// An error ends the play like its end: MediaPlayer then calls the completion listener.
		started.setOnCompletionListener(mp -> {
			// After release() or a new queue, player is no longer this object, so a late
			// completion neither reports nor advances.
			if (player != started)
				return;
			releasePlayer();
			report().onPlaybackFinished(command.tag);
			notice(command.tag, false);
			next();
		});
		// Preparation is asynchronous; the prepared listener sends prepared, started and the start
		// notice, in that order.
		started.prepareAsync();
	}

	private void startRecording() {
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(recordingPath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log2.error("Recording failed to start", e);
			CommandQueue failed = queue;
			release();
			reportTo(failed).onRecordingDone(recordingPath(), false);
			return;
		}
		recordingStart = SystemClock.elapsedRealtime();
		notice(current.tag, true);
		handler.post(timeUpdate);
	}

	/** Ends the recording as the user's cut. */
	private void finishRecording() {
		handler.removeCallbacks(timeUpdate);
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// A recording stopped before any sound was taken has no data; it is still ended.
			Log2.warning("Recording stopped with no data");
		}
		// Released either way. report() still reaches the queue's listener, because the queue is
		// not cleared until next() finds it empty.
		recorder.release();
		recorder = null;
		report().onRecordingDone(recordingPath(), true);
		notice(current.tag, false);
	}

	private String recordingPath() {
		return AssetCopier.getSpeechRecordingFile(context).getAbsolutePath();
	}

	/** Drops the queue and frees the player and the recorder at once, without a word to anyone. */
	public void release() {
		handler.removeCallbacks(timeUpdate);
		releasePlayer();
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		queue = null;
		current = null;
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void notice(String tag, boolean started) {
		// Iterates over a copy, so a listener may add or remove listeners during the callback.
		for (PlayerListener listener : new HashSet<>(listeners)) {
			if (started)
				listener.onRecordingStartedNotice(tag);
			else
				listener.onRecordingCancelledNotice(tag);
		}
	}

	private PlayerListener report() {
		return reportTo(queue);
	}

	/** The queue's listener while it is registered; otherwise events go nowhere. */
	private PlayerListener reportTo(CommandQueue target) {
		// SILENT does nothing, so callers never check for null: a null queue and a removed
		// listener both end there.
		if (target != null && listeners.contains(target.listener))
			return target.listener;
		return SILENT;
	}

	private static final PlayerListener SILENT = new PlayerListener() {
		@Override public void onTimeUpdate(String currentTime) { }
		@Override public void onQueueFinished() { }
		@Override public void onPlaybackPrepared(String tag) { }
		@Override public void onRecordingDone(String audioPath, boolean cancelled) { }
		@Override public void onPlaybackFinished(String tag) { }
		@Override public void onAborted() { }
		@Override public void onRecordingStartedNotice(String audioKey) { }
		@Override public void onRecordingCancelledNotice(String audioKey) { }
		@Override public void onQueueCleared() { }
		@Override public void onPlaybackStarted(String tag) { }
	};
}
