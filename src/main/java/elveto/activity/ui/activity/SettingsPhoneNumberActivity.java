/*
 * Hosts the phone number settings fragment and guards back navigation against losing edits. The
 * "Edited" preference acts as the shared unsaved-changes flag: when it is set, back shows a
 * confirmation dialog, and confirming clears the flag before leaving. showRegistrationDialogNG is
 * public so that other code can show the phone number check failure dialog on this activity.
 */
package elveto.activity.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.dialog.AlertDialogFragment;
import app.dialog.DialogType;
import app.fragment.PhoneNumberSettingsFragment;
import app.prefs.AppPrefs;

import elveto.activity.R;

public class SettingsPhoneNumberActivity extends BaseActivity_new {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_new);
        setTopLayoutBackground(R.color.background_color_blue);
        // The fragment is added only on first creation, because the fragment manager restores it
        // after recreation and adding it again would duplicate it.
        if (savedInstanceState == null) {
            showSettingsFragment();
        }
    }

    @Override
    public void onBackPressed() {
        if (AppPrefs.getBoolean(getApplicationContext(), "Edited")) {
            // If the user does not confirm, the flag stays set and the screen stays open; a later
            // back press asks again.
            AlertDialogFragment.newInstanceWithConfig(DialogType.COMMON_EDIT_CANCEL_CHECK, false, new AlertDialogFragment.Callback() {
                @Override
                public void onClickPositive() {
                    AppPrefs.putBoolean(getApplicationContext(), "Edited", false);
                    exitScreen();
                }
            }).show(getSupportFragmentManager(), "");
        }else {
            exitScreen();
        }
    }

    public void showRegistrationDialogNG() {
        // The positive callback is empty, so confirming only closes the dialog and changes no
        // state.
        AlertDialogFragment.newInstanceWithConfig(DialogType.PHONENUMBER_CHECK_NG, false, new AlertDialogFragment.Callback() {
            @Override
            public void onClickPositive() {
            }
        }).show(getSupportFragmentManager(), "");
    }

    // ----------------------------------------------------------------------------------------------------------------
    // private
    // ----------------------------------------------------------------------------------------------------------------

    private void showSettingsFragment() {
        final PhoneNumberSettingsFragment fragment = new PhoneNumberSettingsFragment();
        final FragmentTransaction fragTran = getSupportFragmentManager().beginTransaction();
        // replace is used with tag "242"; on first creation the container is expected to be empty,
        // so it behaves like add.
        fragTran.replace(R.id.contents_container, fragment, String.valueOf(242));
        fragTran.commit();
    }


    // ----------------------------------------------------------------------------------------------------------------
    // private
    // ----------------------------------------------------------------------------------------------------------------

    private void exitScreen() {
        // Calls the superclass directly to leave the screen; calling this class's override would
        // check the "Edited" flag again.
        super.onBackPressed();
    }

}
