/*
 * Shows the disaster-information web fragment, optionally with the bottom bar, and routes its menu
 * actions to other screens or an external page. The fragment is stored under the tag built from
 * 553, which findFragment rebuilds with String.valueOf so that back presses reach the same
 * fragment. A HistoryId extra from the launching intent is forwarded to the fragment when present.
 * Exceptions in creation, back handling and menu dispatch are caught and logged rather than
 * propagated.
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.callbacks.MenuItemClickListener;

import app.dialog.CommonDialogFragment;
import app.dialog.DialogType;

import app.fragment.BaseWebFragment;
import app.fragment.DisasterWebViewFragment;

import app.util.DisasterLog;
import app.util.ValidationUtils;

import elveto.activity.R;

public class DisasterInformationActivity extends BaseFooterActivity implements MenuItemClickListener {

    private void showInformationFragment() {
        Fragment fragment = new DisasterWebViewFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        String tag = String.valueOf(553);
        // replace rather than add clears whatever already sits in the container.
        fragmentTransaction.replace(R.id.contents_container, fragment, tag);
        fragmentTransaction.commit();

        Intent intent = getIntent();
        if (intent != null) {
            String historyId = intent.getStringExtra("HistoryId");
            // Arguments are set only for a non-empty HistoryId; otherwise the fragment gets none.
            if (ValidationUtils.isNonEmpty(historyId)) {
                Bundle bundle = new Bundle();
                bundle.putString("HistoryId", historyId);
                fragment.setArguments(bundle);
            }
        }
    }

    private void openSettingsPush() {
        Intent intent = new Intent(getApplicationContext(), SettingsPushActivity.class);
        startActivity(intent);
    }

    protected BaseWebFragment findFragment(int fragmentId) {
        String tag = String.valueOf(fragmentId);

        return (BaseWebFragment) getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public void onBackPressed() {
        try {
            // The activity closes only when the fragment's handleBackPressed returns true; if it
            // returns false, the press stays with the fragment. If no fragment carries the tag,
            // the call throws and the exception is only logged.
            DisasterWebViewFragment fragment = (DisasterWebViewFragment) findFragment(553);
            if (fragment.handleBackPressed()) super.onBackPressed();
        } catch (Exception e) {
            DisasterLog.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DisasterLog.logEnter();
            setContentView(R.layout.activity_base_new);
            Intent intent = getIntent();
            // The bottom bar is set up only when the caller sets ShowTabBar to true, and then Home
            // is the highlighted tab.
            if (intent != null && intent.getBooleanExtra("ShowTabBar", false)) {
                selectBottomTab(HomeActivity.TabItem.Home);
            }
            setTopLayoutBackground(R.color.background_color_blue);
            if (savedInstanceState == null) {
                showInformationFragment();
            }
        } catch (Exception e) {
            DisasterLog.logException(e);
        }
    }

    @Override
    public void onMenuItemClick(int menuId, Bundle bundle) {
        try {
            switch (menuId) {
                case 42:
                    startActivity(new Intent(getApplicationContext(), CarAccidentActivity.class));
                    return;

                case 5702:
                    // Without a network connection the page is not opened, and a network-error
                    // dialog is shown instead.
                    if (ValidationUtils.isNetworkConnected(getApplicationContext())) {
                        startActionView("http://www.insurer.example/world/egao/");
                        return;
                    } else {
                        CommonDialogFragment dialog = new CommonDialogFragment();
                        dialog.setDialogType(DialogType.NETWORK_CONNECT_ERROR);
                        showDialog(dialog);
                        return;
                    }

                case 812:
                    openSettingsPush();
                    return;
            }
        } catch (Exception e) {
            DisasterLog.logException(e);
        }
    }

}
