/*
 * Posts the device id, a send flag and, when the flag is 1, the coordinates cut to four decimals
 * to the location endpoint, then reports back through the ResultReceiver found in the intent.
 * onHandleIntent validates the intent, and postTokenData builds the form body with
 * createParametersString and performs the POST. parseJsonBody reads the result number from a 200
 * response, and deliverResult packs it with the coordinates into a bundle. Any failure along the
 * way collapses to -1, which the caller sees as result code -1 with an empty bundle.
 */
package elveto.activity.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import app.util.ValidationUtils;
import app.util.DisasterLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiConstants;

import app.prefs.AppPrefs;

/**
 * 位置情報を送信するサービス
 */
public class SendCurrentLocationIntentService extends
		IntentService {

	private static final String LOG_TAG = "SendCurrentLocation";

	/**
	 * 結果コード 0:成功、-1:失敗、それ以外：サーバから帰ってきたレスポンスコード
	 */
	public static final String EXTRA_RECEIVER = "receiver";

    /**
     * These key names are shared by the request intent and the result bundle, so the caller reads
     * the coordinates back under the same keys.
     */
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";
    public static final String SEND_INFO = "SEND_INFO";

	/**
	 * 受信先(クライアント)
	 */
	protected ResultReceiver resultReceiver = null;

	/**
	 * constructor
	 */
	public SendCurrentLocationIntentService() {
		// The name labels the worker thread; intents are handled there one at a time, so
		// resultReceiver belongs to the intent in progress.
		super("SendCurrentLocation");
	}


	private int parseJsonBody(final HttpURLConnection con) {
		// -1 stands for failure; a body whose result is -1 yields the same value, and
		// onHandleIntent treats both alike.
		int result = -1;

        BufferedReader br = null;
        try {
            // Responseの読み込み
            br = new BufferedReader(new InputStreamReader(con
                    .getInputStream()));

            final StringBuilder sb = new StringBuilder();
            String line = "";
            // Lines are joined without separators, which keeps the JSON valid because line breaks
            // there are only whitespace between tokens.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            br.close();

            final JSONObject jsonObject = new JSONObject(sb.toString());
            // getInt throws JSONException when the key is missing or cannot be read as an int;
            // that lands in the catch below and leaves -1.
            result = jsonObject.getInt(ApiConstants.KEY_RESULT);
            DisasterLog.logDebugMessage("[TEST-LOG-042]-- RESULT：" + result);
        } catch (IOException e) {
        	DisasterLog.logErrorWithTag("SendCurrentLocation", e.getMessage());
            DisasterLog.logDebugMessage("[TEST-LOG-042]-- ERROR：" + e.getMessage());
        } catch (JSONException e) {
        	DisasterLog.logErrorWithTag("SendCurrentLocation", e.getMessage());
            DisasterLog.logDebugMessage("[TEST-LOG-042]-- ERROR：" + e.getMessage());
        }

        return result;
	}

    /**
     * 座標値を小数点4桁へ生成する
     *
     * @param src
     * @return
     */
    private String createLocationValue(final double src) {
        // 小数点4桁で保存
        final BigDecimal value = new BigDecimal(src);

        // 小数点4桁より下を切り捨てる
        final String ret = value.setScale(4, BigDecimal.ROUND_DOWN).toPlainString();
        // ROUND_DOWN truncates toward zero: 35.6895123 gives 35.6895 and -122.41947 gives
        // -122.4194, and toPlainString keeps exponent notation out of the value.
        return ret;
    }

	private String createRequestValue(final int no) {

		// Only 1 maps to "1"; every other value sends "0".
		if(no == 1) {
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
		// This is a fixed HTTPS endpoint; the parameters travel in the POST body, not in this URL.
		builder.scheme("https")
				.authority( "api-host.example")
	            .path("/api/devices/location/");

		return builder.build().toString();
	}

	/**
	 * 結果を設定パースし、クライアントに結果を送信する
	 * @param resultCode 送信結果
	 */
	private void deliverResult(final int resultCode, final int result, final double latitude, final double longitude) {

		DisasterLog.logDebugWithTag(LOG_TAG,
				"deliverResultToReceiver resultCode:" + resultCode);

		Bundle resultData = new Bundle();
		// The coordinates and the result are added only on success; on failure the bundle is
		// empty, so a reader must check the result code before reading them.
		if(resultCode == 0) {
			resultData.putInt(ApiConstants.KEY_RESULT, result);

			// 送信した緯度経度を追加
			resultData.putDouble(LATITUDE, latitude);
			resultData.putDouble(LONGITUDE, longitude);
		}

		if(resultReceiver != null) {
			resultReceiver.send(resultCode, resultData);
		}
	}

	private String createParametersString(final Double latitude, final Double longitude, final int sendControl) {
		// Produces a form-encoded string such as DEVICE_ID=…&SEND_INFO=1&LATITUDE=…&LONGITUDE=…,
		// with the values percent-encoded by Uri.Builder.
		final Uri.Builder builder = new Uri.Builder().appendQueryParameter("DEVICE_ID", getSavedDeviceId())
			.appendQueryParameter("SEND_INFO", createRequestValue(sendControl));

		// Coordinates are added only for a location send; with any other flag the body carries
		// just the id and the flag.
		if(sendControl == 1) {
			builder.appendQueryParameter("LATITUDE", createLocationValue(latitude));
			builder.appendQueryParameter("LONGITUDE", createLocationValue(longitude));
		}
		final Uri uri = builder.build();
		return uri.getEncodedQuery();
	}

	private String getSavedDeviceId() {
		final String deviceId = AppPrefs.getString(getApplicationContext(), "DeviceId");

		return deviceId;
	}

	/**
	 * サーバー上の現在地を登録するAPIに対して位置情報を送信する
	 *
	 * @param latitude
	 * @param longitude
	 * @return 結果
	 */
	private int postTokenData(final Double latitude, final Double longitude, final int sendControl) {

        // Stays -1 on every failure below: a bad URL, a failed open, a non-200 status, a timeout,
        // an I/O error or unreadable JSON.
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
            DisasterLog.logDebugMessage("[TEST-LOG-042]Request：" + url.toString());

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
            // Each timeout is 10 000 ms, so a stalled server fails the send after about 10 s in
            // that phase.
            con.setReadTimeout(10000);

            final String parameter = createParametersString(latitude, longitude, sendControl);
            DisasterLog.logDebugMessage("[TEST-LOG-042]Request Header：" + parameter);
			// POSTデータの送信データの書き込み
			// WebServerアクセス時にPOSTデータを送信するためのOutputStreamを取得し、
			// POSTデータの書き込みするBufferedWriterを設定する。
            final OutputStream os = con.getOutputStream();
            final BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os, "UTF-8"));
            writer.write(parameter);
            writer.flush();
            writer.close();
            os.close();

			// Writing the body has already opened the connection, and connect() on an open
			// connection is ignored.
			con.connect();

			// Responseの取得
            final int responseCode = con.getResponseCode();
            DisasterLog.logDebugMessage("[TEST-LOG-042]Response devices/location");

            // Only a 200 status leads to reading the body; any other status returns -1 without
            // touching it.
            if (responseCode != HttpURLConnection.HTTP_OK) {
				DisasterLog.logDebugWithTag(LOG_TAG,
						"Server Error response is :" + responseCode);
				DisasterLog.logDebugMessage("[TEST-LOG-042]-- ERROR：" + " Response Code=" + responseCode);
				return result;
			}

			result = parseJsonBody(con);
        } catch (SocketTimeoutException e) {
			DisasterLog.logDebugWithTag(LOG_TAG, "Timeout Error");
			DisasterLog.logDebugMessage("[TEST-LOG-042]-- ERROR：" + "SocketTimeoutException");
			result = -1;
        } catch (IOException e) {
        	DisasterLog.logError(e.getMessage());
            DisasterLog.logDebugMessage("[TEST-LOG-042]-- ERROR：" + e.getMessage());
        } finally {
            // This runs on every exit from the try, including the early return for a non-200
            // status.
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

		// The receiver is read first so that every later failure can still be reported; without
		// one there is no one to tell, and the intent is dropped silently.
		resultReceiver = intent.getParcelableExtra(EXTRA_RECEIVER);
		if(resultReceiver == null) {
			DisasterLog.logWarnWithTag(LOG_TAG, "No receiver received.");
			return;
		}

		if (!intent.hasExtra(SEND_INFO)) {
			DisasterLog.logWarnWithTag(LOG_TAG, "SEND_INFO param failed");
			deliverResult(-1, -1, 0d, 0d);
			return;
		}

		// A send without a saved device id is refused before any network work and reported as -1.
		if(!ValidationUtils.isNonEmpty(getSavedDeviceId())) {
			DisasterLog.logWarnWithTag(LOG_TAG, "Device id not found");
			deliverResult(-1, -1, 0d, 0d);
			return;
		}


		final int sendControl = intent.getIntExtra(SEND_INFO, 0);
		// Coordinates are required only for a location send; otherwise the 0 defaults below are
		// read but never posted.
		if (sendControl == 1 && (!intent.hasExtra(LATITUDE) || !intent.hasExtra(LONGITUDE))) {
			DisasterLog.logWarnWithTag(LOG_TAG, "LATITUDE or LONGITUDE  param failed");
			deliverResult(-1, -1, 0d, 0d);
			return;
		}

		final double latitude = intent.getDoubleExtra(LATITUDE, 0d);
		final double longitude = intent.getDoubleExtra(LONGITUDE, 0d);

		// 位置情報送信
		final int ret = postTokenData(latitude, longitude, sendControl);

		// A -1 result becomes code -1 with no coordinates. Any other number, including 401 from
		// the server body, is delivered with code 0 for the caller to interpret.
		if(ret == -1) {
			deliverResult(-1, -1, 0d, 0d);
		} else {
			deliverResult(0, ret, latitude, longitude);
		}
	}

}
