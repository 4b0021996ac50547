/*
 * Performs an HTTP GET on a background thread and hands back the response body in a Bundle under
 * "Response", or null when the request fails. The target address is read from the "Url" argument
 * at construction. loadInBackground records the status code and any error text in fields.
 * onStartLoading checks those fields to redeliver the last result before deciding whether to fetch
 * again, and deliverResult keeps that result for this purpose.
 */
package app.callbacks;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import app.util.DisasterLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

import elveto.activity.R;

public class HttpGetLoader extends AsyncTaskLoader<Bundle> {

    /**
     * Read once from the "Url" argument; a malformed value makes loadInBackground return null
     * without opening a connection.
     */
    private String url = null;
    /**
     * Set only on protocol and I/O failures; together with responseCode it tells onStartLoading
     * that a load has finished.
     */
    private String errorMessage = null;
    /**
     * Latest response Bundle, written both by loadInBackground and by deliverResult, and handed
     * out again by onStartLoading.
     */
    private Bundle result = null;
    private Boolean loadStopped = false;
    /**
     * A value of -1 means no response has been received yet; onStartLoading() uses this to decide
     * whether to deliver the stored result again.
     */
    private int responseCode = -1;

    public HttpGetLoader(Context context, Bundle args) {
        super(context);
        this.url = args.getString("Url");
    }

    @Override
    public void deliverResult(Bundle data) {
        DisasterLog.logDebug("deliverResult()");
        // When isReset() holds, the result is neither stored nor passed on.
        if (this.isReset()) {
            return;
        }
        this.result = data;
        super.deliverResult(data);
    }

    @Override
    public Bundle loadInBackground() {

        URL url = null;
        try {
            url = new URL(this.url);
            HttpURLConnection connection = null;
            String acceptEncoding = "UTF-8";
            try {
                DisasterLog.logDebugMessage("[TEST-LOG-048]Request：" + url.toString());
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Accept-Language", "ja");
                connection.setRequestProperty("Accept-Encoding", acceptEncoding);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoInput(true);
                connection.connect();
                // Stored before the status check, so a non-200 answer still counts as a finished
                // load and onStartLoading later redelivers whatever result is stored.
                responseCode = connection.getResponseCode();
                DisasterLog.logDebugMessage("[TEST-LOG-048]Response alert/setting");
                if (responseCode != 200) {
                    DisasterLog.logDebugMessage("[TEST-LOG-048]-- ERROR: Response Code=" + responseCode);
                    // Not load Data
                    return null;
                }
                // Lines are appended without their line breaks, so a body of "a\nb" comes back as
                // "ab".
                InputStream in = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String row = "";
                while ((row = br.readLine()) != null) {
                    sb.append(row);
                }
                this.result = new Bundle();
                this.result.putString("Response", sb.toString());
                return this.result;
            } catch (SocketTimeoutException e) {
                DisasterLog.logDebug("SocketTimeoutException return null");
                DisasterLog.logDebugMessage("[TEST-LOG-048]-- ERROR：SocketTimeoutException");
                return null;
            } catch (ProtocolException e) {
                DisasterLog.logDebug("ProtocolException return null");
                DisasterLog.logDebugMessage("[TEST-LOG-048]-- ERROR：Protocol Error, " + e.getMessage());
                this.errorMessage = this.getContext().getResources().getString(R.string.message_error_protocol);
                return null;
            } catch (IOException e) {
                DisasterLog.logDebug("IOException return null");
                DisasterLog.logDebugMessage("[TEST-LOG-048]-- ERROR：IO Error, " + e.getMessage());
                this.errorMessage = this.getContext().getResources().getString(R.string.message_error_io);
                return null;
            } finally {
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            DisasterLog.logDebug("MalformedURLException return null");
            return null;
        }
    }

    @Override
    protected void onStartLoading() {
        DisasterLog.logDebug("onStartLoading()");
        // Before the first load produces a status code or an error, both markers are unset and
        // nothing is redelivered here.
        if (this.responseCode != -1 || this.errorMessage != null) {
            deliverResult(this.result);
        }
        // loadStopped is never cleared in this class, so after onStopLoading() has run, only
        // takeContentChanged() leads to forceLoad().
        if (this.takeContentChanged() || !this.loadStopped) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        DisasterLog.logDebug("onStopLoading()");
        this.loadStopped = true;
    }

}
