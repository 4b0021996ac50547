/*
 * Sends a device-update POST to a fixed HTTPS endpoint from a background IntentService and reports
 * the outcome through a ResultReceiver taken from the intent. onHandleIntent requires a "receiver"
 * extra, loads device settings into deviceSession, and checks that a TOKEN extra and a stored
 * device ID exist before calling requestUpdate. requestUpdate builds the URL and an encoded body
 * (OS type, token, app version, SDK level, device ID), posts it, and on HTTP 200 reads the JSON
 * result value through parseResponseCode. Every failure collapses to -1, and deliverResult turns
 * that into result code -1 with an empty bundle, or into 0 with the server value stored under
 * ApiConstants.KEY_RESULT.
 */
package elveto.activity.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import app.util.DisasterLog;
import app.util.NavigationIntents;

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

import app.device.AppSettings;

/**
 * Agent IF連携向け、DeviceID登録更新会話クラス.<BR>
 *
 */
public class UpdateDeviceIDIntentService extends IntentService {
    /**
     * Used both as the worker thread name passed to super and as the log tag.
     */
    private static final String TAG = "UpdateDeviceID";
    /**
     * 結果返却: Receiver.
     */
    protected ResultReceiver resultReceiver = null;
    /**
     * 端末情報
     */
    private AppSettings deviceSession = null;


    /**
     * コンストラクタ.
     */
    @SuppressWarnings("unused")
    public UpdateDeviceIDIntentService() {
        // IntentService needs a name for its worker thread, and the platform creates services
        // through this public no-argument constructor.
        super(TAG);
    }

    /**
     * 入力パラメータの有効性チェック.
     *
     * @param intent Intent
     * @return パラメータが有効な場合はtrue、無効な場合（足りない場合）はfalse
     */
    private boolean isValidRequest(Intent intent) {
        DisasterLog.logDebug("TOKEN : " + intent.hasExtra("TOKEN"));
        DisasterLog.logDebug("DeviceId : " + deviceSession.hasDeviceId());
        // deviceSession must already be set; onHandleIntent assigns it just before this call. Only
        // the presence of the TOKEN extra is checked here, and its value is read later by
        // getToken.
        return intent.hasExtra("TOKEN") && (deviceSession.hasDeviceId());
    }

    /**
     * 会話の応答で返された結果コードをパースする.
     *
     * @param conn HttpURLConnection
     * @return 応答の結果コード、エラー時は-1が返ってくる
     */
    private int parseResponseCode(HttpURLConnection conn) {
        // Stays -1 when the body cannot be read or is not JSON with an integer under KEY_RESULT;
        // onHandleIntent treats -1 as failure whatever its origin.
        int resultCode = -1;
        try {
            BufferedReader bufferedReader;
            StringBuilder stringResponse;
            String line;
            bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            stringResponse = new StringBuilder();
            // Lines are joined without separators, which JSON parsing does not need.
            while ((line = bufferedReader.readLine()) != null) {
                stringResponse.append(line);
            }
            bufferedReader.close();
            JSONObject jsonObject = new JSONObject(stringResponse.toString());
            // getInt throws JSONException when the key is missing or not numeric, which lands in
            // the catch below. A body whose result field is 3 yields 3.
            resultCode = jsonObject.getInt(ApiConstants.KEY_RESULT);
            DisasterLog.logDebugMessage("[TEST-LOG-041]-- RESULT：" + resultCode);
        } catch (IOException | JSONException e) {
            DisasterLog.logErrorWithTag(TAG, e.getMessage());
            DisasterLog.logDebugMessage("[TEST-LOG-041]-- ERROR：" + e.getMessage());
        }
        return resultCode;
    }

    /**
     * URLの構築を行う
     *
     * @return URL
     */
    private String buildUrl() {
        Uri.Builder builder = new Uri.Builder();
        // No query is added to the URL because the parameters travel in the POST body instead.
        builder.scheme("https")
                .authority("registry.example")
                .path("/api/devices/update/");
        return builder.build().toString();
    }

    /**
     * 結果を返す.
     *
     * @param resultCode 正常と判断された場合は0、それ以外は-1を設定する
     * @param errorCode サーバーから返された結果コード、正常時のみ結果データに設定される
     */
    private void deliverResult(int resultCode, int errorCode) {
        DisasterLog.logDebugWithTag(TAG, "deliverResultToReceiver resultCode:" + resultCode);

        Bundle resultData = new Bundle();

        // Only a success carries the server value, so a receiver must check resultCode before
        // reading KEY_RESULT from an otherwise empty bundle.
        if(resultCode == 0){
            resultData.putInt(ApiConstants.KEY_RESULT, errorCode);
        }

        // onHandleIntent already returns early without a receiver, so this is a second guard.
        if (resultReceiver != null) {
            resultReceiver.send(resultCode, resultData);
        }
    }

    /**
     * アプリバージョンを返す.
     *
     * @return アプリバージョン
     */
    private String getAppVersion() {
        return NavigationIntents.getVersionName();
    }

    /**
     * OSタイプを返す.
     *
     * @return OSタイプ（1：Android）
     */
    private String getOsType() {
        // Fixed value sent as the OS parameter; its doc gives 1 as Android.
        return "1";
    }

    /**
     * OSバージョンを返す.
     *
     * @return Android OSバージョン
     */
    private String getOsVersion() {
        // Sends the API level number, for example "33", not the release name.
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    /**
     * クエリの作成を行う.
     *
     * @param intent Intent
     * @return クエリ
     */
    private String buildQueryString(Intent intent) {
        Uri.Builder builder = new Uri.Builder();
        // Uri.Builder percent-encodes each value, and getEncodedQuery joins the pairs in this
        // order, as OS=1&TOKEN=...&APP_VERSION=...&OS_VERSION=...&DEVICE_ID=....
        builder.appendQueryParameter("OS", getOsType())
                .appendQueryParameter("TOKEN", getToken(intent))
                .appendQueryParameter("APP_VERSION", getAppVersion())
                .appendQueryParameter("OS_VERSION", getOsVersion())
                .appendQueryParameter("DEVICE_ID", deviceSession.getDeviceId());
        Uri uri = builder.build();
        return uri.getEncodedQuery();
    }

    /**
     * Agent IF連携用トークンを返す.
     *
     * @param intent Intent
     * @return Agent IF連携用トークン
     */
    private String getToken(Intent intent){
        return intent.getStringExtra("TOKEN");
    }

    /**
     * 新デバイスのデバイス情報更新会話を送る.
     *
     * @param intent Intent
     * @return 応答の結果コード、エラー時は-1
     */
    private int requestUpdate(Intent intent) {
        URL url;
        try {
            String uri = buildUrl();
            url = new URL(uri);
        } catch (MalformedURLException exception) {
            DisasterLog.logDebug("MalformedURLException return null");
            return -1;
        }
        HttpURLConnection conn;
        try {
            DisasterLog.logDebugMessage("[TEST-LOG-041]Request：" + url.toString());
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException exception) {
            DisasterLog.logDebug("IOException return null" + exception.getMessage());
            return -1;
        }
        // The finally block disconnects conn on every path from here, including the early -1
        // returns; the two earlier failures return before any connection exists.
        try {
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept-Language", "ja");
            conn.setRequestProperty("Accept-Encoding", "UTF-8");
            // Both limits are 10 seconds; when one expires a SocketTimeoutException is raised and
            // caught below.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            String queryString = buildQueryString(intent);
            // クエリにはトークンが含まれるため内容は出力しない
            DisasterLog.logDebugMessage("[TEST-LOG-041]Request Header");

            OutputStream outStrem = conn.getOutputStream();
            BufferedWriter buffWriter = new BufferedWriter(new OutputStreamWriter(outStrem, "UTF-8"));
            // The encoded query string is written as-is as the request body.
            buffWriter.write(queryString);
            buffWriter.flush();
            buffWriter.close();
            outStrem.close();

            conn.connect();
            int responseCode = conn.getResponseCode();
            DisasterLog.logDebugMessage("[TEST-LOG-041]Response devices/update");
            // Only HTTP 200 is parsed; any other status, including other 2xx codes, gives -1.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return parseResponseCode(conn);
            } else {
                DisasterLog.logDebugMessage("[TEST-LOG-041]-- ERROR： Response Code=" + responseCode);
                return -1;
            }
        } catch (SocketTimeoutException timeoutExeption) {
            DisasterLog.logDebugMessage("[TEST-LOG-041]-- ERROR：SocketTimeoutException");
            return -1;
        } catch (IOException exception) {
            DisasterLog.logError(exception.getMessage());
            DisasterLog.logDebugMessage("[TEST-LOG-041]-- ERROR：" + exception.getMessage());
            return -1;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 新デバイスのデバイス情報更新を連絡.
     *
     * @param intent　インテント
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        DisasterLog.logEnter();
        if (intent == null) {
            DisasterLog.logWarnWithTag(TAG, "No intent");
            return;
        }
        // Without a receiver nobody could get the result, so the intent is dropped with only a
        // warning.
        resultReceiver = intent.getParcelableExtra("receiver");
        if (resultReceiver == null) {
            DisasterLog.logWarnWithTag(TAG, "No receiver received.");
            return;
        }
        // A fresh AppSettings per intent; isValidRequest and buildQueryString both read the device
        // ID from it.
        deviceSession = new AppSettings(getApplicationContext());
        if(isValidRequest(intent) == false ) {
            //入力が具合が悪い
            DisasterLog.logWarnWithTag(TAG, "some param failed");
            //エラー処理だけを返す
            deliverResult(-1, -1);
            return;
        }

        int ret = requestUpdate(intent);
        // A server that itself answers -1 is reported as failure with no data, exactly like a
        // network error.
        if(ret == -1) {
            deliverResult(-1, -1);
        } else {
            deliverResult(0, ret);
        }
    }
}
