/*
 * Keeps app settings as rows of the SQLite table T_APPLEY_INFO, each keyed by INF_ID with a
 * SETTING_VALUE and an UPDATE_DATE. Most public methods get a database from the shared helper,
 * wrap one readValue or upsertRow call in a transaction, then end the transaction and close the
 * helper, swallowing exceptions and returning defaults. Keys accepted by isEncryptedKey are
 * encrypted through KeystoreCipher on write and decrypted on read, and keyTypeOf picks the key
 * alias. A stored value that fails to decrypt is deleted, or for B001 reset to an encrypted empty
 * string. A counter under B004 is reset, incremented and compared against ten.
 */
package app.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.DisasterLog;
import app.util.HashUtil;
import app.util.KeystoreCipher;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SettingsStore {

    private DatabaseHelper dbHelper;
    private Context context;

    /**
     * Lazily created by getInstance; the constructor is public as well, so separately built
     * instances can exist alongside this one.
     */
    private static SettingsStore instance = null;

    /**
     * Synchronized so two threads cannot both see null and build two instances; the context passed
     * on later calls is ignored once the instance exists.
     */
    public static synchronized SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }

    public SettingsStore(Context context) {
        this.dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    /**
     * Returns the SHA-256 digest of the input as a hex string.
     */
    public String hashPassword(String rawPassword) {
        return hashWithAlgorithm(rawPassword, HashUtil.DigestAlgorithm.SHA_256);
    }

    /**
     * The transaction here surrounds only in-memory hashing and touches no table. If hashing
     * throws, the exception is swallowed and the initial empty string is returned.
     */
    public String hashWithAlgorithm(String rawPassword, HashUtil.DigestAlgorithm algorithm) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String password = "";

        try {
            db.beginTransaction();

            byte[] hashedBytes = HashUtil.digest(rawPassword, algorithm);
            password = HashUtil.toHexString(hashedBytes);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            db.endTransaction();
        } finally {
            try {
                // endTransaction commits only if setTransactionSuccessful was reached, otherwise
                // it rolls back; failures while ending or closing are only printed.
                db.endTransaction();
                dbHelper.close();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return password;
    }

    /**
     * Writes "0" under B004, inserting the row if it does not exist yet.
     */
    public synchronized void resetCount() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        try {
            db.beginTransaction();

            upsertRow(db, "B004", "0");

            db.setTransactionSuccessful();
        } catch (Exception e) {
            db.endTransaction();
        } finally {
            try {
                db.endTransaction();

                dbHelper.close();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * A missing B004 row counts as zero, so a stored "3" becomes "4" and no row becomes "1". A
     * non-numeric value makes parseInt throw before the write, so the transaction rolls back and
     * the count is unchanged.
     */
    public synchronized void incrementCount() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        try {
            db.beginTransaction();

            String value = readValue(db, "B004");
            if (value == null) value = "0";

            int current = Integer.parseInt(value);
            upsertRow(db, "B004", Integer.toString(current + 1));

            db.setTransactionSuccessful();
        } catch (Exception e) {
            db.endTransaction();
        } finally {
            try {
                db.endTransaction();

                dbHelper.close();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * True once the counter is ten or more, for example after ten incrementCount calls following
     * resetCount.
     */
    public boolean hasReachedLimit() {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String value = "0";

            try {
                db.beginTransaction();

                value = readValue(db, "B004");
                if (value == null) value = "0";

                db.setTransactionSuccessful();
            } catch (Exception e) {
                db.endTransaction();
            } finally {
                try {
                    db.endTransaction();

                    dbHelper.close();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            // parseInt runs outside the try block, so a non-numeric stored count reaches the
            // caller as a NumberFormatException.
            int count = Integer.parseInt(value);

            return (count >= 10);
        }
    }

    /**
     * False when the B002 row is missing, fails to decrypt (readValue then returns null and
     * deletes the row) or holds an empty string.
     */
    public boolean hasPassword() {
        synchronized (this) {
            String password = "";
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            try {
                db.beginTransaction();
                password = readValue(db, "B002");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                db.endTransaction();
            } finally {
                try {
                    db.endTransaction();
                    dbHelper.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (password == null) {
                return false;
            }
            return password.length() != 0;
        }
    }

    /**
     * Matches INF_ID with LIKE %B001%, so every id containing B001 is updated. It only updates: if
     * no such row exists, nothing is written.
     */
    private void updateSettingB001(SQLiteDatabase db, String settingValue) {
        String valueToStore = settingValue;
        if (SettingsStore.isEncryptedKey("B001")) {
            valueToStore = KeystoreCipher.encrypt(
                SettingsStore.keyTypeOf("B001"),
                settingValue,
                "T_APPLEY_INFO",
                "B001"
            );
        }

        ContentValues values = new ContentValues();
        values.put("SETTING_VALUE", valueToStore);
        values.put("UPDATE_DATE", currentDate());

        String whereClause = "INF_ID like ?";
        String whereArg = "%" + "B001" + "%";
        db.update("T_APPLEY_INFO", values, whereClause, new String[]{whereArg});
    }

    /**
     * Inserts the row if no row has exactly this INF_ID, otherwise updates it; the value is
     * encrypted first when the key is in the encrypted set, with the key itself passed to
     * KeystoreCipher alongside the table name.
     */
    private void upsertRow(SQLiteDatabase db, String key, String value) {
        String valueToStore = value;
        if (SettingsStore.isEncryptedKey(key)) {
            valueToStore = KeystoreCipher.encrypt(
                SettingsStore.keyTypeOf(key),
                value,
                "T_APPLEY_INFO",
                key
            );
        }

        String where = "INF_ID = ?";
        String query = "select count(*) from " + "T_APPLEY_INFO" + " where " + where;
        String[] whereArgs = {key};

        Cursor cursor = db.rawQuery(query, whereArgs);
        // select count(*) always yields exactly one row, so moving to the last row lands on the
        // count.
        cursor.moveToLast();
        long rows = cursor.getLong(0);
        cursor.close();

        ContentValues content = new ContentValues();
        content.put("SETTING_VALUE", valueToStore);
        content.put("UPDATE_DATE", currentDate());

        if (rows >= 1) {
            db.update("T_APPLEY_INFO", content, where, whereArgs);
        } else {
            content.put("INF_ID", key);
            db.insert("T_APPLEY_INFO", null, content);
        }
    }

    /**
     * B002 and B005 get their own key aliases; every other key, B001 included, uses Default.
     */
    static KeystoreCipher.KeyAlias keyTypeOf(String key) {
        KeystoreCipher.KeyAlias type = KeystoreCipher.KeyAlias.Default;
        if ("B002".equals(key)) {
            type = KeystoreCipher.KeyAlias.MyPagePassword;
        } else if ("B005".equals(key)) {
            type = KeystoreCipher.KeyAlias.LastLoginDate;
        }
        return type;
    }

    /**
     * Eight-digit year-month-day stamp in local time, stored in UPDATE_DATE on every write.
     */
    private String currentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar c = Calendar.getInstance();
        return sdf.format(c.getTime());
    }

    /**
     * Returns null when no row has exactly this INF_ID. For encrypted keys a decryption failure
     * yields null and deletes the row, so later reads see the setting as absent rather than
     * failing again.
     */
    private String readValue(SQLiteDatabase db, String key) {
        String selection = "INF_ID = ?";
        String[] selectionArgs = {key};

        String[] projection = {"SETTING_VALUE"};

        Cursor cursor = db.query("T_APPLEY_INFO", projection, selection, selectionArgs, null, null, null);

        String rawValue = null;
        if (cursor.moveToNext()) {
            rawValue = cursor.getString(0);
        }

        if (SettingsStore.isEncryptedKey(key)) {
            try {
                rawValue = KeystoreCipher.decryptStream(
                    SettingsStore.keyTypeOf(key),
                    rawValue,
                    "T_APPLEY_INFO",
                    key
                );
            } catch (Exception e) {
                rawValue = null;
                deleteRow(db, key);
            }
        }

        return rawValue;
    }

    /**
     * Removes the row whose INF_ID equals the key exactly.
     */
    private void deleteRow(SQLiteDatabase db, String key) {
        String whereClause = "INF_ID = ?";
        String[] whereArgs = new String[]{key};
        db.delete("T_APPLEY_INFO", whereClause, whereArgs);
    }

    /**
     * Stores "1" or "0" unencrypted. A null Boolean fails to unbox inside the try block, so
     * nothing is written and the exception is swallowed.
     */
    public synchronized void setLocalAuthentication(Boolean isAuth) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();

            upsertRow(db, "LOCAL_AUTHENTICATION", booleanToString(isAuth));

            db.setTransactionSuccessful();
        } catch (Exception e) {
            db.endTransaction();
        } finally {
            try {
                db.endTransaction();

                dbHelper.close();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Walks every row and, for encrypted keys other than B002 and B005 (so C003, C004, E001 and
     * B001), rewrites SETTING_VALUE by passing the stored value to encrypt with the Default alias
     * and "SETTING_VALUE" as the last argument. No transaction is begun; exceptions are logged
     * through DisasterLog and the cursor and database are closed through DatabaseHelper.
     */
    public void reencryptAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM T_APPLEY_INFO", null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String infId = cursor.getString(cursor.getColumnIndexOrThrow("INF_ID"));

                    // These two keys use their own aliases in keyTypeOf, so they are left out of
                    // the Default-alias rewrite.
                    if ("B002".equals(infId) || "B005".equals(infId)) {
                        continue;
                    }

                    if (SettingsStore.isEncryptedKey(infId)) {
                        String settingValue = cursor.getString(cursor.getColumnIndexOrThrow("SETTING_VALUE"));

                        ContentValues values = new ContentValues();
                        values.put("SETTING_VALUE",
                            KeystoreCipher.encrypt(
                                    KeystoreCipher.KeyAlias.Default,
                                    settingValue,
                                    "T_APPLEY_INFO",
                                    "SETTING_VALUE"
                            )
                        );

                        String whereClause = "INF_ID = ?";
                        String[] whereArgs = {infId};

                        db.update("T_APPLEY_INFO", values, whereClause, whereArgs);
                    }
                }
            }
        } catch (Exception e) {
            DisasterLog.logException(e);
        } finally {
            DatabaseHelper.closeCursor(cursor);
            DatabaseHelper.endTransactionIfOpen(db);
            DatabaseHelper.closeDatabase(db);
        }
    }

    /**
     * Six keys are encrypted; B003, B004, LOCAL_AUTHENTICATION and any other key are stored as
     * plain text. A null key makes the string switch throw a NullPointerException.
     */
    static boolean isEncryptedKey(String key) {
        switch (key) {
            case "C003":
            case "C004":
            case "E001":
            case "B002":
            case "B001":
            case "B005":
                return true;
            default:
                return false;
        }
    }

    private String booleanToString(Boolean isAuth) {
        return isAuth ? "1" : "0";
    }

    /**
     * Only the exact string "1" is true; null, an empty string or "0" give false.
     */
    private Boolean stringToBoolean(String isAuth) {
        return isAuth != null && isAuth.equals("1");
    }

    /**
     * Returns false when the row is missing, because readValue then returns null.
     */
    public synchronized Boolean getLocalAuthentication() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String rtnStr = "";

        try {
            db.beginTransaction();
            rtnStr = readValue(db, "LOCAL_AUTHENTICATION");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            db.endTransaction();
        } finally {
            try {
                db.endTransaction();

                dbHelper.close();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return stringToBoolean(rtnStr);
    }

    /**
     * Stores the given string as-is under B002, encrypted with the MyPagePassword alias.
     */
    public synchronized void setPassword(String password) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            upsertRow(db, "B002", password);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            db.endTransaction();
        } finally {
            try {
                db.endTransaction();
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null if the row is missing or cannot be decrypted, and an empty string only if an
     * exception is thrown before readValue returns.
     */
    public synchronized String getPassword() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String password = "";
        try {
            db.beginTransaction();
            password = readValue(db, "B002");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            db.endTransaction();
        } finally {
            try {
                db.endTransaction();
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return password;
    }

    /**
     * B003 is not an encrypted key, so the stored text is returned unchanged, or null when there
     * is no row.
     */
    public synchronized String getB003Value() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String exclusionValue = "";
        try {
            db.beginTransaction();
            exclusionValue = readValue(db, "B003");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            db.endTransaction();
        } finally {
            try {
                db.endTransaction();
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return exclusionValue;
    }

    /**
     * Uses LIKE %B001% and keeps the last matching row's value if several match. Decrypts with the
     * Default alias, the same one keyTypeOf gives B001. No transaction is begun and exceptions
     * other than decryption failures reach the caller.
     */
    public String queryB001Value() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String rtnStr = null;
        String columnName = "SETTING_VALUE";
        String tblName = "T_APPLEY_INFO";
        String columnId = "INF_ID";
        String[] projection = {columnName};
        String where = columnId + " like ?";
        String[] selection = {"%" + "B001" + "%"};

        boolean isLegacyValue = false;

        Cursor cursor = db.query(tblName, projection, where, selection, null, null, null);

        while (cursor.moveToNext()) {
            rtnStr = cursor.getString(0);
        }

        if (isEncryptedKey("B001")) {
            try {
                rtnStr = KeystoreCipher.decryptStream(
                        KeystoreCipher.KeyAlias.Default,
                        rtnStr,
                        "T_APPLEY_INFO",
                        "B001"
                );
            } catch (Exception e) {
                // A value that cannot be decrypted is reported as an empty string and flagged for
                // reset below.
                rtnStr = "";
                isLegacyValue = true;
            }
        }

        DatabaseHelper.closeCursor(cursor);
        DatabaseHelper.endTransactionIfOpen(db);
        DatabaseHelper.closeDatabase(db);

        // Runs only after this method's cursor and database are closed, since setB001Value opens
        // and closes the database on its own; it overwrites the undecryptable value with an
        // encrypted empty string.
        if (isLegacyValue) setB001Value("", false);

        return rtnStr;
    }

    /**
     * Returns null when queryB001Value throws, after logging the exception.
     */
    public String getB001Value() {
        String value = null;
        try {
            value = queryB001Value();
        } catch (Exception e) {
            DisasterLog.logException(e);
        }
        return value;
    }

    /**
     * Both branches store the given text unencrypted. A null argument throws on equals inside the
     * try block, so nothing is stored.
     */
    public synchronized void setB003Value(String b003Text) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            if (b003Text.equals("")) {
                upsertRow(db, "B003", "");
            } else {
                upsertRow(db, "B003", b003Text);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            db.endTransaction();
        } finally {
            try {
                db.endTransaction();
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With doStore true the value is written; with false an encrypted empty string replaces it.
     * Either way only existing rows whose INF_ID contains B001 are changed.
     */
    public synchronized void setB001Value(String settingValue, boolean doStore) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            if (doStore) {
                updateSettingB001(db, settingValue);
            } else {
                clearB001(db);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            db.endTransaction();
        } finally {
            try {
                db.endTransaction();
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An encrypted empty string is stored rather than null, so a later queryB001Value decrypts it
     * to an empty value instead of taking the failure path.
     */
    private void clearB001(SQLiteDatabase db) {
        String valueToStore = null;
        if (SettingsStore.isEncryptedKey("B001")) {
            valueToStore = KeystoreCipher.encrypt(
                SettingsStore.keyTypeOf("B001"),
                "",
                "T_APPLEY_INFO",
                "B001"
            );
        }

        ContentValues values = new ContentValues();
        values.put("SETTING_VALUE", valueToStore);
        values.put("UPDATE_DATE", currentDate());

        String whereClause = "INF_ID like ?";
        String whereArg = "%" + "B001" + "%";
        db.update("T_APPLEY_INFO", values, whereClause, new String[]{whereArg});
    }

    /**
     * Reads B005 decrypted with the LastLoginDate alias; null when the row is missing or
     * undecryptable.
     */
    public synchronized String getLastLoginDate() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String loginDate = "";
        try {
            db.beginTransaction();
            loginDate = readValue(db, "B005");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            db.endTransaction();
        } finally {
            try {
                db.endTransaction();
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return loginDate;
    }

    /**
     * Stores the date string under B005, encrypted with the LastLoginDate alias.
     */
    public synchronized void setLastLoginDate(String loginDate) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            upsertRow(db, "B005", loginDate);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            db.endTransaction();
        } finally {
            try {
                db.endTransaction();
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the key and value through DisasterLog, then writes without a transaction and without
     * closing the helper, so the write is committed by SQLite on its own.
     */
    public synchronized void upsertValue(String settingName, String settingValue) {
        DisasterLog.logDebug("upsertTBL()");
        DisasterLog.logDebug("key :" + settingName);
        DisasterLog.logDebug("value :" + settingValue);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        upsertRow(db, settingName, settingValue);
    }

    /**
     * Returns the decrypted value for encrypted keys or the raw text otherwise, without a
     * transaction and without closing the helper.
     */
    public synchronized String getValue(String key) {
        DisasterLog.logDebug("selectValueTBL()");
        DisasterLog.logDebug("key :" + key);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return readValue(db, key);
    }
}
