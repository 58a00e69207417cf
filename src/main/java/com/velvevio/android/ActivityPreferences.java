/*
 * Hosts SettingsFragment in settings_container under a full-screen window with a Settings title
 * and an up arrow. Home returns to ActivityMain, the search key opens ActivitySearch, and each
 * start marks the application ready.
 */
package com.velvevio.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.SettingsFragment;

import com.velvevio.android.sinhala.R;

public class ActivityPreferences extends AppCompatActivity {

    // ==============================
    // Initialization
    // ==============================
    
    private void setupToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Window window = getWindow();
        // FLAG_FULLSCREEN hides the status bar while this screen is shown.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
               WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTitle(R.string.settings);
    }
    
    // ===============================================
    // Extensions
    // ===============================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        // replace, not add, so after recreation a fragment restored into the container is swapped
        // for a new one instead of a second one stacking on top.
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_container,
            new SettingsFragment()).commit();
            
        setupToolbar();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, ActivityMain.class);
            // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing ActivityMain in the
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);            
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
        return true;
    }

    @Override
    public void onStart() {
      super.onStart();
      // Lets ActivityMain skip its loading splash if it is created later.
      NemoApplication.getInstance().setReady(true);
    }
    
    @Override
    public void onStop() {
      super.onStop();
    }
}
