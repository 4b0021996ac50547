package com.salesforce.marketingcloud.registration;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the push SDK, which no registry serves: what the device is registered with,
 * as a registration event carries it.
 */
public final class Registration {
    private final String deviceId;
    private final String systemToken;
    private final String contactKey;
    private final Map<String, String> attributes;
    private final String locale;

    Registration(String deviceId, String systemToken, String contactKey,
            Map<String, String> attributes, String locale) {
        this.deviceId = deviceId;
        this.systemToken = systemToken;
        this.contactKey = contactKey;
        this.attributes = Collections.unmodifiableMap(attributes);
        this.locale = locale;
    }

    public String deviceId() {
        return deviceId;
    }

    /** The push token. */
    public String systemToken() {
        return systemToken;
    }

    public String contactKey() {
        return contactKey;
    }

    public Map<String, String> attributes() {
        return attributes;
    }

    /** The stand-in keeps no tags. */
    public Set<String> tags() {
        return Collections.emptySet();
    }

    public String locale() {
        return locale;
    }
}
