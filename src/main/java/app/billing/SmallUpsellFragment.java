/*
 * Shows a full-screen upgrade prompt for one locked topic, stating how many flash cards that topic
 * holds. setTag must supply the Tag before the view is built. onCreateView reads the tag's title
 * and icon and counts its words through CardManager. The not-now button only slides the panel out;
 * the learn-more button opens ActivityUpSell and then slides out, and in both cases the end of the
 * slide calls dismiss().
 */
package app.billing;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.velvevio.android.ActivityUpSell;
import com.velvevio.android.sinhala.R;
import com.velvevio.android.utils.AutoResizeTextView;

import app.data.CardManager;
import app.data.Tag;

public class SmallUpsellFragment extends DialogFragment {

    private View visibleView;
    private View dimView;
    /**
     * Set through setTag. onCreateView needs it for the icon, the title and the card count.
     */
    private Tag tag;

    private void fadeView(final View view, final boolean hide) {
        final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500L);
        view.startAnimation(anim);
    }

    /**
     * Starts the upsell screen first, then runs the same exit animations as dismissAnimated, so
     * the dialog closes behind the new activity.
     */
    private void openUpSell() {
        Intent intent;

        intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(), ActivityUpSell.class);

        startActivity(intent);

        slideView(visibleView, true);
        fadeView(dimView, true);

    }

    /**
     * Slides the panel down and fades the backdrop together; the slide's end callback calls
     * dismiss().
     */
    private void dismissAnimated() {
        slideView(visibleView, true);
        fadeView(dimView, true);
    }

    /**
     * Offsets are in units of the panel's own height and run to 2 rather than 1, so the panel
     * travels twice its height. A 250 px panel moves 500 px down when hiding and starts 500 px
     * below its resting place when showing.
     */
    private void slideView(final View view, final boolean hide) {
        float yFrom;
        float yTo;

        if (hide) {
            yFrom = 0;
            yTo = 2;
        } else {
            yFrom = 2;
            yTo = 0;
        }
        final TranslateAnimation anim =
                new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, yFrom,
                        Animation.RELATIVE_TO_SELF, yTo);
        anim.setDuration(500L);

        // Holds the panel at its end offset until dismiss() runs, so it does not flash back into place.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hide) {
                    dismiss();
                }
            }
        });
        view.startAnimation(anim);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;

        rootView = inflater.inflate(R.layout.fragment_small_upsell_dialog, null /* root */);

        visibleView = rootView.findViewById(R.id.smallupsell_visible_view);
        dimView = rootView.findViewById(R.id.smallupsell_dim_view);


        // hide system ui
        requireDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // transparent background
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // outer click to dismiss
        requireDialog().setCanceledOnTouchOutside(true);


        // setTag must be called before the view is built; tag is dereferenced below with no null
        // check.
        String tagName = getString(tag.getTitleResId());
        int tagIconResId = tag.getIconResId();

        ImageView imgTag = rootView.findViewById(R.id.id_imgTag);
        imgTag.setImageResource(tagIconResId);
        imgTag.setContentDescription(tagName);

        // "Get {flash card count} flash cards for {topic}"

        CardManager cm;
        cm = CardManager.peekInstance();

        // The first value filled in is the size of the word list CardManager returns for the tag;
        // the second is the topic name.
        String msg = String.format(getResources().getString(R.string.get_xxx1_flashcards_for_xxx2_by_upgrading_to_the_full_version),
                cm.getTagWords(tag).size(),
                tagName);

        AutoResizeTextView txtMsg =rootView.findViewById(R.id.id_txtMsg);
        txtMsg.setTextWithSize(msg, R.dimen.textsize_var_large, null, 0);

        Button button;

        button = rootView.findViewById(R.id.id_btnNotNow);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAnimated();
            }
        });

        button = rootView.findViewById(R.id.id_btnLearnMore);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpSell();
            }
        });


        // The entry slide's end callback does nothing further, so the dialog stays until a button
        // is tapped or the user touches outside it.
        slideView(visibleView, false);

        return rootView;
    }


    /**
     * Must be called before the view is created, because onCreateView reads tag without checking it.
     */
    public void setTag(Tag tag) {
        this.tag = tag;
    }
}
