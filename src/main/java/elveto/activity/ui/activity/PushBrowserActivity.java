/*
 * Opens the URL carried by a push notification in an external browser, or the app's launcher
 * intent when there is no URL, and finishes once handed off. If no app can handle the URL, the
 * activity stays open with a browser error dialog. Clicking that dialog stores the
 * "pushDialogClose" flag and finishes, and a local broadcast of DISMISS_BROWSERERROR_DIALOG also
 * finishes it. A later creation that finds the flag set clears it and goes to HomeActivity instead
 * of opening anything.
 */
package elveto.activity.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.CommonDialogFragment;
import app.dialog.DialogType;
import app.prefs.AppPrefs;
import app.util.NavigationIntents;

/**
 * Screen that opens the URL of a push notification.
 */
public class PushBrowserActivity extends BaseActivity {

    public static final String DISMISS_BROWSERERROR_DIALOG = "elveto.activity.broadcastsender.dismiss_browsererror_dialog";

    private BroadcastReceiver dismissReceiver;
    private LocalBroadcastManager localBroadcaster;

    // Error dialog shown when no browser is available
    private CommonDialogFragment errorDialog = null;

    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        // The flag is reset before navigating, so it affects only one creation.
        if (AppPrefs.getBoolean(this, "pushDialogClose")) {
            AppPrefs.putBoolean(this, "pushDialogClose", false);
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // The dismiss receiver is registered only on this path; handleDestroy unregisters it.
            registerDismissReceiver();
            Intent intent = getIntent();

            String url = intent.getStringExtra("PushDialogUrl");

            openPushUrl(url);
        }
    }

    private void registerDismissReceiver() {
        localBroadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
        dismissReceiver = new DialogBroadcastReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DISMISS_BROWSERERROR_DIALOG);

        localBroadcaster.registerReceiver(dismissReceiver, intentFilter);
    }

    /**
     * Opens the push notification URL in a browser.
     * Without a URL, the launcher intent is started instead.
     *
     * @param url URL to open in the browser
     */
    private void openPushUrl(String url) {
        if (url != null && !url.isEmpty()) {
            // startActivity throws when no activity can handle the view intent, and the screen
            // then stays open for the dialog.
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                finish();
            } catch (Exception e) {
                // No app can open the URL: show the error dialog
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        errorDialog = new CommonDialogFragment();
                        errorDialog.setDialogType(DialogType.COMMON_ERROR_BROWSER);
                        showDialog(errorDialog);
                    }
                });
            }
        } else {
            // A null or empty URL opens the launcher intent instead.
            startActivity(NavigationIntents.createLauncherIntent(getApplicationContext()));
            finish();
        }
    }

    @Override
    protected void handleDestroy() {
        if (localBroadcaster != null && dismissReceiver != null) {
            localBroadcaster.unregisterReceiver(dismissReceiver);
            dismissReceiver = null;
        }
    }

    @Override
    protected void handleDialogClick(int dialogId, int which, Bundle arguments) {
        // Any button of any dialog on this screen records the flag and closes the screen.
        AppPrefs.putBoolean(PushBrowserActivity.this, "pushDialogClose", true);
        finish();
    }

    public class DialogBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the dismiss action finishes the activity; other actions are ignored.
            if (intent.getAction().equals(DISMISS_BROWSERERROR_DIALOG)) {
                finish();
            }
        }
    }

}
