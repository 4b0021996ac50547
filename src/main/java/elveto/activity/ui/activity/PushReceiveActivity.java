/*
 * Handles a push tap by sending local broadcasts that close any open push dialog and browser-error
 * dialog. It then forwards all of its own extras to PushScreenTransitionActivity unless the
 * application suppresses pushes for the current fragment. It finishes on every path, including a
 * null intent.
 */
package elveto.activity.ui.activity;

import android.content.Context;
import android.content.Intent;

import app.util.CurrentFragment;
import app.util.DisasterLog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import elveto.activity.controller.SmcPushApplication;

public class PushReceiveActivity extends BaseActivity {

	@Override
	protected void handleStart() {
		DisasterLog.logEnter();
		super.handleStart();
		Context appContext = getApplicationContext();
		if (getIntent() == null) {
			DisasterLog.logDebug("intent is null.");
		} else {
			Intent dialogIntent = new Intent(PushDialogActivity.DISMISS_DIALOG);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(dialogIntent);

			Intent errorIntent = new Intent("elveto.activity.broadcastsender.dismiss_browsererror_dialog");
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(errorIntent);

			SmcPushApplication smcApplication = (SmcPushApplication) getApplication();
			// Forwarding happens when no fragment class is recorded, or when SmcPushApplication
			// does not suppress the recorded fragment's name.
			if (CurrentFragment.isClassNull() || !smcApplication.isSuppression(CurrentFragment.getFragmentName())) {
				Intent transitionIntent = new Intent(getApplicationContext(), PushScreenTransitionActivity.class);
				transitionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Copying every extra lets the transition activity read PushId, HistoryId and the
				// other push values unchanged.
				transitionIntent.putExtras(getIntent());
				startActivity(transitionIntent);
			}
		}
		finish();
	}
}
