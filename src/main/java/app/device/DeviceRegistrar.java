/*
 * Tracks registration state and the stored app version in AppPrefs, and keeps a one-time random
 * UUID in SettingsStore. isVersionChanged compares the saved version with the current one, and
 * saveVersionCode records the current one.
 */
package app.device;

import android.content.Context;

import java.util.UUID;

import app.location.SettingsStore;
import app.prefs.AppPrefs;
import app.util.NavigationIntents;

public class DeviceRegistrar {
    private Context           context;
    private SettingsStore     store;

    public DeviceRegistrar(final Context context) {
        this.context = context;
        this.store = new SettingsStore(this.context);
    }

    public boolean hasMajorVersion(final int i) {
        // Compares only the first character of the stored version with i, so stored "3.1" matches
        // 3 and any i from 10 up or below 0 never matches; the stored value must be non-null and
        // non-empty or this throws.
        return this.getStoredVersionCode().substring(0, 1).equals(String.valueOf(i));
    }

    public String getStoredVersionCode() {
        return AppPrefs.getString(this.context, "versioncode");
    }

    public boolean isRegistered() {
        return AppPrefs.getBoolean(this.context, "RegisteredDeviceId");
    }

    public boolean isVersionChanged() {
        final String versionName = NavigationIntents.getVersionName();
        final String storedVersionCode = this.getStoredVersionCode();
        // No stored version, as before the first saveVersionCode, counts as unchanged.
        if (storedVersionCode == null) {
            return false;
        }
        return !storedVersionCode.equals(versionName);
    }

    public void saveVersionCode() {
        AppPrefs.putString(this.context, "versioncode", NavigationIntents.getVersionName());
    }

    public void setRegistered(final boolean b) {
        AppPrefs.putBoolean(this.context, "RegisteredDeviceId", b);
    }

    public void ensureUuid() {
        final String value = this.store.getValue("UUID_KEY");
        if (value == null) {
            this.store.upsertValue("UUID_KEY", UUID.randomUUID().toString());
        }
    }
}
