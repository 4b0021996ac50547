/*
 * Handles the answer to the app-setting request started by
 * BaseActivity_new.checkAppSettingWithRetry, choosing between success, a forced update and an
 * error path. A good response has its version map checked against the installed version. A match
 * shows a forced-update dialog. Otherwise the application is marked as checked and the listener's
 * onSucceeded runs. Failed responses and network errors lead to an optional error dialog and then
 * to the home screen's Accident tab. Each outcome reaches the UI through runOnUiThread, so the
 * callback methods themselves need not run on the UI thread.
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.dialog.AlertDialogFragment;
import app.dialog.DialogType;

import app.util.DisasterLog;
import app.util.NavigationIntents;
import app.util.ValidationUtils;

import java.util.Iterator;
import java.util.Map;

import app.preference.LoginPreferences;

import elveto.activity.R;
import elveto.activity.controller.SmcPushApplication;

import api.ApiRequest;

import request.AppSettingRequest;

class AppSettingCallback implements ApiRequest.RequestCallback {
    final BaseActivity_new activity;
    final BaseActivity_new.CheckAppSettingListener listener;
    /**
     * When true, failures first show a network-error dialog; when false they go straight to the
     * home screen.
     */
    final boolean retry;

    AppSettingCallback(BaseActivity_new activity, BaseActivity_new.CheckAppSettingListener listener, boolean retry) {
        this.activity = activity;
        this.listener = listener;
        this.retry = retry;
    }

    /**
     * The listener gets the first say: if onDialogDismissed returns true, it has handled the error
     * and nothing else happens. Otherwise any saved login is flagged as failed and HomeActivity
     * opens on its Accident tab. NEW_TASK with CLEAR_TOP drops activities above an existing
     * HomeActivity, and this activity finishes. onDialogDismissed is also called on the no-retry
     * path, where no dialog was shown.
     */
    private void openHomeAccidentTab(BaseActivity_new.CheckAppSettingListener listener){
        if (!listener.onDialogDismissed(BaseActivity_new.CheckAppSettingDialogType.Error)) {
            if (new LoginPreferences(activity.getApplicationContext()).hasSavedLogin()) {
                new LoginPreferences(activity.getApplicationContext()).setLoginFailed(true);
            }

            Intent homeIntent = new Intent(activity.getApplicationContext(), HomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("KEY_TAB_ITEM", HomeActivity.TabItem.Accident);
            activity.startActivity(homeIntent);
            activity.finish();
        }
    }

    /**
     * With checkRetry, the error dialog is shown, or queued until onResume if the activity is not
     * resumed, and the home navigation waits for its dismissal. The listener is told about the
     * dialog. Without checkRetry, navigation happens at once.
     */
    private void handleNetworkError(BaseActivity_new.CheckAppSettingListener listener,boolean checkRetry){
        Runnable tapAction = () -> {
            openHomeAccidentTab(listener);
        };
        if (checkRetry) {
            AlertDialogFragment networkError = AlertDialogFragment.newInstanceWithConfig(DialogType.FORCED_UPDATE_NETWORK_ERROR, false, new AlertDialogFragment.Callback() {
                @Override
                public void onDismiss() {
                    tapAction.run();
                }
            });
            activity.showDialogInResumedStatus(networkError);
            listener.onDialogShown(networkError, BaseActivity_new.CheckAppSettingDialogType.Error);
        } else {
            tapAction.run();
        }
    }

    /**
     * The text comes from the entry's value and falls back to the default forced-update string
     * when it is null or empty. Both buttons end in finishAnyTask, which closes every task of the
     * app. The positive button first opens the app's store page, with the intent restricted to the
     * store package.
     */
    private void showForceUpdateDialog(Map.Entry entry,BaseActivity_new.CheckAppSettingListener listener) {
        String message = (String)entry.getValue();
        AlertDialogFragment forceUpdate = AlertDialogFragment.newInstance(
                TextUtils.isEmpty(message) ? activity.getString( R.string.dialog_forced_update_message) : message,
                activity.getString( R.string.dialog_update),
                activity.getString( R.string.dialog_cancel),
                null,
                true,
                new AlertDialogFragment.Callback() {
                    @Override
                    public void onClickNegative() {
                        activity.finishAnyTask();
                    }

                    @Override
                    public void onClickPositive() {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=elveto.activity"));
                        intent.setPackage("com.android.vending");
                        activity.startActivity(intent);
                        activity.finishAnyTask();
                    }
                });
        activity.showDialogInResumedStatus(forceUpdate);
        listener.onDialogShown(forceUpdate, BaseActivity_new.CheckAppSettingDialogType.ForceUpdate);
    }

    /**
     * Both failure sources funnel here; the dialog and navigation touch views and start
     * activities, so they are posted to the UI thread.
     */
    private void handleRequestFailure(boolean checkRetry){
        activity.runOnUiThread(() -> {
            handleNetworkError(listener,checkRetry);
        });
    }

    /**
     * Stops at the first entry, in the map's iteration order, for which compareVersions(installed,
     * key) returns zero or less. For example, with one entry whose comparison yields 0, the
     * forced-update dialog is shown and onSucceeded never runs. Only when no entry matches is the
     * application-wide checked flag set, which makes later checks skip the request. An empty map
     * counts as success.
     */
    private void checkVersions(AppSettingRequest.AppSettingResult result){
        String appVersionName = NavigationIntents.getVersionName();
        Iterator<Map.Entry<String, String>> it = result.getAppVersions().entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();

            if (ValidationUtils.compareVersions(appVersionName, entry.getKey()) <= 0) {
                activity.runOnUiThread(() -> {
                    showForceUpdateDialog(entry,listener);
                });
                return;
            }
        }
        if (activity.getApplication() instanceof SmcPushApplication) {
            ((SmcPushApplication) activity.getApplication()).setAppSettingChecked(true);
        }
        activity.runOnUiThread(listener::onSucceeded);
    }

    @Override
    public void networkError() {
        DisasterLog.logWarn("requestAppSetting networkError");
        handleRequestFailure(retry);
    }

    @Override
    public void success(ApiRequest request) {
        AppSettingRequest appSettingRequest = (AppSettingRequest)request;

        // A non-200 status or a missing result is handled like a network error, after logging the
        // API error message if there is one.
        if (200 != request.getStatusCode() || appSettingRequest.getResult()== null) {
            ApiRequest.ApiError requestError = appSettingRequest.getError();
            if (requestError != null) {
                DisasterLog.logWarn(requestError.getMessage());
            }
            handleRequestFailure(retry);
            return;
        }

        AppSettingRequest.AppSettingResult result = appSettingRequest.getResult();

        if (result != null) {
            checkVersions(result);
        } else {
            handleRequestFailure(retry);
        }
    }
}
