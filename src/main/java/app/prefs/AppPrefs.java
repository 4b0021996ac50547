/*
 * Static helpers read and write one private SharedPreferences file, and one more deletes a named
 * SQLite database. Values are stored as given, except the string under the location-text key,
 * which putString encrypts with KeystoreCipher and getString decrypts. clearUnprotected walks all
 * stored keys and drops the ones PreferenceKeys does not list. Every write goes through an editor
 * with apply, so it reaches disk asynchronously.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import app.util.DisasterLog;
import app.util.KeystoreCipher;

import java.util.Map;

public class AppPrefs {
    /**
     * Any failure while deleting is logged and swallowed, so callers get no signal that the
     * database is still there.
     */
    public static void deleteDatabase(Context context, String name) {
        try {
            SQLiteDatabase.deleteDatabase(context.getDatabasePath(name));
        } catch (Exception e) {
            DisasterLog.logException(e);
        }
    }

    // Removes every preference whose key is not in the retained key list.
    public static void clearUnprotected(Context context) {
        // Each removal issues its own apply; the kept set includes the location-text key, so its
        // encrypted value survives.
        for (Map.Entry entry : getAllPrefs(context).entrySet()) {
            String key = (String) entry.getKey();
            if (!PreferenceKeys.isEncryptedKey(key)) {
                DisasterLog.logDebug("delete preferences data:" + key);
                remove(context, key);
            }
        }
    }

    private static Map<String, ?> getAllPrefs(Context context) {
        return context.getSharedPreferences("elveto.activity_preferences", 0).getAll();
    }

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences("elveto.activity_preferences", 0).getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {
        // Returns -1 when the key is absent, so a missing key reads the same as a stored -1.
        return context.getSharedPreferences("elveto.activity_preferences", 0).getInt(key, -1);
    }

    /**
     * Synchronized on the class together with putString, so a read cannot interleave with an
     * encrypting write.
     */
    public static synchronized String getString(Context context, String key) {
        String string = context.getSharedPreferences("elveto.activity_preferences", 0).getString(key, null);
        if (PreferenceKeys.isLocationKey(key)) {
            try {
                string = KeystoreCipher.decrypt(KeystoreCipher.KeyAlias.Default, string, key);
            } catch (Exception e) {
                remove(context, key);
                string = null;
            }
        }
        // An empty string comes back as null, so callers see an empty value and a missing key the
        // same way.
        return (string == null || !string.isEmpty()) ? string : null;
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor edit = context.getSharedPreferences("elveto.activity_preferences", 0).edit();
        edit.remove(key);
        edit.apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("elveto.activity_preferences", 0).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("elveto.activity_preferences", 0).edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static synchronized void putString(Context context, String key, String value) {
        String encrypt;
        if (PreferenceKeys.isLocationKey(key)) {
            encrypt = KeystoreCipher.encrypt(KeystoreCipher.KeyAlias.Default, value, key, value);
        } else {
            encrypt = value;
        }
        SharedPreferences.Editor edit = context.getSharedPreferences("elveto.activity_preferences", 0).edit();
        edit.putString(key, encrypt);
        edit.apply();
    }

    public static void resaveLocationText(Context context) {
        // Reads the raw stored text, skipping getString's decryption, and writes it back through
        // putString, which encrypts it because this is the location key.
        putString(context, "LocationTextContent", context.getSharedPreferences("elveto.activity_preferences", 0).getString("LocationTextContent", null));
    }
}
