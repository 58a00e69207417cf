/*
 * Lazily creates one shared instance whose isFoundation always returns false; the Context passed
 * in is not kept.
 */
package app.util;

import android.content.Context;

public class BuildFlavor {
	
	private BuildFlavor(Context c) {
		
	}
	
	private static BuildFlavor instance;
	
	public static BuildFlavor getInstance(Context c) {
		if (instance == null)
			instance = new BuildFlavor(c);
		return instance;
	}
	

	
	public boolean isFoundation() {
		return false;
	}
	
}
