package elveto.activity.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.util.DisasterLog;

/**
 * Checks that Google Play services can be used and looks up the advertising id.
 */
public class GmsPlayController {

    /** Request code of the Play services error dialog's resolution. */
    private static final int REQUEST_CODE_GMS_ERROR = 10000;
    /** Sent to onAvailableResult when the error dialog is cancelled. */
    private static final int RESULT_CANCELED = 2;

    private final Context context;
    private final Activity activity;
    private final IGmsPlayController.GmsPlayControllerListener listener;
    private int resultCode = ConnectionResult.SUCCESS;

    public GmsPlayController(Context context, Activity activity, IGmsPlayController.GmsPlayControllerListener listener) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 0 when Play services are available, 1 when the user can fix it (showErrorDialog with
     * getResultCode), -1 otherwise.
     */
    public int isAvailableGooglePlayServices() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        resultCode = availability.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            return 0;
        }
        return availability.isUserResolvableError(resultCode) ? 1 : -1;
    }

    /** The Play services status code of the last check. */
    public int getResultCode() {
        return resultCode;
    }

    public void showErrorDialog(int errorCode) {
        if (activity == null) {
            return;
        }
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, REQUEST_CODE_GMS_ERROR,
                d -> {
                    if (listener != null) {
                        listener.onAvailableResult(RESULT_CANCELED);
                    }
                });
        if (dialog != null) {
            dialog.show();
        }
    }

    /** Looks the id up on a worker thread and reports it on the main thread. */
    public void startGetAdvertisingId(final Context context) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String id = "";
            Boolean limitAdTracking = null;
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (info != null && info.getId() != null) {
                    id = info.getId();
                    limitAdTracking = info.isLimitAdTrackingEnabled();
                }
            } catch (Exception e) {
                DisasterLog.logError("getAdvertisingIdInfo failed: " + e);
            }
            final String advertisingId = id;
            final Boolean limited = limitAdTracking;
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onAdvertisingIdResult(advertisingId, limited);
                }
            });
        }).start();
    }
}
