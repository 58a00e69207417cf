package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.product.LanguageSetting;
import com.velvevio.android.InAppPurchaser;

/**
 *
 * Utility functions to copy assets from the APK into the app's own file storage.
 *
 */

public class AssetCopier {
	
	
	
	/**
	 * Returns the full path only if the mp3 named by id is already in the audio directory,
	 * otherwise null.
	 */
	public static String findAudioFile(Context c, String id) {
		String name = getAudioDir(c) + id + ".mp3";
		File f = new File(name);
		if (f.exists())
			return name;
		else return null;
	}
	
	protected static String getAudioDir(Context c) {
		return c.getFilesDir().getPath() + "/audio/";
	}
	
	/**
	 * Takes ownership of is and closes it, whether or not the copy completes, so callers must not
	 * reuse it. An existing file at outPath is overwritten; a copy that fails partway is deleted,
	 * so no truncated file is left for later runs to take as whole.
	 */
	public static void copyStream(InputStream is, String outPath) throws IOException {
		try (is; OutputStream myOutput = new FileOutputStream(outPath)) {
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, and 0 also ends the loop.
			while ((length = is.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}

			// The streams are closed as the try ends
			myOutput.flush();
		} catch (IOException e) {
			new File(outPath).delete();
			throw e;
		}
	}

	
	public static boolean copyAudioFiles(Context c) {
		try {
		File f = new File(getAudioDir(c));
		// The directory must exist first: File.list returns null for a missing directory, and
		// listAudioFiles would hand that null to the length check below.
		if (!f.exists())
			f.mkdir();
		
		boolean isPurchased = InAppPurchaser.getInstance().isPurchased();
		
		String[] files = c.getAssets().list("mp3");
		String[] foundationFiles = c.getAssets().list("mp3_foundation");
		
		int numPackFiles = (isPurchased) ? foundationFiles.length : files.length;
		
		
		String[] existingFiles = listAudioFiles(c, getAudioDir(c));	
		
		
		// Copying happens only when the chosen asset set has more files than the audio directory
		// holds. The check compares counts, not names.
		if (numPackFiles > existingFiles.length) {
			
			if (isPurchased) {
			// Process purchased content
				for(int i=0; i<foundationFiles.length; i++) {												
					InputStream in = c.getAssets().open("mp3_foundation/"+foundationFiles[i]);
					copyStream(in, getAudioDir(c) + foundationFiles[i]);
				}
					
				
			} else {
			// Process free content
				for(int i=0; i<files.length; i++) {
					InputStream in = c.getAssets().open("mp3/"+files[i]);
					copyStream(in, getAudioDir(c) + files[i]);
				}
			}
			// Returns true only after the purchased set was copied. It is false for the free set,
			// when nothing was copied, and on any exception.
			return isPurchased;
			
		}
		} catch(Exception e) {Log2.error("Exception thrown when copying over audio files", e); return false;} 
		
		return false;
	}
	
	public static void copySeedDatabase(Context c) {
		try {
			File f = new File(getDatabaseDir(c));
			if (!f.exists())
				f.mkdir();
			
						
			// The asset is chosen by language code, but the target name depends only on the
			// flavour.
			InputStream in = c.getAssets().open(getSeedAssetPath(c));
			copyStream(in, getSeedDatabasePath(c));
		} catch(Exception e) {Log2.error("Problem when copying over the seed database", e);}
	}
	
	protected static String getDatabaseDir(Context c) {
		return c.getFilesDir().getPath() + "/db/";
	}
	
	public static String getSeedDatabasePath(Context c) {
		boolean foundation = BuildFlavor.getInstance(c).isFoundation();
		String v;
		if (foundation) {
			v = "NemoFoundation_v1.sqlite";
		} else {
			v = "NemoFree_v1.sqlite";
		}
		return getDatabaseDir(c) + v;
	}
	
	public static boolean fileExists(String file) {
		if (file == null)
			return false;
		else {
			File f = new File(file);
			return f.exists();
		}
		
	}
	
	/**
	 * Always lists c.getFilesDir()/audio, whatever dir is passed.
	 */
	public static String[] listAudioFiles(Context c, String dir) {
		File f = new File(c.getFilesDir(), "audio");
		return f.list();
	}
	
	protected static String getSeedAssetPath(Context c) {
		LanguageSetting ls = LanguageSetting.getInstance(c);
		return "sqlite/"+ls.getCode();
	}
	
	public static File getSpeechRecordingFile(Context c) {
		return new File( c.getCacheDir(), "speechrecording.mp3");
	}

	public static File getTempSpeechRecordingFile(Context c) {
		return new File( c.getCacheDir(), "tempspeechrecording.mp3");
	}
	
	
}
