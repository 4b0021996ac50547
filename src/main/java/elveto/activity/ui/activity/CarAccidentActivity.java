/*
 * Hosts the car-accident fragment under a blue toolbar, with the Accident tab highlighted in the
 * shared bottom bar, and handles that fragment's menu actions. Menu IDs from MenuItemClickListener
 * are dispatched to phone calls, to an external web page after reopening Home on the Accident tab,
 * or to the reception-center contact screen. Unknown IDs do nothing.
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.callbacks.MenuItemClickListener;

import app.fragment.CarAccidentFragment2;

import model.RootScreen;

import app.analytics.Analytics;

import elveto.activity.R;

public final class CarAccidentActivity extends BaseFooterActivity implements MenuItemClickListener {

    private final View.OnClickListener backClickListener;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    private void openHomeAccidentTab() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.putExtra("KEY_TAB_ITEM", HomeActivity.TabItem.Accident);
        // CLEAR_TOP removes any activities above an existing HomeActivity, including this one, and
        // SINGLE_TOP lets that instance receive the intent rather than being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void showAccidentFragment() {
        Fragment fragment = new CarAccidentFragment2();
        fragment.setArguments(getIntent().getExtras());

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.contents_container, fragment, "171");
        fragmentTransaction.commit();
    }

    private void setupToolbar() {
        showToolbar(true);
        setToolbarTitle(R.string.car_accident_title);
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
        // Bottom tabs are rebuilt on every creation, but the fragment is added only on a fresh
        // start because the fragment manager restores it after recreation.
        selectBottomTab(HomeActivity.TabItem.Accident);
        if (savedInstanceState == null) {
            showAccidentFragment();
        }
        setupToolbar();
    }

    public CarAccidentActivity() {
        // The back arrow in the toolbar behaves the same as the system back button.
        backClickListener = view -> {
            onBackPressed();
        };
    }

    @Override
    public void onMenuItemClick(int menuId, Bundle bundle) {
        switch (menuId) {
            case 43:
                callPhone("119");
                return;
            case 44:
                callPhone("110");
                return;

            case 422:
                Analytics.sendEvent(getApplicationContext(), "ev_h4_2_btn", "btn_h4_2_milogin");
                // Home is reopened on the Accident tab first, clearing this screen from above it,
                // before the external page is launched.
                openHomeAccidentTab();
                startActionViewNewTask("https://fnol-a.insurer.example/");
                return;

            case 423:
                Intent intent = new Intent(this, AccidentReceptionCenterContactActivity.class);
                intent.putExtra("KEY_ROOT_SCREEN", RootScreen.CAR_ACCIDENT);
                startActivity(intent);
                return;
        }

    }
}
