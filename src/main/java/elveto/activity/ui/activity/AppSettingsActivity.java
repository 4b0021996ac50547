package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;

import app.callbacks.MenuItemClickListener;
import app.fragment.AppSettingsFragment;
import app.preference.LoginPreferences;

import login.LoginError;

import elveto.activity.R;

/**
 * App settings screen (screen id 38, and the settings button of the not-logged-in screen). Hosts
 * AppSettingsFragment under the footer tabs; the fragment hands menu 610 (security: login method)
 * and 612 (log in while logged out) to this activity.
 */
public final class AppSettingsActivity extends BaseFooterActivity implements MenuItemClickListener {

    private static final int REQUESTCODE_LOGIN = 1;

    private final View.OnClickListener backClickListener = view -> onBackPressed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_new);

        setTopLayoutBackground(R.color.background_color_blue);
        selectBottomTab(readTabItem());
        if (savedInstanceState == null) {
            addSettingsFragment();
        }
        setupToolbar();
    }

    /**
     * KEY_TAB_ITEM comes as a tab name (the not-logged-in screen). Without it the Home tab is
     * selected.
     */
    private HomeActivity.TabItem readTabItem() {
        String tabName = getIntent().getStringExtra(HomeActivity.KEY_TAB_ITEM);
        return (tabName != null) ? HomeActivity.TabItem.valueOf(tabName) : HomeActivity.TabItem.Home;
    }

    private void addSettingsFragment() {
        Fragment fragment = new AppSettingsFragment();
        fragment.setArguments(getIntent().getExtras());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.contents_container, fragment, AppSettingsFragment.class.getSimpleName());
        transaction.commit();
    }

    private void setupToolbar() {
        showToolbar(true);
        setToolbarTitle(R.string.app_settings_title);
        setToolbarTitleColor(R.color.white);
        setToolbarBackIcon(R.drawable.white_left);
        setToolbarBackListener(backClickListener);
        showToolbarCancel(false);
        setToolbarCancelListener(null);
    }

    @Override
    public void onMenuItemClick(int id, Bundle params) {
        if (id == 610) {
            // Security: choose the login method again.
            Intent intent = new Intent(getApplicationContext(), LoginTypeSelectActivity.class);
            intent.putExtra("MypageRegistered", new LoginPreferences(getApplicationContext()).hasSavedLogin());
            intent.putExtra("BackEnabled", true);
            startActivity(intent);
        } else if (id == 612) {
            // Log in, as from the not-logged-in screen.
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.putExtra(LoginActivity.KEY_OPEN_MYPAGE, false);
            startActivityForResult(intent, REQUESTCODE_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUESTCODE_LOGIN) {
            return;
        }
        final Serializable result = (data != null) ? data.getSerializableExtra(LoginActivity.RESULT_LOGIN_ERROR) : null;
        // Only a completed login goes on, to the two-factor login from the confirm screen.
        if (result == LoginError.NO_ERROR) {
            Intent intent = new Intent(getApplicationContext(), MypageRegistConfirmActivity.class);
            intent.putExtra(MypageRegistConfirmActivity.KEY_START_TWO_FACTOR_AUTH, true);
            intent.putExtra(MypageRegistConfirmActivity.KEY_START_LOGIN, true);
            intent.putExtra(MypageRegistConfirmActivity.KEY_RETURN_PREV_SCR, true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
