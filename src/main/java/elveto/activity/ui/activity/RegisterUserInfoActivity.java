/*
 * Hosts the user registration web screen and sends the user on to the my-page confirmation screen
 * when registration is finished. onCreate builds the start URL from the launching intent's extras
 * and adds a RegisterWebFragment that reports back through RegistrationListener.
 * onRegisterNextAction stores the entered user info and sets it as the activity result. A dialog
 * click with request code 40001 then starts MypageRegistConfirmActivity, passing the stored user
 * ID and a my-page flag, and closes this screen.
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.callbacks.DialogListener;
import app.callbacks.RegistrationListener;
import app.device.ParcelableText;
import app.dialog.CommonDialogFragment;
import app.dialog.DialogType;
import app.fragment.RegisterWebFragment;
import app.util.DisasterLog;
import app.util.ValidationUtils;

import elveto.activity.R;

public class RegisterUserInfoActivity extends BaseActivity_new implements RegistrationListener, DialogListener {

    /**
     * URL handed to the web fragment; it stays null when the launching intent carries no extras.
     */
    private String url = null;

    /**
     * Set only when a non-empty "MypageOpenQuery" extra was supplied; later used to add the
     * "MypageSchemeHost" extra.
     */
    private String mypageOpenQuery = null;
    /**
     * Last user info reported by the fragment; null until onRegisterNextAction runs.
     */
    private ParcelableText registerUserInfo = null;

    /**
     * Back is honoured unless the launcher passed "BackEnabled" as false; a missing extra counts
     * as true, so back works by default.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = getIntent();
        boolean backEnabled = intent.getBooleanExtra("BackEnabled", true);
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The query is appended straight onto the base URL with no separator, so a base "X" and a
        // query "Y" give "XY"; an empty or missing query leaves the base URL unchanged.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final String defUrl = bundle.getString("Url");
            final String mypageOpenQueryParam = bundle.getString("MypageOpenQuery");
            if (ValidationUtils.isNonEmpty(mypageOpenQueryParam)) {
                this.url = defUrl + mypageOpenQueryParam;
                this.mypageOpenQuery = mypageOpenQueryParam;
            } else {
                this.url = defUrl;
            }
        }

        DisasterLog.logEnter();

        setContentView(R.layout.activity_base_new);

        setTopLayoutBackground(R.color.background_color_blue);
        // The fragment is added only on first creation, because the fragment manager restores it
        // after recreation and adding it again would duplicate it.
        if (savedInstanceState == null) {
            showWebFragment();
        }

    }

    // ------------------
    // AppCompatActivity
    // ------------------

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // --------------------------
    // RegistrationListener impl
    // --------------------------

    @Override
    public void onRegisterNextAction(ParcelableText userInfo) {
        // The result is set here but the activity is not finished, so the caller receives this
        // data when the screen later closes, for example through navigateToMypageConfirm.
        this.registerUserInfo = userInfo;
        Intent returnIntent = new Intent();
        returnIntent.putExtra("RegisterUserInfoData", userInfo);
        setResult(RESULT_OK, returnIntent);
    }

    @Override
    public void onRegisterCompleteAction() {
        final CommonDialogFragment dialogFragment = new CommonDialogFragment();
        dialogFragment.setDialogType(DialogType.USER_REGISTRATION_COMPLETE);
        showDialog(dialogFragment);
    }

    // ----------------
    // DialogListener
    // ----------------

    @Override
    public final void onDialogCancel(int RequestCode) {
    }

    /**
     * Only request code 40001 is handled; clicks from any other dialog are ignored.
     */
    @Override
    public void onDialogClick(int RequestCode, int ButtonId, Bundle ExtraData) {
        switch (RequestCode) {
            case 40001:
                navigateToMypageConfirm();
                break;

            default:
                break;
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // privates
    // ----------------------------------------------------------------------------------------------------------------

    private void showWebFragment() {
        // The activity registers itself as the listener before the fragment is committed, so the
        // registration callbacks reach this class.
        final RegisterWebFragment fragment = new RegisterWebFragment();
        fragment.setRegisterListener(this);

        final Bundle bundle = new Bundle();
        bundle.putString("Url", url);
        fragment.setArguments(bundle);

        final FragmentTransaction fragTran = getSupportFragmentManager().beginTransaction();

        fragTran.add(R.id.contents_container, fragment, String.valueOf(75));

        fragTran.commit();
    }

    private void navigateToMypageConfirm() {
        Intent intent = new Intent(getApplicationContext(), MypageRegistConfirmActivity.class);
        intent.putExtra("KEY_START_TWO_FACTOR_AUTH", true);
        intent.putExtra("KEY_START_LOGIN", true);
        // The my-page flag and the user ID are added only when their source values are non-empty,
        // so the next screen sees either a usable value or no extra at all.
        if (ValidationUtils.isNonEmpty(this.mypageOpenQuery)) {
            intent.putExtra("MypageSchemeHost", "mypageopen");
        }
        if (this.registerUserInfo != null && ValidationUtils.isNonEmpty(this.registerUserInfo.getText())) {
            intent.putExtra("KEY_USERID", this.registerUserInfo.getText());
        }
        startActivity(intent);
        // Finishing removes the registration screen from the back stack once the confirm screen
        // has been started.
        finish();
    }


}
