/*
 * Registers a device by POSTing its form-encoded OS type, app version, SDK level, seed and an
 * optional token, then reads RESULT and DEVICE_ID from the JSON reply. onResponse keeps the body
 * and parses it only for HTTP 200. isSuccess checks that RESULT equals 200, and getDeviceId
 * returns the ID the reply carried, or null.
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

public class DeviceRegistrationRequest extends ApiRequest {

    private String seed;
    private String responseBody;
    private String token;
    private Integer resultCode = null;
    private String deviceId = null;

    public DeviceRegistrationRequest(Context context, String seed, String token) {
        super(context);
        this.seed = seed;
        this.token = token;
    }

    @Override
    public String getUrl() {
        return "https://service.example/api/devices/registration/";
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getBody() {
        // appVersion is an inherited field. On SDK 33 with seed "abc", the body ends with
        // "&OS_VERSION=33&SEED=abc".
        Uri.Builder builder = new Uri.Builder()
            .appendQueryParameter("OS", getOsType())
            .appendQueryParameter("APP_VERSION", appVersion)
            .appendQueryParameter("OS_VERSION", getOsVersion())
            .appendQueryParameter("SEED", seed);

        // A null token leaves the TOKEN key out entirely rather than sending an empty value.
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
            // Keys are read in order, so a JSONException on RESULT, such as a non-numeric value,
            // skips DEVICE_ID too. The ID can still be set when RESULT is not 200.
            JSONObject result = new JSONObject(responseBody);
            if (!result.isNull("RESULT")) {
                resultCode = result.getInt("RESULT");
            }
            if (!result.isNull("DEVICE_ID")) {
                deviceId = result.getString("DEVICE_ID");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isSuccess() {
        return resultCode != null && resultCode.intValue() == 200;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
