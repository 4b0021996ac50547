/*
 * Hosts the accident-contact flow in one container, choosing the first screen from the RootScreen
 * extra and swapping fragments as menu items are clicked. onCreate reads KEY_ROOT_SCREEN, shows
 * the initial fragment only on a fresh start, then sets up the toolbar. onMenuItemClick routes
 * item IDs 464 to 467: the phone-number screen, a drivable or non-drivable report screen chosen by
 * the KEY_CAR_STATUS_SELECT argument, a phone call whose number depends on the root screen and car
 * status, or a return to the home tab. Screens opened from clicks go on the back stack, so the
 * toolbar back arrow pops them.
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.CarStatusFragment;
import app.fragment.NotDrivableCarFragment;
import app.fragment.PhoneNumberFragment;
import app.fragment.AccidentReportFragment;
import app.callbacks.MenuItemClickListener;
import app.util.DisasterLog;

import java.io.Serializable;

import model.RootScreen;

import elveto.activity.R;

/**
 * 事故受付センター コンテントにコンタクトが取れるメニュー画面.<BR>
 *
 */
public final class AccidentReceptionCenterContactActivity extends BaseActivity_new implements MenuItemClickListener{
    /**
     * Values travel as a Serializable under KEY_CAR_STATUS_SELECT and are compared by identity in
     * onMenuItemClick.
     */
    public enum CarStatusSelect{
        DRIVABLE,
        NOT_DRIVABLE
    }
    public static final String KEY_TEL_NUMBER = "KEY_TEL_NUMBER";
    public static final String KEY_CAR_STATUS_SELECT = "KEY_CAR_STATUS_SELECT";
    /**
     * This default is overwritten in onCreate and becomes null when the extra is absent, in which
     * case showInitialFragment shows nothing.
     */
    private RootScreen screenType = RootScreen.CAR_ACCIDENT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisasterLog.logEnter();
        setContentView(R.layout.activity_base_new);
        final Intent intent = getIntent();
        // The instanceof test rejects both a missing extra and one of another type.
        this.screenType =  (intent != null && intent.getSerializableExtra(
                "KEY_ROOT_SCREEN" ) instanceof RootScreen) ?
                (RootScreen) intent.getSerializableExtra("KEY_ROOT_SCREEN" ) : null;
        setTopLayoutBackground(R.color.background_color_blue);
        // After recreation the fragment manager restores the existing fragments, so adding the
        // initial one again would stack a duplicate.
        if (savedInstanceState == null) {
            showInitialFragment();
        }
        setupToolbar();
    } // onCreate

    @Override
    public void onMenuItemClick(int itemId, Bundle args) {
        Serializable carStatus = null;
        switch (itemId) {
            case 464:
                // Item 464 logs the status but always opens the phone-number screen, passing the
                // click arguments through.
                carStatus = args != null ? args.getSerializable(KEY_CAR_STATUS_SELECT) : null;
                DisasterLog.logDebug("carStatus:" + carStatus);
                showContactInfoFragment(args);
                break;
            case 465:
                carStatus = args != null ? args.getSerializable(KEY_CAR_STATUS_SELECT) : null;
                DisasterLog.logDebug("carStatus:" + carStatus);
                // A null status, missing args or any other value leaves the screen unchanged.
                if (carStatus == CarStatusSelect.DRIVABLE) {
                    showDrivableCarFragment(args);
                } else if (carStatus == CarStatusSelect.NOT_DRIVABLE) {
                    showNotDrivableCarFragment(args);
                }
                break;
            case 466:
                String telNumber;
                // Home accidents use one fixed number whatever the car status; otherwise the
                // status picks between two numbers.
                if(this.screenType == RootScreen.HOME_ACCIDENT) {
                    telNumber = "0120555001";
                } else {
                    carStatus = args != null ? args.getSerializable(KEY_CAR_STATUS_SELECT) : null;
                    DisasterLog.logDebug("carStatus:" + carStatus);
                    if (carStatus == CarStatusSelect.DRIVABLE) {
                        telNumber = "0120555002";
                    } else if (carStatus == CarStatusSelect.NOT_DRIVABLE) {
                        telNumber = "0120555003";
                    } else break;
                }

                callPhone(telNumber); break;
            case 467:
                Intent intent = new Intent(AccidentReceptionCenterContactActivity.this, HomeActivity.class);
                intent.putExtra("KEY_TAB_ITEM", HomeActivity.TabItem.Home);
                // CLEAR_TOP finishes the activities above an existing HomeActivity, and SINGLE_TOP
                // hands it this intent through onNewIntent instead of creating a new instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            default:
        }
    }

    /** 走行可能の自動車を選択した場合.<BR>
     *
     * @param savedInstanceState フラグメントの引数
     */
    private void showDrivableCarFragment(final Bundle savedInstanceState) {

        final Fragment drivableCarFragment = new AccidentReportFragment();
        // The click's args bundle becomes the fragment's arguments, so the car status and other
        // values reach the report screen.
        drivableCarFragment.setArguments(savedInstanceState);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_from_right_in, R.anim.slide_to_left_out);
        transaction.replace(R.id.contents_container, drivableCarFragment, "153");
        // The back stack entry uses the same name as the fragment tag; going back pops to the
        // previous screen.
        transaction.addToBackStack("153");
        transaction.commit();
    } //showDrivableCarFragment

    /** 走行不可能の自動車を選択した場合.<BR>
     *
     * @param savedInstanceState フラグメントの引数
     */
    private void showNotDrivableCarFragment(final Bundle savedInstanceState) {

        final Fragment fragmentCarAccLocation = new NotDrivableCarFragment();
        fragmentCarAccLocation.setArguments(savedInstanceState);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_from_right_in, R.anim.slide_to_left_out);
        transaction.replace(R.id.contents_container, fragmentCarAccLocation, "154");
        transaction.addToBackStack("154");
        transaction.commit();
    } //showNotDrivableCarFragment



    /** 初期画面.<BR>
     *
     */
    private void showInitialFragment() {
        // With no root screen the container stays empty.
        if (this.screenType == null) return;
        Bundle savedInstanceState;
        String args;
        Fragment fragment=null;
        FragmentTransaction transaction;
        switch (this.screenType){
            case CAR_ACCIDENT:
                fragment = new CarStatusFragment();
                savedInstanceState = getIntent().getExtras();
                fragment.setArguments(savedInstanceState);
                transaction = getSupportFragmentManager().beginTransaction();
                // add is used because the container is empty at this point; the initial screen is
                // not on the back stack, so going back from it leaves the activity.
                transaction.add(R.id.contents_container, fragment, "151");
                transaction.commit();
                break;
            case SCHEME:
                fragment = new PhoneNumberFragment();
                // ルート画面を自動車事故として引き継ぐ
                getIntent().removeExtra("KEY_ROOT_SCREEN");
                getIntent().putExtra("KEY_ROOT_SCREEN", RootScreen.CAR_ACCIDENT);
                savedInstanceState = getIntent().getExtras();

                fragment.setArguments(savedInstanceState);
                transaction = getSupportFragmentManager().beginTransaction();
                args = "152";
                transaction.replace(R.id.contents_container, fragment, args);
                transaction.commit();
                break;
            case HOME_ACCIDENT:
                fragment = new AccidentReportFragment();
                savedInstanceState = getIntent().getExtras();
                fragment.setArguments(savedInstanceState);
                transaction = getSupportFragmentManager().beginTransaction();
                args = "153";
                transaction.replace(R.id.contents_container, fragment, args);
                transaction.commit();
                break;
            default:
                break;
        }
    } // showInitialFragment

    /** 情報連絡.<BR>
     *
     * @param savedInstanceState フラグメントの引数
     */
    private void showContactInfoFragment(final Bundle savedInstanceState) {

        final Fragment fragmentCarAccLocation = new PhoneNumberFragment();
        fragmentCarAccLocation.setArguments(savedInstanceState);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_from_right_in, R.anim.slide_to_left_out);
        transaction.replace(R.id.contents_container, fragmentCarAccLocation, "152");
        transaction.addToBackStack("152");
        transaction.commit();
    } //showContactInfoFragment

    /** ツールバーセットアップ.<BR>
     *
     */
    private void setupToolbar() {
        showToolbar(true);
        setToolbarBackIcon(R.drawable.white_left);
        // The back arrow goes through onBackPressed, which pops the last pushed screen or finishes
        // the activity when none is left.
        setToolbarBackListener(view -> onBackPressed());
        showToolbarCancel(false);
        setToolbarCancelListener(null);
    } // setupToolbar
}
