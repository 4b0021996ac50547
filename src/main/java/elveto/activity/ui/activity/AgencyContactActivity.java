/*
 * Runs the agency-contact flow in one container: it starts on the phone-number screen built from
 * the intent extras, then on menu clicks pushes the agency report screen, dials a number supplied
 * in the click arguments, or returns to the home tab. The root screen read from KEY_ROOT_SCREEN is
 * forwarded into the agency screen's arguments.
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.PhoneNumberFragment;
import app.fragment.AgencyAccidentReportFragment;
import app.callbacks.MenuItemClickListener;

import model.RootScreen;

import elveto.activity.R;

/**
 * 代理店連絡画面.<BR>
 *
 */
public final class AgencyContactActivity extends BaseActivity_new implements MenuItemClickListener {

    private RootScreen screenType = RootScreen.CAR_ACCIDENT;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_new);
        final Intent intent = getIntent();
        // Null when the extra is missing or of another type; it is used only in
        // showAgencyFragment.
        this.screenType = (intent != null && intent.getSerializableExtra("KEY_ROOT_SCREEN") instanceof RootScreen) ?
                (RootScreen) intent.getSerializableExtra("KEY_ROOT_SCREEN") : null;

        setTopLayoutBackground(R.color.background_color_blue);
        setupToolbar();
        // Only on a fresh start, since the fragment manager restores the shown fragment after
        // recreation.
        if (savedInstanceState == null) {
            showContactInfoFragment();
        }
    } // onCreate

    @Override
    public void onMenuItemClick(int itemId, Bundle args) {

        switch (itemId) {
            case 465:
                showAgencyFragment(args);
                break;
            case 466:
                // The clicking fragment supplies the number under KEY_CALL_AGENCY_TEL_NUMBER;
                // missing args or a missing key means no call.
                String telNumber = args != null ? args.getString("KEY_CALL_AGENCY_TEL_NUMBER") : null;

                if (telNumber != null) {
                    callPhone(telNumber);
                }
                break;
            case 467:
                Intent intent = new Intent(AgencyContactActivity.this, HomeActivity.class);
                intent.putExtra("KEY_TAB_ITEM", HomeActivity.TabItem.Home);
                // CLEAR_TOP with SINGLE_TOP returns to an existing HomeActivity instead of
                // starting another one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
        }

    }
    /** エージェントに連絡.<BR>
     *
     * @param savedInstanceState フラグメントの引数
     */
    private void showAgencyFragment(final Bundle savedInstanceState) {

        final Fragment agencyFragment = new AgencyAccidentReportFragment();
        // The root screen is written into the caller's own bundle; with null args the fragment
        // gets no arguments and so no root screen.
        if (savedInstanceState != null)
            savedInstanceState.putSerializable("KEY_ROOT_SCREEN", screenType);
        agencyFragment.setArguments(savedInstanceState);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_from_right_in, R.anim.slide_to_left_out);
        transaction.replace(R.id.contents_container, agencyFragment,
                "162");
        // Pushed on the back stack, so back returns to the phone-number screen.
        transaction.addToBackStack("162");
        transaction.commit();
    } //showAgencyFragment

    /** 情報連絡.<BR>
     *
     */
    private void showContactInfoFragment() {

        final Fragment fragmentCarAccLocation = new PhoneNumberFragment();
        // The first screen uses replace without a back stack entry, so going back from it finishes
        // the activity.
        fragmentCarAccLocation.setArguments(getIntent().getExtras());
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.contents_container, fragmentCarAccLocation,
                "152");
        transaction.commit();
    } //showContactInfoFragment

    /** ツールバーセットアップ.<BR>
     *
     */
    private void setupToolbar() {
        showToolbar(true);
        setToolbarBackIcon(R.drawable.white_left);
        setToolbarBackListener(view -> onBackPressed());
        showToolbarCancel(false);
        setToolbarCancelListener(null);
    } // setupToolbar
}
