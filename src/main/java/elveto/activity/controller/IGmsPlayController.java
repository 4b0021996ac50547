package elveto.activity.controller;

/**
 * Holds the listener through which GmsPlayController reports its results.
 */
public interface IGmsPlayController {

    /** Results of the Play services check and of the advertising-id lookup. */
    interface GmsPlayControllerListener {
        /** 2 when the user cancelled the Play services error dialog. */
        void onAvailableResult(int result);

        /** advertisingId is "" when the lookup failed. */
        void onAdvertisingIdResult(String advertisingId, Boolean isLimitAdTrackingEnabled);
    }
}
