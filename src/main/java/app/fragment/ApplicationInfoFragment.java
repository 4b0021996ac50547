/*
 * Shows the app version screen: onCreateView inflates the layout, writes the version label, wires
 * the license button and configures the host toolbar, whose back icon calls the activity's
 * onBackPressed. A tap on the license button forwards item id 971 to the host activity through the
 * MenuItemClickListener stored in onAttach.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.analytics.Analytics;

import app.callbacks.MenuItemClickListener;

import app.util.DisasterLog;
import app.util.NavigationIntents;
import app.util.ValidationUtils;

import elveto.activity.R;
import elveto.activity.ui.activity.BaseActivity_new;

/**
 * アプリについてのフラグメント
 */
public class ApplicationInfoFragment extends BaseWebFragment {
    /**
     * Stays null when the host context does not implement MenuItemClickListener;
     * dispatchMenuItemClick then only logs.
     */
    protected MenuItemClickListener menuItemListener = null;

    /**
     * オープンソースライセンスがクリックされたときの処理
     */
    private View.OnClickListener licenseClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            DisasterLog.logEnter();
            // Returns early when ValidationUtils.isClickAllowed reports false.
            if (!ValidationUtils.isClickAllowed()) {
                return;
            }
            ApplicationInfoFragment.this.dispatchMenuItemClick(971, null);
        }
    };

    private String getVersionText() {
        // Appends NavigationIntents.getVersionName to the localized version label with no
        // separator, so any spacing has to be in the string resource.
        return getResources().getString(R.string.application_information_version) + NavigationIntents.getVersionName();
    }

    /**
     * アクティビティに表示するツールバーに設定する
     */
    private void setupToolbar() {
        // The cast throws ClassCastException unless the host activity is a BaseActivity_new.
        BaseActivity_new activity = (BaseActivity_new) getActivity();
        activity.showToolbar(true);
        activity.setToolbarTitle(R.string.application_information_title);
        activity.setToolbarTitleColor(R.color.white);
        activity.setToolbarBackIcon(R.drawable.white_left);
        activity.setToolbarBackListener(this.backClickListener);
    }

    public Context getAppContext() {
        // Goes through the attached activity; getActivity is null once the fragment is detached,
        // so a call at that point throws.
        return getActivity().getApplicationContext();
    }

    protected void dispatchMenuItemClick(int itemId, Bundle bundle) {
        MenuItemClickListener menuItemClickListener = this.menuItemListener;
        if (menuItemClickListener != null) {
            menuItemClickListener.onMenuItemClick(itemId, bundle);
        } else {
            DisasterLog.logDebug("  mMenuItemClickListener is null ");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.menuItemListener = context instanceof MenuItemClickListener ? (MenuItemClickListener) context : null;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_application_information, viewGroup, false);
        TextView textView = (TextView) view.findViewById(R.id.textView_virsion);
        View button = view.findViewById(R.id.button_open_source_license);
        textView.setText(getVersionText());
        button.setOnClickListener(this.licenseClickListener);
        // Toolbar setup runs on every view creation, so it is applied again whenever the view is
        // recreated.
        setupToolbar();
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(getAppContext(), "6_8_appinfo");
    }

    /**
     * ツールバーの戻るアイコンに対するクリックリスナー
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            ApplicationInfoFragment.this.getActivity().onBackPressed();
        }
    };
}
