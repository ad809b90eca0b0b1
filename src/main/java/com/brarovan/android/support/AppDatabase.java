/*
 * Keeps one shared SQLite helper that stores whole JSON arrays as text in single-row tables,
 * always at _id 1. onCreate makes the four tables and seeds that row in each. The save methods
 * UPDATE the row, and the load methods read it back and parse it into model objects. The
 * favourite-menu table is also created and seeded on demand when tableExists reports it missing,
 * and its hasInsertValue flag records that a save has happened. Every load and save closes the
 * shared database handle when it finishes, so each call obtains a fresh one.
 */
package com.brarovan.android.support;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.DataInfo.SecurityQuestionEntry;
import com.brarovan.android.MobileHelpers.DataInfo.MobilePageAreaItem;
import com.brarovan.android.MobileHelpers.DataInfo.AppSetting;
import com.brarovan.android.MobileHelpers.service.ApiConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AppDatabase extends SQLiteOpenHelper {

    /**
     * Created on the first getInstance call; later calls return this same object whatever context
     * they pass.
     */
    private static AppDatabase instance;
    Context context = null;

    private SQLiteDatabase database = null;

    /**
     * Evaluated once when the class loads, so the file is the product code followed by .db.
     */
    private final static String databaseName = ApiConfig.getProductCode() + ".db";

    public AppDatabase(Context context) {
        // The version is 1; opening an existing file with a different version makes the framework
        // call onUpgrade.
        super(context, databaseName, null, 1);
    }

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context);
        }
        return instance;
    }

    /**
     * Reads the JSON text in row 1 and builds one MobilePageAreaItem per array element. Text that
     * cannot be parsed, such as the empty string seeded by onCreate, ends the parsing and returns
     * the items built so far, which is an empty list before the first save.
     */
    public ArrayList loadAppMenus() {
        ArrayList items = new ArrayList();
        if (database == null || !database.isReadOnly()) {
            database = getReadableDatabase();
        }

        String sql = "SELECT strJsonValue " +
                "from tblAppMenus where _id = 1";

        Cursor cursor = database.rawQuery(sql, new String[]{});

        cursor.moveToFirst();
        // The body runs only while the cursor sits on its last row. With the single row at _id 1
        // it runs once, and moveToNext then moves past the end and ends the loop.
        while (cursor.isLast()) {
            String menusJson = cursor.getString(0);
            try {
                JSONArray json = new JSONArray(menusJson);
                for (int i = 0; i < json.length(); i++) {
                    MobilePageAreaItem item = new MobilePageAreaItem();
                    item.populateFromJson(json.getJSONObject(i));

                    items.add(item);
                }
            } catch (JSONException e) {
                // Json error
            }
            cursor.moveToNext();
        }

        cursor.close();
        // The handle is closed after every load and save, so no connection stays open between
        // calls.
        database.close();

        return items;
    }

    public void saveAppMenus(JSONArray json) {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }

        String jsonString = json.toString().replace("'", "''"); // escape single quotes for the SQL string literal

        // The update changes only the existing row 1 and inserts nothing, so it depends on that
        // row having been seeded first.
        String sql = "UPDATE tblAppMenus SET strJsonValue = '" + jsonString + "' WHERE _id = 1";
        database.execSQL(sql);

        database.close();
    }

    /**
     * Counts the sqlite_master entries of type table with the given name. A null name returns
     * false without running a query.
     */
    boolean tableExists(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean tableFound = false;
        if (name != null) {
            if (db != null && db.isOpen()) {
                String sql = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";
                Cursor DBCursor = db.rawQuery(sql, new String[] { "table", name });
                int count = 0;
                // An empty result closes the cursor and returns false early, before reaching the
                // db.close below.
                if (!DBCursor.moveToFirst()) {
                    DBCursor.close();
                    return false;
                }

                count = DBCursor.getInt(0);
                DBCursor.close();
                db.close();
                tableFound = count > 0;
            }
        }

        return tableFound;
    }

    /**
     * Uses the same row-1 pattern as loadAppMenus, building AppSetting objects from
     * tblSchemeSettings, with the same result for empty or bad JSON.
     */
    public ArrayList loadSchemeSettings() {
        ArrayList items = new ArrayList();
        if (database == null || !database.isReadOnly()) {
            database = getReadableDatabase();
        }

        String sql = "SELECT strJsonValue " +
                "from tblSchemeSettings where _id = 1";

        Cursor cursor = database.rawQuery(sql, new String[]{});

        cursor.moveToFirst();
        while (cursor.isLast()) {
            String settingsJson = cursor.getString(0);
            try {
                JSONArray json = new JSONArray(settingsJson);
                for (int i = 0; i < json.length(); i++) {
                    AppSetting item = new AppSetting();
                    item.populateFromJson(json.getJSONObject(i));

                    items.add(item);
                }
            } catch (JSONException e) {
                // Json error
            }
            cursor.moveToNext();
        }

        cursor.close();
        database.close();

        return items;
    }

    public void saveSchemeSettings(JSONArray json) {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }

        String jsonString = json.toString().replace("'", "''"); // escape single quotes for the SQL string literal

        String sql = "UPDATE tblSchemeSettings SET strJsonValue = '" + jsonString + "' WHERE _id = 1";
        database.execSQL(sql);

        database.close();
    }

    /**
     * Reads tblFAQs and builds one SecurityQuestionEntry per element. Empty or unparsable text
     * yields an empty or partial list, as in the other loaders.
     */
    public ArrayList loadFaqs() {
        ArrayList items = new ArrayList();
        if (database == null || !database.isReadOnly()) {
            database = getReadableDatabase();
        }

        String sql = "SELECT strJsonValue " +
                "from tblFAQs where _id = 1";

        Cursor cursor = database.rawQuery(sql, new String[]{});

        cursor.moveToFirst();
        while (cursor.isLast()) {
            String settingsJson = cursor.getString(0);
            try {
                JSONArray json = new JSONArray(settingsJson);
                for (int i = 0; i < json.length(); i++) {
                    SecurityQuestionEntry item = new SecurityQuestionEntry();
                    item.populateFromJson(json.getJSONObject(i));

                    items.add(item);
                }
            } catch (JSONException e) {
                // Json error
            }
            cursor.moveToNext();
        }

        cursor.close();
        database.close();

        return items;
    }

    public void saveFaqs(JSONArray json) {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }

        String jsonString = json.toString().replace("'", "''"); // escape single quotes for the SQL string literal

        String sql = "UPDATE tblFAQs SET strJsonValue = '" + jsonString + "' WHERE _id = 1";
        database.execSQL(sql);

        database.close();
    }

    /**
     * When tableExists finds tblAppFavMenus missing, creates it and seeds row 1 first, because the
     * UPDATE below only changes an existing row.
     */
    public void saveFavMenus (JSONArray json) {

        if (!tableExists("tblAppFavMenus")) {
            database = getWritableDatabase();
            String sql = "CREATE TABLE IF NOT EXISTS tblAppFavMenus(_id integer, strJsonValue text, hasInsertValue integer)";
            database.execSQL(sql);
            String sqlInsert = "INSERT INTO tblAppFavMenus (_id, strJsonValue, hasInsertValue) VALUES (1,'', 0)";
            database.execSQL(sqlInsert);
            database.close();
        }

        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }

        String jsonString = "";
        // An empty array is stored as an empty string rather than "[]", yet hasInsertValue still
        // becomes 1. So after an empty save, isFavMenuInserted reports true while loadFavMenus
        // returns an empty list.
        if (json.length() > 0){
            jsonString = json.toString().replace("'", "''"); // escape single quotes for the SQL string literal
        }

        String sql = "UPDATE tblAppFavMenus SET strJsonValue = '" + jsonString + "', hasInsertValue = 1 WHERE _id = 1";
        database.execSQL(sql);

        database.close();
    }

    /**
     * Returns true only after saveFavMenus has set hasInsertValue to 1 in row 1; the seeded row
     * holds 0.
     */
    public boolean isFavMenuInserted() {
        if (!tableExists("tblAppFavMenus")) {
            database = getWritableDatabase();
            String sql = "CREATE TABLE IF NOT EXISTS tblAppFavMenus(_id integer, strJsonValue text, hasInsertValue integer)";
            database.execSQL(sql);
            String sqlInsert = "INSERT INTO tblAppFavMenus (_id, strJsonValue, hasInsertValue) VALUES (1,'', 0)";
            database.execSQL(sqlInsert);
            database.close();
        }

        if (database == null || !database.isReadOnly()) {
            database = getReadableDatabase();
        }
        String sql = "SELECT hasInsertValue from tblAppFavMenus where _id = 1";

        Cursor cursor = database.rawQuery(sql, new String[]{});

        cursor.moveToFirst();
        boolean hasValue = false;
        while (cursor.isLast()) {
            // The integer column is read as text and compared with "1". A null or any other value
            // leaves the result false.
            String hasValueInteger = cursor.getString(0);
            if (hasValueInteger != null && hasValueInteger.equalsIgnoreCase("1")){
                hasValue = true;
            }
            cursor.moveToNext();
        }

        cursor.close();
        database.close();

        return hasValue;
    }

    /**
     * Turns each stored MobilePageAreaItem into a MenuState by copying fields across. For example,
     * an item with id 7, page area 3 and position 2 becomes screen id 7, group index 7, position 3
     * and badge count 2.
     */
    public ArrayList loadFavMenus() {
        if (!tableExists("tblAppFavMenus")) {
            database = getWritableDatabase();
            String sql = "CREATE TABLE IF NOT EXISTS tblAppFavMenus(_id integer, strJsonValue text, hasInsertValue integer)";
            database.execSQL(sql);
            String sqlInsert = "INSERT INTO tblAppFavMenus (_id, strJsonValue, hasInsertValue) VALUES (1,'', 0)";
            database.execSQL(sqlInsert);
            database.close();
        }

        ArrayList items = new ArrayList();
        if (database == null || !database.isReadOnly()) {
            database = getReadableDatabase();
        }
        String sql = "SELECT strJsonValue from tblAppFavMenus where _id = 1";


        Cursor cursor = database.rawQuery(sql, new String[]{});

        cursor.moveToFirst();
        while (cursor.isLast()) {
            String menusJson = cursor.getString(0);
            try {
                JSONArray json = new JSONArray(menusJson);
                for (int i = 0; i < json.length(); i++) {
                    MobilePageAreaItem item = new MobilePageAreaItem();
                    item.populateFromJson(json.getJSONObject(i));
                    MenuState menu = new MenuState();
                    menu.setScreenId(item.getMobilePageAreaItemId());
                    menu.setGroupIndex(item.getMobilePageAreaItemId());
                    menu.setTitle(item.getPageAreaItemDisplayName());
                    menu.setPosition(item.getPageAreaId());
                    menu.setBadgeCount(item.getPosition());
                    items.add(menu);
                }
            } catch (JSONException e) {
                // Json error
            }
            cursor.moveToNext();
        }

        cursor.close();
        database.close();

        return items;
    }

    /**
     * Runs when the database file is first created. It makes the four tables and inserts row 1
     * with an empty JSON value into each, which is the row every save updates and every load
     * reads.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS tblAppMenus(_id integer, strJsonValue text)";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS tblSchemeSettings(_id integer, strJsonValue text)";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS tblFAQs(_id integer, strJsonValue text)";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS tblAppFavMenus(_id integer, strJsonValue text, hasInsertValue integer)";
        db.execSQL(sql);


        String sqlInsert = "INSERT INTO tblAppMenus (_id, strJsonValue) VALUES (1,'')";
        db.execSQL(sqlInsert);

        sqlInsert = "INSERT INTO tblSchemeSettings (_id, strJsonValue) VALUES (1,'')";
        db.execSQL(sqlInsert);

        sqlInsert = "INSERT INTO tblFAQs (_id, strJsonValue) VALUES (1,'')";
        db.execSQL(sqlInsert);

        sqlInsert = "INSERT INTO tblAppFavMenus (_id, strJsonValue, hasInsertValue) VALUES (1,'', 0)";
        db.execSQL(sqlInsert);


    }

    /**
     * Drops all four tables and rebuilds them through onCreate, so stored menus, settings, FAQs
     * and favourites are lost on any version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE tblAppMenus");
            db.execSQL("DROP TABLE tblSchemeSettings");
            db.execSQL("DROP TABLE tblFAQs");
            db.execSQL("DROP TABLE tblAppFavMenus");

            onCreate(db);
        }
    }
}
