/*
 * Keeps one stored location in T_LOCATION_INFO, with latitude and longitude held as KeystoreCipher
 * output. saveLocation replaces the table contents with a newly encrypted pair, getLocation
 * decrypts the first row into an android Location, and reencryptLocations passes every stored
 * value through encrypt again. Every public method is synchronized on the instance, opens the
 * database through the shared DatabaseHelper, and closes it in finally.
 */
package app.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import app.util.DisasterLog;
import app.util.KeystoreCipher;

public class LocationStore {

    /**
     * Every LocationStore goes through the same DatabaseHelper singleton, so all instances read
     * and write the same database.
     */
    private DatabaseHelper dbHelper;

    private static LocationStore instance = null;

    /**
     * Synchronized so that concurrent first calls create only one store; the constructor stays
     * public as well.
     */
    public static synchronized LocationStore getInstance(Context context) {
        if (instance == null) {
            instance = new LocationStore(context);
        }
        return instance;
    }

    public LocationStore(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Delete and insert run in one transaction, so after a successful call the table holds exactly
     * one row; on an exception the transaction is rolled back and the previous row is kept.
     */
    public synchronized void saveLocation(Double latitude, double longitude) {
        SQLiteDatabase dbWrite = null;
        try {
            dbWrite = dbHelper.getWritableDatabase();
            dbWrite.beginTransaction();
            deleteAll(dbWrite);
            insertLocation(dbWrite, latitude, longitude);
            // コミットする
            dbWrite.setTransactionSuccessful();
        } catch (IllegalStateException | SQLException e) {
            DisasterLog.logError(e.getMessage());
        } finally {
            DatabaseHelper.endTransactionIfOpen(dbWrite);
            DatabaseHelper.closeDatabase(dbWrite);
        }
    }

    /**
     * Reads every row, encrypts its stored latitude and longitude text with the Default alias, and
     * writes the results back by _id. There is no transaction, so each update commits on its own
     * and an error mid-loop leaves earlier rows changed.
     */
    public synchronized void reencryptLocations() {
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM T_LOCATION_INFO", null);
            if (cursor == null) return;
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                String latitude = cursor.getString(cursor.getColumnIndexOrThrow("latitude"));
                String longitude = cursor.getString(cursor.getColumnIndexOrThrow("longitude"));

                ContentValues values = new ContentValues();
                values.put("_id", id);
                values.put("latitude", KeystoreCipher.encrypt(KeystoreCipher.KeyAlias.Default,
                        latitude, "T_LOCATION_INFO", "latitude"));
                values.put("longitude", KeystoreCipher.encrypt(KeystoreCipher.KeyAlias.Default,
                        longitude, "T_LOCATION_INFO", "longitude"));

                db.update("T_LOCATION_INFO", values, "_id = ?",
                        new String[]{id});
            }
        } catch (SQLException | IllegalArgumentException e) {
            DisasterLog.logError(e.getMessage());
        } finally {
            DatabaseHelper.closeCursor(cursor);
            DatabaseHelper.closeDatabase(db);
        }
    }

    /**
     * Returns null when the table is empty, when a SQLException occurs, or when decryption or
     * parsing fails.
     */
    public synchronized Location getLocation() {
        SQLiteDatabase dbRead = null;
        Cursor c = null;
        try {
            dbRead = dbHelper.getReadableDatabase();

            String selections = null;
            String columns[] = {"latitude", "longitude"};
            c = dbRead.query("T_LOCATION_INFO", columns, selections, null, null, null, null, null);
            // Only the first row returned is used; saveLocation keeps at most one row.
            if (c.moveToFirst()) {
                String sLatitude, sLongitude;
                try {
                    sLatitude = KeystoreCipher.decrypt(KeystoreCipher.KeyAlias.Default,
                            c.getString(0), "T_LOCATION_INFO");
                    sLongitude = KeystoreCipher.decrypt(KeystoreCipher.KeyAlias.Default,
                            c.getString(1), "T_LOCATION_INFO");
                    // A null decrypt result falls back to "0.0", so that coordinate becomes 0.0.
                    double dLatitude = Double.parseDouble(sLatitude == null ? "0.0" : sLatitude);
                    double dLongitude = Double.parseDouble(sLongitude == null ? "0.0" : sLongitude);

                    // The Location is built with an empty provider name; only latitude and
                    // longitude are set.
                    Location location = new Location("");
                    location.setLatitude(dLatitude);
                    location.setLongitude(dLongitude);
                    return location;
                } catch (Exception e) {
                    deleteAll(dbRead);
                }
            }
        } catch (SQLException e) {
            DisasterLog.logError(e.getMessage());
        } finally {
            DatabaseHelper.closeCursor(c);
            DatabaseHelper.closeDatabase(dbRead);
        }
        return null;
    }

    /**
     * A null where clause deletes every row.
     */
    private void deleteAll(SQLiteDatabase dbWrite) {
        // すべての情報を削除する
        dbWrite.delete("T_LOCATION_INFO", null, null);
    }

    /**
     * Coordinates are turned into text with String.valueOf before encryption, so 35.68 becomes
     * "35.68"; the table and column names are passed to encrypt along with each value.
     */
    private void insertLocation(SQLiteDatabase dbWrite, Double latitude, double longitude) {
        // 情報を登録する
        ContentValues values = new ContentValues();
        values.put("latitude", KeystoreCipher.encrypt(KeystoreCipher.KeyAlias.Default,
                String.valueOf(latitude), "T_LOCATION_INFO", "latitude"));
        values.put("longitude", KeystoreCipher.encrypt(KeystoreCipher.KeyAlias.Default,
                String.valueOf(longitude), "T_LOCATION_INFO", "longitude"));
        dbWrite.insert("T_LOCATION_INFO", null, values);
    }
}
