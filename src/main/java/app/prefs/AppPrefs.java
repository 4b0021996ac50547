package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import app.util.DisasterLog;
import app.util.KeystoreCipher;

import java.util.Map;

public class AppPrefs {
    /**
     * Failures are logged and swallowed, so the caller cannot tell whether the database was
     * deleted.
     */
    public static void deleteDatabase(Context context, String str) {
        try {
            SQLiteDatabase.deleteDatabase(context.getDatabasePath(str));
        } catch (Exception e) {
            DisasterLog.logException(e);
        }
    }

    // Removes every preference whose key is not in the retained key list.
    public static void clearUnprotected(Context context) {
        for (Map.Entry entry : getAllPrefs(context).entrySet()) {
            String str = (String) entry.getKey();
            // The retain list is the only guard, so a new key that must survive clearing has to be
            // added to PreferenceKeys.isEncryptedKey.
            if (!PreferenceKeys.isEncryptedKey(str)) {
                DisasterLog.logDebug("delete preferences data:" + str);
                remove(context, str);
            }
        }
    }

    private static Map<String, ?> getAllPrefs(Context context) {
        return context.getSharedPreferences("elveto.activity_preferences", 0).getAll();
    }

    public static boolean getBoolean(Context context, String str) {
        return context.getSharedPreferences("elveto.activity_preferences", 0).getBoolean(str, false);
    }

    public static int getInt(Context context, String str) {
        // A missing key reads as -1, not 0.
        return context.getSharedPreferences("elveto.activity_preferences", 0).getInt(str, -1);
    }

    public static synchronized String getString(Context context, String str) {
        String string = context.getSharedPreferences("elveto.activity_preferences", 0).getString(str, null);
        // Only the location text is stored encrypted. It uses the Default key alias, and the key
        // name is passed along.
        if (PreferenceKeys.isLocationKey(str)) {
            try {
                string = KeystoreCipher.decrypt(KeystoreCipher.KeyAlias.Default, string, str);
            } catch (Exception e) {
                remove(context, str);
                string = null;
            }
        }
        // An empty string is returned as null.
        return (string == null || !string.isEmpty()) ? string : null;
    }

    public static void remove(Context context, String str) {
        SharedPreferences.Editor edit = context.getSharedPreferences("elveto.activity_preferences", 0).edit();
        edit.remove(str);
        edit.apply();
    }

    public static void putBoolean(Context context, String str, boolean z) {
        SharedPreferences.Editor edit = context.getSharedPreferences("elveto.activity_preferences", 0).edit();
        edit.putBoolean(str, z);
        edit.apply();
    }

    public static void putInt(Context context, String str, int i) {
        SharedPreferences.Editor edit = context.getSharedPreferences("elveto.activity_preferences", 0).edit();
        edit.putInt(str, i);
        edit.apply();
    }

    /**
     * This is synchronized with getString on the same class lock, so encrypting writes and
     * decrypting reads of the location text never interleave.
     */
    public static synchronized void putString(Context context, String str, String str2) {
        String encrypt;
        if (PreferenceKeys.isLocationKey(str)) {
            encrypt = KeystoreCipher.encrypt(KeystoreCipher.KeyAlias.Default, str2, str, str2);
        } else {
            encrypt = str2;
        }
        SharedPreferences.Editor edit = context.getSharedPreferences("elveto.activity_preferences", 0).edit();
        edit.putString(str, encrypt);
        edit.apply();
    }

    public static void resaveLocationText(Context context) {
        // This reads the stored value directly, skipping decryption, and writes it back through
        // putString, which encrypts it.
        putString(context, "LocationTextContent", context.getSharedPreferences("elveto.activity_preferences", 0).getString("LocationTextContent", null));
    }
}
