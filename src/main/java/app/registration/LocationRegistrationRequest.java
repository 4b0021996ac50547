/*
 * Reports a device's position by POSTing its form-encoded device ID, latitude, longitude and send
 * info, then reads RESULT from the JSON reply. Coordinates arrive as strings and are sent as
 * given. onResponse stores the body and parses it for HTTP 200 only. getResultCode exposes RESULT,
 * which is null until a parsed reply carries one, and isSuccess requires it to be 200.
 */
package app.registration;

import android.content.Context;
import android.net.Uri;

import app.util.DisasterLog;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class LocationRegistrationRequest extends ApiRequest {

    private String deviceId;
    private String latitude;
    private String longitude;
    private String sendInfo;
    private String responseBody;

    private Integer resultCode = null;


    public LocationRegistrationRequest(final Context context, String deviceId, String latitude, String longitude, String sendInfo) {
        super(context);

        this.deviceId = deviceId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.sendInfo = sendInfo;
    }

    @Override
    public String getUrl() {
        // Uri.Builder assembles scheme, authority and path, so toString yields an https URL ending
        // in "/api/devices/location/".
        Uri uri = new Uri.Builder()
            .scheme("https")
            .authority("service.example")
            .path("/api/devices/location/").build();
        return uri.toString();
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getBody() {
        // String.valueOf turns a null deviceId into the text "null". Latitude "35.68" and
        // longitude "139.76" give "LATITUDE=35.68&LONGITUDE=139.76" in the middle of the body.
        return new Uri.Builder().appendQueryParameter("DEVICE_ID", String.valueOf(this.deviceId))
            .appendQueryParameter("LATITUDE", this.latitude)
            .appendQueryParameter("LONGITUDE", this.longitude)
            .appendQueryParameter("SEND_INFO", this.sendInfo)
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
            DisasterLog.logErrorWithTag("LocationRegistration", "Http error status[" + status + "]");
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
