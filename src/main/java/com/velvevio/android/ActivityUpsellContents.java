/*
 * Lists the full version's categories as one CategoryView per tag, with a progress circle shown
 * until they are ready. onCreate builds the views on one background thread from CardManager's
 * tags. It then posts to the main thread to hide the progress circle and attach the views to the
 * category container.
 */
package com.velvevio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.velvevio.android.sinhala.R;

import app.billing.CategoryView;
import app.data.CardManager;
import app.data.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivityUpsellContents extends Activity {
	
	/**
	 * Filled on the worker thread. The main thread reads it only inside the posted runnable, which
	 * is posted after the loop has finished adding.
	 */
	private ArrayList<CategoryView> contents = new ArrayList<>();
	
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTitle(R.string.in_the_full_version);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upsell_contents);		
		setupActionBar();
		// A one-shot executor. The shutdown call below lets the queued task finish and then ends
		// the thread.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		// Bound to the main looper, because views may only be hidden and attached on the UI
		// thread.
		Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				Collection<Tag> tags = CardManager.peekInstance().getTags();
				for (Tag tag : tags) {
					// Each tag becomes one view, in the order the tag collection iterates.
					CategoryView cv = new CategoryView(ActivityUpsellContents.this, tag);
					contents.add(cv);
				}
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Dismiss progress circle.
						ProgressBar progressCircleView = findViewById(R.id.progress_circle);
						progressCircleView.setVisibility(View.INVISIBLE);
						// Display the content.
						ViewGroup catListRoot = findViewById(R.id.id_listCategory);
						Iterator<CategoryView> it = contents.iterator();
						while (it.hasNext()) {
							CategoryView cv = it.next();
							catListRoot.addView(cv);
						}
						// Requests a redraw once all category views are attached.
						catListRoot.invalidate();							
					}
				});
			}
		});
		executor.shutdown();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		switch(itemId) {
		case android.R.id.home:
			// CLEAR_TOP returns to an existing upsell screen rather than stacking a new one.
			Intent intent = new Intent(this, ActivityUpSell.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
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
		NemoApplication.getInstance().setReady(true);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
