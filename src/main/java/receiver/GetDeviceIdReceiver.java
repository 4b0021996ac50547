/*
 * Passes each result sent to this receiver straight to the one listener held; a result that
 * arrives while no listener is set is dropped, not kept for later.
 */
package receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Receives the result of the device-id service (GetDeviceIDIntentService) and hands it to its listener.
 */
public class GetDeviceIdReceiver extends ResultReceiver {

    public interface GetDeviceIdResultListener {
        void onGetDeviceIdReceiveResult(int resultCode, Bundle resultData);
    }

    private GetDeviceIdResultListener listener = null;

    public GetDeviceIdReceiver(Handler handler) {
        super(handler);
    }

    /**
     * Replaces any earlier listener; passing null stops delivery.
     */
    public void setListener(GetDeviceIdResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // The Handler given to the constructor picks the thread this runs on.
        if (listener != null) {
            listener.onGetDeviceIdReceiveResult(resultCode, resultData);
        }
    }
}
