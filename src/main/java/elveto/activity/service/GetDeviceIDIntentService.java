/*
 * Registers the device with a server by an HTTPS POST and returns the server's result code and
 * device ID through a ResultReceiver. onHandleIntent reads the receiver from the "receiver" extra
 * and requires a SEED extra. requestDeviceId then opens the connection and writes a form-encoded
 * body built by buildQueryString. On HTTP 200 it hands the connection to readRegistrationResponse,
 * which parses the JSON reply, stores the device ID in a field and returns the result code.
 * deliverResultToReceiver copies that code into the bundle together with the stored ID. A return
 * of -1 from requestDeviceId, whatever its cause, is reported as result code -1 with an empty
 * bundle.
 */
package elveto.activity.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import app.util.NavigationIntents;
import app.util.DisasterLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiConstants;

/**
 * 端末IDを取得するIntentService
 */
public class GetDeviceIDIntentService extends IntentService {
    //	Result receiver.
    protected ResultReceiver resultReceiver = null;
    /**
     * Set by readRegistrationResponse and read by deliverResultToReceiver, so the response must be
     * parsed before the result is delivered.
     */
    private String deviceId = null;

    public GetDeviceIDIntentService() {
        super("GetDeviceID");
    }

    /**
     * Only the presence of the key is required here; buildQueryString later reads its string
     * value.
     */
    private boolean hasSeedExtra(Intent intent) {
        return intent.hasExtra("SEED");
    }

    private int readRegistrationResponse(HttpURLConnection connection) {
        // -1 is both the starting value and the failure marker, so a failed read or parse returns
        // -1, which onHandleIntent reports as failure.
        int result = -1;
        try {
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            String inputStr;
            // Lines are joined without separators, which JSON parsing does not need.
            while ((inputStr = streamReader.readLine()) != null) {
                stringBuilder.append(inputStr);
            }

            streamReader.close();
            JSONObject responseJSONObject = new JSONObject(stringBuilder.toString());
            result = responseJSONObject.getInt(ApiConstants.KEY_RESULT);
            deviceId = responseJSONObject.getString("DEVICE_ID");
            DisasterLog.logDebugMessage("[TEST-LOG-040]-- RESULT：" + result);
            // Only whether an ID arrived is logged; the ID itself is masked.
            DisasterLog.logDebugMessage("[TEST-LOG-040]-- DEVICE_ID：" + (deviceId != null ? "***" : null));
            return result;
        } catch (IOException | JSONException e) {
            DisasterLog.logErrorWithTag("GetDeviceID", e.getMessage());
            DisasterLog.logDebugMessage("[TEST-LOG-040]-- ERROR：" + e.getMessage());
        }
        return result;
    }
    /**
     *  端末登録APIのURLを取得します。
     *
     * @return url
     */
    private String getRegistrationUrl() {
        return "https://api.service.example/api/devices/registration/";
    }

    /**
     *
     * 処理結果を呼び出し元へ返します。
     *
     * @param resultCode - Processing result.
     * @param registrationResult - サーバから返された結果コード
     */
    private void deliverResultToReceiver(int resultCode, int registrationResult) {
        DisasterLog.logDebugWithTag("GetDeviceID", "deliverResultToReceiver resultCode:" + resultCode);

        Bundle bundle = new Bundle();
        // The result code and device ID are added only on success, so on -1 the receiver gets an
        // empty bundle.
        if (resultCode == 0) {
            bundle.putInt(ApiConstants.KEY_RESULT, registrationResult);
            bundle.putString("DEVICE_ID", deviceId);
        }
        if (resultReceiver!= null) {
            resultReceiver.send(resultCode, bundle);
        }
    }

    private String getAppVersion() {
       return NavigationIntents.getVersionName();
    }

    private String getOsName() {
        return "1";
    }

    private String getOsVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    private String buildQueryString(Intent intent) {
        // Uri.Builder is used here to percent-encode the values. getEncodedQuery yields the body
        // as key=value pairs joined by &, in the order OS, APP_VERSION, OS_VERSION, SEED and then
        // TOKEN when present.
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("OS", getOsName())
                .appendQueryParameter("APP_VERSION", getAppVersion())
                .appendQueryParameter("OS_VERSION", getOsVersion())
                .appendQueryParameter("SEED", getSeed(intent));
        // TOKEN is optional and is left out entirely when absent, whereas SEED is always appended.
        if (getToken(intent) != null) {
            builder.appendQueryParameter("TOKEN", getToken(intent));
        }
        return builder.build().getEncodedQuery();
    }

    private String getSeed(Intent intent) {
        return intent.getStringExtra("SEED");
    }

    private String getToken(Intent intent) {
        return intent.getStringExtra("TOKEN");
    }

    private int requestDeviceId(Intent intent) {
        String urlString  = "";
        OutputStream outputStream = null;
        BufferedWriter bufferedWriter = null;
        URL url;
        try {
            // Each setup step has its own catch that returns -1 before the main try. This matters
            // because connection is assigned only if openConnection succeeds, and the finally
            // block below calls disconnect on it.
            urlString = getRegistrationUrl();
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            DisasterLog.logDebug("MalformedURLException return null");
            return -1;
        }

        HttpURLConnection connection;
        try {
            DisasterLog.logDebugMessage("[TEST-LOG-040]Request：" + url.toString());
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            DisasterLog.logDebug("IOException return null" +  e.getMessage());
            return -1;
        }
        try {
            // A 10-second limit applies both to connecting and to each read wait. Exceeding either
            // raises SocketTimeoutException, which is caught below.
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Language", "ja");
            connection.setRequestProperty("Accept-Encoding", "UTF-8");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            String requestBodyString = buildQueryString(intent);
            //  The body carries the seed and token, so only its length is logged.
            DisasterLog.logDebugMessage("[TEST-LOG-040]Request Header：length=" + (requestBodyString != null ? requestBodyString.length() : 0));
            // The whole body is written, flushed and its streams closed before the response is
            // requested.
            outputStream = connection.getOutputStream();
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(requestBodyString);
            bufferedWriter.flush();

            bufferedWriter.close();
            outputStream.close();

            // connect has no effect once getOutputStream has opened the connection;
            // getResponseCode is what waits for the server's reply.
            connection.connect();
            int responseCode = connection.getResponseCode();
            DisasterLog.logDebugMessage("[TEST-LOG-040]Response devices/registration");
            // Any status other than 200, including other 2xx codes, counts as failure, and the
            // body is not read.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                DisasterLog.logDebugWithTag("GetDeviceID", "Server Error response is :" + responseCode);
                DisasterLog.logDebugMessage("[TEST-LOG-040]-- ERROR： Response Code=" + responseCode);
                return -1;
            }
            return readRegistrationResponse(connection);
        } catch (SocketTimeoutException e) {
            DisasterLog.logDebugWithTag("GetDeviceID", "Timeout Error");
            DisasterLog.logDebugMessage("[TEST-LOG-040]-- ERROR：SocketTimeoutException");
            return -1;
        } catch (IOException e) {
            DisasterLog.logError(e.getMessage());
            DisasterLog.logDebugMessage("[TEST-LOG-040]-- ERROR：" + e.getMessage());
            return -1;
        } finally {
            // disconnect runs on every path after the connection was opened, including the early
            // -1 for a bad status and a successful read.
            connection.disconnect();
        }
    }

    /**
     * @param intent - Device registration request intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        DisasterLog.logEnter();
        if (intent == null) {
            DisasterLog.logWarnWithTag("GetDeviceID", "No intent");
            return;
        }

        // This service reads its receiver under the key "receiver", whereas the address service
        // uses "param_receiver".
        resultReceiver = intent.getParcelableExtra("receiver");
        if (resultReceiver == null) {
            DisasterLog.logWarnWithTag("GetDeviceID", "No receiver received.");
            return;
        }

        //  Check the parameter.
        if (!hasSeedExtra(intent)) {
            DisasterLog.logWarnWithTag("GetDeviceID","some param failed");
            deliverResultToReceiver(-1, -1);
            return;
        }

        // A server result of -1 cannot be told apart from a local failure and is also reported as
        // code -1. Any other value, including a non-zero server code, goes out as success code 0
        // with that value under KEY_RESULT.
        int result = requestDeviceId(intent);
        if (result == -1) {
            deliverResultToReceiver(-1, -1);
        } else {
            deliverResultToReceiver(0, result);
        }
    }
}
