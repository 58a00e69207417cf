/*
 * Static helpers with no state: logging goes to android.util.Log under TAG, and the size helpers
 * read the display metrics of the context they are given.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

/**
 * Logging under one tag, plus the small dialog, toast and screen-size helpers the screens share.
 */
public class Log2 {

	private static final String TAG = "Nemo";

	public static void log(String message) {
		Log.i(TAG, message);
	}

	public static void warning(String message) {
		Log.w(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void error(String message, Exception e) {
		Log.e(TAG, message, e);
	}

	/**
	 * Same output as error(message, e).
	 */
	public static void logException(String message, Exception e) {
		Log.e(TAG, message, e);
	}

	public static void showMessageDialog(Activity activity, String message) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static void showToast(Activity activity, String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

	public static int dpToPx(Context context, float dp) {
		// The cast truncates: at density 2, 8 dp is 16 px, and 40.3 dp gives 80.6 and then 80 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/** The shorter side of the screen, in pixels. */
	public static int getScreenSize(Activity activity) {
		return shorterSide(activity);
	}

	private static int shorterSide(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The smaller of width and height, so the result stays the same when the screen turns.
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	public static int getScreenWidthDp(Activity activity) {
		// Read from the current configuration, so it changes with the orientation.
		return activity.getResources().getConfiguration().screenWidthDp;
	}

	/** The splash logo's side: half the shorter side of the screen, in pixels. */
	public static int getLogoSize(Context context) {
		return shorterSide(context) / 2;
	}

	/** The shorter side of the screen in dp, which card text sizes scale with. */
	public static float getBaseTextSize(Context context) {
		// Pixels divided by density: a 720 × 1280 px screen at density 2 gives 360.
		return shorterSide(context) / context.getResources().getDisplayMetrics().density;
	}
}
