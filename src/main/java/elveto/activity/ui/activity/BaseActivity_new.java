/*
 * Base activity for the app's screens, holding lifecycle-aware helpers for dialogs and navigation,
 * runtime permission requests, toolbar access and the app-setting check. onResume and onPause
 * track whether the activity is in the foreground. While it is not, the *InResumedStatus methods
 * queue their work in resumeTasks, which onResume drains in order. Permission requests go through
 * a PermissionRequester built in onCreate and answered through onRequestPermissionsResult.
 * checkAppSettingWithRetry hands server results to AppSettingCallback, which calls back into this
 * class to show dialogs and finish tasks.
 */
package elveto.activity.ui.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import app.dialog.AddressInputDialog;
import app.dialog.AlertDialogFragment;
import app.dialog.BaseDialogFragment;
import app.dialog.DialogType;

import app.fragment.BaseWebFragment;

import app.prefs.AppPrefs;
import app.prefs.NoBackupPrefs;

import app.util.DisasterLog;
import app.util.PermissionRequester;
import app.util.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

import async.AsyncRunner;

import elveto.activity.R;
import elveto.activity.controller.SmcPushApplication;

import request.AppSettingRequest;

public abstract class BaseActivity_new extends AppCompatActivity {

    public enum CheckAppSettingDialogType {
        Error,
        ForceUpdate
    }

    /**
     * Receives the outcome of checkAppSetting. onSucceeded runs when no forced update applies, and
     * onDialogShown runs for each error or forced-update dialog. onDialogDismissed runs after an
     * error; returning true stops the default navigation to the home screen.
     */
    protected interface CheckAppSettingListener {
        void onSucceeded();
        void onDialogShown(AlertDialogFragment dialog, CheckAppSettingDialogType type);
        boolean onDialogDismissed(CheckAppSettingDialogType type);
    }

    public class ActivityResult {
        public final int requestCode;
        public final int resultCode;
        public final Intent data;
        public ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /**
     * True only between onResume and onPause; it starts false, so work requested before the first
     * onResume is queued.
     */
    private boolean resumed;
    /**
     * Deferred dialog shows and activity starts, run in insertion order by the next onResume and
     * then cleared.
     */
    private final List<Runnable> resumeTasks = new ArrayList<>();
    /**
     * Starts false, so before the first onResume both resumed and paused are false; isPausedStatus
     * reports true only after an onPause.
     */
    private boolean paused = false;
    /**
     * Created in onCreate; any permission method called before that dereferences a null helper.
     */
    private PermissionRequester permissionHelper;
    protected ActivityResult activityResult = null;
    /**
     * Shared positive-button handler for the dialogs built by the create*PermissionDialog methods:
     * it opens the app's system settings page, where a permission can be granted by hand.
     */
    private AlertDialogFragment.Callback dialogListener = new AlertDialogFragment.Callback(){
        @Override
        public void onClickPositive() {
            kickApplicationSettings();
        }
    };

    public boolean isResumedStatus() {
        return resumed;
    }

    public boolean isPausedStatus() {
        return paused;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is set before the queued tasks run, so a task that calls an *InResumedStatus
        // method acts at once instead of adding to the list being iterated.
        resumed = true;
        paused = false;

        for (Runnable runnable : resumeTasks) {
            runnable.run();
        }

        // Clearing after the loop means each queued task runs once.
        resumeTasks.clear();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // From here until the next onResume, *InResumedStatus calls are queued instead of run.
        resumed = false;
        paused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The click timing kept by ValidationUtils is reset whenever the activity stops.
        ValidationUtils.resetClickTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.permissionHelper = new PermissionRequester(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // When the content fragment forbids going back, the press is dropped.
        if (isEnableBackKey()) {
            super.onBackPressed();
        }
    }

    /**
     * Asks before discarding edits. Confirming clears the "Edited" preference and then leaves
     * through callSuperOnBackPressed, which skips the isEnableBackKey check of this class's
     * onBackPressed.
     */
    public void showEditCancelDialog() {
        DisasterLog.logEnter();
        AlertDialogFragment dialog = AlertDialogFragment.newInstanceWithConfig(DialogType.COMMON_EDIT_CANCEL_CHECK, false, new AlertDialogFragment.Callback() {
            @Override
            public void onClickPositive() {
                AppPrefs.putBoolean(getApplicationContext(), "Edited", false);
                callSuperOnBackPressed();
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Lets the anonymous dialog callback reach AppCompatActivity.onBackPressed directly; calling
     * onBackPressed there would route through the override above.
     */
    private void callSuperOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper holds the granted, denied and rationale callbacks given when the request was
        // made, and receives the system's answer only through this forward.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The location-settings dialog that a report fragment's LocationController opens answers the
     * activity (request 10001); it is handed on to the fragment shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only that request code is forwarded, and only when a fragment sits in
        // contents_container; other results stop at the base class.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.contents_container);
        if (requestCode == 10001 && shown != null) {
            shown.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 戻るキー
     */
    public boolean isEnableBackKey() {
        // A BaseWebFragment in contents_container decides through allowsBack; any other fragment,
        // or none, allows the back press.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.contents_container);
        if (fragment instanceof BaseWebFragment) {
            return ((BaseWebFragment) fragment).allowsBack();
        }
        return true;
    }

    public void showDialog(BaseDialogFragment dialog) {
        // Uses the dialog's type name as the fragment tag, while the other show methods use an
        // empty tag.
        dialog.show(getSupportFragmentManager(), dialog.getDialogTypeName());
    }

    public void showDialogInResumedStatus(AlertDialogFragment dialog) {
        // Committing a fragment after the state is saved throws IllegalStateException, so outside
        // the resumed state the dialog is queued for the next onResume.
        if (isResumedStatus()) {
            dialog.show(getSupportFragmentManager(), "");
        }
        else {
            resumeTasks.add(() -> {
                showDialogNow(dialog);
            });
        }
    }

    private void showDialogNow(AlertDialogFragment dialog) {
        dialog.show(getSupportFragmentManager(), "");
    }

    public void showCommonDialog(AlertDialogFragment dialog) {
        // A null dialog is ignored, so rationale callbacks built with no dialog show nothing;
        // other dialogs are shown through AsyncRunner.execute.
        if (dialog != null) {
            AsyncRunner.execute(() -> showCommonDialogNow(dialog));
        }
    }

    private java.lang.Object showCommonDialogNow(AlertDialogFragment dialog) {
        dialog.show(getSupportFragmentManager(), "");
        return null;
    }

    /**
     * These show* wrappers all route to showCommonDialog and differ only in which permission flow
     * calls them.
     */
    private void showLocationPermissionDialog(AlertDialogFragment dialog) {
        this.showCommonDialog(dialog);
    }

    private void showCallPhonePermissionDialog(AlertDialogFragment dialog) {
        this.showCommonDialog(dialog);
    }

    /**
     * Builds a fresh camera dialog on each call, which is what requestCameraAndStoragePermission
     * shows even though storage is requested too.
     */
    private void showCameraPermissionDialog() {
        AlertDialogFragment dialog = createCameraPermissionDialog();
        this.showCommonDialog(dialog);
    }

    private void showCameraPermissionDeniedDialog(AlertDialogFragment dialog) {
        this.showCommonDialog(dialog);
    }

    private void showCameraPermissionRationaleDialog(AlertDialogFragment dialog) {
        this.showCommonDialog(dialog);
    }

    private void showStoragePermissionDialog(AlertDialogFragment dialog) {
        this.showCommonDialog(dialog);
    }

    /**
     * Both creators attach dialogListener, so the positive button opens the app's settings page.
     */
    private AlertDialogFragment createLocationPermissionDialog() {
        return AlertDialogFragment.newInstanceWithConfig(DialogType.LOCATION_PERMISSION_COMFIRM, true, dialogListener);
    }

    private AlertDialogFragment createStoragePermissionDialog() {
        return AlertDialogFragment.newInstanceWithConfig(DialogType.EXTERNAL_STORAGE_PERMISSION_COMFIRM, true, dialogListener);
    }
    public boolean shouldShowLocationRequestPermissionRationale() {
        Context appContext = getApplicationContext();
        // While the "show_location_permission" flag reads false, the rationale is reported as
        // needed and the platform is not asked; after that, the platform's rationale answer for
        // fine location is returned.
        boolean isAuthShownInitial = NoBackupPrefs.companion.getFlag(appContext, "show_location_permission");
        if (isAuthShownInitial == false) {
            return true;
        }
        return shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
    }

//=======================================================
// toolbar
//=======================================================

    public void setToolbarBackgroundColorId(int colorId) {
        // Takes a color resource id and resolves it, not a color value; setToolbarTitleColor and
        // setToolbarCancelColor do the same.
        getToolbar().setBackgroundColor(getResources().getColor(colorId));
    }

    public void setSupportActionBar() {
        setSupportActionBar(getToolbar());
    }

    /**
     * Looks the toolbar up on every call, so each toolbar method needs a layout containing
     * R.id.toolbar; without it findViewById returns null and the call throws.
     */
    private Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    public void clearToolbarBackIcon() {
        // A null icon removes the navigation button.
        getToolbar().setNavigationIcon(null);
    }

    public void setToolbarBackIcon(int rsc) {
        getToolbar().setNavigationIcon(rsc);
    }


    public void setToolbarBackListener(View.OnClickListener listener) {
        getToolbar().setNavigationOnClickListener(listener);
    }

    public void setToolbarTitle(String title) {
        getToolbar().setTitle(title);
    }

    public void setToolbarTitle(int titleId) {
        getToolbar().setTitle(titleId);
    }

    public void setToolbarTitleColor(int colorId) {
        getToolbar().setTitleTextColor(getResources().getColor(colorId));
    }

    private Button getToolbarCancelButton() {
        // The button, text and right-side lookups search only inside the toolbar view.
        return (Button)findViewById(R.id.toolbar).findViewById(R.id.button_toolbar_cancel);
    }

    public void setToolbarCancelColor(int colorId) {
        getToolbarCancelButton().setTextColor(getResources().getColor(colorId));
    }

    public void setToolbarCancelListener(View.OnClickListener listener) {
        getToolbarCancelButton().setOnClickListener(listener);
    }

    public void showToolbarCancel(boolean visible) {
        getToolbarCancelButton().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private TextView getToolbarAccidentCancelText() {
        return (TextView)findViewById(R.id.toolbar).findViewById(R.id.textView_toolbar_accident_cancel);
    }

    public void setToolbarAccidentCancelListener(View.OnClickListener listener) {
        getToolbarAccidentCancelText().setOnClickListener(listener);
    }

    public void showToolbarAccidentCancel(boolean visible) {
        getToolbarAccidentCancelText().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private TextView getToolbarAccidentRegText() {
        return (TextView)findViewById(R.id.toolbar).findViewById(R.id.textView_toolbar_Registration);
    }

    public void setToolbarAccidentRegListener(View.OnClickListener listener) {
        getToolbarAccidentRegText().setOnClickListener(listener);
    }

    public void showToolbarAccidentReg(boolean visible) {
        getToolbarAccidentRegText().setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    //ToolbarRightLayout
    private View getToolbarRightLayout() {
        return findViewById(R.id.toolbar).findViewById(R.id.toolbar_right_layout);
    }

    public void setToolbarRightLayoutListener(View.OnClickListener listener) {
        getToolbarRightLayout().setOnClickListener(listener);
    }

    public void showToolbarRightLayout(boolean visible) {
        getToolbarRightLayout().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    //Toolbar右ImageView
    private ImageView getToolbarRightImageView() {
        return (ImageView)findViewById(R.id.toolbar).findViewById(R.id.toolbar_right_image_view);
    }

    public void setToolbarRightIcon(int rsc) {
        getToolbarRightImageView().setImageResource(rsc);
    }

    public void showToolbarRightImageView(boolean visible) {
        getToolbarRightImageView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    //LinearLayout
    private LinearLayout getToolbarLayout() {
        return (LinearLayout)findViewById(R.id.layout_toolbar);
    }

    public void showToolbar(boolean visible) {
        getToolbarLayout().setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    public void setTopLayoutBackground(int rsc) {
        // Sets the background on the window's decor view, behind every view of the activity.
        View v = getWindow().getDecorView();
        v.setBackgroundResource(rsc);
    }

    public void overlayToolbar() {
        // Brings the toolbar layout to the front and gives the content container fresh
        // wrap-content params with no BELOW rule, so the content is no longer placed under the
        // toolbar and can sit beneath it.
        getToolbarLayout().bringToFront();

        RelativeLayout.LayoutParams linearParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearParams.removeRule(RelativeLayout.BELOW);

        findViewById(R.id.parent_layout_contents_container).setLayoutParams(linearParams);
    }

//=======================================================
// BottomTabLayout
//=======================================================

    public TabLayout getBottomTabLayout() {
        return (TabLayout)findViewById(R.id.bottom_tab_layout);
    }

//=======================================================
// Permission check
//=======================================================

    public boolean isFineLocationGranted() {
        // Passes fine and coarse together to hasPermissions, while isFineOrCoarseLocationGranted
        // accepts either one.
        return permissionHelper.hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    public boolean isFineOrCoarseLocationGranted() {
        boolean fineLocation = permissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarseLocation = permissionHelper.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

        // Both lookups run before combining; the result is true if either permission is held.
        return fineLocation | coarseLocation;
    }

    public boolean isBackgroundLocationGranted() {
        // Background location is a separate permission only from Android 10 (API 29); below that
        // it comes with foreground location, so the foreground check answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return permissionHelper.isBackgroundLocationGranted();
        }
        return isFineLocationGranted();
    }

    public void requestAccessBackgroundLocationPermission(int requestCode, Runnable granted, Runnable denied, Runnable rationale) {
        // The permission is named by string literal; the callbacks are passed on in granted,
        // denied, rationale order.
        permissionHelper.requestPermissions(requestCode, new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, granted, denied, rationale);
    }

    public void requestAccessForegroundLocationPermission(int requestCode, AlertDialogFragment dialog, Runnable denied, Runnable granted) {
        // This method takes denied before granted, but the helper is called with granted then
        // denied. The rationale shows the given dialog; with the null dialog of the three-argument
        // overload, showCommonDialog ignores it.
        permissionHelper.requestPermissions(requestCode, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, granted, denied, () -> showLocationPermissionDialog(dialog));
    }

    public void requestAccessForegroundLocationPermission(int requestCode, Runnable denied, Runnable granted) {
        requestAccessForegroundLocationPermission(requestCode, null, denied, granted);
    }

    public void requestAccessForegroundLocationPermissionWithDialog(int requestCode, Runnable granted) {
        AlertDialogFragment dialog = createLocationPermissionDialog();
        // Passes null for denied; the rationale shows a location dialog whose positive button
        // opens app settings.
        requestAccessForegroundLocationPermission(requestCode, dialog, null, granted);
    }

    public void showStartBrowserErrorDialog() {
        // Called when starting a URL viewer throws; with no callback, dismissing only closes it.
        AlertDialogFragment dialog = AlertDialogFragment.newInstanceWithConfig(DialogType.COMMON_ERROR_BROWSER, true, null);
        dialog.show(this.getSupportFragmentManager(), "");
    }

    public void kickApplicationSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the settings screen at this app's own details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    //=======================================================
// URL control
//=======================================================

    private void callPhoneDirect(String phoneNo) {
        callPhone(phoneNo);
    }

    public void callPhoneWithPermission(String phoneNo) {
        // 10109 is the request code for this request; the number is dialed only from the granted
        // callback.
        requestCallPhonePermission(10109, () -> {
            this.callPhoneDirect(phoneNo);
        });
    }

    public void callPhone(String phoneNo) {
        // Hands a tel: URI to ACTION_VIEW, with the number appended as given.
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("tel:" + phoneNo)));
    }

    public void callPhone(String phoneNo, String agencyName) {
        // With an agency name, an AddressInputDialog is shown, and the number it passes to its
        // selection listener is dialed after permission. Without one, a confirmation dialog
        // showing the number leads to the same permission-then-dial path on its positive button.
        if (!TextUtils.isEmpty(agencyName)) {
            AddressInputDialog addressInputDialog = new AddressInputDialog();
            Bundle bundle = new Bundle();
            AddressInputDialog.putArguments(bundle, phoneNo, agencyName);
            addressInputDialog.setArguments(bundle);
            addressInputDialog.setOnSelectedListener(this::callPhoneWithPermission);
            addressInputDialog.show(this.getSupportFragmentManager(), "");
            return;
        }
        String message = this.getString(R.string.agency_calling);
        String okTxt = this.getString(R.string.dialog_cancel);
        AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(phoneNo, message, okTxt, null, true, new AlertDialogFragment.Callback() {
            @Override
            public void onClickPositive() {
                callPhoneWithPermission(phoneNo);
            }
        });
        this.showCommonDialog(alertDialog);
    }

    public void sendMailTo(String recipientLink) {
        // Prefixes mailto: so that sendEmailByScheme accepts it.
        this.sendEmailByScheme(Uri.parse("mailto:" + recipientLink));
    }

    public void sendEmailByScheme(Uri uri) {
        // Only mailto URIs are sent; null or any other scheme just logs a warning. A start
        // failure, such as no mail app, is logged instead of thrown.
        if (uri != null && "mailto".equals(uri.getScheme())) {
            try {
                startActivity(new Intent("android.intent.action.SENDTO", uri));
                return;
            } catch (Exception ex) {
                DisasterLog.logError("failed to start mail app [" + uri.toString() + "] msg[" + ex.getMessage() + "]");
                return;
            }
        }
        DisasterLog.logWarn("invalid email scheme");
    }

    public void startActionViewNewTask(String url) {
        // Any start failure, for example no app that handles the URL, shows the browser error
        // dialog; NEW_TASK starts the viewer in its own task.
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception ex) {
            showStartBrowserErrorDialog();
        }
    }

    public void startActionView(String url) {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (Exception ex) {
            showStartBrowserErrorDialog();
        }
    }

    public void finishAnyTask() {
        // Finishes and removes every task of this app, so it also leaves the recents list. Without
        // an ActivityManager, it falls back to finishAffinity, which finishes this activity and
        // those below it in the current task with the same affinity.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.AppTask task : manager.getAppTasks()) {
                task.finishAndRemoveTask();
            }
        } else {
            finishAffinity();
        }
    }

    public void startActivityInResumedStatus(Intent intent) {
        // Same deferral as showDialogInResumedStatus: while not resumed, the start waits for the
        // next onResume.
        if (isResumedStatus()) {
            startActivity(intent);
        } else {
            resumeTasks.add(() -> {
                startActivityNow(intent);
            });
        }
    }

    private void startActivityNow(Intent intent) {
        startActivity(intent);
    }

    public void startActivityForResultInResumedStatus(Intent intent, int requestCode) {
        // The request code is captured with the intent, so a deferred start still delivers its
        // result to onActivityResult under that code.
        if (isResumedStatus()) {
            startActivityForResult(intent, requestCode);
        } else {
            resumeTasks.add(() -> {
                startActivityForResultNow(intent, requestCode);
            });
        }
    }

    private void startActivityForResultNow(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void requestCameraPermission(int requestCode, AlertDialogFragment dialog, Runnable granted) {
        // There is no denied callback; the rationale shows the given dialog, or nothing if it is
        // null.
        permissionHelper.requestPermission(requestCode, Manifest.permission.CAMERA, granted, null, () -> showCameraPermissionRationaleDialog(dialog));
    }

    public void requestCallPhonePermission(int requestCode, AlertDialogFragment dialog, Runnable granted) {
        permissionHelper.requestPermission(requestCode, Manifest.permission.CALL_PHONE, granted, null, () -> showCallPhonePermissionDialog(dialog));
    }

    public void requestCameraPermission(int requestCode, AlertDialogFragment dialog, Runnable denied, Runnable granted) {
        // The parameter order is denied then granted, while the helper takes granted then denied;
        // the rationale callback shows the passed dialog.
        permissionHelper.requestPermission(requestCode, Manifest.permission.CAMERA, granted, denied, () -> showCameraPermissionDeniedDialog(dialog));
    }

    private AlertDialogFragment createCallPhonePermissionDialog() {
        return AlertDialogFragment.newInstanceWithConfig(DialogType.CALLPHONE_PERMISSION_COMFIRM, true, dialogListener);
    }

    public void requestCameraPermission(int requestCode, Runnable runnable) {
        AlertDialogFragment dialog = createCameraPermissionDialog();
        requestCameraPermission(requestCode, dialog, runnable);
    }

    private AlertDialogFragment createCameraPermissionDialog() {
        return AlertDialogFragment.newInstanceWithConfig(DialogType.CAMERA_INTENT_PERMISSION_COMFIRM, true, dialogListener);
    }

    public void requestCallPhonePermission(int requestCode, Runnable granted) {
        AlertDialogFragment dialog = createCallPhonePermissionDialog();
        requestCallPhonePermission(requestCode, dialog, granted);
    }

    public void requestCameraAndStoragePermission(int requestCode, Runnable granted) {
        // Requests storage and camera together; the rationale shows a new camera dialog whichever
        // permission is refused.
        permissionHelper.requestPermissions(requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, granted, null, () -> showCameraPermissionDialog());
    }

    public void requestWriteExternalStoragePermission(int requestCode, AlertDialogFragment dialog, Runnable granted) {
        permissionHelper.requestPermission(requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE, granted, null, () -> showStoragePermissionDialog(dialog));
    }

    public void requestWriteExternalStoragePermission(int requestCode, Runnable runnable) {
        AlertDialogFragment dialog = createStoragePermissionDialog();
        requestWriteExternalStoragePermission(requestCode, dialog, runnable);
    }

    protected void checkAppSetting(BaseActivity_new.CheckAppSettingListener listener) {
        // Default entry: failures show a network-error dialog before navigating home.
        checkAppSettingWithRetry(listener, true);
    }

    protected void checkAppSettingWithRetry(BaseActivity_new.CheckAppSettingListener listener, boolean checkRetry) {
        // Once AppSettingCallback has marked the application as checked, later calls skip the
        // request and report success. runOnUiThread runs the listener at once on the UI thread and
        // posts it otherwise. Applications other than SmcPushApplication always send a request.
        if (this.getApplication() instanceof SmcPushApplication && ((SmcPushApplication) this.getApplication()).isAppSettingChecked()) {
            runOnUiThread(listener::onSucceeded);
            return;
        }
        // A new request and callback are made per call; all outcomes come back through
        // AppSettingCallback.
        AppSettingRequest request = new AppSettingRequest(this.getApplicationContext());
        request.execute(new AppSettingCallback(this,listener,checkRetry));
    }

}
