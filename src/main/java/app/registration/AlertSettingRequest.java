/*
 * Sends a form-encoded POST carrying a device ID and an ENABLE flag of "1" or "0", then reads the
 * JSON reply. onResponse stores the body and parses it. resultCode is filled only when the HTTP
 * status is 200 and the reply has a non-null RESULT, and isSuccess needs that value to equal 200.
 */
package app.registration;

import android.content.Context;
import android.net.Uri;

import app.util.DisasterLog;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class AlertSettingRequest extends ApiRequest {

    private String deviceId;
    private String responseBody;
    /**
     * Stays "0" unless the constructor receives true.
     */
    private String enabled = "0";
    private Integer resultCode = null;

    public AlertSettingRequest(final Context context, final String deviceId, final Boolean enabled) {
        super(context);

        this.deviceId = deviceId;
        // The flag is unboxed here, so a null enabled throws NullPointerException.
        if (enabled) {
            this.enabled = "1";
        }
    }

    @Override
    public String getUrl() {
        Uri uri = new Uri.Builder()
            .scheme("https")
            .authority("service.example")
            .path("/api/alert/setting/").build();
        return uri.toString();
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getBody() {
        // Uri.Builder percent-encodes each value, so the body looks like "DEVICE_ID=abc&ENABLE=1".
        return new Uri.Builder().appendQueryParameter("DEVICE_ID", this.deviceId)
            .appendQueryParameter("ENABLE", this.enabled)
            .build().getEncodedQuery();
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public void onResponse(final String response) {
        responseBody = response;
        parseResponse();
    }

    private void parseResponse() {
        int status = getStatusCode();
        if (status != HttpURLConnection.HTTP_OK) {
            DisasterLog.logErrorWithTag("DisasterPushRegistration", "Http error status[" + status + "]");
            return;
        }
        try {
            JSONObject result = new JSONObject(responseBody);
            if (!result.isNull("RESULT")) {
                resultCode = result.getInt("RESULT");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public boolean isSuccess() {
        return getResultCode() != null && getResultCode().intValue() == 200;
    }
}
