/*
 * Hosts a bottom bar of five tabs, each tagged with a TabItem, and shows a single HomeFragment in
 * the contents container that learns the chosen tab from its arguments. Selecting a tab runs the
 * base class's app-settings check. On success that check does one of three things: it shows the
 * fragment, tries a silent stored-cookie login through LoginController, or opens LoginActivity for
 * a result. Login results are recorded in onActivityResult and acted on in onResumeFragments. The
 * intent extra "KEY_SKIP_UPDATE_FRAGMENT" is shared state: code that selects a tab itself sets it
 * first, so the listener ignores that one selection.
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import app.dialog.AlertDialogFragment;
import app.dialog.CommonDialogFragment;
import app.dialog.ProgressDialogFragment;

import app.fragment.BaseWebFragment;
import app.fragment.HomeFragment;

import app.location.SettingsStore;

import app.login.LoginController;
import app.preference.LoginPreferences;
import login.LoginError;
import model.LoginType;

import app.util.DisasterLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elveto.activity.R;
import elveto.activity.controller.SmcPushApplication;

public class HomeActivity extends BaseActivity_new {
    public static final String TAG = "HomeActivity";

    /**
     * Key for a serializable TabItem, used both as an intent extra (read in onCreate and
     * onNewIntent) and as a saved-state entry written by setBundle.
     */
    public static final String KEY_TAB_ITEM = "KEY_TAB_ITEM";

    public static final String KEY_NEXT_SCREEN_INTENT = "KEY_NEXT_SCREEN_INTENT";
    /**
     * One-shot boolean extra: showTabFragment copies it into the fragment arguments and then
     * removes it from the intent, so it affects only the next display.
     */
    public static final String KEY_ACCIDENT_CONTACT = "KEY_ACCIDENT_CONTACT";
    public static final String KEY_VIEW_URL = "KEY_VIEW_URL";

    /**
     * Only these three request codes are kept by onActivityResult. REQUEST_CODE_LOGIN is the
     * resume-time recheck, where success leaves the screen unchanged.
     * REQUEST_CODE_TRY_GET_AUTH_INFO records auth info as acquired on success.
     * REQUEST_CODE_AUTH_ERR_WEBVIEW has its own result table in onResumeFragments.
     */
    public static final int REQUEST_CODE_LOGIN = 12327;
    public static final int REQUEST_CODE_TRY_GET_AUTH_INFO = 12328;
    public static final int REQUEST_CODE_AUTH_ERR_WEBVIEW = 12329;

    /**
     * Used by onSaveInstanceState so that onCreate can reselect the same tab after the activity is
     * recreated.
     */
    public static void setBundle(@NonNull Bundle outState, @NonNull TabItem tabItem) {
        outState.putSerializable(KEY_TAB_ITEM, tabItem);
    }

    /**
     * Every constant maps to HomeFragment's class name, so tabs differ only by the tab type put
     * into the fragment arguments. The ordinals match the order in which setupBottomTabs adds the
     * tabs, and handleBackKey relies on that through getTabAt(Home.ordinal()).
     */
    public enum TabItem {
        Home(HomeFragment.class.getName()),
        Contracts(HomeFragment.class.getName()),
        Accident(HomeFragment.class.getName()),
        Procedure(HomeFragment.class.getName()),
        Agency(HomeFragment.class.getName());
        private final String className;
        TabItem(String className) {
            this.className = className;
        }
        public String getClassName() {
            return className;
        }
    }
    /**
     * Only the Home key is ever stored: one HomeFragment instance is reused for every tab.
     */
    private Map<TabItem, Fragment> fragmentsByTab = new HashMap<>();
    /**
     * The fragment attached by the last showTabFragment call; the next call detaches it first.
     */
    private Fragment currentFragment = null;
    /**
     * Null until a tab is chosen. The login callbacks read it to decide which tab to show, and
     * onSaveInstanceState saves it only when it is non-null.
     */
    private TabItem selectedTab = null;

    @SuppressWarnings("CodeBlock2Expr")
    TabLayout.OnTabSelectedListener tabSelectionListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            TabItem tabItem = (TabItem) tab.getTag();
            selectedTab = tabItem;
            Intent intent = getIntent();
            // Read and then remove the flag, so it skips exactly one callback. For example,
            // onCreate sets it, calls selectTab(Accident) and then shows the fragment itself;
            // without the flag this callback would also start a settings check.
            boolean skipUpdateFragment = intent.getBooleanExtra("KEY_SKIP_UPDATE_FRAGMENT", false);
            intent.removeExtra("KEY_SKIP_UPDATE_FRAGMENT");
            if (skipUpdateFragment) {
                return;
            }

            // True lets the settings check show its service-class dialog.
            checkAppSettings(true);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            TabItem tabItem = (TabItem) tab.getTag();
            selectedTab = tabItem;
            Intent intent = getIntent();
            boolean skipUpdateFragment = intent.getBooleanExtra("KEY_SKIP_UPDATE_FRAGMENT", false);
            intent.removeExtra("KEY_SKIP_UPDATE_FRAGMENT");
            if (skipUpdateFragment) {
                return;
            }

            // Reselecting runs the check again, but the service-class dialog is suppressed when
            // the reselected tab is Accident.
            checkAppSettings(selectedTab != TabItem.Accident);
        }
    };

    @Override
    public boolean isEnableBackKey() {
        return getContentFragment().allowsBack();
    }

    /**
     * Returns true when the press is consumed here and false to let onBackPressed call super. When
     * the content allows back, a BackKeyListener fragment gets the first chance to consume it.
     * Otherwise the press is consumed in every case, and for a modal BaseWebFragment it either
     * sends the task to the background or switches to the Home tab.
     */
    private boolean handleBackKey() {
        if (getContentFragment() == null) {
            // まだフラグメントが表示されていないためリターンする
            return false;
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contents_container);
        if (isEnableBackKey()) {
            if (fragment instanceof BackKeyListener) {
                if (((BackKeyListener) fragment).notifyBackPress()) {
                    // 基底クラスへの処理はキャンセルする
                    return true;
                }
            }
            return false;
        }
        if (fragment instanceof BaseWebFragment && ((BaseWebFragment) fragment).isModal()) {
            // Every TabItem names HomeFragment, so this is true for any HomeFragment, whichever
            // tab it is showing.
            if (fragment.getClass().getName().equals(TabItem.Home.getClassName())) {
                moveTaskToBack(true);
            } else {
                // Works because Home is added first and so sits at tab index 0.
                getBottomTabLayout().getTabAt(TabItem.Home.ordinal()).select();
            }
        }
        return true;
    }

    /**
     * Does nothing unless a saved login exists, and nothing while any of the three dialog fragment
     * types is present. Otherwise it runs a stored-cookie login asynchronously. requestCode
     * decides what success means and is forwarded to LoginActivity when the error falls to the
     * default case.
     */
    private void checkLoginState(int requestCode, boolean isAuto) {
        final LoginPreferences loginPref = new LoginPreferences(getApplicationContext());
        if (loginPref.hasSavedLogin()) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof AlertDialogFragment
                        || fragment instanceof ProgressDialogFragment
                        || fragment instanceof CommonDialogFragment) {
                    // ダイアログ表示中は何もしない
                    return;
                }
            }
            LoginController loginController = new LoginController(this);
            loginController.loginStoredCookieMode(isAuto, new LoginController.LoginCallback() {
                @Override
                public void onComplete(LoginError error) {
                    switch (error) {
                        case NO_ERROR: {
                            // Only a success for REQUEST_CODE_TRY_GET_AUTH_INFO reaches
                            // showTabFragment below. A success for REQUEST_CODE_LOGIN (the
                            // onResume recheck) leaves the screen as it is.
                            if (requestCode == REQUEST_CODE_TRY_GET_AUTH_INFO) {
                                loginPref.setAuthInfoAcquired(true);
                            } else {
                                return;
                            }
                            break;
                        }
                        case TEMPORARY_ACCOUNT: {
                            // A temporary account wipes the saved login and the last login date,
                            // then restarts into MypageRegistConfirmActivity with CLEAR_TOP and
                            // NEW_TASK, finishing this activity.
                            new LoginPreferences(getApplicationContext()).clear();
                            SettingsStore settingsStore = SettingsStore.getInstance(getApplicationContext());
                            settingsStore.setLastLoginDate("");
                            Intent intent = new Intent(getApplicationContext(), MypageRegistConfirmActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            return;
                        }
                        case OTHER_ERROR: {
                            // ログインに失敗した場合（ユーザーによるキャンセルは除く）は事故タブに遷移する
                            LoginPreferences pref = new LoginPreferences(getApplicationContext());
                            if (pref.hasSavedLogin()) {
                                pref.setLoginFailed(true);
                            }

                            selectedTab = TabItem.Accident;
                            // The flag is set before selectTab so the listener does not start
                            // another settings check; the fragment is shown directly on the next
                            // line instead.
                            getIntent().putExtra("KEY_SKIP_UPDATE_FRAGMENT", true);
                            selectTab(selectedTab);
                            showTabFragment(selectedTab);
                            return;
                        }
                        default: {
                            // Any other error opens LoginActivity with the same request code; its
                            // result comes back through onActivityResult and onResumeFragments.
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.putExtra("KEY_OPEN_MYPAGE", true);
                            intent.putExtra("BackEnabled", true);
                            startActivityForResult(intent, requestCode);
                            return;
                        }
                    }

                    showTabFragment(selectedTab);
                }
            });
        }
    }

    @SuppressWarnings("CodeBlock2Expr")
    private void checkAppSettings(final boolean showServiceClassDialog) {
        super.checkAppSettingWithRetry(new CheckAppSettingListener() {
            @Override
            public void onDialogShown(AlertDialogFragment dialog, CheckAppSettingDialogType dialogType) {
            }

            @Override
            public void onSucceeded() {
                LoginPreferences loginPref = new LoginPreferences(getApplicationContext());
                if (!loginPref.isLoginRequired()) {
                    showTabFragment(selectedTab);
                } else if (loginPref.hasAuthInfo() || loginPref.getLoginType() == LoginType.AUTO) {
                    checkLoginState(REQUEST_CODE_TRY_GET_AUTH_INFO, true);
                } else {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("KEY_OPEN_MYPAGE", true);
                    intent.putExtras(getIntent());
                    startActivityForResult(intent, REQUEST_CODE_TRY_GET_AUTH_INFO);
                }
            }

            @Override
            public boolean onDialogDismissed(CheckAppSettingDialogType dialogType) {
                // After a settings dialog is dismissed the app falls back to the Accident tab. The
                // skip flag stops the listener from checking again, and no fragment is shown here.
                selectedTab = TabItem.Accident;
                getIntent().putExtra("KEY_SKIP_UPDATE_FRAGMENT", true);
                selectTab(selectedTab);
                return true;
            }
        }, showServiceClassDialog);
    }

    private BaseWebFragment getContentFragment() {
        // The cast is unchecked, so whatever is in contents_container must be a BaseWebFragment or
        // null.
        return (BaseWebFragment) getSupportFragmentManager().findFragmentById(R.id.contents_container);
    }

    /**
     * Tabs are added in enum order so that tab position equals ordinal. Clipping is then turned
     * off on the tab strip and on the Accident tab's view, letting that tab's custom view draw
     * outside its bounds. The loop stops at the first Accident tab.
     */
    private void setupBottomTabs() {
        TabLayout tabs = getBottomTabLayout();

        // タブにアイテムを追加
        tabs.addTab(tabs.newTab().setTag(TabItem.Home).setCustomView(R.layout.tab_home_icon));
        tabs.addTab(tabs.newTab().setTag(TabItem.Contracts).setCustomView(R.layout.tab_contracts_icon));
        tabs.addTab(tabs.newTab().setTag(TabItem.Accident).setCustomView(R.layout.tab_accident_icon));
        tabs.addTab(tabs.newTab().setTag(TabItem.Procedure).setCustomView(R.layout.tab_procedure_icon));
        tabs.addTab(tabs.newTab().setTag(TabItem.Agency).setCustomView(R.layout.tab_agency_icon));

        // TabLayout's first child is the strip that holds one view per tab, in tab order, so strip
        // child i belongs to tab i.
        if (tabs.getChildAt(0) instanceof ViewGroup) {
            ViewGroup tabsViewGroup = (ViewGroup)tabs.getChildAt(0);
            tabsViewGroup.setClipToPadding(false);
            tabsViewGroup.setClipChildren(false);

            int len = tabs.getTabCount();
            for (int i = 0 ; i < len ; i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                if (tab != null) {
                    if (tab.getTag() == TabItem.Accident) {
                        if (tabsViewGroup.getChildAt(i) instanceof ViewGroup) {
                            ViewGroup itemsViewGroup = (ViewGroup) tabsViewGroup.getChildAt(i);
                            itemsViewGroup.setClipToPadding(false);
                            itemsViewGroup.setClipChildren(false);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Enables or disables each tab view in the strip; this assumes the strip is a LinearLayout
     * with one child per tab.
     */
    public void setEnableBottomTab(boolean enabled) {
        TabLayout tabs = getBottomTabLayout();
        int len = tabs.getTabCount();
        for (int i = 0 ; i < len ; i++) {
            LinearLayout layout = (LinearLayout) tabs.getChildAt(0);
            View child = layout.getChildAt(i);
            child.setEnabled(enabled);
        }
    }

    public void showBottomTab(boolean visible) {
        if (visible) {
            getBottomTabLayout().setVisibility(View.VISIBLE);
        } else {
            getBottomTabLayout().setVisibility(View.GONE);
        }
    }

    /**
     * Sets no skip flag, so the resulting selection callback runs the settings check.
     */
    public void switchingTab(TabItem item){
        selectTab(item);
    }

    private void logLifecycle(String message) {
        DisasterLog.logDebug(message);
    }

    /**
     * Selects the first tab whose tag equals tabItem. This fires onTabSelected, or onTabReselected
     * if that tab is already selected. Callers in this class ignore the return value.
     */
    private TabLayout.Tab selectTab(TabItem tabItem) {
        TabLayout tabs = getBottomTabLayout();
        TabLayout.Tab tab = null;

        int len = tabs.getTabCount();
        for (int i = 0 ; i < len ; i++) {
            tab = tabs.getTabAt(i);
            if (tab != null) {
                if (tab.getTag() == tabItem) {
                    tab.select();
                    break;
                }
            }
        }
        return tab;
    }

    private void initBottomTabs() {
        setupBottomTabs();
        showBottomTab(true);
        // The listener is added after the tabs exist. TabLayout auto-selects the first tab added,
        // and registering afterwards keeps that initial selection from triggering a settings
        // check.
        getBottomTabLayout().addOnTabSelectedListener(tabSelectionListener);
    }

    /**
     * Detaches the previous fragment and commits that on its own. It then builds arguments (the
     * tab type plus the one-shot accident-contact flag) and either adds a new HomeFragment or
     * reattaches the cached one. commitAllowingStateLoss lets this run from login callbacks even
     * after state has been saved.
     */
    private void showTabFragment(TabItem tabItem) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (currentFragment != null) {
            transaction.detach(currentFragment);
            transaction.commitAllowingStateLoss();
            // A committed transaction cannot be reused, so a fresh one is started for the add or
            // attach.
            transaction = fm.beginTransaction();
        }

        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        HomeFragment.Companion.putTabType(bundle, tabItem);
        bundle.putBoolean(KEY_ACCIDENT_CONTACT, intent.getBooleanExtra(KEY_ACCIDENT_CONTACT, false));
        intent.removeExtra(KEY_ACCIDENT_CONTACT);

        Fragment fragment = fragmentsByTab.get(TabItem.Home);
        // After recreation the map is empty, but the manager may already have restored a
        // HomeFragment into the container. Reusing it avoids adding a second one.
        if (fragment == null && fm.findFragmentById(R.id.contents_container) instanceof HomeFragment) {
            fragment = fm.findFragmentById(R.id.contents_container);
            fragmentsByTab.put(TabItem.Home, fragment);
        }
        if (fragment == null) {
            fragment = new HomeFragment();
            fragment.setArguments(bundle);
            fragmentsByTab.put(TabItem.Home, fragment);

            transaction.add(R.id.contents_container, fragment);
        } else {
            fragment.setArguments(bundle);
            // Pops back to and including the oldest back-stack entry, which clears every screen
            // pushed on top before the fragment is reattached.
            if (fragment.getParentFragmentManager().getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry backStackFragmentEntry =
                        fragment.getParentFragmentManager().getBackStackEntryAt(0);
                fragment.getParentFragmentManager().popBackStack(
                        backStackFragmentEntry.getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            transaction.attach(fragment);
        }
        currentFragment = fragment;
        transaction.commitAllowingStateLoss();
    }

    //region lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logLifecycle("onCreate:" + (savedInstanceState != null));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_new);
        setTopLayoutBackground(R.color.background_color_blue);

        // The tabs must exist before the selectTab calls below.
        initBottomTabs();

        TabItem tabItem;
        if(savedInstanceState == null) {
            LoginPreferences pref = new LoginPreferences(getApplicationContext());
            // On a fresh start where login is required, the app goes straight to the Accident tab.
            // The skip flag means no settings check runs.
            if (pref.isLoginRequired()) {
                selectedTab = TabItem.Accident;
                getIntent().putExtra("KEY_SKIP_UPDATE_FRAGMENT", true);
                selectTab(selectedTab);
                showTabFragment(selectedTab);
                return;
            }

            Intent intent = getIntent();
            if (intent == null){
                // With no tab extra, the fragment is shown for Home, which TabLayout already
                // selected when the first tab was added.
                showTabFragment(TabItem.Home);
                return;
            }

            tabItem = (TabItem) intent.getSerializableExtra(KEY_TAB_ITEM);
            if(tabItem == null){
                showTabFragment(TabItem.Home);
                return;
            }

            // On a fresh create nothing has set selectedTab yet, so this branch is taken and the
            // method returns. The switchingTab call below is reached only on restore.
            if (selectedTab == null) {
                selectedTab = tabItem;
                getIntent().putExtra("KEY_SKIP_UPDATE_FRAGMENT", true);
                selectTab(selectedTab);
                showTabFragment(selectedTab);
                return;
            }
        }else{
            // If no tab was saved, the fragments the manager restored are left as they are.
            tabItem = (TabItem)savedInstanceState.getSerializable(KEY_TAB_ITEM);
            if(tabItem == null){
                return;
            }
        }

        // No skip flag is set, so the listener runs the settings check for the restored tab. This
        // is onTabReselected if the restored tab is Home, which is already selected.
        switchingTab(tabItem);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // The new extras are merged into the current intent so that later reads, such as
            // KEY_ACCIDENT_CONTACT in showTabFragment, see them.
            getIntent().putExtras(intent);
            TabItem tabItem = (TabItem) intent.getSerializableExtra(KEY_TAB_ITEM);
            if (tabItem == null) {
                tabItem = TabItem.Home;
            }
            // A missing tab extra defaults to Home; with no skip flag set, the settings check
            // runs.
            selectTab(tabItem);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        logLifecycle("onPause:");
    }

    @Override
    public void onResume() {
        logLifecycle("onResume:");
        super.onResume();

        SmcPushApplication application = (SmcPushApplication) getApplication();
        application.setStartupPushSkipState(4);

        // Only when the app came back to the foreground while a HomeFragment is shown is the
        // stored login rechecked, non-automatically. Success changes nothing on screen.
        if (application.getStatus() == SmcPushApplication.appStatus.RETURNED_TO_FOREGROUND
                && getContentFragment() instanceof HomeFragment) {
            checkLoginState(REQUEST_CODE_LOGIN, false);
        }
    }

    @Override
    public void onDestroy() {
        logLifecycle("onDestroy:");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (handleBackKey()) {
            // 基底クラスへの処理はキャンセルする
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // If no tab was ever chosen nothing is saved, and onCreate's restore branch then returns
        // without selecting a tab.
        if (selectedTab != null) {
            setBundle(outState, selectedTab);
        }
    }
    //endregion

    //region activityResult
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        try {
            // Takes the result stored by onActivityResult and clears it before handling, so a
            // later resume does not process it again. Any exception is logged and swallowed.
            if (activityResult == null){
                return;
            }
            int requestCode = activityResult.requestCode;
            int resultCode = activityResult.resultCode;
            Intent data = activityResult.data;
            activityResult = null;

            LoginError error;
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                case REQUEST_CODE_TRY_GET_AUTH_INFO:
                    error = (LoginError) data.getSerializableExtra("RESULT_LOGIN_ERROR");
                    switch (error) {
                        case NO_ERROR: {
                            if (requestCode == REQUEST_CODE_TRY_GET_AUTH_INFO) {
                                LoginPreferences pref = new LoginPreferences(getApplicationContext());
                                pref.setAuthInfoAcquired(true);
                            } else {
                                return;
                            }
                            break;
                        }
                        case TEMPORARY_ACCOUNT: {
                            LoginPreferences pref = new LoginPreferences(getApplicationContext());
                            pref.clear();
                            SettingsStore settingsStore = SettingsStore.getInstance(getApplicationContext());
                            settingsStore.setLastLoginDate("");
                            Intent intent = new Intent(getApplicationContext(), MypageRegistConfirmActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            return;
                        }
                        case OTHER_ERROR: {
                            // ログインに失敗した場合（ユーザーによるキャンセルは除く）は事故タブに遷移する
                            LoginPreferences pref = new LoginPreferences(getApplicationContext());
                            // Unlike the same case in checkLoginState, having no saved login here
                            // ends the handling without switching tabs.
                            if (pref.hasSavedLogin()) {
                                pref.setLoginFailed(true);
                            } else {
                                return;
                            }

                            selectedTab = TabItem.Accident;
                            getIntent().putExtra("KEY_SKIP_UPDATE_FRAGMENT", true);
                            selectTab(selectedTab);
                            break;
                        }
                        case BACK: {
                            // A cancel from the resume-time recheck is ignored. A cancel while
                            // acquiring auth info sends the user to the Accident tab.
                            if (requestCode == REQUEST_CODE_LOGIN) {
                                return;
                            }

                            // ユーザーによるキャンセルの場合は事故タブに遷移する
                            LoginPreferences pref = new LoginPreferences(getApplicationContext());
                            if (pref.hasSavedLogin()) {
                                pref.setLoginFailed(true);
                            }

                            selectedTab = TabItem.Accident;
                            getIntent().putExtra("KEY_SKIP_UPDATE_FRAGMENT", true);
                            selectTab(selectedTab);
                            break;
                        }
                        default: {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            // KEY_OPEN_MYPAGE is set from whether a saved login exists, whereas
                            // checkLoginState always passes true.
                            intent.putExtra("KEY_OPEN_MYPAGE", new LoginPreferences(getApplicationContext()).hasSavedLogin());
                            intent.putExtra("BackEnabled", true);
                            startActivityForResult(intent, requestCode);
                            return;
                        }
                    }

                    // Reached from NO_ERROR for REQUEST_CODE_TRY_GET_AUTH_INFO, from OTHER_ERROR
                    // with a saved login, and from BACK for REQUEST_CODE_TRY_GET_AUTH_INFO.
                    showTabFragment(selectedTab);
                    break;
                case REQUEST_CODE_AUTH_ERR_WEBVIEW:
                    error = (LoginError) data.getSerializableExtra("RESULT_LOGIN_ERROR");
                    switch (error) {
                        case NO_ERROR: {
                            LoginPreferences pref = new LoginPreferences(getApplicationContext());
                            pref.setAuthInfoAcquired(true);
                            // No skip flag is set, so the listener's settings check is what shows
                            // the Home fragment.
                            selectTab(TabItem.Home);
                            break;
                        }
                        // SYSID_GET_FAIL is handled exactly like OTHER_ERROR.
                        case SYSID_GET_FAIL:
                        case OTHER_ERROR: {
                            // ログインに失敗した場合（ユーザーによるキャンセルは除く）は事故タブに遷移する
                            LoginPreferences pref = new LoginPreferences(getApplicationContext());
                            if (pref.hasSavedLogin()) {
                                pref.setLoginFailed(true);
                            } else {
                                return;
                            }

                            selectedTab = TabItem.Accident;
                            getIntent().putExtra("KEY_SKIP_UPDATE_FRAGMENT", true);
                            selectTab(selectedTab);
                            showTabFragment(selectedTab);
                            break;
                        }

                        case TEMPORARY_ACCOUNT:
                        // In this flow a cancel is treated like a temporary account: the saved
                        // login is cleared and the app restarts into MypageRegistConfirmActivity.
                        case BACK: {
                            LoginPreferences pref = new LoginPreferences(getApplicationContext());
                            pref.clear();
                            SettingsStore settingsStore = SettingsStore.getInstance(getApplicationContext());
                            settingsStore.setLastLoginDate("");
                            Intent intent = new Intent(getApplicationContext(), MypageRegistConfirmActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            return;
                        }

                        default: {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.putExtra("BackEnabled", true);
                            intent.putExtra("KEY_MYPAGE_TOP", true);
                            intent.putExtra("KEY_AUTH_ERR_WEBVIEW", true);
                            // Relaunches with the same request code and flags, so an unhandled
                            // error repeats this login screen.
                            startActivityForResult(intent, REQUEST_CODE_AUTH_ERR_WEBVIEW);
                            return;
                        }
                    }
                    break;
            }
        }catch (Exception e) {
            DisasterLog.logException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any earlier pending result is dropped. Only the three known request codes are stored,
        // and handling waits for onResumeFragments, which runs once the fragments have resumed.
        activityResult = null;
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
            case REQUEST_CODE_TRY_GET_AUTH_INFO:
            case REQUEST_CODE_AUTH_ERR_WEBVIEW:
                activityResult = new ActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    //endregion

    public interface BackKeyListener {
        /**
         * Backキー押下時の処理
         * @return true: Backの処理を消費する. false: Backの処理を上位にも伝播する
         */
        boolean notifyBackPress();
    }

}
