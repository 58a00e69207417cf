/*
 * fromCode scans the three values: fromCode(2) gives NATIVE_ONLY and fromCode(0) gives null.
 */
package app.settings;

/**
 * Which scripts a two-script language shows. Stored as its code, in a string, under
 * AppPreferences.KEY_DUAL_SCRIPTS_CHOICE. An unknown code gives null.
 */
public enum DualScriptsChoice {
	BOTH(1),
	NATIVE_ONLY(2),
	NON_NATIVE_ONLY(3);

	/**
	 * Changing a code would make a value already saved read back as null.
	 */
	private final int code;

	DualScriptsChoice(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static DualScriptsChoice fromCode(int code) {
		for (DualScriptsChoice choice : values()) {
			if (choice.code == code)
				return choice;
		}
		return null;
	}
}
