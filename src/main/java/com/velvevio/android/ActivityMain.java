/*
 * Shows the app's main menu, covering it with a splash screen while a DelayedTaskFragment loads
 * data if the application is not yet marked ready. When loading ends, onDelayFinished marks the
 * application ready and builds the menu through showMainLayout and initViews. initViews wires one
 * shared click listener and one touch listener to the buttons and sizes the bubbles and their
 * labels from the screen size. onStop detaches the activity from the loader, and onStart
 * re-attaches it or, if loading finished meanwhile, dismisses the splash. Each resume refreshes
 * the upsell button and may show the rate-us dialog.
 */
package com.velvevio.android;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.billing.RateUsFragment;
import app.billing.SplashFragment;
import app.data.AppPreferences;
import app.model.TargetLanguage;
import app.util.FontCache;
import app.util.Log2;

import com.velvevio.android.sinhala.R;
import com.velvevio.android.utils.AutoResizeTextView;
import com.velvevio.android.utils.HomeBubbleButton;

/**
 * The main menu.
 */
public class ActivityMain extends FragmentActivity implements DelayedTaskFragment.DelayListener {
    
    // ==============================
    // Views.
    // ==============================

    private HomeBubbleButton phraseBookButton;
    /**
     * These view fields, like the one above, stay null until initViews runs after the main layout
     * is shown, which is why onResume checks them before use.
     */
    private HomeBubbleButton nemoCardsButton;
    private HomeBubbleButton speechStudioButton;
    private Button upSellButton;
    
    /**
     * These are ImageViews separate from the search, index, info and settings ImageButtons. The
     * touch listener swaps the drawables on these images, not on the buttons.
     */
    private ImageView searchImage;
    private ImageView indexImage;
    
    private ImageView infoImage;
    
    private ImageView settingsImage;

    // ==============================
    // Data loading.
    // ==============================
    
    private DelayedTaskFragment dataLoader;
    /**
     * dataLoader above is non-null only while loading is pending, because onDelayFinished sets it
     * back to null. The splash is looked up again by the tag "splashScreen" before each use, since
     * the fragment manager can hold a copy restored after the activity is recreated.
     */
    private SplashFragment splashScreen;
    
    // ==============================
    // Listeners.
    // ==============================
    
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the view id; a view whose id is not listed does nothing.
            int id = v.getId();
            if (id == R.id.id_btnPhraseBook) {
                openPhrasebook();
            } else if (id == R.id.id_btnNemoCards) {
                openNemoCards();
            } else if (id == R.id.id_btnSpeechStudio) {
                openSpeechStudio();
            } else if (id == R.id.id_btnUpSell) {
                openUpSell();
            } else if (id == R.id.mainmenu_btn_search) {
                openSearch();
            } else if (id == R.id.mainmenu_btn_index) {
                openIndex();
            } else if (id == R.id.mainmenu_btn_info) {
                openInformation();
            } else if (id == R.id.mainmenu_btn_settings) {
                openPreferences();
            }
        }
    };
 
    // Swaps the button images to their highlighted versions while pressed.
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent me) {
            int id = v.getId();
            // ACTION_DOWN switches the touched control's image or background to its highlighted
            // drawable, and ACTION_UP switches it back. The three bubble buttons are only asked to
            // redraw.
            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                if (id == R.id.id_btnPhraseBook) {
                    phraseBookButton.invalidate();
                } else if (id == R.id.id_btnNemoCards) {
                    nemoCardsButton.invalidate();
                } else if (id == R.id.id_btnSpeechStudio) {
                    speechStudioButton.invalidate();
                } else if (id == R.id.id_btnUpSell) {
                    upSellButton.setBackgroundResource(R.drawable.img_mainmenu_upsell_hilite);
                } else if (id == R.id.mainmenu_btn_search) {
                    searchImage.setImageResource(R.drawable.img_mainmenu_search_hilite);
                } else if (id == R.id.mainmenu_btn_index) {
                    indexImage.setImageResource(R.drawable.img_mainmenu_index_hilite);
                } else if (id == R.id.mainmenu_btn_info) {
                    infoImage.setImageResource(R.drawable.img_mainmenu_info_hilite);
                } else if (id == R.id.mainmenu_btn_settings) {
                    settingsImage.setImageResource(R.drawable.img_mainmenu_settings_hilite);
                }
            } else if (me.getAction() == MotionEvent.ACTION_UP) {
                if (id == R.id.id_btnPhraseBook) {
                    phraseBookButton.invalidate();
                } else if (id == R.id.id_btnNemoCards) {
                    nemoCardsButton.invalidate();
                } else if (id == R.id.id_btnSpeechStudio) {
                    speechStudioButton.invalidate();
                } else if (id == R.id.id_btnUpSell) {
                    upSellButton.setBackgroundResource(R.drawable.img_mainmenu_upsell);
                } else if (id == R.id.mainmenu_btn_search) {
                    searchImage.setImageResource(R.drawable.img_mainmenu_search);
                } else if (id == R.id.mainmenu_btn_index) {
                    indexImage.setImageResource(R.drawable.img_mainmenu_index);
                } else if (id == R.id.mainmenu_btn_info) {
                    infoImage.setImageResource(R.drawable.img_mainmenu_info);
                } else if (id == R.id.mainmenu_btn_settings) {
                    settingsImage.setImageResource(R.drawable.img_mainmenu_settings);
                }
            }
            // Returning false leaves the event unconsumed, so the view's own handling still runs
            // and the click listener still fires.
            return false;
        }
    };

    // ==============================
    // Initialization.
    // ==============================
    
    private void initViews() { 
        final Resources r = getResources();

        // The flag drawable is looked up by resource name in this app's package rather than
        // through R. getIdentifier returns 0 when no resource has that name.
        int resId = r.getIdentifier("drawable/img_mainflag", null, getPackageName());
        
        Drawable background = ResourcesCompat.getDrawable(r, resId, null);
        
        ImageView flag = findViewById(R.id.mainmenu_mainflag);
        flag.setImageDrawable(background);
        
        AutoResizeTextView title = findViewById(R.id.id_txtLogo_title);
        title.setTextWithSize(TargetLanguage.getCurrentName(getApplicationContext()),
                R.dimen.textsize_var_max, FontCache.getInstance(getApplicationContext())
                .getLightTypeface(), 0);
        
        phraseBookButton = findViewById(R.id.id_btnPhraseBook);
        phraseBookButton.setBubbleImage(R.drawable.img_mainmenu_phrasebook, 0.125F, 0.1F, 0.75F, 0.525F);
        phraseBookButton.setOnClickListener(clickListener);
        phraseBookButton.setOnTouchListener(touchListener);
        
        nemoCardsButton = findViewById(R.id.id_btnNemoCards);
        nemoCardsButton.setBubbleImage(R.drawable.img_mainmenu_nemocards, 0.1775F, 0.1175F, 0.6F, 0.47F);
        nemoCardsButton.setOnClickListener(clickListener);
        nemoCardsButton.setOnTouchListener(touchListener);
        
        speechStudioButton = findViewById(R.id.id_btnSpeechStudio);
        speechStudioButton.setBubbleImage(R.drawable.img_mainmenu_speechstudio, 0.32F, 0.075F, 0.35F, 0.575F);
        speechStudioButton.setOnClickListener(clickListener);
        speechStudioButton.setOnTouchListener(touchListener);

        upSellButton = findViewById(R.id.id_btnUpSell);
        // The upsell button and its label show only while the full version is not purchased, and
        // listeners are attached only in that case. INVISIBLE rather than GONE keeps their space
        // in the layout.
        boolean isInfoBtnVisible = !InAppPurchaser.getInstance().isPurchased();
        upSellButton.setVisibility(isInfoBtnVisible ? View.VISIBLE : View.INVISIBLE);
        if (isInfoBtnVisible) {
            upSellButton.setOnClickListener(clickListener);
            upSellButton.setOnTouchListener(touchListener);
        }

        AutoResizeTextView upSellText = findViewById(R.id.id_btnUpSellLabel);
        upSellText.setVisibility(isInfoBtnVisible ? View.VISIBLE : View.INVISIBLE);
        upSellText.setTextWithSize(getString(R.string.whats_in_the_br_full_version), R.dimen.textsize_mainmenu_upsell_button,
                null, 2);
        
        // These three labels get no text here; initViews sets only their size, position and text
        // size below.
        AutoResizeTextView pbText = findViewById(R.id.id_btnPhraseBookLabel);
        AutoResizeTextView ncText = findViewById(R.id.id_btnNemoCardsLabel);
        AutoResizeTextView ssText = findViewById(R.id.id_btnSpeechStudioLabel);

        ImageButton searchButton = findViewById(R.id.mainmenu_btn_search);
        searchButton.setOnClickListener(clickListener);
        searchButton.setOnTouchListener(touchListener);
        
        ImageButton indexButton = findViewById(R.id.mainmenu_btn_index);
        indexButton.setOnClickListener(clickListener);
        indexButton.setOnTouchListener(touchListener);
        
        ImageButton infoButton = findViewById(R.id.mainmenu_btn_info);
        infoButton.setOnClickListener(clickListener);
        infoButton.setOnTouchListener(touchListener);

        ImageButton settingsButton = findViewById(R.id.mainmenu_btn_settings);
        settingsButton.setOnClickListener(clickListener);
        settingsButton.setOnTouchListener(touchListener);
        
        searchImage = findViewById(R.id.mainmenu_img_search);
        indexImage = findViewById(R.id.mainmenu_img_index);
        infoImage = findViewById(R.id.mainmenu_img_info);
        settingsImage = findViewById(R.id.mainmenu_img_settings);

        // Adjust size for various screens
 
        int circleDimn = (int)(Log2.getScreenSize(this) * 0.94f);
        // All sizes derive from the value Log2.getScreenSize returns, and each step is cast to int
        // only at its end. With 1000: circleDimn = 940, bubbleDimn = (int)457.48 = 457, labelWidth
        // = (int)283.34 = 283, labelHeight = (int)127.96 = 127, and labelTextSize = 54.84 px.
        int bubbleDimn = (int)(circleDimn * 0.48668280871670705);
        int labelWidth = (int)(0.62 * bubbleDimn);
        int labelHeight = (int)(0.28 * bubbleDimn);

        float labelTextSize = bubbleDimn * 0.12f;

        float circleDimnFloat = circleDimn;
        // Gaps stay as floats and are truncated only when assigned, so the label offsets add
        // untruncated values. With circleDimn 940 the gaps are: bubbleGap 6.83, phraseBookSideGap
        // 111.53, nemoCardsTopGap 332.30, nemoCardsSideGap 13.66 and speechStudioSideGap 9.10.
        float bubbleGap = 0.0072639226f * circleDimnFloat;
        float phraseBookSideGap = circleDimnFloat * 0.118644066f;
        float nemoCardsTopGap = circleDimnFloat * 0.3535109f;
        float nemoCardsSideGap = circleDimnFloat * 0.014527845f;
        float speechStudioSideGap = circleDimnFloat * 0.00968523f;

        // Each label's top sits 0.6 of a bubble below its bubble's top. Its side margin is the
        // bubble's margin plus half the bubble minus half the label, which centres the label on
        // the bubble. With the example sizes, halfBubble is 228.5 and halfLabel is 141.5.
        double labelTopOffset = 0.6 * bubbleDimn;
        double halfBubble = bubbleDimn / 2.0;
        double halfLabel = labelWidth / 2.0;

        // The casts require each of these views to have FrameLayout params. The params are edited
        // in place right after setContentView, before the first layout pass, so that pass uses
        // these values.
        FrameLayout.LayoutParams circleParams = (FrameLayout.LayoutParams)((ViewGroup)findViewById(R.id.mainmenu_circle_buttons_layout)).getLayoutParams();

        FrameLayout.LayoutParams phraseBookParams = (FrameLayout.LayoutParams)phraseBookButton.getLayoutParams();
        FrameLayout.LayoutParams pbTextParams = (FrameLayout.LayoutParams)pbText.getLayoutParams();

        FrameLayout.LayoutParams nemoCardsParams = (FrameLayout.LayoutParams)nemoCardsButton.getLayoutParams();
        FrameLayout.LayoutParams ncTextParams = (FrameLayout.LayoutParams)ncText.getLayoutParams();

        FrameLayout.LayoutParams speechStudioParams = (FrameLayout.LayoutParams)speechStudioButton.getLayoutParams();
        FrameLayout.LayoutParams ssTextParams = (FrameLayout.LayoutParams)ssText.getLayoutParams();

        circleParams.width = circleDimn;
        circleParams.height = circleDimn;

        // Phrase book bubble and label
        phraseBookParams.width = bubbleDimn;
        phraseBookParams.height = bubbleDimn;
        // With circleDimn 940, this bubble is 457 square, at top margin 6 and left margin 111.
        phraseBookParams.topMargin = (int)bubbleGap;
        phraseBookParams.leftMargin = (int)phraseBookSideGap;

        pbTextParams.width = labelWidth;
        pbTextParams.height = labelHeight;
        pbTextParams.topMargin = (int)(bubbleGap + labelTopOffset);
        // With the example sizes, top is (int)(6.83 + 274.2) = 281 and left is (int)(111.53 +
        // 228.5 - 141.5) = 198. The label's centre, 198 + 141.5 = 339.5, then matches the
        // bubble's, 111 + 228.5 = 339.5.
        pbTextParams.leftMargin = (int)(phraseBookSideGap + halfBubble - halfLabel);

        // COMPLEX_UNIT_PX is used because labelTextSize is derived from pixel sizes, not from sp.
        pbText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        pbText.resizeText();

        // Nemo cards bubble and label
        nemoCardsParams.width = bubbleDimn;
        nemoCardsParams.height = bubbleDimn;
        nemoCardsParams.topMargin = (int)nemoCardsTopGap;
        // This bubble is positioned by rightMargin instead of leftMargin, and its label uses the
        // same centring sum on the right side.
        nemoCardsParams.rightMargin = (int)nemoCardsSideGap;

        ncTextParams.width = labelWidth;
        ncTextParams.height = labelHeight;
        ncTextParams.topMargin = (int)(nemoCardsTopGap + labelTopOffset);
        ncTextParams.rightMargin = (int)(nemoCardsSideGap + halfBubble - halfLabel);

        ncText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        ncText.resizeText();

        // Speech studio bubble and label
        speechStudioParams.width = bubbleDimn;
        speechStudioParams.height = bubbleDimn;
        // Same gap as the phrase book bubble's top margin
        speechStudioParams.bottomMargin = (int)bubbleGap;
        speechStudioParams.leftMargin = (int)speechStudioSideGap;

        ssTextParams.width = labelWidth;
        ssTextParams.height = labelHeight;
        // This label is placed from the bottom. bubbleGap + bubbleDimn - labelTopOffset is the
        // distance from the bottom edge to the label's top, and subtracting labelHeight gives its
        // bottom margin. Its top therefore sits 0.6 of a bubble below its bubble's top, as with
        // the other labels. With the example sizes: (int)(6.83 + 457 - 274.2 - 127) = 62.
        ssTextParams.bottomMargin = (int)(bubbleGap + bubbleDimn - labelTopOffset - labelHeight);
        ssTextParams.leftMargin = (int)(speechStudioSideGap + halfBubble - halfLabel);

        ssText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        ssText.resizeText();
        
    }
    
    // ==============================
    // Private methods.
    // ==============================
    
    private void openIndex() {
        // Each open method below starts its activity with an explicit Intent built on the
        // application context, and none adds extras.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ActivityIndex.class);
        startActivity(intent);    
    }
    
    private void openInformation() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ActivityInformation.class);
        startActivity(intent);
    }
    
    private void openNemoCards() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ActivityNemoCards.class);
        startActivity(intent);
    }
    
    private void openPhrasebook() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ActivityPhrasebook.class);
        startActivity(intent);
    }

    private void openSearch() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ActivitySearch.class);
        startActivity(intent);
    }

    private void openPreferences() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ActivityPreferences.class);
        startActivity(intent);
    }

    
    private void openSpeechStudio() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ActivitySpeechStudio.class);
        startActivity(intent);
    }
    
    private void openUpSell() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ActivityUpSell.class);
        startActivity(intent);
    }

    
    // ==============================
    // Data loading methods.
    // ==============================

    /**
     * Removes the splash screen once the data loader has finished; otherwise makes sure the loader is
     * running. Returns true if the splash screen was dismissed.
     */
    public boolean dismissSplashIfLoaded() {

        // A null loader is treated as finished too. onDelayFinished runs here, so a load that
        // ended while the listener was cleared still builds the menu.
        if (dataLoader == null || dataLoader.isDelayFinished()) {
            onDelayFinished();
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The splash is found by tag rather than taken from the field, because after
            // recreation this instance may not hold it. If none exists, nothing is removed.
            splashScreen = (SplashFragment) fragmentManager.findFragmentByTag("splashScreen");

            if (splashScreen != null) {
                fragmentManager.beginTransaction().remove(splashScreen).commit();
            }

            return true;
        }

        // The listener cleared in onStop, or left on an earlier instance, is set again here. A
        // loader found again by tag may not have been started here. It gets this activity's
        // context and runs with no delay.
        dataLoader.setListener(this);
        if (!dataLoader.isStarted()) {
            dataLoader.setContext(getApplicationContext());
            dataLoader.setDelaySeconds(0.0F);
            dataLoader.start();
        }

        // false tells startDataLoading to keep or add the splash.
        return false;
    }
        
    /**
     * Starts the data loader fragment if needed and shows the splash screen until loading is done.
     */
    protected void startDataLoading() {
     
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Finding the loader by tag first reuses one the fragment manager already holds, such as
        // after recreation, instead of starting a second load.
        dataLoader = (DelayedTaskFragment) fragmentManager.findFragmentByTag("dataLoader");
        
        if (dataLoader == null) {
            dataLoader = new DelayedTaskFragment();
            dataLoader.setContext(getApplicationContext());
            dataLoader.setListener(this);
            // The loader is started before its add transaction is committed; commit is
            // asynchronous, so findFragmentByTag finds it only afterwards.
            dataLoader.start();
            
            fragmentManager.beginTransaction().add(dataLoader, "dataLoader").commit();
        
        } else {
            // A loader found here may have finished already, in which case the menu is shown and
            // no splash is added.
            boolean didDismiss = dismissSplashIfLoaded();
            if (didDismiss) {
                return;
            }
        } 
        
        splashScreen = (SplashFragment) fragmentManager.findFragmentByTag("splashScreen");

        // A splash restored with the activity is reused. Only when none exists is a new one added
        // to android.R.id.content, the activity's content area.
        if (splashScreen == null) {
            splashScreen = new SplashFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(android.R.id.content, splashScreen, "splashScreen").commit();
        }
    }

    @Override
    public void onDelayFinished() {
        // Marking the application ready makes later onCreate calls show the menu at once. Clearing
        // dataLoader makes onStart and onStop ignore the finished loader.
        NemoApplication.getInstance().setReady(true);
        showMainLayout();
        dataLoader = null;        
    }
    
    /**
     * Shows the "rate us" dialog, unless the user opted out of it or it was shown within the
     * last 18 hours.
     */
    protected void showPeriodicDialog() {
        
        AppPreferences appPrefs = AppPreferences.getInstance();
        if (appPrefs.isAppiraterDontNagMe()) {
            return;
        }

        long diff = System.currentTimeMillis() - appPrefs.getAppiraterLastNag();
        // diff is in milliseconds. A last nag 20 hours ago gives 72000000, which is over the
        // limit, so the dialog shows; 10 hours gives 36000000, so nothing shows.
        if (diff > 64800000) {
            
            // The time is recorded before the dialog is shown, so the interval restarts even if
            // the dialog is dismissed at once or never answered.
            appPrefs.recordAppiraterLastNag();           
            
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();                
            // Any fragment already under the tag "dialog" is removed in the same transaction, so
            // only one dialog is up. addToBackStack lets Back undo the transaction, and show
            // commits it.
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            RateUsFragment appiraterDialog = new RateUsFragment();
            appiraterDialog.show(ft, "dialog");
        }        
    }

    // ===============================================
    // Extensions.
    // ===============================================
    
    public void showMainLayout() {
        // setContentView replaces the whole content area, and initViews must follow it because it
        // finds its views in activity_main.
        setContentView(R.layout.activity_main);
        initViews();       
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, so it runs ahead of both branches.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The ready flag is application-wide, and the other activities set it in onStart, so a
        // menu recreated afterwards skips the splash and the loader.
        if (!NemoApplication.getInstance().isReady()) {
            startDataLoading();            
        } else {
            showMainLayout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Called when app is started too.
        final boolean isInfoBtnVisible = !InAppPurchaser.getInstance().isPurchased();
        // Purchase state can change while the activity is away, so visibility is refreshed on
        // every resume. The fields are null while the splash is still up.
        if (upSellButton != null) {
            upSellButton.setVisibility(isInfoBtnVisible ? View.VISIBLE : View.INVISIBLE);
        }
        
        if (phraseBookButton != null) {
            phraseBookButton.invalidate();
        }
        
        if (nemoCardsButton != null) {
            nemoCardsButton.invalidate();
        }
        
        if (speechStudioButton != null) {
            speechStudioButton.invalidate();
        }
        
        // This runs on every resume; the time gate inside showPeriodicDialog limits how often the
        // dialog appears.
        showPeriodicDialog();      
        InAppPurchaser.getInstance().onResume();
    }
    
    @Override
    public boolean onSearchRequested() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ActivitySearch.class);
        startActivity(intent);
        // Returning true tells the platform the search request was handled here.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While a loader is pending, each start either re-attaches the listener or, if loading
        // finished while stopped, shows the menu and removes the splash.
        if (dataLoader != null) {
            dismissSplashIfLoaded();
        }
    }
    
    @Override
    protected void onStop() {
      super.onStop();
      if (dataLoader != null) {
          // Clearing the listener keeps a loader that finishes while the activity is stopped from
          // calling back into it. dataLoader stays set, so onStart can pick up the result.
          dataLoader.clearListener();
      }
    }
}
