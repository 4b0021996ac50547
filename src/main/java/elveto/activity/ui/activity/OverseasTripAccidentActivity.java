/*
 * Shows the overseas trip accident screen. onCreate sets up the shared layout with the accident
 * footer tab selected and adds OverseasTripAccidentFragment, carrying the launching intent's
 * extras, only on a fresh start. It also sets up a toolbar whose back icon calls onBackPressed.
 * Menu clicks from the fragment arrive in onMenuItemClick: for the two handled screen codes it
 * sends an analytics event, brings HomeActivity forward on its accident tab and then opens a web
 * page.
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;
import app.callbacks.MenuItemClickListener;
import app.fragment.OverseasTripAccidentFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;

import elveto.activity.R;

public final class OverseasTripAccidentActivity extends BaseFooterActivity implements MenuItemClickListener {
    public static final Companion Companion = new Companion(null);

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            OverseasTripAccidentActivity.this.onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_new);
        setTopLayoutBackground(R.color.background_color_blue);
        selectBottomTab(HomeActivity.TabItem.Accident);
        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // a fresh start.
        if (savedInstanceState == null) {
            showAccidentFragment();
        }
        setupToolbar();
    }

    private final void showAccidentFragment() {
        Fragment fragment = new OverseasTripAccidentFragment();
        fragment.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.contents_container, fragment, String.valueOf(173));
        transaction.commit();
    }

    private final void setupToolbar() {
        showToolbar(true);
        setToolbarTitle(R.string.overseas_trip_accident_title);
        setToolbarTitleColor(R.color.white);
        setToolbarBackIcon(R.drawable.white_left);
        setToolbarBackListener(this.backClickListener);
        showToolbarCancel(false);
        setToolbarCancelListener(null);
    }

    private final void openHomeAccidentTab() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.putExtra("KEY_TAB_ITEM", HomeActivity.TabItem.Accident);
        // SINGLE_TOP with CLEAR_TOP reuses an existing HomeActivity and clears the activities
        // above it in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onMenuItemClick(int screenCode, Bundle fragmentParams) {
        String url = null;
        boolean goHomeAccidentTab = false;
        // Codes 422 and 425 differ only in the event label and the page opened; any other code
        // does nothing.
        if (screenCode == 422) {
            Analytics.sendEvent(getApplicationContext(), "ev_h4_6_btn", "btn_h4_6_milogin");
            url = "https://wcs.insurer.example/mypage/dfw/customer_rp/MY/SONOTA_JIKO";
            goHomeAccidentTab = true;
        } else if (screenCode == 425) {
            Analytics.sendEvent(getApplicationContext(), "ev_h4_6_btn", "btn_h4_6_tel");
            url = "https://www.insurer.example/service/travel/app/contact.html";
            goHomeAccidentTab = true;
        }
        // HomeActivity is started before the page is opened.
        if (goHomeAccidentTab) openHomeAccidentTab();
        if (url != null) startActionViewNewTask(url);
    }

    /**
     * Has no members; the public constructor ignores its marker argument and calls the private
     * one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
