/*
 * Gives fixed answers for name and code, and one SinhalaScriptSetting built from the application.
 */
package app.billing;

import android.app.Application;

import app.product.LanguageSetting;
import app.product.ScriptSetting;
import app.product.SinhalaScriptSetting;

/**
 * The product's language setting, which NemoApplication installs at start: Sinhala, with its seed
 * database under assets/sqlite/sinhala and the Sinhala script setting.
 */
public class SinhalaLanguageSetting extends LanguageSetting {

	/**
	 * Built once, so every getMode call returns the same script setting.
	 */
	private final ScriptSetting mode;

	public SinhalaLanguageSetting(Application application) {
		super(application);
		mode = new SinhalaScriptSetting(application);
	}

	@Override
	public String getName() {
		return "Sinhala";
	}

	@Override
	public String getCode() {
		return "sinhala";
	}

	@Override
	public ScriptSetting getMode() {
		return mode;
	}
}
