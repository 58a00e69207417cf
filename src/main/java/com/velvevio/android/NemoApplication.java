/*
 * Holds the process-wide application instance and a ready flag, and initialises the shared
 * language setting, preferences, card manager and purchaser at startup. ready is cleared here, and
 * each activity sets it in onStart.
 */
package com.velvevio.android;

import android.app.Application;

import app.billing.SinhalaLanguageSetting;
import app.data.AppPreferences;
import app.data.CardManager;
import app.product.LanguageSetting;

public class NemoApplication extends Application {
	
	private static NemoApplication instance;
	
	private boolean ready;



	public static NemoApplication getInstance() {
		return instance;
	}
	
	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		LanguageSetting.setInstance(new SinhalaLanguageSetting(this));
		AppPreferences prefs = AppPreferences.initialize(this);
		// A run count of 0 marks the first launch, so defaults are written before the count is
		// raised.
		if (prefs.getRunCount() == 0) 
			prefs.resetDefaults();
		prefs.incrementRunCount();
		CardManager.getInstance(this);
		InAppPurchaser.initialize(this);
		ready = false;
	}
	
}
