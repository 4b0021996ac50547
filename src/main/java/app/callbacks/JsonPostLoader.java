/*
 * Posts a JSON object with the caller's phone numbers and location to a URL on a background
 * thread, and returns the response body in a Bundle under "Response", or null on failure. The
 * constructor reads the URL, the numbers and an optional AddressInfo from the argument Bundle and
 * flattens them into string fields. loadInBackground builds the JSON from the non-empty fields.
 * Status code, error text and the last result are kept in fields, so onStartLoading can redeliver
 * a finished result before deciding whether to load again.
 */
package app.callbacks;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import app.device.AddressInfo;
import app.util.DisasterLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

import elveto.activity.R;

public class JsonPostLoader extends AsyncTaskLoader<Bundle> {

    private String url = null;
    private String contentType = "application/json; charset=UTF-8";
    private String acceptEncoding = "UTF-8";
    private String errorMessage = null;
    private Bundle result = null;
    private Boolean loadStopped = false;
    /**
     * Stays -1 until a status code has been read; onStartLoading redelivers once this or
     * errorMessage is set.
     */
    private int responseCode = -1;

    private String phoneNumber = null;
    private String homeNumber = null;
    private String latitude = null;
    private String longitude = null;
    private String country = null;
    private String prefecture = null;
    private String address = null;

    public JsonPostLoader(Context context, Bundle args) {
        super(context);
        this.url = args.getString("Url");
        this.phoneNumber = args.getString("PhoneNumber1");
        this.homeNumber = args.getString("HomeNumber");
        // Location fields come from this serialized AddressInfo; when it is absent they become
        // empty strings, which loadInBackground then leaves out of the JSON.
        AddressInfo addressInfo = (AddressInfo) args.getSerializable("LocationDataModel");
        if (addressInfo != null) {
            this.latitude = formatCoordinate(addressInfo.getLatitude());
            this.longitude = formatCoordinate(addressInfo.getLongitude());
            this.country = addressInfo.getCountryName();
            this.prefecture = addressInfo.getAdminArea();
            this.address = addressInfo.getAddressAfterAdminArea();
        } else {
            this.latitude = "";
            this.longitude = "";
            this.country = "";
            this.prefecture = "";
            this.address = "";
        }
    }

    /**
     * Shortens the decimal text of a coordinate to at most 15 characters, for example
     * 35.68123456789012 (17 characters) becomes 35.681234567890; shorter values pass unchanged.
     */
    private String formatCoordinate(Double original) {
        String formatString = original.toString();
        if (formatString.length() > 15) {
            return formatString.substring(0, 15);
        } else {
            return formatString;
        }
    }

    @Override
    public void deliverResult(Bundle data) {
        DisasterLog.logDebug("deliverResult()");
        // A reset loader neither stores nor forwards the result.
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
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Language", "ja");
                connection.setRequestProperty("Accept-Encoding", this.acceptEncoding);
                connection.setRequestProperty("Content-Type", this.contentType);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.setDoInput(true);

                // Only mobile is always put; every other key is added just when its value is
                // non-null and non-empty, so without an AddressInfo the object holds mobile and at
                // most home.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("mobile", this.phoneNumber);
                if (this.homeNumber != null && this.homeNumber.length() > 0) {
                    map.put("home", this.homeNumber);
                }
                if (this.latitude != null && this.latitude.length() > 0) {
                    map.put("latitude", this.latitude);
                }
                if (this.longitude != null && this.longitude.length() > 0) {
                    map.put("longitude", this.longitude);
                }
                if (this.country != null && this.country.length() > 0) {
                    map.put("country", this.country);
                }
                if (this.prefecture != null && this.prefecture.length() > 0) {
                    map.put("prefecture", this.prefecture);
                }
                if (this.address != null && this.address.length() > 0) {
                    map.put("address", this.address);
                }
                JSONObject jsonObject = new JSONObject(map);
                // The body is written and closed before getResponseCode, because reading the
                // response completes the request, and after that the output stream can no longer
                // be obtained.
                connection.connect();
                PrintWriter out = new PrintWriter(connection.getOutputStream());
                out.print(jsonObject.toString());
                out.close();
                // Stored on the field so onStartLoading() can tell that this request has completed.
                this.responseCode = connection.getResponseCode();

                // A non-200 status returns null but leaves responseCode set, so the load still
                // counts as finished.
                if (responseCode != 200) {
                    // Not load Data
                    return null;
                }
                InputStream in = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                // Lines are concatenated without separators, so line breaks in the response body
                // are lost.
                StringBuffer sb = new StringBuffer();
                String row = "";
                while ((row = br.readLine()) != null) {
                    sb.append(row);
                }
                this.result = new Bundle();
                this.result.putString("Response", sb.toString());
                return this.result;
            } catch (ProtocolException e) {
                DisasterLog.logDebug("ProtocolException return null");
                this.errorMessage = this.getContext().getResources().getString(R.string.message_error_protocol);
                return null;
            } catch (IOException e) {
                DisasterLog.logDebug("IOException return null");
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
        // Before the first completed load both markers are unset, so nothing is redelivered and
        // only forceLoad below can produce a result.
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
