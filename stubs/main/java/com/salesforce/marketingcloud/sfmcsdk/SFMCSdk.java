package com.salesforce.marketingcloud.sfmcsdk;

import android.content.Context;

import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.registration.RegistrationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push SDK, which no registry serves: the SDK entry point. configure starts the
 * push module and answers through its callback before it returns; requestSdk hands the SDK over
 * at once when it is ready, or keeps the request until configure succeeds.
 */
public final class SFMCSdk {
    /** Told the outcome of configure; its return value is not used (callers return null). */
    public interface InitListener {
        Object onInit(InitializationStatus status);
    }

    public interface SdkReadyListener {
        void ready(SFMCSdk sdk);
    }

    public interface PushModuleReadyListener {
        void ready(MarketingCloudSdk pushModule);
    }

    private static SFMCSdk instance;
    private static final List<SdkReadyListener> waiting = new ArrayList<>();

    private final MarketingCloudSdk pushModule;
    private final Identity identity;

    private SFMCSdk(MarketingCloudSdk pushModule) {
        this.pushModule = pushModule;
        this.identity = new Identity(pushModule.getRegistrationManager());
    }

    public static void configure(Context context, SFMCSdkModuleConfig config, InitListener listener) {
        MarketingCloudSdk pushModule = MarketingCloudSdk.start(config.pushConfig);
        SFMCSdk sdk;
        List<SdkReadyListener> ready = new ArrayList<>();
        synchronized (SFMCSdk.class) {
            if (pushModule != null) {
                instance = new SFMCSdk(pushModule);
                ready.addAll(waiting);
                waiting.clear();
            }
            sdk = instance;
        }
        listener.onInit(new InitializationStatus(pushModule != null ? 1 : -1));
        for (SdkReadyListener request : ready) {
            request.ready(sdk);
        }
    }

    public static void requestSdk(SdkReadyListener listener) {
        SFMCSdk sdk;
        synchronized (SFMCSdk.class) {
            sdk = instance;
            if (sdk == null) {
                waiting.add(listener);
                return;
            }
        }
        listener.ready(sdk);
    }

    /** Hands over the push module. */
    public void mp(PushModuleReadyListener listener) {
        listener.ready(pushModule);
    }

    public Identity getIdentity() {
        return identity;
    }

    /** Who the device belongs to: the profile id becomes the registration's contact key. */
    public static final class Identity {
        private final RegistrationManager registration;

        Identity(RegistrationManager registration) {
            this.registration = registration;
        }

        public void setProfileId(String profileId) {
            registration.setContactKey(profileId);
        }

        public void setProfileAttribute(String key, String value) {
            registration.setAttribute(key, value);
        }
    }
}
