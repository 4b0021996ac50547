/*
 * Shows the phone number confirmation step of the startup flow and then hands over to
 * NotificationSetupActivity. onCreate adds PhoneNumberConfirmFragment only on a fresh start. The
 * fragment's setting and skip callbacks both call moveNext, which forwards the incoming extras and
 * data URI and finishes this activity. The system back button is ignored, so those two callbacks
 * are the only way forward.
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.AlertDialogFragment;
import app.dialog.DialogType;
import app.fragment.PhoneNumberConfirmFragment;
import app.util.DisasterLog;

import elveto.activity.R;
import elveto.activity.controller.SmcPushApplication;

/**
 * Mobile phone number confirmation Activity.
 */
public class PhoneNumberSetConfirmActivity extends BaseActivity_new implements
        PhoneNumberConfirmFragment.OnConfirmListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisasterLog.logEnter();

        setContentView(R.layout.activity_base_new);

        if (savedInstanceState == null) {
            showNumberFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SmcPushApplication app = (SmcPushApplication) getApplication();
        // Sets the application's startup push skip state to 3 on every resume, as
        // NotificationSetupActivity also does.
        app.setStartupPushSkipState(3);
    }

    private void showNumberFragment() {
        // Prepare and show the fragment
        PhoneNumberConfirmFragment fragment = new PhoneNumberConfirmFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.contents_container, fragment, String.valueOf(12));
        transaction.commit();
    }

    private void moveNext() {
        DisasterLog.logEnter();
        Intent pushSettingIntent = new Intent(getApplicationContext(), NotificationSetupActivity.class);
        // NEW_TASK with CLEAR_TOP, together with finish(), leaves no way back to this step.
        pushSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pushSettingIntent.putExtras(getIntent());
        pushSettingIntent.setData(getIntent().getData());
        startActivity(pushSettingIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // System back button is disabled
    }

    @Override
    public void onSettingClick() {
        moveNext();
    }

    @Override
    public void onSkipClick() {
        moveNext();
    }

    /**
     * Shows the dialog for a failed mobile phone number check
     */
    public void showRegistrationDialogNG() {
        // The positive button's handler is empty, so confirming does not leave this screen.
        AlertDialogFragment dialog = AlertDialogFragment.newInstanceWithConfig(DialogType.PHONENUMBER_CHECK_NG, false, new AlertDialogFragment.Callback() {
            @Override
            public void onClickPositive() {
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

}
