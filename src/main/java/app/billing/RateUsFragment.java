/*
 * Shows a full-screen rating prompt with three buttons, and records the chosen option in
 * AppPreferences. The rate button opens the app's store listing, falls back to the web listing
 * when no store app handles the market link, and then sets the don't-nag flag. The no-thanks
 * button sets the same flag without opening anything, and the remind-me-later button calls
 * recordAppiraterLastNag instead. Each button then starts the same slide-out and fade, and the end
 * of the slide dismisses the dialog.
 */
package app.billing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.velvevio.android.sinhala.R;

import app.data.AppPreferences;

public class RateUsFragment extends DialogFragment {

    /**
     * Set in onCreateView and read by the button listeners when they start the exit animations.
     */
    private View visibleView;
    private View dimView;

    /**
     * Fades the backdrop from opaque to transparent over 500 ms, alongside the slide.
     */
    private void fadeView(final View view, final boolean hide) {
        final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500L);
        view.startAnimation(anim);
    }

    /**
     * Offsets are fractions of the panel's own height. Hiding moves the panel from 0 to 1 height
     * down, and showing moves it from 1 back up to 0; a 300 px panel travels 300 px either way.
     */
    private void slideView(final View view, final boolean hide) {
        float yFrom;
        float yTo;

        if (hide) {
            yFrom = 0;
            yTo = 1;
        } else {
            yFrom = 1;
            yTo = 0;
        }
        final TranslateAnimation anim =
                new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, yFrom,
                        Animation.RELATIVE_TO_SELF, yTo);
        anim.setDuration(500L);

        // Holds the view at its end offset after the 500 ms run, so a panel that slid out does not
        // jump back before dismiss() runs.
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
                // Only the hide slide calls dismiss(); the entry slide ends with nothing further.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_rate_us, null /* root */);

        visibleView = rootView.findViewById(R.id.rate_us_visible_view);
        dimView = rootView.findViewById(R.id.rate_us_dim_view);


        // hide system ui
        requireDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // transparent background
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // outer click to dismiss
        requireDialog().setCanceledOnTouchOutside(true);


        Button button;
        button = rootView.findViewById(R.id.rate_us_button_rate_us);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context;
                String packageName;
                Uri uri;
                Intent intent;

                context = getActivity().getApplicationContext();
                // Uses the running app's own package name, so the store opens on this app's
                // listing.
                packageName = context.getPackageName();
                uri = Uri.parse("market://details?id=" + packageName);

                intent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK launches it in a task separate from this app.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    // Throws ActivityNotFoundException when no app handles the market scheme,
                    // which sends control to the catch branch and the web listing.
                    startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                    // Google play not installed
                    intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                    "https://play.google.com/store/apps/details?id=" +
                                            packageName));

                    startActivity(intent);
                }

                // Marks the rating prompt as not to be repeated. This runs after either launch.
                AppPreferences.getInstance().setAppiraterDontNagMe(true);
                slideView(visibleView, true);
                fadeView(dimView, true);
            }
        });

        button = rootView.findViewById(R.id.rate_us_button_no_thanks);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.getInstance().setAppiraterDontNagMe(true);
                slideView(visibleView, true);
                fadeView(dimView, true);
            }
        });

        button = rootView.findViewById(R.id.rate_us_button_remind_me_later);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two buttons, this one leaves the don't-nag flag alone and only
                // calls recordAppiraterLastNag.
                AppPreferences.getInstance().recordAppiraterLastNag();
                slideView(visibleView, true);
                fadeView(dimView, true);
            }
        });


        // The entry slide's end callback does nothing, so the dialog stays until a button is
        // tapped or the user touches outside it.
        slideView(visibleView, false);

        return rootView;
    }


}
