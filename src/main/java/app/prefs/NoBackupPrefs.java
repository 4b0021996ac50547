/*
 * Stores boolean flags in a second private preferences file, kept apart from the main one, through
 * a single Companion instance whose constructor is private; a missing flag reads as false and
 * writes are applied asynchronously.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class NoBackupPrefs {
    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final boolean getFlag(Context context, String key) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("elveto.activity_no_backup_preferences", 0);
            return sharedPreferences != null ? sharedPreferences.getBoolean(key, false) : false;
        }

        public final void setFlag(Context context, String key, boolean value) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("elveto.activity_no_backup_preferences", 0);
            // When no preferences object is returned, the write is skipped silently.
            SharedPreferences.Editor edit = sharedPreferences != null ? sharedPreferences.edit() : null;
            if (edit != null) {
                edit.putBoolean(key, value);
            }
            if (edit != null) {
                edit.apply();
            }
        }
    }
}
