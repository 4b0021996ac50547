/*
 * Shows a tapped push as a dialog, then forwards or closes it. The dialog type is chosen from the
 * numeric PushId in the launching or new intent. The positive button hands the push to
 * PushScreenTransitionActivity. Either button, or a cancel, records a "pushDialogClose" preference
 * flag and closes. Once that flag is set, a later create or new intent leads to the home or
 * launcher screen instead of a dialog. A local DISMISS_DIALOG broadcast closes the activity from
 * elsewhere, and finish unregisters that receiver and dismisses the current dialog.
 */
package elveto.activity.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.salesforce.marketingcloud.notifications.NotificationManager;
import com.salesforce.marketingcloud.notifications.NotificationMessage;

import app.dialog.CommonDialogFragment;
import app.dialog.DialogType;
import app.prefs.AppPrefs;
import app.util.NavigationIntents;
import app.util.ValidationUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PushDialogActivity extends BaseActivity {

	/**
	 * Action of the local broadcast that closes this activity; PushReceiveActivity sends it before
	 * routing a new push.
	 */
	public final static String DISMISS_DIALOG = "elveto.activity.broadcastsender.dismiss_dialog";

	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver dismissReceiver;

	/**
	 * Push type parsed in buildDialog; -1 marks a missing or unparsable id and means no dialog is
	 * shown.
	 */
	private int pushId = 0;
	private String historyId = null;
	private String showMyPage = null;
	private NotificationMessage pushMessage;
	/**
	 * Sent on with String.valueOf on the positive button, so a null value becomes the text "null".
	 */
	private Integer screenId = null;
	private boolean isClosing = false;
	/**
	 * Kept so that a new intent or finish can dismiss the dialog before it is replaced or the
	 * activity closes.
	 */
	private CommonDialogFragment currentDialog = null;

	/**
	 * Copies the push extras into the fields and returns a dialog whose type and arguments depend
	 * on pushId, or null when pushId is -1. For example, PushId "3" gives PUSH_DIALOG_MESSAGE with
	 * only the message, "1" adds HistoryId for the disaster dialog, and "abc" fails to parse,
	 * becomes -1 and yields null.
	 */
	private CommonDialogFragment buildDialog(Intent intent) {
		CommonDialogFragment fragment = new CommonDialogFragment();
		// An absent or empty PushId takes the else branch, which resets every field so values from
		// an earlier intent are not reused.
		if (intent != null && intent.getStringExtra("PushId") != null && !intent.getStringExtra("PushId").equals("")) {
			this.historyId = intent.getStringExtra("HistoryId");
			this.showMyPage = intent.getStringExtra("PushShowMyPage");
			this.pushMessage = intent.getParcelableExtra("NotificationMessage");
			try {
				this.pushId = Integer.parseInt(intent.getStringExtra("PushId"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				this.pushId = -1;
			}
			this.screenId = ValidationUtils.parseIntOrMinusOne(intent.getStringExtra("PushScreenId"));
		} else {
			this.pushId = -1;
			this.historyId = "";
			this.showMyPage = null;
			this.screenId = null;
		}

		Bundle dialogArgs = new Bundle();
		// Numeric types other than the listed ones and -1 reach default and still get the generic
		// message dialog; 99 gets a browser error dialog with no arguments.
		switch (this.pushId) {
			case 0:
				fragment.setDialogType(DialogType.PUSH_OTHER_DIALOG_MESSAGE);
				dialogArgs.putString("Message", intent.getStringExtra("Message"));
				dialogArgs.putString("PushDialogButton", intent.getStringExtra("PushDialogButton"));
				dialogArgs.putString("PushDialogUrl", intent.getStringExtra("PushDialogUrl"));
				break;
			case 1:
				fragment.setDialogType(DialogType.PUSH_DISASTER_DIALOG_MESSAGE);
				dialogArgs.putString("Message", intent.getStringExtra("Message"));
				dialogArgs.putString("HistoryId", intent.getStringExtra("HistoryId"));
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				fragment.setDialogType(DialogType.PUSH_DIALOG_MESSAGE);
				dialogArgs.putString("Message", intent.getStringExtra("Message"));
				break;
			case 99:
				fragment.setDialogType(DialogType.COMMON_ERROR_BROWSER);
				break;
			default:
				fragment.setDialogType(DialogType.PUSH_OTHER_DIALOG_MESSAGE);
				dialogArgs.putString("Message", intent.getStringExtra("Message"));
				break;
		}

		fragment.setArguments(dialogArgs);
		return this.pushId == -1 ? null : fragment;
	}

	private void dismissCurrentDialog() {
		if (this.currentDialog != null) {
			this.currentDialog.dismiss();
			// Clearing the field makes a second call do nothing.
			this.currentDialog = null;
		}
	}

	private void registerDismissReceiver() {
		// Uses the application-wide LocalBroadcastManager; finish removes the receiver again.
		this.broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		this.dismissReceiver = new DialogBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DISMISS_DIALOG);
		this.broadcastManager.registerReceiver(this.dismissReceiver, filter);
	}

	@Override
	protected void handleDialogCancel(int requestCode) {
		// A close that is already under way, such as one from the dismiss broadcast, does not set
		// the close flag.
		if (isFinishing() || this.isClosing) return;
		AppPrefs.putBoolean(this, "pushDialogClose", true);
		finish();
	}

	@Override
	protected void handleDialogClick(int requestCode, int which, Bundle dialogData) {
		switch (which) {
			// The push is handed on with the value the dialog returned.
			case DialogInterface.BUTTON_POSITIVE:
				Intent intent = new Intent(getApplicationContext(), PushScreenTransitionActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// PushId is sent on as an int because PushScreenTransitionActivity reads it with
				// getIntExtra.
				intent.putExtra("PushId", Integer.parseInt(getIntent().getStringExtra("PushId")));
				intent.putExtra("HistoryId", getIntent().getStringExtra("HistoryId"));
				// The URL is taken from the dialog's returned data under input_data, not from the
				// push extras.
				intent.putExtra("PushDialogUrl", dialogData.getString("input_data"));
				intent.putExtra("PushShowMyPage", getIntent().getStringExtra("PushShowMyPage"));
				intent.putExtra("PushScreenId", String.valueOf(this.screenId));
				startActivity(intent);
				finish();

				NotificationManager.cancelNotificationMessage(getApplicationContext(), this.pushMessage);
				this.pushMessage = null;
				// falls through to closing
			case DialogInterface.BUTTON_NEGATIVE:
				// Both buttons end here, so a positive click also sets the close flag.
				AppPrefs.putBoolean(this, "pushDialogClose", true);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void handleNewIntent(Intent intent) {
		// With the close flag set, a new push opens the launcher intent instead of a dialog.
		if (AppPrefs.getBoolean(this, "pushDialogClose")) {
			Intent launcherIntent = NavigationIntents.createLauncherIntent(getApplicationContext());
			startActivity(launcherIntent);
			finish();
			return;
		}
		// The old dialog goes first so only one is shown; a null result leaves none, but unlike
		// handleCreate the activity stays open.
		dismissCurrentDialog();
		this.currentDialog = buildDialog(intent);
		if (this.currentDialog != null) {
			showDialog(this.currentDialog);
		}
	}

	@Override
	public void finish() {
		// Any exception from closing, unregistering or dismissing is printed and not rethrown.
		try {
			super.finish();
			// Zero animation resources make the close instant.
			overridePendingTransition(0, 0);
			if (this.broadcastManager != null) {
				this.broadcastManager.unregisterReceiver(this.dismissReceiver);
			}
			dismissCurrentDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handleCreate(Bundle savedInstanceState) {
		// This path never registers the receiver, which is why finish checks broadcastManager for
		// null.
		if (AppPrefs.getBoolean(this, "pushDialogClose")) {
			Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}
		registerDismissReceiver();
		this.currentDialog = buildDialog(getIntent());
		if (this.currentDialog != null) {
			showDialog(this.currentDialog);
		} else {
			// No valid push id means nothing to show, so the activity closes.
			finish();
		}
	}

	/**
	 * Closes the enclosing activity on DISMISS_DIALOG; the action is checked again although the
	 * filter admits only that action.
	 */
	public class DialogBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals(PushDialogActivity.DISMISS_DIALOG)) {
				PushDialogActivity.this.finish();
			}
		}
	}
}
