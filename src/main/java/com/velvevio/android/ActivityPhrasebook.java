/*
 * Lists the phrasebook's tags loaded from CardManager and routes a tap on each one. An enabled tag
 * opens ActivityIndex with the tag's order as an extra; a locked tag opens a SmallUpsellFragment
 * dialog holding that tag. The same phrases list feeds the adapter and the click handler, so list
 * positions map straight to tags. The action bar offers home, search and settings, and each start
 * marks the application ready.
 */
package com.velvevio.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.billing.SmallUpsellFragment;
import app.data.CardManager;
import app.data.Tag;
import app.util.FontCache;

import com.velvevio.android.sinhala.R;

import java.util.ArrayList;

public class ActivityPhrasebook extends FragmentActivity
    implements AdapterView.OnItemClickListener {

    // ==============================
    // Internals
    // ==============================

    /** The tags on the phrasebook menu. */
    private ArrayList<Tag> phrases;

    // ==============================
    // Initialization
    // ==============================
    
    private void initList() {
        ListView list = findViewById(R.id.id_list_phrasebook);
        list.setOnItemClickListener(this);
        // The adapter gets the same list object as phrases, which onItemClick and getView both
        // index by position.
        list.setAdapter(new PhrasebookAdapter(this, phrases));
    }
    
    private void setupActionBar() {
       android.app.ActionBar ab = getActionBar();
       // FLAG_FULLSCREEN hides the status bar while this screen is shown.
       ab.setDisplayHomeAsUpEnabled(true);     

       Window window = getWindow();
       window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                           WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    // ===============================================
    // Extensions
    // ===============================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.phrasebook);
        setContentView(R.layout.activity_phrasebook);

        // Tags must be loaded before initList builds the adapter on them.
        phrases = CardManager.peekInstance().loadTags();
        
        setupActionBar();
        initList();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates menu_simple_cards, whose search and settings items onOptionsItemSelected
        // handles; returning true shows the menu.
        inflater.inflate(R.menu.menu_simple_cards, menu);
        
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes phrases directly because the adapter shows that same list; a null entry
        // is ignored.
        Tag tag = phrases.get(position);
        if (tag != null) {           
            if (tag.isEnabled()) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ActivityIndex.class);
                // The extra is the tag's order value, not its list position.
                intent.putExtra("com.velvevio.android.extrakey.TagID", tag.getOrder());
                startActivity(intent);
            } else {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();                
                // Any fragment already under the tag "dialog" is removed in the same transaction,
                // and addToBackStack lets Back undo it; show commits the transaction.
                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                SmallUpsellFragment upsellDialog = new SmallUpsellFragment();
                // The dialog is given the tapped tag before it is shown.
                upsellDialog.setTag(tag);
                upsellDialog.show(ft, "dialog");
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int itemId = item.getItemId();
        
        if (itemId == android.R.id.home) {
           intent = new Intent(this, ActivityMain.class);
           // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing ActivityMain in the task
           // instead of stacking a new copy on top.
           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);            
           startActivity(intent);       
           return true;
        } else if (itemId == R.id.menu_item_search) {
            intent = new Intent();
            intent.setClass(getApplicationContext(), ActivitySearch.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_item_settings) {
            intent = new Intent();
            intent.setClass(getApplicationContext(), ActivityPreferences.class);
            startActivity(intent);
            return true;
        } 
        
        return super.onOptionsItemSelected(item);
    } 

    @Override
    public void onResume() {
        super.onResume();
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
    public void onStart() {
      super.onStart();
      // Marks the application ready, so ActivityMain skips its loading splash if it is created
      // later.
      NemoApplication.getInstance().setReady(true);
    }
    
    @Override
    public void onStop() {
      super.onStop();
    }

    // ===============================================
    // Nested Classes
    // ===============================================
    
    /**
     * A custom adapter for managing the view for the phrasebook
     */
    public class PhrasebookAdapter extends ArrayAdapter<Tag> {

        public PhrasebookAdapter(Context context, ArrayList<Tag> tags) {
            // Resource id 0 is passed because getView inflates each row itself and never uses
            // ArrayAdapter's default layout.
            super(context, 0, tags);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
              // A new row is inflated without attaching it to parent, as an AdapterView does not
              // accept children added directly.
              convertView = getLayoutInflater().inflate(R.layout.list_item_phrasebook_tag, parent, false);
            }

            // Reads from the outer phrases list, the same list the adapter was built on.
            Tag phrase = phrases.get(position);

            if (phrase != null) {

                TextView titleView = convertView.findViewById(R.id.id_txtPhraseCell);
                String name = getString(phrase.getTitleResId());
                titleView.setText(name);
                titleView.setTypeface(FontCache.getInstance(getApplicationContext()).getRegularTypeface());

                ImageView imageView = convertView.findViewById(R.id.id_imgTag);
                imageView.setImageResource(phrase.getIconResId());
                imageView.setContentDescription(name);

                boolean isEnabled = phrase.isEnabled();

                // The lock is shown only on locked tags.
                View lockView = convertView.findViewById(R.id.img_blue_lock);            
                // Lock visibility and title colour are both set in each state, so a recycled row
                // does not keep the previous tag's look. INVISIBLE rather than GONE keeps the
                // lock's space in the row.
                int visibility = isEnabled ? View.INVISIBLE : View.VISIBLE;
                lockView.setVisibility(visibility);
                
                int dark = ContextCompat.getColor(getContext(), R.color.color_text_almost_black);
                int blue = ContextCompat.getColor(getContext(), R.color.color_text_bright_blue);
                int color = isEnabled ? dark : blue;   
                titleView.setTextColor(color);
            }
            return convertView;
        }
    }
}
