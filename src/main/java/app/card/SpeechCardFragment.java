/*
 * Speech practice card: the user records themselves and then hears the teacher audio, their
 * recording, and the teacher audio again. Recording and replay each build an
 * AudioPlayer.CommandQueue whose commands carry tags, and the player callbacks turn those tags
 * into button states and a highlighted speaker on the status bar. Four state methods each set the
 * visibility of all five buttons, and onCreateView must bind every view before its closing
 * resetControls call. Hiding the card releases the player and returns the controls to the
 * record-only state.
 */
package app.card;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.audio.AudioPlayer;
import app.data.AppPreferences;
import app.model.PromptType;
import app.util.AssetCopier;
import app.util.Log2;
import com.velvevio.android.cards.CardCoverView;
import com.velvevio.android.sinhala.R;

/**
 * The speech card fragment: records the user and replays the recording between two teacher recordings.
 */
public final class SpeechCardFragment extends CardFragment
{
    /**
     * Each state method sets the visibility of all five buttons, so exactly one button set is
     * visible at a time.
     */
    private Button recordButton;
    private Button stopRecordingButton;
    private Button replayButton;
    private Button stopReplayButton;
    private Button tryAgainButton;

    /**
     * Cleared when a recording starts, when the card is hidden and when onRecordingDone reports a
     * finished take. Set when onRecordingDone reports a cancelled one. onAborted shows the replay
     * buttons only while it is true.
     */
    private boolean recording;

    // status bar
    private View statusBar;
    /**
     * Shows the get-ready text and the recording time. The three texts below it replace it during
     * playback.
     */
    private TextView nowRecordingText;
    private TextView teacher1Text;
    private TextView youText;
    private TextView teacher2Text;

    // permissions
    private void requestPermissionAndRecord()
    {
        // If permission is already granted, recording starts at once. Otherwise the request goes
        // to the activity with request code 200, and the answer arrives at the host activity's
        // onRequestPermissionsResult rather than this method.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
        {
            startRecording();
        } else
        {
            String[] permission = {Manifest.permission.RECORD_AUDIO};
            ActivityCompat.requestPermissions(getActivity(), permission, 200);
        }
    }

    // replay behavior
    private void replayRecording()
    {
        if (card != null)
        {
            // The status bar and the stop-replay buttons appear before the queue runs.
            showStatusBar();
            showStopReplayState();

            String teacher1Path = AssetCopier.findAudioFile(getActivity().getApplicationContext(), card.getAudioKey());
            // The student audio is the single speech recording file, so replay plays back the most
            // recent take.
            String studentPath = AssetCopier.getSpeechRecordingFile(getActivity().getApplicationContext()).getAbsolutePath();

            AudioPlayer.CommandQueue queue = new AudioPlayer.CommandQueue(this);
            // The tags must match the strings onPlaybackStarted compares. The same teacher file is
            // queued twice, before and after the student.
            queue.enqueue(AudioPlayer.CommandType.PLAY, teacher1Path, "Teacher1");
            queue.enqueue(AudioPlayer.CommandType.PLAY, studentPath, "Student");
            queue.enqueue(AudioPlayer.CommandType.PLAY, teacher1Path, "Teacher2");

            AudioPlayer.getInstance(getActivity().getApplicationContext()).execute(queue);
        }
    }

    // stopping behavior
    private void stopPlayback()
    {
        // Shared by both stop buttons.
        AudioPlayer.getInstance(getActivity().getApplicationContext()).stop();
    }

    // start recording - we've got permission at this point
    private void startRecording()
    {
        // Check to see if we have a microphone before we do anything
        boolean hasMicrophone = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
        // Without a microphone, a toast is shown and nothing else changes.
        if (!hasMicrophone)
        {
            Log2.showToast(getActivity(),
                    getActivity().getString(R.string.speech_studio_requires_a_microphone_to_use_please_plug_a_headset_with_a_microphone_into_your_device_and_try_again));

            return;
        }

        if (card != null)
        {
            // Cleared before each new attempt, so a previous cancelled take does not affect
            // onAborted.
            recording = false;

            showGetReadyState();

            String teacher1Path = AssetCopier.findAudioFile(getActivity().getApplicationContext(), card.getAudioKey());
            String studentPath = AssetCopier.getSpeechRecordingFile(getActivity().getApplicationContext()).getAbsolutePath();

            // The preference adds cue sounds around the recording. With it off, the queue is
            // Record, Teacher1, Student, Teacher2 (four commands). With it on, Speech On and
            // Speech Off surround Record (six commands).
            boolean playSpeechSound = AppPreferences.getInstance().isSoundEffectsOn();

            AudioPlayer.CommandQueue queue = new AudioPlayer.CommandQueue(this);

            if (playSpeechSound)
            {
                // PLAY_FROM_RAW carries a raw resource id converted to a string rather than a file
                // path.
                queue.enqueue(AudioPlayer.CommandType.PLAY_FROM_RAW, String.valueOf(R.raw.speech_on), "Speech On");
            }

            // RECORD gets no path here; only its tag is given.
            queue.enqueue(AudioPlayer.CommandType.RECORD, null, "Record");

            if (playSpeechSound)
            {
                queue.enqueue(AudioPlayer.CommandType.PLAY_FROM_RAW, String.valueOf(R.raw.speech_off), "Speech Off");
            }

            queue.enqueue(AudioPlayer.CommandType.PLAY, teacher1Path, "Teacher1");
            queue.enqueue(AudioPlayer.CommandType.PLAY, studentPath, "Student");
            queue.enqueue(AudioPlayer.CommandType.PLAY, teacher1Path, "Teacher2");

            AudioPlayer.getInstance(getActivity().getApplicationContext()).execute(queue);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        PromptType promptType = AppPreferences.getInstance().getSpeechCardPrompt();
        boolean shuffleOn = AppPreferences.getInstance().isShuffleOn();

        // Speech cards don't show the all-scripts view; the target prompt is shown instead.
        PromptType shownPromptType = promptType;
        // Only the text layout's prompt is swapped. The original promptType still drives the cover
        // flag and the rounded-corner setting below.
        if (promptType == PromptType.PROMPT_WITH_ALL_SCRIPTS)
        {
            shownPromptType = PromptType.PROMPT_WITH_TARGET;
        }

        // Inflate the layout for this fragment
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_speech_card, container, false);

        // foreign words
        ViewGroup foreignWordsRoot = v.findViewById(R.id.foreign_words_root);
        // The last flag is true except for the all-scripts prompt. This card builds with true,
        // where SimpleCardFragment builds with false.
        CardTextLayout cardTextLayout = new CardTextLayout(getActivity(), foreignWordsRoot, shownPromptType, card, promptType != PromptType.PROMPT_WITH_ALL_SCRIPTS);
        cardTextLayout.setTextScale(20.0f);
        cardTextLayout.setSpacing(getResources().getDimensionPixelSize(R.dimen.card_foreignwords_bottom_margin_speechcard));
        cardTextLayout.build(true);

        // The layout may have no cover view, hence the null check.
        CardCoverView cardCoverView = cardTextLayout.getCoverView();
        if (cardCoverView != null)
        {
            cardCoverView.setForSpeechStudio(true);
        }

        // Must run before the two cardPaperView calls below, which rely on the field bindViews
        // assigns.
        super.bindViews(v);

        // The notch follows the shuffle preference, overriding what bindViews chose from position
        // and total.
        cardPaperView.setShowTopRightNotch(!shuffleOn);
        cardPaperView.setSpeechStudioTopHasRoundedCorners(promptType != PromptType.PROMPT_WITH_ALL_SCRIPTS);

        // bind buttons

        recordButton = v.findViewById(R.id.speech_card_record_button);
        recordButton.setSoundEffectsEnabled(false);
        recordButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Record and try again both go through the permission check.
                requestPermissionAndRecord();
            }
        });

        stopRecordingButton = v.findViewById(R.id.speech_card_stop_recording_button);
        stopRecordingButton.setSoundEffectsEnabled(false);
        stopRecordingButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Both stop buttons stop the same player.
                stopPlayback();
            }
        });

        replayButton = v.findViewById(R.id.speech_card_replay_button);
        replayButton.setSoundEffectsEnabled(false);
        replayButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                replayRecording();
            }
        });

        stopReplayButton = v.findViewById(R.id.speech_card_stop_replay_button);
        stopReplayButton.setSoundEffectsEnabled(false);
        stopReplayButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                stopPlayback();
            }
        });

        tryAgainButton = v.findViewById(R.id.speech_card_try_again_button);
        tryAgainButton.setSoundEffectsEnabled(false);
        tryAgainButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                requestPermissionAndRecord();
            }
        });

        // the timer and teacher status bar
        statusBar = v.findViewById(R.id.speech_card_status_bar);
        nowRecordingText = v.findViewById(R.id.speech_card_txt_now_recording);
        teacher1Text = v.findViewById(R.id.speech_card_txt_teacher1);
        youText = v.findViewById(R.id.speech_card_txt_you);
        teacher2Text = v.findViewById(R.id.speech_card_txt_teacher2);

        // Every button and status view is assigned above this call, because resetControls writes
        // to all of them.
        resetControls();

        return v;
    }

    // time updates while recording
    @Override
    public void onTimeUpdate(String currentTime)
    {
        // For example, a currentTime of "0:03" yields the now-recording string, a space, then
        // "0:03".
        nowRecordingText.setText(getString(R.string.speech_studio_now_recording) + " " + currentTime);
    }

    @Override
    public void onCardHidden()
    {
        recording = false;
        // Releases the player when the page is hidden, so audio from this card does not continue
        // on another page.
        AudioPlayer.getInstance(getActivity().getApplicationContext()).release();
        resetControls();
    }

    @Override
    public void onCardShown()
    {
        // Only saves the card and refreshes the star through the base method. This card does not
        // stop audio on show.
        super.onCardShown();
    }

    @Override
    public void onPlaybackStarted(String tag)
    {
        int currentSpeaker;
        // Maps each playback tag to a speaker index from 1 to 3. Other tags, such as the cue
        // sounds, return without changing the highlight. Teacher1 also switches to the stop-replay
        // buttons, since playback follows the recording.
        if (tag.equals("Teacher1"))
        {
            showStopReplayState();
            currentSpeaker = 1;
        } else if (tag.equals("Student"))
        {
            currentSpeaker = 2;
        } else if (tag.equals("Teacher2"))
        {
            currentSpeaker = 3;
        } else
        {
            return;
        }

        highlightSpeaker(currentSpeaker);
    }

    @Override
    public void onQueueFinished()
    {
        // After the last queued command the bar slides away and the replay and try-again buttons
        // remain.
        hideStatusBar();
        showReplayState();
    }

    @Override
    public void onPlaybackPrepared(String tag) { }

    @Override
    public void onRecordingDone(String audioPath, boolean cancelled)
    {
        // A cancelled take leaves the stop-replay buttons showing and sets recording true. A
        // finished take resets every control and hides the bar.
        if (cancelled)
        {
            showStopReplayState();
            recording = true;
        } else
        {
            resetControls();
            hideStatusBar();
            recording = false;
        }
    }

    @Override
    public void onPlaybackFinished(String tag) { }

    @Override
    public void onAborted()
    {
        hideStatusBar();
        // The bar always hides. The replay buttons appear only while recording is true.
        if (recording)
        {
            showReplayState();
        }
    }

    @Override
    public void onRecordingStartedNotice(String audioKey) { }

    @Override
    public void onQueueCleared()
    {
        // Brings the status bar back, sliding it down, whenever the player reports its queue
        // cleared.
        showStatusBar();
    }

    /*
     * a few methods to handle showing and hiding the status bar and the controls.
     */
    public void showStopReplayState()
    {
        // Playback state: stop replay and try again are visible.
        recordButton.setVisibility(View.INVISIBLE);
        stopRecordingButton.setVisibility(View.INVISIBLE);
        replayButton.setVisibility(View.INVISIBLE);
        stopReplayButton.setVisibility(View.VISIBLE);
        tryAgainButton.setVisibility(View.VISIBLE);
    }

    public void showReplayState()
    {
        // Idle after playback: replay and try again are visible.
        recordButton.setVisibility(View.INVISIBLE);
        stopRecordingButton.setVisibility(View.INVISIBLE);
        replayButton.setVisibility(View.VISIBLE);
        stopReplayButton.setVisibility(View.INVISIBLE);
        tryAgainButton.setVisibility(View.VISIBLE);
    }

    public void showGetReadyState()
    {
        // Recording state: only the stop-recording button is visible. The bar turns red and shows
        // the get-ready text with no speaker highlighted.
        recordButton.setVisibility(View.INVISIBLE);
        stopRecordingButton.setVisibility(View.VISIBLE);
        replayButton.setVisibility(View.INVISIBLE);
        stopReplayButton.setVisibility(View.INVISIBLE);
        tryAgainButton.setVisibility(View.INVISIBLE);
        statusBar.setVisibility(View.VISIBLE);
        highlightSpeaker(0);
        statusBar.setBackgroundResource(R.drawable.xml_speech_studio_status_bar_red_background);
        nowRecordingText.setText(R.string.speech_studio_get_ready);
    }

    public void showStatusBar()
    {
        statusBar.setVisibility(View.VISIBLE);

        // slide it down
        TranslateAnimation a = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        a.setDuration(400);
        statusBar.startAnimation(a);
    }

    public void hideStatusBar()
    {
        // Reverse slide. The bar stays visible during the animation and becomes invisible only in
        // onAnimationEnd.
        TranslateAnimation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
        a.setDuration(400);

        a.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                statusBar.setVisibility(View.INVISIBLE);
                // Resets the labels to the now-recording text once the bar is hidden.
                highlightSpeaker(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        statusBar.startAnimation(a);
    }

    public void resetControls()
    {
        // Starting state: only the record button is visible, with the bar hidden, tan and empty.
        recordButton.setVisibility(View.VISIBLE);
        stopRecordingButton.setVisibility(View.INVISIBLE);
        replayButton.setVisibility(View.INVISIBLE);
        stopReplayButton.setVisibility(View.INVISIBLE);
        tryAgainButton.setVisibility(View.INVISIBLE);
        statusBar.setVisibility(View.INVISIBLE);
        statusBar.setBackgroundResource(R.drawable.xml_speech_studio_status_bar_tan_background);
        nowRecordingText.setVisibility(View.VISIBLE);
        teacher1Text.setVisibility(View.INVISIBLE);
        youText.setVisibility(View.INVISIBLE);
        teacher2Text.setVisibility(View.INVISIBLE);
        nowRecordingText.setText("");
    }

    public void highlightSpeaker(int index)
    {
        // Index 0 shows only the now-recording text on a tan bar. Indexes 1 to 3 show the three
        // speaker labels instead.
        if (index == 0)
        {
            statusBar.setBackgroundResource(R.drawable.xml_speech_studio_status_bar_tan_background);
            nowRecordingText.setVisibility(View.VISIBLE);
            teacher1Text.setVisibility(View.INVISIBLE);
            youText.setVisibility(View.INVISIBLE);
            teacher2Text.setVisibility(View.INVISIBLE);
            return;
        } else
        {
            nowRecordingText.setVisibility(View.INVISIBLE);
            teacher1Text.setVisibility(View.VISIBLE);
            youText.setVisibility(View.VISIBLE);
            teacher2Text.setVisibility(View.VISIBLE);
        }

        // Every label starts tan, then the chosen one turns white. For example, index 2 gives the
        // "you" label a white background and black text, and both teacher labels get tan
        // backgrounds and white text. An index above 3 leaves all three tan with white text.
        teacher1Text.setBackgroundResource(R.drawable.xml_speech_studio_status_bar_tan_background);
        youText.setBackgroundResource(R.drawable.xml_speech_studio_status_bar_tan_background);
        teacher2Text.setBackgroundResource(R.drawable.xml_speech_studio_status_bar_tan_background);

        if (index == 1)
        {
            teacher1Text.setBackgroundResource(R.drawable.xml_speech_studio_status_bar_white_background);
        } else if (index == 2)
        {
            youText.setBackgroundResource(R.drawable.xml_speech_studio_status_bar_white_background);
        } else if (index == 3)
        {
            teacher2Text.setBackgroundResource(R.drawable.xml_speech_studio_status_bar_white_background);
        }

        if (index == 1)
        {
            teacher1Text.setTextColor(Color.BLACK);
        } else
        {
            teacher1Text.setTextColor(Color.WHITE);
        }

        if (index == 2)
        {
            youText.setTextColor(Color.BLACK);
        } else
        {
            youText.setTextColor(Color.WHITE);
        }

        if (index == 3)
        {
            teacher2Text.setTextColor(Color.BLACK);
        } else
        {
            teacher2Text.setTextColor(Color.WHITE);
        }

        // Forces a redraw of the bar and all three labels after the background and color changes.
        statusBar.invalidate();
        teacher1Text.invalidate();
        youText.invalidate();
        teacher2Text.invalidate();
    }
}
