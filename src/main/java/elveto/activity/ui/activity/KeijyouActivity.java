/*
 * Shows a contract-information web page in a fragment, then drives a chain of child screens:
 * login, login-type selection and finally a setup screen. onCreate reads an optional uid from the
 * launching intent; buildUrl appends it to the page URL, which showWebFragment hands to the
 * fragment under "KEY_URL". moveLoginActivity and moveLoginTypeSelectActivity are public entry
 * points that start child screens for a result. onActivityResult sets loginSuccess from the login
 * result and passes it on to the type-select screen, and moveNext reads it after that screen
 * returns.
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.KeijyouWebFragment;

import app.util.DisasterLog;

import elveto.activity.R;
import elveto.activity.controller.SmcPushApplication;

import app.prefs.AppPrefs;
import app.device.CodeStore;
import app.location.SettingsStore;
import login.LoginError;
import model.LoginStatus;
import app.preference.LoginPreferences;

/**
 * 契約情報画面　Activity
 */
public class KeijyouActivity extends BaseActivity_new {

	/**
	 * Request codes for the two child screens; onActivityResult switches on exactly these two
	 * values.
	 */
	public static final int REQUESTCODE_LOGIN                = 0;
	public static final int REQUESTCODE_LOGIN_TYPE_SELECT    = 1;
	/**
	 * Intent extra key that readDisplayUid reads the uid from; callers put the uid under this key.
	 */
	public static final String KEY_KEIJYOU_DISPLAY_UID = "KEY_KEIJYOU_DISPLAY_UID";
	private String displayUid = null;
	/**
	 * Set to true only by the NO_ERROR login result; it stays false otherwise, and moveNext writes
	 * login preferences only while it is false.
	 */
	private Boolean loginSuccess = false;

	/**
	 * 表示するURLを構築する.
	 *
	 * @return 表示するURL
	 */
	private String buildUrl() {
		Uri uri = Uri.parse("https://contract.example/PU01/dfw/PU01/ZS3101_WC_PUB/startC.html?_ZS_gid=COMMON&_ZS_aid=RENPU020&hubapl=1");
		Uri.Builder builder = uri.buildUpon();
		// Without a uid the base URL is used unchanged, with only its fixed query parameters.
		if (displayUid != null) {
			builder.appendQueryParameter("uid", displayUid);
		}
		// appendQueryParameter percent-encodes the uid, and decoding the whole built string undoes
		// that, so the fragment receives the uid's literal characters inside the URL.
		return Uri.decode(builder.build().toString());
	}

	/**
	 * 引数からuidを読み込む
	 */
	private void readDisplayUid() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing key yields null, which leaves the URL without a uid parameter.
			displayUid = extras.getString(KEY_KEIJYOU_DISPLAY_UID, null);
		}
	}

	/**
	 * WebViewを表示する。
	 */
	private void showWebFragment() {
		Bundle args;
		Fragment fragment = new KeijyouWebFragment();
		args = new Bundle();
		args.putString("KEY_URL", buildUrl());
		fragment.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The fragment is added, not replaced, so this must run once per container; onCreate
		// guarantees that by calling it only when there is no saved state.
		transaction.add(R.id.contents_container, fragment, String.valueOf(7101));

		transaction.commit();
	}

	/**
	 * 次画面起動
	 */
	private void moveNext() {
		DisasterLog.logEnter();

		// ログイン状態を設定
		if (!loginSuccess) {
			// When login did not report success, or never ran, the user is still recorded as
			// login-completed and logged in before leaving this screen.
			LoginPreferences loginPrefs = new LoginPreferences(getApplicationContext());
			loginPrefs.setLoginStatus(LoginStatus.LOGIN_COMPLETED);
			loginPrefs.setLoggedIn(true);
		}
		Intent intent;
		// With the "HideMenu" flag set, the stored phone numbers are not checked and the
		// notification setup screen opens directly.
		if (AppPrefs.getBoolean(getApplicationContext(), "HideMenu")) {
			intent = new Intent(getApplicationContext(), NotificationSetupActivity.class);
		} else {
			CodeStore mb = new CodeStore(getApplicationContext());
			String phone = mb.getC003Value();
			DisasterLog.logDebug("Phone:" + phone);
			String homePhone = mb.getC004Value();
			DisasterLog.logDebug("Home phone:" + homePhone);
			// Only when both the C003 and C004 values count as empty does the phone-number
			// confirmation screen open; if either is set, notification setup opens.
			if (mb.areBothEmpty(phone, homePhone)) {
				intent = new Intent(getApplicationContext(), PhoneNumberSetConfirmActivity.class);
			} else {
				intent = new Intent(getApplicationContext(), NotificationSetupActivity.class);
			}
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// All extras of this screen's launching intent are forwarded, and finish removes this
		// screen so back does not return to it.
		intent.putExtras(getIntent());
		startActivity(intent);
		finish();
	}

	/**
	 * ログイン画面へ遷移する
	 *
	 * @param userId ユーザーID
	 */
	public void moveLoginActivity(String userId) {
		// 起動時のスキップ除外設定
		((SmcPushApplication)getApplication()).setStartupPushSkipState(2);

		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		intent.putExtra("BackEnabled", true);
		intent.putExtra(LoginActivity.KEY_USERID, userId);
		// This put replaces the true set above, so the login screen receives BackEnabled as false
		// and shows no back icon.
		intent.putExtra("BackEnabled", false);  // ログイン画面の戻るボタンは隠す
		startActivityForResult(intent, REQUESTCODE_LOGIN);
	}
	/**
	 * Starts the login-type selection screen, passing whether login succeeded as
	 * "MypageRegistered"; its return is handled under REQUESTCODE_LOGIN_TYPE_SELECT.
	 */
	public void moveLoginTypeSelectActivity(boolean registered) {
		// 起動時のスキップ除外設定
		((SmcPushApplication)getApplication()).setStartupPushSkipState(2);

		Intent intent = new Intent(getApplicationContext(), LoginTypeSelectActivity.class);
		intent.putExtra("MypageRegistered", registered);
		intent.putExtra("BackEnabled", false);
		startActivityForResult(intent, REQUESTCODE_LOGIN_TYPE_SELECT);
	}
	/**
	 * 呼び出し先のActivityの終了時の処理
	 *
	 * @param requestCode 呼び出し元request code
	 * @param resultCode 呼び出し先のresult code
	 * @param data data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUESTCODE_LOGIN:
				// ログインが完了した場合
				LoginError loginError = (LoginError) data.getSerializableExtra(LoginActivity.RESULT_LOGIN_ERROR);

				// Only NO_ERROR, OTHER_ERROR and SYSID_GET_FAIL continue to the type-select
				// screen; any other error returns here without further navigation.
				switch (loginError) {
					case NO_ERROR:
						new LoginPreferences(getApplicationContext()).setLoginStatus(LoginStatus.LOGIN_COMPLETED);
						loginSuccess = true;
						break;

					// A temporary account clears login preferences and the last login date, then
					// replaces this flow with the registration confirmation screen; the return
					// skips the type-select step.
					case TEMPORARY_ACCOUNT:
						// 仮ID
						new LoginPreferences(getApplicationContext()).clear();
						SettingsStore.getInstance(getApplicationContext()).setLastLoginDate("");
						Intent confirmIntent = new Intent(getApplicationContext(), MypageRegistConfirmActivity.class);
						confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(confirmIntent);
						finish();
						return;

					case OTHER_ERROR:
						loginSuccess = false;
						break;

					case SYSID_GET_FAIL:
						loginSuccess = false;
						break;

					default:
						return;
				}
				// Reached after NO_ERROR (true) or the two failure cases (false).
				moveLoginTypeSelectActivity(loginSuccess);
				break;
			case REQUESTCODE_LOGIN_TYPE_SELECT:
				// The result code is not checked, so moveNext runs whenever the type-select screen
				// returns, even if it was cancelled.
				moveNext();
				break;
			default:
				break;
		}
	}

	/**
	 * Activity生成
	 * @param savedInstanceState Bundle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisasterLog.logEnter();
		setContentView(R.layout.activity_base_new);

		// --- 前画面からUIDを引き継ぐ ---
		readDisplayUid();

		// Background is set before the fragment is added; on recreation it is set again while the
		// restored fragment is kept.
		setTopLayoutBackground(R.color.background_color_blue);
		// --- 契約情報表示 ---
		if (savedInstanceState == null) {
			// On recreation the fragment manager restores the existing fragment, so the fragment
			// is added only on first creation.
			showWebFragment();
		}
	}

	/**
	 * Activity 破棄
	 */
	@Override
	public void onDestroy() {
		// Only delegates to the base class; there is nothing of its own to release.
		super.onDestroy();
	}

	/**
	 * The body is empty and does not call super, so the back key is ignored on this screen.
	 */
	@Override
	public void onBackPressed() {
	}
}
