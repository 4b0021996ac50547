package com.salesforce.marketingcloud.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the push SDK, which no registry serves: the device's registration. With no push
 * backend to register with, it makes a device id and a push token once and keeps them, with the
 * contact key and the profile attributes, in its own preferences file. Registering with no
 * backend is immediate, so a listener that registers for events is told the current
 * registration at once: on the main thread, ahead of what is already queued there.
 */
public final class RegistrationManager {
    public interface RegistrationEventListener {
        void onRegistrationReceived(Registration registration);
    }

    private static final String PREFS = "push_sdk_registration";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_SYSTEM_TOKEN = "system_token";
    private static final String KEY_CONTACT_KEY = "contact_key";
    private static final String ATTRIBUTE_PREFIX = "attribute.";

    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RegistrationManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (RegistrationManager.class) {
            if (!prefs.contains(KEY_DEVICE_ID)) {
                prefs.edit()
                        .putString(KEY_DEVICE_ID, UUID.randomUUID().toString())
                        .putString(KEY_SYSTEM_TOKEN, UUID.randomUUID().toString().replace("-", "")
                                + UUID.randomUUID().toString().replace("-", ""))
                        .commit();
            }
        }
    }

    public void registerForRegistrationEvents(final RegistrationEventListener listener) {
        mainHandler.postAtFrontOfQueue(() -> listener.onRegistrationReceived(currentRegistration()));
    }

    public String getSystemToken() {
        return prefs.getString(KEY_SYSTEM_TOKEN, null);
    }

    public String getContactKey() {
        return prefs.getString(KEY_CONTACT_KEY, null);
    }

    public Map<String, String> getAttributes() {
        Map<String, String> attributes = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(ATTRIBUTE_PREFIX)) {
                attributes.put(entry.getKey().substring(ATTRIBUTE_PREFIX.length()), String.valueOf(entry.getValue()));
            }
        }
        return attributes;
    }

    /** Used by SFMCSdk's identity. */
    public void setContactKey(String contactKey) {
        prefs.edit().putString(KEY_CONTACT_KEY, contactKey).apply();
    }

    /** Used by SFMCSdk's identity. */
    public void setAttribute(String key, String value) {
        prefs.edit().putString(ATTRIBUTE_PREFIX + key, value).apply();
    }

    private Registration currentRegistration() {
        return new Registration(prefs.getString(KEY_DEVICE_ID, null), getSystemToken(), getContactKey(),
                getAttributes(), Locale.getDefault().toString());
    }
}
