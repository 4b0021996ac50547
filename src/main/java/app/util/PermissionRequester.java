/*
 * Wraps Android runtime permission requests for one Activity and reports each outcome through one
 * of three callbacks. requestPermissions either runs onGranted at once or stores the request and
 * asks the system. The Activity must forward its onRequestPermissionsResult here, where the stored
 * request is matched by code, sorted into granted, rationale or denied, and then cleared. Only one
 * request is held at a time.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.prefs.NoBackupPrefs;

public class PermissionRequester {

    private void logPermission(String message) {
        DisasterLog.logDebugWithTag("Permission", message);
    }

    private Activity activity;

    /**
     * Non-null only while a request is waiting for its result. A new request overwrites this and
     * the stored callbacks.
     */
    private String[] pendingPermissions;

    private int requestCode;

    private Runnable onGranted;

    private Runnable onRationale;

    private Runnable onDenied;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public boolean isBackgroundLocationGranted(){
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks every permission, because &= does not short-circuit. An empty array returns true.
     */
    public boolean hasPermissions(String[] permissions) {
        boolean allGranted = true;
        for (String permission : permissions) {
            allGranted &= (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
        }
        return allGranted;
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Decides from the current permission state rather than from grantResults.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (pendingPermissions == null) return;
        if (this.requestCode != requestCode) return;

        // 位置情報の権限をリクエストした履歴を保存
        for (String permission : permissions) {
            if (android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                // Records that fine location was asked for, whether or not the user granted it.
                NoBackupPrefs.companion.setFlag(activity.getApplicationContext(), "show_location_permission", true);
                break;
            }
        }

        boolean allGranted = hasPermissions(pendingPermissions);
        logPermission("onRequestPermissionsResult:" + requestCode + ":" + allGranted);
        if (allGranted) {
            if (onGranted != null) onGranted.run();
        } else {

            // 粗い位置情報が許可されていれば、要求コードによって遷移を分岐させる
            if (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (requestCode == 10504) {
                    if (onGranted != null) onGranted.run();
                } else {
                    if (onRationale != null) onRationale.run();
                }
            } else if (!activity.shouldShowRequestPermissionRationale(pendingPermissions[0]) && requestCode != 10502){
                if (onDenied != null) onDenied.run();
            } else {
                if (onRationale != null) onRationale.run();
            }
        }
        // Cleared so that a later stray callback with the same code is ignored.
        pendingPermissions = null;
    }

    public void requestPermission(int requestCode, String permission, Runnable onGranted, Runnable onRationale, Runnable onDenied) {
        requestPermissions(requestCode, new String[]{permission}, onGranted, onRationale, onDenied);
    }

    /**
     * When everything is already granted, onGranted runs synchronously and the stored state is
     * left unchanged.
     */
    public void requestPermissions(int requestCode, String[] permissions, Runnable onGranted, Runnable onRationale, Runnable onDenied) {
        boolean allGranted = hasPermissions(permissions);
        logPermission("requestIfNeeds:" + requestCode);
        if (allGranted) {
            if (onGranted != null) onGranted.run();
        } else {
            this.requestCode = requestCode;
            this.pendingPermissions = permissions;
            this.onGranted = onGranted;
            this.onRationale = onRationale;
            this.onDenied = onDenied;
            androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
