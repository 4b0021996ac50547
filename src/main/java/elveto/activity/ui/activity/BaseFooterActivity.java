/*
 * Builds the shared five-tab bottom bar for screens that extend this activity, and turns tab taps
 * into navigation back to HomeActivity. A subclass calls selectBottomTab once its layout is set.
 * That call builds the tabs, shows the bar, highlights the given tab and only then attaches
 * tabSelectedListener. Any later select or reselect passes the tab's TabItem tag to
 * relaunchHomeWithTab, which brings HomeActivity forward on that tab and closes the current
 * screen.
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

import app.util.DisasterLog;

import elveto.activity.R;

public class BaseFooterActivity extends BaseActivity_new {
    private HomeActivity.TabItem selectedTabItem = null;

    /**
     * Shared listener; the tag read from each tab is the TabItem set in setupBottomTabs. An
     * exception in either callback, including a failed cast, is caught and only logged, so no
     * navigation happens.
     */
    protected TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        // Tapping the tab that is already selected still navigates, so pressing this screen's own
        // tab returns to HomeActivity.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            try {
                HomeActivity.TabItem tabItem = (HomeActivity.TabItem) tab.getTag();
                relaunchHomeWithTab(tabItem);
            } catch (Exception e) {
                DisasterLog.logException(e);
            }
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            DisasterLog.logDebugWithTag("BaseFooterActivity", "onTabSelected. tab:" + tab.getTag());
            try {
                selectedTabItem = (HomeActivity.TabItem) tab.getTag();
                HomeActivity.TabItem tabItem = (HomeActivity.TabItem) tab.getTag();

                relaunchHomeWithTab(tabItem);
            } catch (Exception e) {
                DisasterLog.logException(e);
            }
        }
    };

    /**
     * Adds the tabs in the fixed order Home, Contracts, Accident, Procedure, Agency;
     * selectBottomTab relies on this order to turn a TabItem into an index.
     */
    protected void setupBottomTabs() {
        final TabLayout mTabLayout = getBottomTabLayout();

        TabLayout.Tab tab = mTabLayout.newTab();
        tab.setTag(HomeActivity.TabItem.Home);
        tab.setCustomView(R.layout.tab_home_icon);
        mTabLayout.addTab(tab);

        tab = mTabLayout.newTab();
        tab.setTag(HomeActivity.TabItem.Contracts);
        tab.setCustomView(R.layout.tab_contracts_icon);
        mTabLayout.addTab(tab);

        tab = mTabLayout.newTab();
        tab.setTag(HomeActivity.TabItem.Accident);
        tab.setCustomView(R.layout.tab_accident_icon);
        mTabLayout.addTab(tab);

        tab = mTabLayout.newTab();
        tab.setTag(HomeActivity.TabItem.Procedure);
        tab.setCustomView(R.layout.tab_procedure_icon);
        mTabLayout.addTab(tab);

        tab = mTabLayout.newTab();
        tab.setTag(HomeActivity.TabItem.Agency);
        tab.setCustomView(R.layout.tab_agency_icon);
        mTabLayout.addTab(tab);

        // Child 0 of the TabLayout is taken as the strip holding one view per tab, so index i of
        // the strip lines up with tab i.
        if (mTabLayout.getChildAt(0) instanceof ViewGroup) {
            ViewGroup tabStrip = (ViewGroup) mTabLayout.getChildAt(0);

            // Let the tab strip and the Accident tab view draw outside their bounds
            tabStrip.setClipToPadding(false);
            tabStrip.setClipChildren(false);

            int tabCount = mTabLayout.getTabCount();
            // Finds the Accident tab by its tag rather than assuming index 2, and stops at the
            // first match.
            for (int i = 0; i < tabCount; i++) {
                TabLayout.Tab currentTab = mTabLayout.getTabAt(i);

                if (currentTab != null && currentTab.getTag() == HomeActivity.TabItem.Accident) {
                    if (tabStrip.getChildAt(i) instanceof ViewGroup) {
                        ViewGroup accidentTabView = (ViewGroup) tabStrip.getChildAt(i);
                        accidentTabView.setClipToPadding(false);
                        accidentTabView.setClipChildren(false);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Selecting before the listener is added keeps this first, programmatic selection from calling
     * relaunchHomeWithTab and finishing the screen that is just starting. Example: Accident maps
     * to position 2, the third tab added in setupBottomTabs.
     */
    protected void selectBottomTab(HomeActivity.TabItem tabItem) {
        setupBottomTabs();
        showBottomTab(true);

        int pos = 0;
        switch (tabItem) {
            case Home:
                pos = 0;
                break;
            case Contracts:
                pos = 1;
                break;
            case Accident:
                pos = 2;
                break;
            case Procedure:
                pos = 3;
                break;
            case Agency:
                pos = 4;
                break;
        }

        getBottomTabLayout().getTabAt(pos).select();
        getBottomTabLayout().addOnTabSelectedListener(tabSelectedListener);
    }

    /**
     * REORDER_TO_FRONT moves an existing HomeActivity instance to the top instead of stacking a
     * new one, and NO_ANIMATION suppresses the transition. finish then removes this screen, so
     * Home with the chosen tab is what remains in front.
     */
    protected void relaunchHomeWithTab(HomeActivity.TabItem tabItem) {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.putExtra("ScreenTransition", false);
        intent.putExtra("KEY_TAB_ITEM", tabItem);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void showBottomTab(boolean show) {
        (show ? getBottomTabLayout() : getBottomTabLayout()).setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
