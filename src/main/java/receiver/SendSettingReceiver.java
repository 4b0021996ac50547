/*
 * Hands every result the services send to the single listener set with setListener, and drops
 * results while that listener is null.
 */
package receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Receives the result of the send-location and disaster-setting services and hands it to its listener.
 */
public class SendSettingReceiver extends ResultReceiver {

    public interface SendSettingResultListener {
        void onSendSettingReceiveResult(int resultCode, Bundle resultData);
    }

    /**
     * Null until setListener is called, so early results are lost.
     */
    private SendSettingResultListener listener = null;

    public SendSettingReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(SendSettingResultListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the constructor Handler's thread when one was given.
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (listener != null) {
            listener.onSendSettingReceiveResult(resultCode, resultData);
        }
    }
}
