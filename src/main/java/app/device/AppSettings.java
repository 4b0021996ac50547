/*
 * Reads and writes device settings through AppPrefs keys, the last saved location through
 * LocationStore, and readiness through SettingsStore, and starts or stops the background location
 * alarm. The seed input is kept only in memory, so setSeedInput must run before deriveSeed, which
 * hashes it and stores the hex digest under "Seed". The JSON helpers parse server responses and
 * map null or malformed input to a fixed default instead of throwing.
 */
package app.device;

import android.content.Context;
import android.location.Location;

import app.api.ApiConstants;
import app.location.LocationStore;
import app.prefs.AppPrefs;
import app.util.DisasterLog;
import app.util.HashUtil;
import app.util.LocationAlarmScheduler;
import app.util.ValidationUtils;
import app.location.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings {
    private Context context;
    /**
     * Raw seed text, never persisted; null after construction until setSeedInput.
     */
    private String  seedInput;

    public AppSettings(final Context context) {
        this.seedInput = null;
        this.context = context;
    }

    public void enableSendCurrentLocation() {
        AppPrefs.putBoolean(context, "SendCurrentLocation", true);
    }

    public void setUseCurrentLocation(final boolean b) {
        AppPrefs.putBoolean(context, "use_current_location", b);
    }

    public void clearDeviceId() {
        // Stores an empty string rather than removing the key, so hasDeviceId reports false
        // afterwards.
        AppPrefs.putString(context, "DeviceId", "");
    }

    /**
     * Returns the hex SHA-256 of the seed input and also overwrites "Seed" with it; returns null
     * and leaves "Seed" untouched when there is no seed input.
     */
    public String deriveSeed() {
        String s;
        if (this.hasSeedInput()) {
            final String seedInput = this.seedInput;
            s = HashUtil.toHexString(HashUtil.digest(seedInput, HashUtil.DigestAlgorithm.SHA_256));
            AppPrefs.putString(context, "Seed", s);
        }
        else {
            s = null;
        }
        return s;
    }

    public void saveHashedSeed(final String s) {
        // Unlike deriveSeed, hashes the argument directly and ignores the in-memory seed input.
        final String hashed = HashUtil.toHexString(HashUtil.digest(s, HashUtil.DigestAlgorithm.SHA_256));
        AppPrefs.putString(context, "Seed", hashed);
    }

    public String getDeviceId() {
        return AppPrefs.getString(this.context, "DeviceId");
    }

    /**
     * Returns the "ENABLE" boolean of a JSON object string; null input gives false, and unparsable
     * text or a missing or non-boolean key is logged and gives false.
     */
    public boolean parseEnableFlag(final String s) {
        final boolean b = false;
        if (s == null) {
            return false;
        }
        try {
            return new JSONObject(s).getBoolean("ENABLE");
        }
        catch (JSONException ex) {
            DisasterLog.logError(ex.getMessage());
            return b;
        }
    }

    public Double getLastLatitude() {
        // Reads the store separately from getLastLongitude, so a pair of calls may mix two
        // locations if a save happens in between; null when nothing is stored.
        final Location location = LocationStore.getInstance(this.context).getLocation();
        Double latitude;
        if (location != null) {
            latitude = location.getLatitude();
        }
        else {
            latitude = null;
        }
        return latitude;
    }

    public boolean isDisasterPushEnabled() {
        return AppPrefs.getBoolean(this.context, "use_disaster_push");
    }

    public Double getLastLongitude() {
        final Location location = LocationStore.getInstance(this.context).getLocation();
        Double longitude;
        if (location != null) {
            longitude = location.getLongitude();
        }
        else {
            longitude = null;
        }
        return longitude;
    }

    public String getNotifiedSystemToken() {
        return AppPrefs.getString(this.context, "Notified_system_token");
    }

    /**
     * Returns the code read under ApiConstants.KEY_RESULT, or -1 for null input or a JSON error,
     * so -1 cannot be told apart from a response whose code is itself -1.
     */
    public int parseJsonCode(final String s) {
        final int n = -1;
        if (s == null) {
            return -1;
        }
        try {
            return new JSONObject(s).getInt(ApiConstants.KEY_RESULT);
        }
        catch (JSONException ex) {
            DisasterLog.logError(ex.getMessage());
            return n;
        }
    }

    public String getSeed() {
        return AppPrefs.getString(this.context, "Seed");
    }

    public String getSystemToken() {
        return AppPrefs.getString(this.context, "system_token");
    }

    public boolean hasSeedInput() {
        return ValidationUtils.isNonEmpty(this.seedInput);
    }

    public boolean hasDeviceId() {
        return ValidationUtils.isNonEmpty(AppPrefs.getString(this.context, "DeviceId"));
    }

    public boolean hasNotifiedSystemToken() {
        return ValidationUtils.isNonEmpty(AppPrefs.getString(this.context, "Notified_system_token"));
    }

    public boolean hasSystemToken() {
        return ValidationUtils.isNonEmpty(AppPrefs.getString(this.context, "system_token"));
    }

    public boolean isSendCurrentLocationEnabled() {
        return AppPrefs.getBoolean(this.context, "SendCurrentLocation");
    }

    public boolean isUseCurrentLocation() {
        return AppPrefs.getBoolean(this.context, "use_current_location");
    }

    /**
     * Ready only when SettingsStore has a non-empty B001 value and a password; both are read again
     * on every call.
     */
    public boolean isLocationReady() {
        final SettingsStore instance = SettingsStore.getInstance(this.context);
        final String b001Value = instance.getB001Value();
        final boolean hasPassword = instance.hasPassword();
        return ValidationUtils.isNonEmpty(b001Value) && hasPassword;
    }

    public void setSeedInput(final String seedInput) {
        this.seedInput = seedInput;
    }

    public void setDeviceId(final String s) {
        AppPrefs.putString(this.context, "DeviceId", s);
    }

    public void setDisasterPush(final boolean b) {
        AppPrefs.putBoolean(this.context, "use_disaster_push", b);
    }

    public void saveLocation(final Double alat, final Double alon) {
        LocationStore.getInstance(context).saveLocation(alat, alon);
    }

    public void setNotifiedSystemToken(final String s) {
        AppPrefs.putString(this.context, "Notified_system_token", s);
    }

    public void setSystemToken(final String s) {
        AppPrefs.putString(this.context, "system_token", s);
    }

    public void setBackgroundLocationEnabled(final boolean b) {
        // true schedules the location service through LocationAlarmScheduler and false stops it,
        // each logging a debug line first.
        if (b) {
            DisasterLog.logDebugMessage("[TEST-LOG-010]Location BG Process\uff1aStart");
            LocationAlarmScheduler.startLocationService(this.context);
        }
        else {
            DisasterLog.logDebugMessage("[TEST-LOG-010]Location BG Process\uff1aStop");
            LocationAlarmScheduler.stopLocationService(this.context);
        }
    }
}
