/*
 * Contact screen for road assistance that starts on a phone number fragment opened with
 * ROAD_ASSIST as its root screen. Menu item codes from its fragments either slide in a
 * NotDrivableCarFragment on the back stack, place a call, or return to the Home tab. The toolbar
 * back icon calls onBackPressed, so it first pops the contact fragment and only then closes the
 * activity.
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.callbacks.MenuItemClickListener;
import app.fragment.NotDrivableCarFragment;
import app.fragment.PhoneNumberFragment;
import app.util.DisasterLog;

import model.RootScreen;

import elveto.activity.R;

/**
 * ロードアシスタンス：問い合わせ画面
 */
public final class RoadAssistContactActivity extends BaseActivity_new implements MenuItemClickListener {

    private final void showMainFragment() {
        Fragment fragment = (Fragment)new PhoneNumberFragment();

        Bundle bundle = new Bundle();
        // The root screen argument is passed under "KEY_ROOT_SCREEN", which the phone number
        // fragment reads.
        bundle.putSerializable("KEY_ROOT_SCREEN", RootScreen.ROAD_ASSIST);
        fragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();


        fragmentTransaction.add(R.id.contents_container, (Fragment) fragment, "151");
        fragmentTransaction.commit();
    }

    private final void setupToolbar() {
        showToolbar(true);
        setToolbarBackIcon(R.drawable.white_left);
        setToolbarBackListener(this::onToolbarBackClick);
        showToolbarCancel(false);
        setToolbarCancelListener(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisasterLog.logEnter();
        this.setContentView(R.layout.activity_base_new);
        setTopLayoutBackground(R.color.background_color_blue);
        if (savedInstanceState == null) {
            showMainFragment();
        }
        setupToolbar();
    }

    private final void showContactFragment(Bundle bundle) {
        Fragment fragment = (Fragment)new NotDrivableCarFragment();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();

        // The animations must be set before replace so that this transaction uses them.
        fragmentTransaction.setCustomAnimations(R.anim.slide_from_right_in, R.anim.slide_to_left_out);

        fragmentTransaction.replace(R.id.contents_container, (Fragment) fragment, "153");
        // Adding to the back stack lets back restore the phone number fragment instead of
        // finishing the activity.
        fragmentTransaction.addToBackStack("153");
        fragmentTransaction.commit();
    }

    @Override
    public void onMenuItemClick(int itemCode, Bundle extras) {
        switch (itemCode) {
            case 465:
                // The extras from the clicking fragment become the arguments of the contact
                // fragment unchanged.
                this.showContactFragment(extras);
                return;
            case 466:
                this.callPhone("0120000000");
                return;
            case 467:
                // Returns to an existing HomeActivity on the Home tab, clearing the activities
                // above it; this activity is not finished explicitly.
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("KEY_TAB_ITEM", HomeActivity.TabItem.Home);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
        }
    }

    private final void onToolbarBackClick(View it) {
        this.onBackPressed();
    }
}
