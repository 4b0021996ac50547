/*
 * Portal activity for the road assistance feature, shown with the Accident bottom tab selected.
 * onCreate adds a RoadAssistFragment that receives this activity's intent extras as arguments, and
 * sets up a toolbar whose back icon behaves like the system back button. Menu item codes reported
 * by the fragment open the accident tab together with an external report page, dial a phone
 * number, or open RoadAssistContactActivity.
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;
import app.callbacks.MenuItemClickListener;
import app.fragment.RoadAssistFragment;

import elveto.activity.R;

/**
 * ロードアシスタンス：ポータル画面
 */
public final class RoadAssistActivity extends BaseFooterActivity implements MenuItemClickListener {

    /**
     * Empty holder with a private constructor; its single static instance is exposed as Companion
     * and has no members of its own.
     */
    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();

    /**
     * Created once in the constructor so the same listener object is passed to the toolbar on
     * every setupToolbar call.
     */
    private final View.OnClickListener backClickListener;

    public RoadAssistActivity() {
        super();
        RoadAssistActivity activity = this;
        backClickListener = (view -> onToolbarBackClick(activity, view));
    }

    /**
     * 事故発生情報
     */
    private final void openAccidentTab() {
        // SINGLE_TOP with CLEAR_TOP brings an existing HomeActivity forward and removes the
        // activities above it, instead of stacking a new Home instance.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.putExtra("KEY_TAB_ITEM", HomeActivity.TabItem.Accident);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private final void showRoadAssistFragment() {
        Fragment fragment = (Fragment) new RoadAssistFragment();

        // The launching extras are passed through unchanged, so the fragment receives whatever
        // arguments started this activity, or null if there were none.
        fragment.setArguments(getIntent().getExtras());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.add(R.id.contents_container, (Fragment) fragment, RoadAssistFragment.class.getSimpleName());
        fragmentTransaction.commit();
    }

    private final void setupToolbar() {
        showToolbar(true);
        setToolbarTitle(R.string.roadassist_title);
        setToolbarTitleColor(R.color.white);
        setToolbarBackIcon(R.drawable.white_left);
        setToolbarBackListener(backClickListener);
        showToolbarCancel(false);
        setToolbarCancelListener(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_new);
        setTopLayoutBackground(R.color.background_color_blue);
        selectBottomTab(HomeActivity.TabItem.Accident);
        // The fragment is added only on first creation. Adding it again after recreation would
        // duplicate it.
        if (savedInstanceState == null) {
            showRoadAssistFragment();
        }
        // The toolbar is configured on every creation, including recreation, because it belongs to
        // this activity's views rather than to the saved fragment.
        setupToolbar();
    }

    @Override
    public void onMenuItemClick(int itemCode, Bundle extras) {
        switch (itemCode) {
            // Sends an analytics event, moves Home to the Accident tab, and then opens the
            // external page in a new task, so the page appears above Home; codes not listed are
            // ignored.
            case 422:
                Analytics.sendEvent(getApplicationContext(), "ev_h4_4_btn", "btn_h4_4_milogin");
                this.openAccidentTab();
                this.startActionViewNewTask("https://accident-report.example/");
                break;
            case 43:
                this.callPhone("119");
                break;
            case 423:
                startActivity(new Intent(this, RoadAssistContactActivity.class));
                break;
        }
    }

    /**
     * Static helper that the listener lambda calls, so the toolbar back icon follows the same path
     * as the system back button.
     */
    private static final void onToolbarBackClick(RoadAssistActivity this$0, View it) {
        this$0.onBackPressed();
    }
}
