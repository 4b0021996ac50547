/*
 * Delivers each result of the update service to the listener held at the moment it arrives; a
 * later setListener affects only results that come after it.
 */
package receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Receives the result of the device-id update service (UpdateDeviceIDIntentService) and hands it to its listener.
 */
public class UpdateDeviceIdReceiver extends ResultReceiver {

    public interface UpdateDeviceIdResultListener {
        void onUpdateDeviceIdReceiveResult(int resultCode, Bundle resultData);
    }

    /**
     * At most one listener; a second setListener call replaces the first.
     */
    private UpdateDeviceIdResultListener listener = null;

    public UpdateDeviceIdReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(UpdateDeviceIdResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Without a listener the result is ignored.
        if (listener != null) {
            listener.onUpdateDeviceIdReceiveResult(resultCode, resultData);
        }
    }
}
