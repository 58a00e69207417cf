/*
 * Shows the app's information screen: the app title and version, a list of other language apps and
 * a feedback button. onCreate sets fullscreen, loads the layout and then fills the views before
 * configuring the action bar. Tapping a language row opens its store page, using the store app's
 * market URI first and a web URL when no app handles it. OtherLanguagesAdapter renders each
 * LanguageInfo as its localized name and icon.
 */
package com.velvevio.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvevio.android.sinhala.R;
import com.velvevio.android.utils.AutoResizeTextView;

import app.data.Languages;
import app.model.TargetLanguage;
import app.product.LanguageSetting;

public class ActivityInformation extends Activity implements
        AdapterView.OnItemClickListener {

    /**
     * Kept so onItemClick can map a tapped position back to its LanguageInfo.
     */
    private OtherLanguagesAdapter otherLanguagesAdapter;

    /**
     * The list comes from Languages.getOtherLanguages, given the target language of the current
     * mode.
     */
    private void setupViews() {
        ListView othersListView = findViewById(R.id.information_list_other_apps);
        othersListView.setOnItemClickListener(this);
        TargetLanguage learnLanguage = LanguageSetting.getInstance(
                getApplicationContext()).getMode().getTargetLanguage();
        Languages.LanguageInfo[] info = Languages
                .getOtherLanguages(getApplicationContext(),
                        learnLanguage);

        otherLanguagesAdapter = new OtherLanguagesAdapter(this, info);
        othersListView.setAdapter(otherLanguagesAdapter);

        TextView nemoLanguageText = findViewById(R.id.id_txt_nemo_language);

        nemoLanguageText.setText(LanguageSetting.getInstance(this)
                .getTitle());

        // The fallback version text is shown if the package lookup throws; the exception is
        // swallowed.
        String versionName = "1.3";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(),
                    0).versionName;
        } catch (Exception e) {
        }

        TextView version = findViewById(R.id.id_txt_version);
        // Displayed as the localized version label, a space, then the version name.
        version.setText(getResources().getString(R.string.version) + " "
                + versionName);

        AutoResizeTextView worldsLabel = findViewById(R.id.download_the_worlds_langauges_label);
        worldsLabel.setTextWithSize(getString(R.string.download_the_worlds_languages_for_free),
                R.dimen.textsize_var_medium, null, 1);

        Button sendButton = findViewById(R.id.id_btnsend);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    /**
     * Builds a plain-text ACTION_SEND with a fixed recipient, and a subject and body formatted
     * with the app title. It is wrapped in a chooser whose title is the subject, so the user picks
     * the sending app.
     */
    private void sendFeedback() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{"feedback@support.example"});

        String subject = String.format(getString(R.string.feedback_on_xxx_for_android),
                LanguageSetting.getInstance(this).getTitle());
        String body = String.format(getString(R.string.hi_id_like_to_give_you_some_feedback_on_xxx_for_android),
                LanguageSetting.getInstance(this).getTitle());

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(emailIntent, subject));
    }

    /**
     * The action bar needs the content view, so this runs after setupViews in onCreate.
     */
    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setTitle(R.string.information);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags are set before setContentView, so the layout is first shown fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_information);

        setupViews();
        setupActionBar();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Row positions index the adapter's array directly.
        Languages.LanguageInfo language = otherLanguagesAdapter.getItem(position);

        // Prefer the Play Store app, fall back to the web store
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="
                            + language.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            // Reached only when no installed activity handles the market URI.
            startActivity(new Intent(

                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + language.getPackageName())));
        }

    }

    /**
     * Home returns to ActivityMain with CLEAR_TOP; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                Intent nextAct = new Intent(this, ActivityMain.class);
                nextAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nextAct);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends the system search request to the app's search screen and reports it handled.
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

    /**
     * Resource id 0 is passed because getView inflates its own row layout rather than relying on
     * the default text view.
     */
    private class OtherLanguagesAdapter extends
            ArrayAdapter<Languages.LanguageInfo> {

        public OtherLanguagesAdapter(Context context,
                                     Languages.LanguageInfo[] languages) {
            super(context, 0, languages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only a missing row is inflated.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) ActivityInformation.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_other_languages, null);
            }

            Languages.LanguageInfo language = getItem(position);

            TextView languageText = v
                    .findViewById(R.id.id_txtLanguage);

            // The localized name serves as both the row text and the icon's content description.
            String name = language.getLanguage().getLocalizedName(ActivityInformation.this.getApplicationContext());

            languageText.setText(name);

            ImageView picture = v.findViewById(R.id.id_imgIcon);

            picture.setImageResource(language.getIconResId());
            picture.setContentDescription(name);

            return v;

        }
    }
}
