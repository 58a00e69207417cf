/*
 * Shows a sortable list of cards, either every card or only those of one tag, and opens the card
 * viewer at the tapped entry. onCreate reads the tag id and an optional toast text from the
 * intent, loads the saved sort order, builds the tabs and then fills the list. Choosing a tab sets
 * sortOrder, saves it to AppPreferences and rebuilds the list through refreshList. The
 * refreshOnResume flag makes the screen rebuild its window and list only when it comes back from
 * the preferences screen.
 */
package com.velvevio.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.velvevio.android.sinhala.R;

import app.data.AppPreferences;
import app.data.Card;
import app.data.CardGroup;
import app.data.CardManager;
import app.data.Tag;
import app.model.CardSource;
import app.model.Language;
import app.model.SortOrder;
import app.model.TargetLanguage;
import app.product.ScriptSetting;
import app.product.ScriptSettingBase;
import app.util.Log2;

import java.util.ArrayList;

public class ActivityIndex extends AppCompatActivity implements AdapterView.OnItemClickListener {

    // tag filter or null for all cards.
    private Tag tag;
    /**
     * Set only when Settings is opened from the menu; cleared when a card is tapped and after
     * onResume has refreshed.
     */
    private boolean refreshOnResume;

    /**
     * True while setupTabs clears and re-adds tabs; refreshList does nothing while it is set.
     */
    private boolean updatingTabs;
    /**
     * Loaded from AppPreferences in onCreate and replaced by the tab handlers, which also save it;
     * it is handed to the adapter and, as its code, to the card viewer.
     */
    private SortOrder sortOrder;

    /**
     * Holds exactly one child, the list view that populateList replaces on every call.
     */
    private ViewGroup listContainer;

    // List of cards in the index
    private ArrayList<Card> cards = null;
    /**
     * Adapter and list view are created anew on each populateList call.
     */
    private CardIndexAdapter adapter;
    private ListView listView;

    /**
     * With a tag, the group uses CARDS_WITH_TAG keyed by tag.getOrder(); without one, ALL_CARDS
     * with 0. The sorted cards are copied into the kept list, then a fresh ListView is inflated,
     * given an 8dp margin on every side, swapped into the container and bound to a new adapter.
     */
    private void populateList() {

        CardGroup group;
        if (tag != null) {
            group = new CardGroup(getApplicationContext(),
                    CardSource.CARDS_WITH_TAG, tag.getOrder());
        } else {
            group = new CardGroup(getApplicationContext(),
                    CardSource.ALL_CARDS, 0);
        }

        // The same ArrayList instance is kept across refreshes; only its contents are replaced.
        if (cards == null) {
            cards = new ArrayList<>();
        }

        ArrayList<Card> groupCards = CardManager.peekInstance()
                .getCardsForGroup(group, sortOrder);
        cards.clear();
        cards.addAll(groupCards);

        listView = (ListView) getLayoutInflater().inflate(
                R.layout.view_index_list, null);

        FrameLayout.LayoutParams listViewParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        // The 8dp margin is converted to pixels for this display before use.
        int margin = Log2.dpToPx(this, 8.0F);
        listViewParams.setMargins(margin, margin, margin, margin);
        // Removing the old list first keeps the container at a single child.
        listContainer.removeAllViews();
        listContainer.addView(listView, listViewParams);

        listView.setOnItemClickListener(this);
        adapter = new CardIndexAdapter(this, cards, sortOrder);

        listView.setAdapter(adapter);

    }

    private void refreshList() {
        if (updatingTabs) {
            return;
        }

        populateList();

    }

    /**
     * Runs in onCreate and again in onResume after a return from preferences.
     */
    private void setupWindow() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Tab positions are fixed: 0 is the target language, 1 the translation language, and 2 the
     * native script, which exists only when the script has an alternate form. The selected tab is
     * the one matching the saved sortOrder.
     */
    private void setupTabs() {

        TabLayout tabs = this.findViewById(R.id.index_tabs);
        updatingTabs = true;
        tabs.removeAllTabs();

        String targetName = TargetLanguage.getCurrentName(getApplicationContext());
        // The first tab stands for both BY_TARGET and BY_TARGET_NONNATIVE. A saved
        // BY_TARGET_NONNATIVE gives targ BY_TARGET_NONNATIVE and selects it; a saved
        // BY_TRANSLATION gives targ BY_TARGET, which does not match, so the second tab is selected
        // instead.
        SortOrder targ =
                sortOrder == SortOrder.BY_TARGET_NONNATIVE ? SortOrder.BY_TARGET_NONNATIVE : SortOrder.BY_TARGET;
        TabLayout.Tab tab = tabs.newTab().setText(targetName);
        tabs.addTab(tab, targ == sortOrder);

        String translationName = Language.getName(getApplicationContext());
        TabLayout.Tab tab2 = tabs.newTab().setText(translationName);
        tabs.addTab(tab2, SortOrder.BY_TRANSLATION == sortOrder);

        ScriptSetting script = ScriptSettingBase.getCurrent(ActivityIndex.this);

        // The native-script tab exists only when the script has an alternate form
        if (script.hasAlternate()) {
            String name = TargetLanguage.getNativeName(getApplicationContext());
            TabLayout.Tab tab3 = tabs.newTab().setText(name);
            tabs.addTab(tab3, SortOrder.BY_TARGET_NATIVE == sortOrder);

        }

        // The listener is added after the tabs exist and dispatches on the selected position,
        // matching the fixed order above.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int pos = tabs.getSelectedTabPosition();
                if (pos == 0) {
                    selectTargetTab();
                } else if (pos == 1) {
                    selectTranslationTab();
                } else if (pos == 2) {
                    selectNativeTab();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        updatingTabs = false;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The title is the tag's own title resource when filtering, otherwise the generic index
        // string.
        setTitle(getString(tag != null ? tag.getTitleResId()
                : R.string.index));
    }

    /**
     * When a native tab exists at position 2, the first tab sorts by the non-native form so the
     * two tabs differ.
     */
    private void selectTargetTab() {
        ScriptSetting script = ScriptSettingBase
                .getCurrent(getApplicationContext());
        sortOrder = script.hasAlternate() ? SortOrder.BY_TARGET_NONNATIVE : SortOrder.BY_TARGET;

        AppPreferences.getInstance().setIndexSort(sortOrder);
        refreshList();
    }

    private void selectTranslationTab() {

        sortOrder = SortOrder.BY_TRANSLATION;
        AppPreferences.getInstance().setIndexSort(sortOrder);
        refreshList();
    }

    private void selectNativeTab() {

        sortOrder = SortOrder.BY_TARGET_NATIVE;
        AppPreferences.getInstance().setIndexSort(sortOrder);
        refreshList();
    }

    /**
     * The -1000 default marks an intent without a tag id. sortOrder must be loaded before
     * setupTabs so the right tab is selected, and listContainer must be found before populateList
     * uses it.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_index);

        listContainer = findViewById(R.id.id_index_list_container);

        Intent i = getIntent();

        int tagId = i.getIntExtra(
                "com.velvevio.android.extrakey.TagID",
                -1000);

        boolean filterTag = tagId != -1000;

        String initToast = i.getStringExtra("com.velvevio.android.extrakey.InitToast");
        if (initToast != null) {
            Toast.makeText(this, initToast, Toast.LENGTH_LONG).show();

        }

        tag = null;

        if (filterTag) {
            // onItemClick sends tag.getOrder() back under this same TagID key.
            tag = CardManager.peekInstance().getTag(tagId);
        }

        sortOrder = AppPreferences.getInstance().getIndexSort();

        setupWindow();

        setupTabs();
        populateList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_simple_cards, menu);
        return true;
    }

    /**
     * Starts ActivitySimpleCards with the tapped list position, the sort order code and, when
     * filtering, the tag under the TagID key. Clearing refreshOnResume means returning from the
     * viewer does not rebuild the list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            final int position, long id) {

        refreshOnResume = false;

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ActivitySimpleCards.class);
        intent.putExtra("com.velvevio.android.extrakey.FirstShowPage", position);

        intent.putExtra("com.velvevio.android.extrakey.SortBy", sortOrder.getCode());

        if (tag != null) {
            intent.putExtra("com.velvevio.android.extrakey.TagID",
                    tag.getOrder());
        }

        startActivity(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;

        switch (item.getItemId()) {

            // Goes to ActivityPhrasebook when a tag filter is active and to ActivityMain
            // otherwise; CLEAR_TOP drops the activities above the target if it is already on the
            // stack.
            case android.R.id.home:
                // app icon in action bar clicked; go home
                intent = new Intent(this, tag == null ? ActivityMain.class
                        : ActivityPhrasebook.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

            case R.id.menu_item_search:
                intent = new Intent();
                intent.setClass(getApplicationContext(), ActivitySearch.class);
                startActivity(intent);
                return true;

            // Flag the list for a rebuild when this screen resumes after preferences.
            case R.id.menu_item_settings:
                refreshOnResume = true;
                intent = new Intent();
                intent.setClass(getApplicationContext(),
                        ActivityPreferences.class);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds only after a return from preferences, then clears the flag so later resumes skip
     * the work.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (refreshOnResume) {
            setupWindow();
            refreshList();
            refreshOnResume = false;
        }

    }

    /**
     * Sends the system search request to the app's own search screen and reports it handled.
     */
    @Override
    public boolean onSearchRequested() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ActivitySearch.class);
        startActivity(intent);
        return true;
    }

    /**
     * Tells the application singleton it is ready each time this screen starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        NemoApplication.getInstance().setReady(true);
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
