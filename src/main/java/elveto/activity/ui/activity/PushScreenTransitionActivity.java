/*
 * Decides where a push leads, using the PushId, HistoryId, PushDialogUrl, PushShowMyPage and
 * PushScreenId extras of its intent. handleCreate passes them to navigateToNextScreen, which
 * routes by push type and, for type 0, by the value ValidationUtils.resolveScreenId returns. A
 * branch restarts the app through SplashActivity with marker extras when no fragment is recorded.
 * It asks for confirmation when the previous screen was edited, sends the user to login first when
 * needed, or opens the target directly. Login results return through onActivityResult under
 * REQUEST_TRANSITION or REQUEST_LOGIN.
 */
package elveto.activity.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.dialog.AlertDialogFragment;
import app.dialog.DialogType;
import app.dialog.ProgressDialogFragment;
import app.fragment.DisasterWebViewFragment;
import app.location.SettingsStore;
import app.push.AccidentRequest;
import app.util.CurrentFragment;
import app.util.DisasterLog;
import app.util.NavigationIntents;
import app.util.TextUtil;
import app.util.ValidationUtils;
import login.LoginError;
import app.preference.LoginPreferences;
import api.ApiRequest;

import java.util.Objects;

import elveto.activity.controller.SmcPushApplication;

public class PushScreenTransitionActivity extends BaseActivity {

	/**
	 * Request codes that onActivityResult uses to tell apart the flows it started.
	 */
	final int REQUEST_TRANSITION = 0;
	final int REQUEST_HOME = 1;
	final int REQUEST_LOGIN = 2;
	final String keyBackToInsurance = "KEY_BACK_TO_INSURANCE";
	/**
	 * Set in openMyPageScreen's direct branch; onActivityResult reads it to decide whether a
	 * failed or cancelled login still opens HomeActivity.
	 */
	boolean backToInsurance;

	/**
	 * Shows a progress dialog, requests the push info for the id, and restarts HomeActivity
	 * whichever callback runs. A network error or a status other than 200 opens Home with no
	 * extras.
	 */
	private void fetchAndOpenPushUrl(final String pushId) {
		ProgressDialogFragment.showProgress(this);
		new AccidentRequest(getApplicationContext(), pushId     ).execute(new ApiRequest.RequestCallback() {
			@Override
			public void networkError() {
				ProgressDialogFragment.dismissProgress();
				Intent restartIntent = new Intent(getApplicationContext(), HomeActivity.class);
				restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(restartIntent);
				finish();
			}

			@Override
			public void success(ApiRequest request) {
				ProgressDialogFragment.dismissProgress();
				AccidentRequest accidentRequest = (AccidentRequest) request;
				int statusCode = accidentRequest.getStatusCode();
				Intent restartIntent = new Intent(getApplicationContext(), HomeActivity.class);
				if (200 == statusCode) {
					// レスポンス結果取得
					String loadUrl = accidentRequest.getInfo().getUrl();
					String initScreen = accidentRequest.getInfo().getInitScreen();
					// The init screen takes precedence; the URL is attached only when the init
					// screen is empty.
					if (TextUtil.isNotEmpty(initScreen)) {
						restartIntent.putExtra("KEY_INITSCREEN", initScreen);
					} else if (TextUtil.isNotEmpty(loadUrl)) {
						// 保持したURLをIntentにセット
						restartIntent.putExtra("pushLoadUrl", loadUrl);
					}
				}
				restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(restartIntent);
				finish();
			}
		});
	}

	/**
	 * With the my-page flag, the URL opens inside HomeActivity through KEY_VIEW_URL; otherwise an
	 * ACTION_VIEW intent hands it to whatever app handles the URI.
	 */
	private void openUrlOrHome(boolean isShowMyPage, String url) {
		Intent restartIntent;
		if (isShowMyPage) {
			restartIntent = new Intent(getApplicationContext(), HomeActivity.class);
			restartIntent.putExtra("KEY_VIEW_URL", url);
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			restartIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		}
		startActivity(restartIntent);
		finish();
	}

	/**
	 * Builds the intent for the given screen and starts it as is when it already targets
	 * HomeActivity. Otherwise it is wrapped in a HomeActivity intent under KEY_NEXT_SCREEN_INTENT
	 * with both transition flags, and the task is cleared so Home becomes its root.
	 */
	private void openNextScreen(int transition) {
		Intent nextIntent = NavigationIntents.createScreenIntent(getApplicationContext(), transition, "2");
		String homeClass = HomeActivity.class.getName();
		// Throws at once if the built intent has no explicit component, since the class-name check
		// below reads it.
		Objects.requireNonNull(nextIntent.getComponent());
		if (homeClass.equals(nextIntent.getComponent().getClassName())) {
			startActivity(nextIntent);
		} else {
			Intent restartIntent = new Intent(getApplicationContext(), HomeActivity.class);
			restartIntent.putExtra("KEY_NEXT_SCREEN_INTENT", nextIntent);
			restartIntent.putExtra("ScreenTransition", true);
			restartIntent.putExtra("ScreenTransitionPush", true);
			restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(restartIntent);
		}
		finish();
	}

	/**
	 * Type 0 is routed by resolveScreenId's result, and type 1 opens disaster information by
	 * history id. Types 2 to 6 go through routeAfterLogin with the type as the id string, so
	 * PushId 4 calls routeAfterLogin("4"). Any other type, including -1 from a missing extra,
	 * restarts through splash.
	 */
	private void navigateToNextScreen(int pushId, String historyId, String linkUrl, String showMyPage, Integer screenId) {
		DisasterLog.logDebug("To Next Screen (Notification)");
		DisasterLog.logDebug("-- type: " + pushId);
		DisasterLog.logDebug("-- history_id: " + historyId);
		DisasterLog.logDebug("-- link_url: " + linkUrl);
		DisasterLog.logDebug("-- show_mypage: " + showMyPage);
		DisasterLog.logDebug("-- screen_id: " + screenId);
		// Computed for every type but used only for type 0.
		int transactionType = ValidationUtils.resolveScreenId(linkUrl, showMyPage, screenId);
		switch (pushId) {
			case 0:
				DisasterLog.logDebug("-- transactionType: " + transactionType);
				switch (transactionType) {
					case 1: // 遷移先画面指定の場合
						openSpecificScreen(screenId);
						return;
					case 2: // 外部ブラウザ表示
						openLinkUrl(linkUrl);
						return;
					case 3: // マイページ直下の画面遷移
						openMyPageScreen(screenId, linkUrl);
						return;
					default:
						openSplash();
						return;
				}
			case 1:
				openDisasterScreen(historyId);
				return;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				routeAfterLogin(String.valueOf(pushId));
				return;
			default:
				openSplash();
				return;
		}
	}

	/**
	 * The callback decides whether to leave the edited screen or stay.
	 */
	private void showConfirmDialog(AlertDialogFragment.Callback callback) {
		AlertDialogFragment.newInstanceWithConfig(DialogType.COMMON_EDIT_DISPOSE_CONFIRM, false, callback).show(getSupportFragmentManager(), "");
	}

	/**
	 * With no current fragment, splash starts with the push markers. After edits, the user
	 * confirms, the edited flag is cleared and splash restarts with KEY_RESTART_APP. With
	 * IS_RUN_PUSH set, the URL is fetched if the user is logged in, else two-factor login runs
	 * under REQUEST_LOGIN. Otherwise splash restarts. The argument is the push type string given
	 * by navigateToNextScreen.
	 */
	private void routeAfterLogin(String historyId) {
		Intent intent;
		if (CurrentFragment.isFragmentNull()) {
			intent = new Intent(getApplicationContext(), SplashActivity.class);
			intent.putExtras(getIntent());
			intent.putExtra("PUSH_ACCIDENT", true);
			intent.putExtra("IS_RUN_PUSH", true);
		} else if (super.isPrevScreenEdited()) {
			showConfirmDialog(new AlertDialogFragment.Callback() {
				@Override
				public void onClickNegative() {
					PushScreenTransitionActivity.this.finish();
				}

				@Override
				public void onClickPositive() {
					((SmcPushApplication) PushScreenTransitionActivity.this.getApplication()).setPrevScreenEdited(false);
					Intent toSplash = new Intent(PushScreenTransitionActivity.this.getApplicationContext(), SplashActivity.class);
					toSplash.putExtras(PushScreenTransitionActivity.this.getIntent());
					toSplash.putExtra("PUSH_ACCIDENT", true);
					toSplash.putExtra("IS_RUN_PUSH", true);
					toSplash.putExtra("KEY_RESTART_APP", true);
					toSplash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					PushScreenTransitionActivity.this.startActivity(toSplash);
					PushScreenTransitionActivity.this.finish();
				}
			});
			return;
		} else if (getIntent().getBooleanExtra("IS_RUN_PUSH", false)) {
			if (new LoginPreferences(getApplicationContext()).isLoggedIn()) {
				fetchAndOpenPushUrl(historyId);
				return;
			} else {
				intent = new Intent(getApplicationContext(), TwoFactorAuthActivity.class);
				intent.putExtra("PUSH_ACCIDENT", true);
				intent.putExtra("IS_RUN_PUSH", true);
				intent.putExtras(getIntent());
				startActivityForResult(intent, this.REQUEST_LOGIN);
				return;
			}
		} else {
			intent = new Intent(getApplicationContext(), SplashActivity.class);
			intent.putExtras(getIntent());
			intent.putExtra("PUSH_ACCIDENT", true);
			intent.putExtra("IS_RUN_PUSH", true);
			intent.putExtra("KEY_RESTART_APP", true);
		}
		// Clearing the task leaves splash as the only activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Without a current fragment, restarts through splash with PUSH_BROWSER. When this activity
	 * was started with PUSH_BROWSER, the URL opens inside HomeActivity; otherwise startActionView
	 * opens it. A null or empty URL just finishes.
	 */
	private void openLinkUrl(String linkUrl) {
		if (CurrentFragment.isFragmentNull()) {
			Intent restartIntent = new Intent(getApplicationContext(), SplashActivity.class);
			restartIntent.putExtras(getIntent());
			restartIntent.putExtra("PUSH_BROWSER", true);
			startActivity(restartIntent);
			finish();
			return;
		}
		if (linkUrl != null && !linkUrl.isEmpty()) {
			if (getIntent().hasExtra("PUSH_BROWSER")) {
				Intent urlIntent = new Intent(getApplicationContext(), HomeActivity.class);
				urlIntent.putExtra("KEY_VIEW_URL", linkUrl);
				startActivity(urlIntent);
			} else {
				startActionView(linkUrl);
			}
		}
		finish();
	}

	/**
	 * Without a current fragment, restarts through splash marked PUSH_DISASTER. For a non-empty id
	 * it finishes itself and closes the activity hosting a current DisasterWebViewFragment. It
	 * then opens HomeActivity if PUSH_DISASTER was set, else DisasterInformationActivity.
	 */
	private void openDisasterScreen(String diasterId) {
		Intent restartIntent;
		if (CurrentFragment.isFragmentNull()) {
			restartIntent = new Intent(getApplicationContext(), SplashActivity.class);
			restartIntent.putExtra("PUSH_DISASTER", true);
			restartIntent.putExtras(getIntent());
			startActivity(restartIntent);
			finish();
		} else if (ValidationUtils.isNonEmpty(diasterId)) {
			finish();
			if (CurrentFragment.getFragmentName().equals(DisasterWebViewFragment.class.getSimpleName())) {
				Activity activity = CurrentFragment.getFragment().getActivity();
				if (activity != null) {
					activity.finish();
				}
			}
			if (getIntent().hasExtra("PUSH_DISASTER")) {
				restartIntent = new Intent(getApplicationContext(), HomeActivity.class);
			} else {
				restartIntent = new Intent(getApplicationContext(), DisasterInformationActivity.class);
			}
			restartIntent.putExtra("HistoryId", diasterId);
			// putExtras runs after putExtra, so a HistoryId in the incoming intent overwrites the
			// one just set.
			restartIntent.putExtras(getIntent());
			startActivity(restartIntent);
		}
	}

	/**
	 * initScreen receives the link URL and is attached as KEY_INITSCREEN only for screen 33.
	 * Logged-in users get the screen intent directly; others get TwoFactorAuthActivity with its
	 * extras plus PUSH_SPECIFIC_MYPAGE. Both start under REQUEST_TRANSITION.
	 */
	private void openMyPageScreen(final int screenId, final String initScreen) {
		Intent restartIntent;
		if (CurrentFragment.isFragmentNull()) {
			restartIntent = new Intent(getApplicationContext(), SplashActivity.class);
			restartIntent.putExtras(getIntent());
			restartIntent.putExtra("PUSH_SPECIFIC_MYPAGE", true);
			// Uses the same key as keyBackToInsurance, which the direct branch reads from the
			// incoming intent.
			restartIntent.putExtra("KEY_BACK_TO_INSURANCE", true);
			startActivity(restartIntent);
			finish();
		} else if (super.isPrevScreenEdited()) {
			showConfirmDialog(new AlertDialogFragment.Callback() {
				@Override
				public void onClickNegative() {
					PushScreenTransitionActivity.this.finish();
				}

				@Override
				public void onClickPositive() {
					((SmcPushApplication) PushScreenTransitionActivity.this.getApplication()).setPrevScreenEdited(false);
					Intent nextIntent = NavigationIntents.createScreenIntent(PushScreenTransitionActivity.this.getApplicationContext(), screenId, "2");
					if (screenId == 33 && !TextUtils.isEmpty(initScreen)) {
						nextIntent.putExtra("KEY_INITSCREEN", initScreen);
					}
					if (new LoginPreferences(PushScreenTransitionActivity.this.getApplicationContext()).isLoggedIn()) {
						PushScreenTransitionActivity.this.startActivityForResult(nextIntent, REQUEST_TRANSITION);
					} else {
						nextIntent.putExtra("PUSH_SPECIFIC_MYPAGE", true);
						Intent loginIntent = new Intent(PushScreenTransitionActivity.this.getApplicationContext(), TwoFactorAuthActivity.class);
						loginIntent.putExtras(nextIntent);
						PushScreenTransitionActivity.this.startActivityForResult(loginIntent, REQUEST_TRANSITION);
					}
				}
			});
		} else {
			// Stored for onActivityResult, which runs after the started screen returns.
			this.backToInsurance = getIntent().getBooleanExtra(this.keyBackToInsurance, false);
			boolean fromLogin = getIntent().getBooleanExtra("PUSH_SPECIFIC_MYPAGE", false);
			Intent myPageIntent = NavigationIntents.createScreenIntent(getApplicationContext(), screenId, "2");
			myPageIntent.putExtra("PUSH_SPECIFIC_MYPAGE", fromLogin);
			if (screenId == 33 && !TextUtils.isEmpty(initScreen)) {
				myPageIntent.putExtra("KEY_INITSCREEN", initScreen);
			}
			if (new LoginPreferences(getApplicationContext()).isLoggedIn()) {
				startActivityForResult(myPageIntent, this.REQUEST_TRANSITION);
			} else {
				// Overrides the copied fromLogin value, so the login screen gets true in every
				// case.
				myPageIntent.putExtra("PUSH_SPECIFIC_MYPAGE", true);
				restartIntent = new Intent(getApplicationContext(), TwoFactorAuthActivity.class);
				restartIntent.putExtras(myPageIntent);
				startActivityForResult(restartIntent, this.REQUEST_TRANSITION);
			}
		}
	}

	/**
	 * Follows the same four cases as routeAfterLogin, but with IS_RUN_PUSH set it opens the screen
	 * through openNextScreen instead of fetching a URL.
	 */
	private void openSpecificScreen(int screenId) {
		Intent restartIntent;
		if (CurrentFragment.isFragmentNull()) {
			restartIntent = new Intent(getApplicationContext(), SplashActivity.class);
			restartIntent.putExtras(getIntent());
			restartIntent.putExtra("PUSH_SPECIFIC_SCREEN", true);
			restartIntent.putExtra("IS_RUN_PUSH", true);
		} else if (super.isPrevScreenEdited()) {
			showConfirmDialog(new AlertDialogFragment.Callback() {
				@Override
				public void onClickNegative() {
					PushScreenTransitionActivity.this.finish();
				}

				@Override
				public void onClickPositive() {
					((SmcPushApplication) PushScreenTransitionActivity.this.getApplication()).setPrevScreenEdited(false);
					Intent restartIntent = new Intent(PushScreenTransitionActivity.this.getApplicationContext(), SplashActivity.class);
					restartIntent.putExtras(PushScreenTransitionActivity.this.getIntent());
					restartIntent.putExtra("PUSH_SPECIFIC_SCREEN", true);
					restartIntent.putExtra("IS_RUN_PUSH", true);
					restartIntent.putExtra("KEY_RESTART_APP", true);
					restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					PushScreenTransitionActivity.this.startActivity(restartIntent);
					PushScreenTransitionActivity.this.finish();
				}
			});
			return;
		} else if (getIntent().getBooleanExtra("IS_RUN_PUSH", false)) {
			openNextScreen(screenId);
			return;
		} else {
			restartIntent = new Intent(getApplicationContext(), SplashActivity.class);
			restartIntent.putExtras(getIntent());
			restartIntent.putExtra("PUSH_SPECIFIC_SCREEN", true);
			restartIntent.putExtra("IS_RUN_PUSH", true);
			restartIntent.putExtra("KEY_RESTART_APP", true);
		}
		// A restart through splash replaces the whole task.
		restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(restartIntent);
		finish();
	}

	/**
	 * KEY_RESTART_APP is added only when a fragment is recorded, meaning a screen of the app was
	 * already open.
	 */
	private void openSplash() {
		Intent restartIntent = new Intent(getApplicationContext(), SplashActivity.class);
		if (!CurrentFragment.isFragmentNull()) {
			restartIntent.putExtra("KEY_RESTART_APP", true);
		}
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(restartIntent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent restartIntent;
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != this.REQUEST_TRANSITION) {
			if (requestCode == this.REQUEST_HOME) {
				openNextScreen(data.getIntExtra("ScreenTransition", -1));
				return;
			} else if (requestCode == this.REQUEST_LOGIN) {
				LoginError error = (LoginError) data.getSerializableExtra("RESULT_LOGIN_ERROR");
				switch (error) {
					case SYSID_GET_FAIL:
					case OTHER_ERROR:
						if (new LoginPreferences(PushScreenTransitionActivity.this.getApplicationContext()).isLoggedIn()) {
							new LoginPreferences(PushScreenTransitionActivity.this.getApplicationContext()).setLoggedIn(true);
						}
						restartIntent = new Intent(getApplicationContext(), HomeActivity.class);
						restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(restartIntent);
						break;
					case PASSWORD_MISMATCH:
					case PASSWORD_CHANGED:
					case ACCOUNT_LOCK:
					case ACCOUNT_PERMANENT_LOCK:
						restartIntent = new Intent(getApplicationContext(), LoginActivity.class);
						restartIntent.putExtras(getIntent());
						restartIntent.putExtra("PUSH_ACCIDENT", data.getBooleanExtra("PUSH_ACCIDENT", false));
						// Retrying under the same request code brings the next login result back
						// into this switch.
						startActivityForResult(restartIntent, this.REQUEST_LOGIN);
						return;
					case BACK:
					case TEMPORARY_ACCOUNT:
						// Saved login state and the last login date are wiped before the
						// registration confirmation screen opens.
						new LoginPreferences(PushScreenTransitionActivity.this.getApplicationContext()).clear();
						SettingsStore.getInstance(PushScreenTransitionActivity.this.getApplicationContext()).setLastLoginDate("");
						Intent mypageIntent = new Intent(getApplicationContext(), MypageRegistConfirmActivity.class);
						mypageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mypageIntent);
						break;
					case NO_ERROR:
						// The push id comes from the result's int extra; a missing one becomes
						// "-1".
						fetchAndOpenPushUrl(String.valueOf(data.getIntExtra("PushId", -1)));
						return;
					default:
						return;
				}
			} else {
				return;
			}
		} else {
			// Null data or no error code finishes at once.
			LoginError loginError = data == null ? null : (LoginError) data.getSerializableExtra("RESULT_LOGIN_ERROR");
			if (loginError == null) {
				finish();
				return;
			}
			switch (loginError) {
				case SYSID_GET_FAIL:
				case OTHER_ERROR:
				case BACK:
					// Home is reopened only when the flow was flagged with KEY_BACK_TO_INSURANCE;
					// both paths then reach finish.
					if (this.backToInsurance) {
						restartIntent = new Intent(getApplicationContext(), HomeActivity.class);
						startActivity(restartIntent);
						break;
					}
					break;
				case PASSWORD_MISMATCH:
				case PASSWORD_CHANGED:
				case ACCOUNT_LOCK:
				case ACCOUNT_PERMANENT_LOCK:
					restartIntent = new Intent(getApplicationContext(), LoginActivity.class);
					restartIntent.putExtra("KEY_EXIST_LOGIN", true);
					// Login is retried with the init screen and my-page flag copied from the
					// failed result, under the same request code.
					restartIntent.putExtra("KEY_INITSCREEN", data.getStringExtra("KEY_INITSCREEN"));
					restartIntent.putExtra("PUSH_SPECIFIC_MYPAGE", data.getBooleanExtra("PUSH_SPECIFIC_MYPAGE", false));
					startActivityForResult(restartIntent, this.REQUEST_TRANSITION);
					return;
				case NO_ERROR:
					// On success the returned URL opens in Home if the my-page flag came back,
					// else in an external viewer.
					openUrlOrHome(data.getBooleanExtra("PUSH_SPECIFIC_MYPAGE", false), data.getStringExtra("RESULT_LOGIN_URL"));
					return;
				default:
					return;
			}
		}
		finish();
	}

	@Override
	protected void handleCreate(Bundle savedInstanceState) {
		DisasterLog.logEnter();
		Intent intent = getIntent();
		// PushId is read as an int, matching what PushDialogActivity sends; a missing one becomes
		// -1 and leads to splash.
		if (intent != null) {
			// 引数の内容を抜き出してナビゲート処理を呼ぶ
			navigateToNextScreen(
					getIntent().getIntExtra("PushId", -1)
					, intent.getStringExtra("HistoryId")
					, intent.getStringExtra("PushDialogUrl")
					, intent.getStringExtra("PushShowMyPage")
					, ValidationUtils.parseIntOrMinusOne(intent.getStringExtra("PushScreenId"))
			);
		}
	}

}
