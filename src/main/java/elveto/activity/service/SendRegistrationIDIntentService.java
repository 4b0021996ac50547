/*
 * Registers the stored system token with a server by a GET whose query carries the token, and
 * reports to the ResultReceiver in the intent. onHandleIntent reads the token and, when it is
 * non-empty, postTokenData makes the request; a 200 status alone counts as success, and no body is
 * read. Success is delivered as code 0 with result 200, and every failure as -1.
 */
package elveto.activity.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import app.util.ValidationUtils;
import app.util.DisasterLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import app.api.ApiConstants;

import app.prefs.AppPrefs;

public class SendRegistrationIDIntentService extends
		IntentService {

	private static final String LOG_TAG = "SendRegistrationID";

	public static final String EXTRA_RECEIVER = "receiver";

	/**
	 * Set from each intent in onHandleIntent and read by deliverResult.
	 */
	protected ResultReceiver resultReceiver = null;

	/**
	 * constructor
	 */
	public SendRegistrationIDIntentService() {
		super("SendRegistrationID");
	}


	private String createUrlString(String systemToken) {

		final Uri.Builder builder = new Uri.Builder();
		// The token goes into the query as deviceToken, percent-encoded by Uri.Builder.
		builder.scheme("https")
				.authority( "stub-host.example")
	            .path("/stubs/app_test/api/device_token.php")
	            .appendQueryParameter("deviceToken", systemToken);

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
		// The result goes into the bundle only on success; a failure sends an empty bundle.
		if(resultCode == 0) {
			resultData.putInt(ApiConstants.KEY_RESULT, result);
		}

		if(resultReceiver != null) {
			resultReceiver.send(resultCode, resultData);
		}
	}

	private String getSystemToken() {
		final String systemToken = AppPrefs.getString(getApplicationContext(), "system_token");

		return systemToken;
	}

	/**
	 * サーバー上に社員証トークンを登録するAPIに対してトークンを送信する
	 *
	 * @param token
	 * @return 結果
	 */
	private int postTokenData(final String token) {

        // -1 on a bad URL, a failed open, a non-200 status, a timeout or another I/O error; 200
        // otherwise.
        int result = -1;

		// 接続先URL
        String urlString = null;
        URL url = null;
        try {
            // The URL is built from the token stored in preferences.
            urlString = createUrlString(getSystemToken());
            url = new URL(urlString);
        } catch (MalformedURLException e) {
			DisasterLog.logDebug("MalformedURLException return null");
			return result;
        }

        HttpURLConnection con = null;

        try {
            DisasterLog.logDebugWithTag(LOG_TAG,
            		"Request：" + url.toString());

            con = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
        	DisasterLog.logDebug("IOException return null" + e.getMessage());
            return result;
        }

		try {
			// リクエストメソッド(GET)
            con.setRequestMethod("GET");
            // リクエストヘッダの指定
            con.setRequestProperty("Accept-Language", "ja");
            con.setRequestProperty("Accept-Encoding", "UTF-8");
            // タイムアウト設定
            con.setConnectTimeout(60000);
            // 60 000 ms each for connecting and for reading, six times the limit used by the other
            // sending services.
            con.setReadTimeout(60000);
		   	con.setDoInput(true);

			con.connect();

			// Responseの取得
            final int responseCode = con.getResponseCode();

            DisasterLog.logDebugWithTag(LOG_TAG,
            		"Response Code=" + responseCode);

            if (responseCode != HttpURLConnection.HTTP_OK) {
				DisasterLog.logDebugWithTag(LOG_TAG,
						"-- ERROR：" + " Response Code=" + responseCode);
				return result;
			}

			// The status alone decides success; the response body is never read.
			result = HttpURLConnection.HTTP_OK;
        } catch (SocketTimeoutException e) {
			DisasterLog.logDebugWithTag(LOG_TAG,
					"-- ERROR：" + "SocketTimeoutException");
			result = -1;
        } catch (IOException e) {
			DisasterLog.logDebugWithTag(LOG_TAG, "-- ERROR：" + e.getMessage());
			// Returns directly, but the finally block below still disconnects first.
			return -1;
        } finally {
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

		resultReceiver = intent.getParcelableExtra(EXTRA_RECEIVER);
		if(resultReceiver == null) {
			DisasterLog.logWarnWithTag(LOG_TAG, "No receiver received.");
			return;
		}

		final String token = getSystemToken();

		// When isNonEmpty rejects the token, handling ends without any reply to the receiver.
		if(ValidationUtils.isNonEmpty(token)) {

			// 社員証トークン設定
			final int ret = postTokenData(token);

			if(ret == -1) {
				deliverResult(-1, -1);
			} else {
				deliverResult(0, ret);
			}
		} else {
			DisasterLog.logWarnWithTag(LOG_TAG, "Invalid value.");
		}
	}

}
