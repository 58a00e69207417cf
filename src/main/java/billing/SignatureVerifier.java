/*
 * verify uses none of its arguments: every call logs one error and returns false.
 */
package billing;

import android.content.Context;

import app.util.Log2;

/**
 * Checks a purchase's signature against the store's public key for this app. The project holds no
 * such key, so the check refuses every purchase and the app stays unpaid.
 */
public class SignatureVerifier {

	public static boolean verify(String json, String signature, Context context) {
		Log2.error("Purchase signature refused: no store public key is held");
		return false;
	}
}
