/*
 * Creates and migrates the app's SQLite database, and offers null-tolerant helpers for closing
 * cursors and databases and for ending transactions. On first creation, onCreate builds the
 * settings table T_APPLEY_INFO, seeds it with default rows, then builds T_LOCATION_INFO through
 * createLocationTable. On a version bump, onUpgrade applies each step whose version range covers
 * the stored version. The static close and end helpers are meant for finally blocks in callers
 * such as LocationStore.
 */
package app.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.DisasterLog;
import app.util.KeystoreCipher;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion;
     * every step there is keyed to versions below 9.
     */
    private static final int DATABASE_VERSION = 9;
    private static final String DATABASE_NAME = "MOBAEI_DB";

    /**
     * Shared instance handed out by getInstance; the public constructor still lets callers build
     * separate helpers.
     */
    private static DatabaseHelper instance = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper; the context passed by the
     * first call is the one kept.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Runs only when the database file does not exist yet, so a fresh install at version 9 gets
     * the current schema directly and never goes through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // APPLEY_INFOテーブルを作成
        String sql_appley = "";
        sql_appley += "CREATE TABLE T_APPLEY_INFO(";
        sql_appley += "INF_ID text primary key not null,";
        sql_appley += "SETTING_VALUE text,";
        sql_appley += "UPDATE_DATE text";
        sql_appley += ");";
        db.execSQL(sql_appley);

        // 初期設定値
        ContentValues values = new ContentValues();
        values.put("INF_ID", "A001");
        values.put("SETTING_VALUE", "0");
        values.put("UPDATE_DATE", "");
        db.insert("T_APPLEY_INFO", null, values);

        values.put("INF_ID", "A002");
        values.put("SETTING_VALUE", "0");
        values.put("UPDATE_DATE", "");
        db.insert("T_APPLEY_INFO", null, values);

        values.put("INF_ID", "A003");
        values.put("SETTING_VALUE", "0");
        values.put("UPDATE_DATE", "");
        db.insert("T_APPLEY_INFO", null, values);

        values.put("INF_ID", "A004");
        values.put("SETTING_VALUE", "0");
        values.put("UPDATE_DATE", "");
        db.insert("T_APPLEY_INFO", null, values);


        values.put("INF_ID", "A005");
        values.put("SETTING_VALUE", "0");
        values.put("UPDATE_DATE", "");
        db.insert("T_APPLEY_INFO", null, values);

        // B001 gets a null SETTING_VALUE unless SettingsStore marks the key as encrypted; in that
        // case the empty string is stored encrypted with the key type SettingsStore reports.
        String agentId = null;
        if (SettingsStore.isEncryptedKey("B001")) {
            agentId = KeystoreCipher.encrypt(SettingsStore.keyTypeOf("B001"),
                    "", "T_APPLEY_INFO", "B001");
        }
        values.put("INF_ID", "B001");
        values.put("SETTING_VALUE", agentId);
        values.put("UPDATE_DATE", "");
        db.insert("T_APPLEY_INFO", null, values);

        values.put("INF_ID", "F001");
        values.put("SETTING_VALUE", "0");
        values.put("UPDATE_DATE", "");
        db.insert("T_APPLEY_INFO", null, values);

        // F002 and F003 start as empty text rather than "0".
        values.put("INF_ID", "F002");
        values.put("SETTING_VALUE", "");
        values.put("UPDATE_DATE", "");
        db.insert("T_APPLEY_INFO", null, values);

        values.put("INF_ID", "F003");
        values.put("SETTING_VALUE", "");
        values.put("UPDATE_DATE", "");
        db.insert("T_APPLEY_INFO", null, values);

        createLocationTable(db);
    }

    /**
     * Steps are cumulative and checked in order; for example oldVersion 5 rebuilds the location
     * table, drops push, then drops T_AGENT_INFO, while oldVersion 1 only creates the location
     * table and drops T_AGENT_INFO.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            if (oldVersion < 3) {
                createLocationTable(db);
            }

            // For stored versions 3 to 6 the location table is renamed, recreated with the current
            // schema, and its _id, latitude and longitude values are copied across.
            if (2 < oldVersion && oldVersion < 7) {
                db.execSQL("alter table T_LOCATION_INFO rename to T_LOCATION_INFO_old");
                createLocationTable(db);

                Cursor cursor = null;

                try {
                    cursor = db.rawQuery("SELECT * FROM T_LOCATION_INFO_old", null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                            double old_latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                            double old_longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));

                            ContentValues values = new ContentValues();
                            values.put("_id", id);
                            // Coordinates are read as double and written back as decimal text, so
                            // 35.5 becomes "35.5"; KeystoreCipher is not applied here.
                            values.put("latitude", String.valueOf(old_latitude));
                            values.put("longitude", String.valueOf(old_longitude));

                            db.insert("T_LOCATION_INFO", null, values);
                        }
                    }
                } catch (SQLException | IllegalArgumentException e) {
                    DisasterLog.logError(e.getMessage());
                } finally {
                    // Placed in finally, so the old table is dropped even when the copy throws,
                    // and rows not yet copied are not kept.
                    db.execSQL("drop table T_LOCATION_INFO_old");
                    closeCursor(cursor);
                }
            }
            if (2 < oldVersion && oldVersion < 8) {
                // テーブルの削除
                db.execSQL("drop table push");
            }
            if (oldVersion < 9) {
                // Uses "if exists", so the step succeeds whether or not the table is present at
                // the stored version.
                db.execSQL("drop table if exists T_AGENT_INFO");
            }
        }
    }

    /**
     * Shared by onCreate and onUpgrade so both paths produce the same schema; coordinates are text
     * columns, which lets LocationStore store KeystoreCipher output in them.
     */
    private void createLocationTable(SQLiteDatabase db) {
        String sql_location = "";
        sql_location += "CREATE TABLE T_LOCATION_INFO(";
        sql_location += "_id integer primary key autoincrement not null, ";
        sql_location += "latitude text, ";
        sql_location += "longitude text ";
        sql_location += ");";
        db.execSQL(sql_location);
    }

    /**
     * Ending a transaction without setTransactionSuccessful rolls it back, so calling this from
     * finally undoes a failed write; a null db is ignored.
     */
    public static void endTransactionIfOpen(SQLiteDatabase db) {
        if (db == null) return;
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }

    /**
     * Tolerates null and already-closed cursors; close errors are logged as warnings and not
     * rethrown, so the finally block goes on to close the database.
     */
    public static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            DisasterLog.logWarn("Cursor close error" + e.getMessage());
        }
    }

    /**
     * Tolerates null and already-closed databases; errors are logged and swallowed, like
     * closeCursor.
     */
    public static void closeDatabase(SQLiteDatabase db) {
        try {
            if (db != null && db.isOpen()) {
                db.close();
            }
        } catch (Exception e) {
            DisasterLog.logWarn("SQLiteDatabase close error" + e.getMessage());
        }
    }
}
