/*
 * Gives the app read and write access to the card SQLite database. It serves card lists by pack,
 * tag, text search, favorites and viewing history, and it also changes tag visibility and activity
 * flags and keeps per-card display statistics. Every public method opens the shared connection
 * through ensureOpen, runs its SQL and releases it with closeDatabase, so the database field is
 * null between calls. Translation and tag column names follow the current Language, and sort
 * columns follow the current ScriptSetting, both read at call time. Most failures are logged and
 * turned into an empty list, false or -1 rather than thrown.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.model.Language;
import app.model.SortOrder;
import app.product.ScriptSetting;
import app.product.ScriptSettingBase;
import app.util.Log2;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class CardDatabase {
    private DatabaseOpener opener;
    /**
     * The open connection, or null between calls. Helpers that query directly, such as
     * favoriteListPk, expect it to be open already.
     */
    private SQLiteDatabase database;
    private Context context;

    /**
     * Makes sure the database file exists and can be opened before any query runs. No connection
     * is kept open afterwards; each public method opens its own.
     */
    protected CardDatabase(Context context) {
        this.context = context;
        this.opener = new DatabaseOpener(context);
        this.opener.ensureDatabase();
    }

    /**
     * These are the column names that every card query selects. The last entry depends on the
     * language, and CardCursor reads that same column by name, so both calls must see the same
     * Language.
     */
    private String cardColumns() {
        return "PK, CARDID, LEXICALINFO, TARGET, TARGET2, ROMAN, ROMAN2, MEANINGID, " + translationColumnForLanguage();
    }

    /**
     * Nulling the field lets the next ensureOpen open a fresh connection. Calling this when
     * already closed does nothing.
     */
    private void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Picks the language-specific tag name column. Any language not listed, English included,
     * falls back to TAGENGLISH.
     */
    private String tagColumnForLanguage() {
        Language language = Language.getCurrent(context);
        switch (language) {
            case CHINESE_SIMPLIFIED:
                return "TAGCHINESESIMPLIFIED";
            case CHINESE_TRADITIONAL:
                return "TAGCHINESETRADITIONAL";
            case FRENCH:
                return "TAGFRENCH";
            case GERMAN:
                return "TAGGERMAN";
            case INDONESIAN:
                return "TAGINDONESIAN";
            case ITALIAN:
                return "TAGITALIAN";
            case JAPANESE:
                return "TAGJAPANESE";
            case KOREAN:
                return "TAGKOREAN";
            case PORTUGUESE:
                return "TAGPORTUGUESE";
            case RUSSIAN:
                return "TAGRUSSIAN";
            case SPANISH:
                return "TAGSPANISH";
            case THAI:
                return "TAGTHAI";
            default:
                return "TAGENGLISH";
        }
    }

    /**
     * Picks the translation column for the current language, for example FRENCH gives
     * TRANSLATIONFRENCH. Any language not listed falls back to TRANSLATIONENGLISH.
     */
    private String translationColumnForLanguage() {
        Language language = Language.getCurrent(context);
        switch (language) {
            case CHINESE_SIMPLIFIED:
                return "TRANSLATIONCHINESESIMPLIFIED";
            case CHINESE_TRADITIONAL:
                return "TRANSLATIONCHINESETRADITIONAL";
            case FRENCH:
                return "TRANSLATIONFRENCH";
            case GERMAN:
                return "TRANSLATIONGERMAN";
            case INDONESIAN:
                return "TRANSLATIONINDONESIAN";
            case ITALIAN:
                return "TRANSLATIONITALIAN";
            case JAPANESE:
                return "TRANSLATIONJAPANESE";
            case KOREAN:
                return "TRANSLATIONKOREAN";
            case PORTUGUESE:
                return "TRANSLATIONPORTUGUESE";
            case RUSSIAN:
                return "TRANSLATIONRUSSIAN";
            case SPANISH:
                return "TRANSLATIONSPANISH";
            case THAI:
                return "TRANSLATIONTHAI";
            default:
                return "TRANSLATIONENGLISH";
        }
    }

    /**
     * Returns "1" as the favorites list key in every case. First it inserts a TARGETLIST row with
     * PK 1 named 'Target List' when no row of that name exists. It must run while the connection
     * is open, and errors are only logged.
     */
    private String favoriteListPk() {
        try {
            String sql = "SELECT PK FROM TARGETLIST WHERE NAME = 'Target List'";
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor == null) {
                throw new NullPointerException();
            }
            // Create the favorites list if it does not exist yet
            if (!cursor.moveToFirst() || cursor.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("PK", "1");
                values.put("DISPLAYORDER", "0");
                values.put("NAME", "Target List");
                database.insert("TARGETLIST", null, values);
            }
            cursor.close();
        } catch (Exception e) {
            Log2.error("Exception thrown when calling NemoDatabase.getFavoriteListPK", e);
        }
        return "1";
    }

    /**
     * Opens a connection only when none is held, so repeated calls without a close reuse the same
     * one.
     */
    private void ensureOpen() {
        if (database == null) {
            database = opener.openDatabase();
        }
    }

    /**
     * Maps a SortOrder to a column name that is spliced into ORDER BY. The three target orders
     * take names from the current ScriptSetting, BY_TRANSLATION uses the language column, and any
     * other value falls back to DISPLAYORDER.
     */
    private String orderColumn(SortOrder order) {
        ScriptSetting scriptSetting = ScriptSettingBase.getCurrent(context);
        String order_column = "DISPLAYORDER";
        if (order == SortOrder.BY_TARGET) {
            order_column = scriptSetting.getResponseText();
        } else if (order == SortOrder.BY_TARGET_NONNATIVE) {
            order_column = scriptSetting.getRomanTag();
        } else if (order == SortOrder.BY_TARGET_NATIVE) {
            order_column = scriptSetting.getTargetTag();
        } else if (order == SortOrder.BY_TRANSLATION) {
            order_column = translationColumnForLanguage();
        }
        return order_column;
    }

    /**
     * Builds the derived table that card queries read from. With pack_PK -1 it takes max_items
     * rows of NEMOCARD with no filter or order; otherwise it keeps that pack's first max_items
     * cards by DISPLAYORDER. For pack 3 and 50 it yields (SELECT * FROM NEMOCARD WHERE PACK_PK = 3
     * ORDER BY DISPLAYORDER LIMIT 50). The limit applies before the caller's ORDER BY, so outer
     * sorting only reorders this subset.
     */
    private String cardSubquery(int pack_PK, int max_items) {
        return "(SELECT * FROM NEMOCARD" +
                (pack_PK == -1 ? "" : " WHERE PACK_PK = " + pack_PK + " ") +
                (pack_PK == -1 ? "" : " ORDER BY DISPLAYORDER ") +
                " LIMIT " + max_items +
                ")";
    }

    private String[] tagColumns() {
        return new String[]{"PK", "TAGID", "IMAGENAME", "ISVISIBLE", "ISACTIVE", "TAGENGLISH", tagColumnForLanguage()};
    }

    /**
     * Sets every NEMOCARDTAG row visible and active, because a null where clause updates all rows.
     * This undoes both flags that downgradeTags clears.
     */
    public void activateAllTags() {
        ensureOpen();
        try {
            ContentValues values = new ContentValues();
            values.put("ISVISIBLE", 1);
            values.put("ISACTIVE", 1);
            String whereClause = null;
            String[] whereArgs = null;
            database.update("NEMOCARDTAG", values, whereClause, whereArgs);
        } catch (Exception e) {
            Log2.error("Exception during call to activateAllTagas", e);
        }
        closeDatabase();
    }

    /**
     * Runs two separate updates. The first hides the tag whose TAGID is 35, and the second clears
     * ISACTIVE on every tag outside TAGIDs 1 to 7.
     */
    public void downgradeTags() {
        ensureOpen();
        try {
            // Hide tag 35
            ContentValues values = new ContentValues();
            values.put("ISVISIBLE", 0);
            String whereClause = "TAGID = " + 35;
            String[] whereArgs = null;
            database.update("NEMOCARDTAG", values, whereClause, whereArgs);
            // Deactivate all tags except 1 to 7
            ContentValues activeValues = new ContentValues();
            activeValues.put("ISACTIVE", 0);
            database.update("NEMOCARDTAG", activeValues, "TAGID NOT IN (1, 2, 3, 4, 5, 6, 7)", whereArgs);
        } catch (Exception e) {
            Log2.error("Exception during call to downgradeTags", e);
        }
        closeDatabase();
    }

    /**
     * Lists up to max_items cards from the subquery, sorted by the column that orderColumn picks.
     * The outer LIMIT repeats the inner one.
     */
    public ArrayList<Card> getAllCards(SortOrder order, int pack_PK, int max_items) {
        ensureOpen();
        String sort_column = orderColumn(order);
        String sql = "SELECT " + cardColumns() + " FROM " + cardSubquery(pack_PK, max_items) +
                "  ORDER BY " + sort_column + " LIMIT " + max_items;
        try {
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor == null) {
                throw new NullPointerException();
            }
            // CardCursor wraps the raw cursor, and closing the wrapper closes the wrapped cursor
            // too.
            CardCursor cnc = new CardCursor(cursor);
            ArrayList<Card> cards = cnc.readCards();
            cnc.close();
            closeDatabase();
            return cards;
        } catch (Exception e) {
            Log2.error("Exception thrown when calling NemoDatabase.getAllCards", e);
            closeDatabase();
            return new ArrayList<>();
        }
    }

    /**
     * Returns only cards that have a NEMOCARDSTATS row, meaning recordShowingCard has run for them
     * at least once, drawn from the subquery's rows.
     */
    public ArrayList<Card> getAllCardsSeen(int pack_PK, int max_items) {
        ensureOpen();
        String sql = "SELECT c." + cardColumns()
                + " FROM NEMOCARDSTATS s INNER JOIN " + cardSubquery(pack_PK, max_items)
                + " c ON s.CARD_PK = c.PK"
                + " ORDER BY DISPLAYORDER";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor == null) {
                throw new NullPointerException();
            }
            CardCursor cnc = new CardCursor(cursor);
            ArrayList<Card> cards = cnc.readCards();
            cnc.close();
            closeDatabase();
            return cards;
        } catch (Exception e) {
            Log2.error("Exception thrown when calling NemoDatabase.getAllCardsSeen", e);
            closeDatabase();
            return new ArrayList<>();
        }
    }

    public ArrayList<Card> getAllCardsSeenToday(int pack_PK, int max_items) {
        ensureOpen();
        // Cards shown within the last 22 hours count as seen today.
        long timestamp = System.currentTimeMillis() - (1000 * 60 * 60 * 22);
        // The window is 79,200,000 ms. A call at time T keeps stats rows whose
        // MOSTRECENTDATESHOWN, which recordShowingCard stores as epoch milliseconds, is later than
        // T minus that amount.
        String sql = "SELECT c." + cardColumns()
                + " FROM NEMOCARDSTATS s INNER JOIN " + cardSubquery(pack_PK, max_items)
                + " c ON s.CARD_PK = c.PK"
                + " WHERE MOSTRECENTDATESHOWN > " + timestamp + " ORDER BY DISPLAYORDER";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor == null) {
                throw new NullPointerException();
            }
            CardCursor cnc = new CardCursor(cursor);
            ArrayList<Card> cards = cnc.readCards();
            cnc.close();
            closeDatabase();
            return cards;
        } catch (Exception e) {
            Log2.error("Exception thrown when calling NemoDatabase.getAllCardsSeenToday", e);
            closeDatabase();
            return new ArrayList<>();
        }
    }

    /**
     * Returns null for a null query. Otherwise it splits the trimmed text on spaces, and every
     * word must appear as a substring in the translation column, TARGET, TARGET2, ROMAN or ROMAN2.
     * Words are passed as bound parameters wrapped in %, so quotes in the text cannot change the
     * SQL.
     */
    public ArrayList<Card> getCardsBySearch(String originalSearch, int pack_PK, int max_items) {
        // Basic error checking
        if (originalSearch == null) {
            return null;
        }
        originalSearch = originalSearch.trim();
        if (originalSearch.length() < 0) {
            return null;
        }
        ensureOpen();
        StringTokenizer st = new StringTokenizer(originalSearch, " ");
        String search = "";
        ArrayList<String> searchArgs = new ArrayList<>();
        String token = "";
        // When the query is empty there are no tokens, so token stays "". The loop still adds one
        // group whose pattern is "%%", and LIKE matches that against any non-null value.
        if (st.hasMoreTokens()) {
            token = st.nextToken();
        }
        // For "big dog" this builds two bracketed groups joined by AND, with ten arguments: five
        // copies of %big% followed by five of %dog%, in the same order as the ? marks.
        while (token != null) {
            search += "(" + translationColumnForLanguage() + " LIKE ?" +
                    " OR TARGET LIKE ?" +
                    " OR TARGET2 LIKE ?" +
                    " OR ROMAN LIKE ?" +
                    " OR ROMAN2 LIKE ?)";
            // One bound pattern for each of the five columns above
            for (int i = 0; i < 5; i++) {
                searchArgs.add("%" + token + "%");
            }
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                if (token != null)
                    search += " AND ";
            } else {
                token = null;
            }
        }
        try {
            String sql = "SELECT " + cardColumns() + " FROM " + cardSubquery(pack_PK, max_items) + " WHERE ("
                    + search + ") ORDER BY TARGET";
            // The argument array must line up one to one with the ? placeholders collected in
            // search.
            Cursor cursor = database.rawQuery(sql, searchArgs.toArray(new String[0]));
            if (cursor == null) {
                throw new NullPointerException();
            }
            CardCursor cnc = new CardCursor(cursor);
            ArrayList<Card> cards = cnc.readCards();
            cnc.close();
            closeDatabase();
            return cards;
        } catch (Exception e) {
            Log2.error("Exception thrown when calling NemoDatabase.getCardsBySearch", e);
            closeDatabase();
            return new ArrayList<>();
        }
    }

    /**
     * Keeps subquery cards that are linked to the tag through NEMOCARD_X_NEMOCARDTAG, matching
     * TAG_PK to t.getId(). The result is sorted by the column that orderColumn chooses.
     */
    public ArrayList<Card> getCardsWithTag(Tag t, SortOrder order, int pack_PK, int max_items) {
        ensureOpen();
        String sort_column = orderColumn(order);
        String sql = "SELECT c." + cardColumns() + " FROM "
                + cardSubquery(pack_PK, max_items) + " c"
                + " INNER JOIN NEMOCARD_X_NEMOCARDTAG xx ON c.PK = xx.CARD_PK"
                + " WHERE xx.TAG_PK = " + t.getId()
                + " ORDER BY " + sort_column;
        try {
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor == null) {
                throw new NullPointerException();
            }
            CardCursor cnc = new CardCursor(cursor);
            ArrayList<Card> cards = cnc.readCards();
            cnc.close();
            closeDatabase();
            return cards;
        } catch (Exception e) {
            Log2.error("Exception thrown when calling NemoDatabase.getCardsWithTag", e);
            closeDatabase();
            return new ArrayList<>();
        }
    }

    /**
     * Sorts by the cross table's DISPLAYORDER, which toggleFavorite sets one past the current
     * maximum, so newly favorited cards come last. favoriteListPk runs while the SQL string is
     * built, after ensureOpen, because it may insert the list row.
     */
    public ArrayList<Card> getFavoriteCards(int pack_PK, int max_items) {
        ensureOpen();
        String sql = "SELECT c." + cardColumns()
                + " FROM NEMOCARD_X_TARGETLIST xx INNER JOIN " + cardSubquery(pack_PK, max_items)
                + " c ON c.PK = xx.CARD_PK"
                + " WHERE xx.TARGETLIST_PK = " + favoriteListPk()
                + " ORDER BY xx.DISPLAYORDER";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor == null) {
                throw new NullPointerException();
            }
            CardCursor cnc = new CardCursor(cursor);
            ArrayList<Card> cards = cnc.readCards();
            cnc.close();
            closeDatabase();
            return cards;
        } catch (Exception e) {
            Log2.error("Exception thrown when calling NemoDatabase.getFavoriteCards", e);
            closeDatabase();
            return new ArrayList<>();
        }
    }

    /**
     * Reads the PK of a pack whose PACKID ends in FREE. When no row matches, simpleQueryForLong
     * throws; the error is logged and -1 is returned, and cardSubquery treats -1 as no pack
     * filter.
     */
    public int getPackPk() {
        ensureOpen();
        String sql = "SELECT PK FROM NEMOPACK WHERE PACKID LIKE '%FREE'";
        try (SQLiteStatement stmt = database.compileStatement(sql)) {
            long pk = stmt.simpleQueryForLong();
            closeDatabase();
            return (int) pk;
        } catch (Exception e) {
            Log2.error("Exception thrown when calling NemoDatabase.getPKForPack", e);
            closeDatabase();
        }
        return -1;
    }

    /**
     * Returns visible tags in DISPLAYORDER. When there are none it logs a warning and returns an
     * empty list early.
     */
    public ArrayList<Tag> getTags() {
        ensureOpen();
        try {
            Cursor cursor = database.query(
                    "NEMOCARDTAG", tagColumns(),
                    "ISVISIBLE = 1",
                    null, null, null,
                    "DISPLAYORDER ASC");
            if (cursor == null) {
                throw new NullPointerException();
            }
            if (!cursor.moveToFirst() || cursor.getCount() == 0) {
                Log2.warning("Queried database for tags and didn't get any back");
                cursor.close();
                closeDatabase();
                return new ArrayList<>();
            }
            TagCursor tc = new TagCursor(cursor);
            ArrayList<Tag> tags = tc.readTags();
            tc.close();
            closeDatabase();
            return tags;
        } catch (Exception e) {
            Log2.error("Exception during call to NemoDatabase.getTags", e);
            closeDatabase();
            return new ArrayList<>();
        }
    }

    /**
     * Returns tags whose UPSELLDECKORDER is 0 or more, in ascending order of that value. An empty
     * result is only logged; readTags then returns an empty list.
     */
    public ArrayList<Tag> getUpgradeDeckTags() {
        ensureOpen();
        try {
            Cursor cursor = database.query(
                    "NEMOCARDTAG",
                    tagColumns(),
                    "UPSELLDECKORDER >= 0",
                    null, null, null,
                    "UPSELLDECKORDER ASC");
            if (cursor == null) {
                throw new NullPointerException();
            }
            if (!cursor.moveToFirst() || cursor.getCount() < 1) {
                Log2.warning("Queried database for upgrade deck tags and didn't get any back");
            }
            TagCursor tc = new TagCursor(cursor);
            ArrayList<Tag> tags = tc.readTags();
            tc.close();
            closeDatabase();
            return tags;
        } catch (Exception e) {
            Log2.error("Exception during call to NemoDatabase.getUpgradeDeckTags", e);
            closeDatabase();
            return new ArrayList<>();
        }
    }

    /**
     * Returns the translation text of each UPGRADEPACKITEM row for the tag, sorted by that same
     * text. Column 0 is the only column selected.
     */
    public ArrayList<String> getUpgradeItemsForTag(Tag tag) {
        ensureOpen();
        String selection = "TAG_PK = " + tag.getId();
        // The query returns only the translation column, sorted by that same column.
        String[] columns = {translationColumnForLanguage()};
        try {
            Cursor cursor = database.query(
                    "UPGRADEPACKITEM",
                    columns,
                    selection,
                    null, null, null,
                    translationColumnForLanguage());
            if (cursor == null) {
                throw new NullPointerException();
            }
            ArrayList<String> items = new ArrayList<>();
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    items.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
            return items;
        } catch (Exception e) {
            Log2.error("Exception during call to NemoDatabase.getUpgradeItemsForTag", e);
            closeDatabase();
            return new ArrayList<>();
        }
    }

    /**
     * A null card gives false without touching the database. A card counts as a favorite when a
     * cross-table row links it to the key from favoriteListPk. The connection is closed before
     * returning.
     */
    public boolean isFavorite(Card c) {
        if (c == null)
            return false;

        ensureOpen();
        String sql = "SELECT CARD_PK FROM NEMOCARD_X_TARGETLIST"
                + " WHERE CARD_PK = " + c.getId()
                + " AND TARGETLIST_PK = " + favoriteListPk();
        try {
            Cursor cur = database.rawQuery(sql, null);
            if (cur == null) {
                throw new NullPointerException();
            }
            boolean result = cur.moveToFirst() && cur.getCount() > 0;
            cur.close();
            closeDatabase();
            return result;
        } catch (Exception e) {
            Log2.error("Exception thrown when calling NemoDatabase.isFavorite", e);
            closeDatabase();
            return false;
        }
    }

    /**
     * On a card's first showing this inserts a NEMOCARDSTATS row with a count of 1 and both dates
     * set to now, then stores that row's key in NEMOCARD.STATS_PK. Later showings add one to
     * NUMBERTIMESSHOWN, for example 2 becomes 3, and refresh MOSTRECENTDATESHOWN. The finally
     * block closes the cursor and the connection on every path.
     */
    public void recordShowingCard(Card c) {
        ensureOpen();
        int id = c.getId();
        Cursor cur = null;
        long now = System.currentTimeMillis();
        try {
            cur = database.query(
                    "NEMOCARDSTATS",
                    new String[]{"NUMBERTIMESSHOWN"},
                    "CARD_PK = " + id,
                    null, null, null, null);
            if (cur == null) {
                throw new NullPointerException();
            }
            if (cur.moveToFirst() && cur.getCount() > 0) {
                int times = cur.getInt(0);
                times += 1;
                ContentValues values = new ContentValues();
                values.put("MOSTRECENTDATESHOWN", now);
                values.put("NUMBERTIMESSHOWN", times);
                database.update("NEMOCARDSTATS", values, "CARD_PK = " + id, null);
            }else{
                ContentValues values = new ContentValues();
                values.put("CARD_PK", id);
                values.put("NUMBERTIMESSHOWN", 1);
                values.put("MOSTRECENTDATESHOWN", now);
                values.put("DATEINTRODUCED", now);
                long cardstats_pk = database.insert("NEMOCARDSTATS", null, values);
                ContentValues updatevalues = new ContentValues();
                updatevalues.put("STATS_PK", cardstats_pk);
                database.update("NEMOCARD", updatevalues, "PK = " + id, null);
            }
        } catch (Exception e) {
            Log2.error("Exception thrown when calling NemoDatabase.recordShowingCard", e);
        } finally {
            if (cur != null)
                cur.close();
            closeDatabase();
        }
    }

    /**
     * Flips the card's membership in the favorites list and returns the new state: true after
     * adding, false after removing. isFavorite closes the connection, so ensureOpen has to reopen
     * it here. Database errors in this method are not caught.
     */
    public boolean toggleFavorite(Card c) {
        boolean originalFavoritedness = isFavorite(c);
        ensureOpen();
        int id = c.getId();
        String list_pk = favoriteListPk();
        if (!originalFavoritedness) {
            // The maximum is taken over the whole cross table, not just this list, so the new row
            // sorts after every existing one.
            String sql = "SELECT MAX(DISPLAYORDER) FROM NEMOCARD_X_TARGETLIST";
            SQLiteStatement stmt = database.compileStatement(sql);
            long max = stmt.simpleQueryForLong();
            stmt.close();
            long next = max + 1;

            ContentValues values = new ContentValues();
            values.put("CARD_PK", id);
            values.put("TARGETLIST_PK", list_pk);
            values.put("DISPLAYORDER", next);

            database.insert("NEMOCARD_X_TARGETLIST", null, values);
        } else {
            database.delete("NEMOCARD_X_TARGETLIST", "CARD_PK = " + id + " AND TARGETLIST_PK = " + list_pk, null);
        }
        closeDatabase();
        return !originalFavoritedness;
    }

    /**
     * Builds Card objects from a card query, reading each value by column name, so the order of
     * cardColumns does not matter but the names must match. The translation column is fixed when
     * the wrapper is created.
     */
    private class CardCursor extends CursorWrapper {
        private String translationColumn;

        public CardCursor(Cursor cursor) {
            super(cursor);
            translationColumn = translationColumnForLanguage();
        }

        /**
         * Returns null when the cursor is not on a row.
         */
        protected Card readCard() {
            if (isBeforeFirst() || isAfterLast()) {
                return null;
            }
            int pk = getInt(getColumnIndex("PK"));
            String id = getString(getColumnIndex("CARDID"));
            String lexicalInfo = getString(getColumnIndex("LEXICALINFO"));
            String roman = getString(getColumnIndex("ROMAN"));
            String roman2 = getString(getColumnIndex("ROMAN2"));
            String target = getString(getColumnIndex("TARGET"));
            String target2 = getString(getColumnIndex("TARGET2"));
            String meaningID = getString(getColumnIndex("MEANINGID"));
            String translation = getString(getColumnIndex(translationColumn));

            return new Card(pk, id, lexicalInfo, roman, roman2, target, target2, meaningID, translation);
        }

        /**
         * Walks from the first row to the last, adding one Card per row, and leaves the cursor
         * past the end. An empty cursor yields an empty list.
         */
        public ArrayList<Card> readCards() {
            ArrayList<Card> results = new ArrayList<>();
            if (moveToFirst() && getCount() > 0) {
                do {
                    results.add(readCard());
                } while (moveToNext());
            }
            return results;
        }
    }

    /**
     * Reads tags the same way CardCursor reads cards. Each tag's name is taken from TAGENGLISH.
     */
    private class TagCursor extends CursorWrapper {
        public TagCursor(Cursor cursor) {
            super(cursor);
        }

        protected Tag readTag() {
            if (isBeforeFirst() || isAfterLast()) {
                return null;
            }
            int pk = getInt(getColumnIndex("PK"));
            int id = getInt(getColumnIndex("TAGID"));
            String imageName = getString(getColumnIndex("IMAGENAME"));
            boolean isVisible = getInt(getColumnIndex("ISVISIBLE")) != 0;
            boolean isActive = getInt(getColumnIndex("ISACTIVE")) != 0;
            String tag = getString(getColumnIndex("TAGENGLISH"));

            return new Tag(pk, id, imageName, isVisible, isActive, tag);
        }

        public ArrayList<Tag> readTags() {
            ArrayList<Tag> results = new ArrayList<>();
            if (moveToFirst() && getCount() > 0) {
                do {
                    results.add(readTag());
                } while (moveToNext());
            }
            return results;
        }
    }
}
