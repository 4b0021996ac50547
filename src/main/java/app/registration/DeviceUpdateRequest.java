/*
 * Updates a known device by POSTing its form-encoded OS type, app version, SDK level, device ID
 * and an optional token, then reads RESULT from the JSON reply. Parsing runs only when the HTTP
 * status is 200. isSuccess is true only when RESULT parsed as 200, and it stays false on any other
 * status, a null RESULT or unreadable JSON.
 */
package app.registration;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import app.util.DisasterLog;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class DeviceUpdateRequest  extends ApiRequest  {

    private String deviceId;
    private String responseBody;
    private String token;
    private Integer resultCode = null;

    public DeviceUpdateRequest(Context context, String deviceId, String token) {
        super(context);
        this.deviceId = deviceId;
        this.token = token;
    }


    @Override
    public String getUrl() {
        return "https://service.example/api/devices/update/";
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getBody() {
        // With SDK 34 and device ID "d1", the body ends with "&OS_VERSION=34&DEVICE_ID=d1", with
        // each value percent-encoded by Uri.Builder.
        Uri.Builder builder = new Uri.Builder()
            .appendQueryParameter("OS", getOsType())
            .appendQueryParameter("APP_VERSION", appVersion)
            .appendQueryParameter("OS_VERSION", getOsVersion())
            .appendQueryParameter("DEVICE_ID", deviceId);

        // TOKEN is sent only when a token exists; a null token omits the key.
        if (this.token != null) {
            builder.appendQueryParameter("TOKEN", this.token);
        }

        return builder.build().getEncodedQuery();
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    private String getOsType() {
        return "1";
    }

    private String getOsVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    @Override
    public void onResponse(final String response) {
        responseBody = response;
        parseResponse();
    }

    private void parseResponse() {
        int status = getStatusCode();
        if (status != HttpURLConnection.HTTP_OK) {
            DisasterLog.logErrorWithTag("DeviceRegistration", "Http error status[" + status + "]");
            return;
        }
        try {
            JSONObject result = new JSONObject(responseBody);
            if (!result.isNull("RESULT")) {
                resultCode = result.getInt("RESULT");
            }
        } catch (JSONException e) {
            // The error is only printed, so resultCode keeps its previous value and isSuccess
            // reflects that value.
            e.printStackTrace();
        }
    }

    public boolean isSuccess() {
        return resultCode != null && resultCode.intValue() == 200;
    }
}
