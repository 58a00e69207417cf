/*
 * Caches Typeface objects loaded from app assets. The two Roboto faces load eagerly when the
 * shared instance is built, and other asset paths load on first request and are kept in a map
 * keyed by path.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontCache {

	
	private Context context;
	private Typeface robotoRegular;
	private Typeface robotoLight;
	
	private Map<String,Typeface> typefaceCache;
	
	protected FontCache(Context c) {
		context = c;
		robotoRegular = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Regular.ttf");
		robotoLight = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
		
		typefaceCache = new HashMap<String,Typeface>();
	}

	static private FontCache instance;
	
	public static FontCache getInstance(Context c) {
		// Only the first call's Context is kept for later asset loads; Contexts from later calls
		// are ignored.
		if (instance == null)
			instance = new FontCache(c);
		return instance;
	}
	
	public Typeface getTypeface(String font) {
		Typeface typeface = typefaceCache.get(font);
		
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), font);
			typefaceCache.put(font, typeface);
		}
		
		return typeface;
	}
	
	public Typeface getRegularTypeface() {
		return robotoRegular;
	}
	
	public Typeface getLightTypeface() {
		return robotoLight;
	}
}
