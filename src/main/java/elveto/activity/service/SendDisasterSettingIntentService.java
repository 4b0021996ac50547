/*
 * Posts the device id and an on/off flag for disaster notification to the alert setting endpoint,
 * then reports the outcome to the ResultReceiver carried in the intent. onHandleIntent checks for
 * the receiver and the ENABLE extra, and postTokenData performs the POST with the body from
 * createParametersString. parseJsonBody pulls the result number from a 200 response, and
 * deliverResult sends it back. Every failure becomes -1, delivered as result code -1 with an empty
 * bundle.
 */
package elveto.activity.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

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

import app.prefs.AppPrefs;

/**
 * 罹災通知オプションの設定を反映させるサービス
 */
public class SendDisasterSettingIntentService extends
		IntentService {

	private static final String LOG_TAG = "SendDisasterSetting";

	/**
	 * Key of the ResultReceiver extra; without it the intent is dropped and no reply is sent.
	 */
	public static final String EXTRA_RECEIVER = "receiver";

    /**
     * 受信先(クライアント)
     */
    protected ResultReceiver resultReceiver = null;

	/**
	 * constructor
	 */
	public SendDisasterSettingIntentService() {
		super("SendDisasterSetting");
	}

	private int parseJsonBody(final HttpURLConnection con) {
		// -1 marks failure, and a server body whose result is -1 cannot be told apart from it.
		int result = -1;

        BufferedReader br = null;
        try {
            // Responseの読み込み
            br = new BufferedReader(new InputStreamReader(con
                    .getInputStream()));

            final StringBuilder sb = new StringBuilder();
            String line = "";
            // Lines are joined without separators, which leaves the JSON text parseable.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            br.close();

            final JSONObject jsonObject = new JSONObject(sb.toString());
            // A missing or non-numeric result key throws JSONException, which leaves -1.
            result = jsonObject.getInt(ApiConstants.KEY_RESULT);
            DisasterLog.logDebugMessage("[TEST-LOG-047]-- RESULT：" + result);
        } catch (IOException e) {
        	DisasterLog.logErrorWithTag("SendDisasterSetting", e.getMessage());
            DisasterLog.logDebugMessage("[TEST-LOG-047]-- ERROR：" + e.getMessage());
        } catch (JSONException e) {
        	DisasterLog.logErrorWithTag("SendDisasterSetting", e.getMessage());
            DisasterLog.logDebugMessage("[TEST-LOG-047]-- ERROR：" + e.getMessage());
        }

        return result;
	}

	private String createRequestValue(final boolean isOn) {

		// true sends "1", false sends "0".
		if(isOn) {
			return String.valueOf(1);
		} else {
			return String.valueOf(0);
		}
	}

	/**
	 * 通信先のURLを生成する
	 *
	 * @return
	 */
	private String createUrlString() {

		final Uri.Builder builder = new Uri.Builder();
		// The settings go in the POST body, so the URL carries no query.
		builder.scheme("https")
				.authority( "api-host.example")
	            .path("/api/alert/setting/");

		return builder.build().toString();
	}

	/**
	 * 結果を設定パースし、クライアントに結果を送信する
	 * @param resultCode 送信結果
	 */
	private void deliverResult(final int resultCode, final int result) {

		DisasterLog.logDebugWithTag(LOG_TAG,
				"deliverResultToReceiver resultCode:" + resultCode);

		Bundle resultData = new Bundle();
		// The result goes into the bundle only on success; on failure the caller receives an empty
		// bundle.
		if(resultCode == 0) {
			resultData.putInt(ApiConstants.KEY_RESULT, result);
		}

		if(resultReceiver != null) {
			resultReceiver.send(resultCode, resultData);
		}
	}

	private String createParametersString(final boolean isUse) {
		// Yields a body such as DEVICE_ID=…&ENABLE=1, with the values percent-encoded by
		// Uri.Builder.
		final Uri.Builder builder = new Uri.Builder().appendQueryParameter("DEVICE_ID", getSavedDeviceId())
			.appendQueryParameter("ENABLE", createRequestValue(isUse));

		final Uri uri = builder.build();
		return uri.getEncodedQuery();
	}

	private String getSavedDeviceId() {
		final String deviceId = AppPrefs.getString(getApplicationContext(), "DeviceId");

		return deviceId;
	}

	/**
	 * サーバー上の通知設定APIに対して設定を送信する
	 *
	 * @return 結果
	 */
	private int postTokenData(final boolean isUse) {

        // Remains -1 on a bad URL, a failed open, a non-200 status, a timeout, an I/O error or
        // unreadable JSON.
        int result = -1;

		// 接続先URL
        String urlString = null;
        URL url = null;
        try {
            urlString = createUrlString();
            url = new URL(urlString);
        } catch (MalformedURLException e) {
			DisasterLog.logDebug("MalformedURLException return null");
			return result;
        }

        HttpURLConnection con = null;

        try {
            DisasterLog.logDebugMessage("[TEST-LOG-047]Request：" + url.toString());

            con = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
        	DisasterLog.logDebug("IOException return null" + e.getMessage());
            return result;
        }

		try {
			// リクエストメソッド(POST)
            con.setRequestMethod("POST");
            // リクエストヘッダの指定
            con.setRequestProperty("Accept-Language", "ja");
            con.setRequestProperty("Accept-Encoding", "UTF-8");
            // タイムアウト設定
            con.setConnectTimeout(10000);
            // 10 000 ms each for connecting and for reading.
            con.setReadTimeout(10000);

            final String parameter = createParametersString(isUse);
            DisasterLog.logDebugMessage("[TEST-LOG-047]Request Header：" + parameter);

			// POSTデータの送信データの書き込み
			// WebServerアクセス時にPOSTデータを送信するためのOutputStreamを取得し、
			// POSTデータの書き込みするBufferedWriterを設定する。
            final OutputStream os = con.getOutputStream();
            final BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os, "UTF-8"));
            writer.write(parameter);
            writer.flush();
            writer.close();
            os.close();

			// Writing the body has already opened the connection, so this call is ignored.
			con.connect();

			// Responseの取得
            final int responseCode = con.getResponseCode();
            DisasterLog.logDebugMessage("[TEST-LOG-047]Response alert/setting");
            // A non-200 status returns -1 without reading the body; the finally block still
            // disconnects.
            if (responseCode != HttpURLConnection.HTTP_OK) {
				DisasterLog.logDebugWithTag(LOG_TAG,
						"Server Error response is :" + responseCode);
				DisasterLog.logDebugMessage("[TEST-LOG-047]-- ERROR：" + " Response Code=" + responseCode);
				return result;
			}

			result = parseJsonBody(con);
        } catch (SocketTimeoutException e) {
			DisasterLog.logDebugWithTag(LOG_TAG, "Timeout Error");
			DisasterLog.logDebugMessage("[TEST-LOG-047]-- ERROR：" + "SocketTimeoutException");
			result = -1;
        } catch (IOException e) {
        	DisasterLog.logError(e.getMessage());
            DisasterLog.logDebugMessage("[TEST-LOG-047]-- ERROR：" + e.getMessage());
        } finally {
            // Runs on every exit from the try, including the early return above.
            con.disconnect();
        }

        return result;
	}

	/**
	 * IntentServiceのメインメソッド
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
        DisasterLog.logEnter(); //ログに出力

		if(intent == null) {
			DisasterLog.logWarnWithTag(LOG_TAG, "No intent");
			return;
		}

		// Taken before validation so that a missing ENABLE can still be reported to the caller.
		resultReceiver = intent.getParcelableExtra(EXTRA_RECEIVER);
		if(resultReceiver == null) {
			DisasterLog.logWarnWithTag(LOG_TAG, "No receiver received.");
			return;
		}

		if (!intent.hasExtra("ENABLE")) {
			DisasterLog.logWarnWithTag(LOG_TAG, "some param failed");
			deliverResult(-1, -1);
			return;
		}

		final boolean isOn = intent.getBooleanExtra("ENABLE", false);

		// 設定送信
		final int ret = postTokenData(isOn);

		// Any result other than -1 is passed on with code 0, leaving its meaning to the caller.
		if(ret == -1) {
			deliverResult(-1, -1);
		} else {
			deliverResult(0, ret);
		}
	}

}
