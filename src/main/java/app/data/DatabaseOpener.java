/*
 * Keeps the card database file in place, copying the bundled seed through AssetCopier when it is
 * absent, and hands out read-write connections to it. ensureDatabase has to run before
 * openDatabase, because openDatabase cannot create the file.
 */
package app.data;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import app.util.AssetCopier;
import app.util.Log2;

import java.io.File;

/**
 * Utility class to open the card database.
 */
public class DatabaseOpener {
    protected Context context;

    public DatabaseOpener(Context context) {
        this.context = context;
    }

    /**
     * Copies the seed only when no file exists at the path, so an existing database keeps its
     * stored data. The open followed by an immediate close checks that the file opens read-write,
     * and the handler only logs corruption.
     */
    public void ensureDatabase() {
        String path = AssetCopier.getSeedDatabasePath(context);
        File f = new File(path);
        if (!f.exists())
            AssetCopier.copySeedDatabase(context);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE, new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase dbObj) {
                Log2.warning("Corruption found in database when trying to open it.");
            }
        });
        db.close();
    }

    public SQLiteDatabase openDatabase() {
        String path = AssetCopier.getSeedDatabasePath(context);
        // Read-write without create, so the file must already exist.
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }
}
