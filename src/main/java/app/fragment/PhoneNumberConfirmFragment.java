/*
 * Lets the user enter or change a mobile and a home phone number, read from and written back
 * through CodeStore, and reports the outcome to the host. onCreateView wires both buttons, loads
 * the stored numbers into length-limited inputs and takes the host as OnConfirmListener when it
 * implements it. The setting button validates, saves both numbers, sets the hide-menu preference
 * and notifies the listener. Skip sets that preference only when the checkbox is ticked, then
 * notifies.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import app.util.DisasterLog;
import app.util.ValidationUtils;

import elveto.activity.R;
import elveto.activity.controller.SmcPushApplication;
import elveto.activity.ui.activity.PhoneNumberSetConfirmActivity;

import app.device.CodeStore;
import app.prefs.AppPrefs;

import app.analytics.Analytics;

/**
 * 電話番号登録・変更画面
 */
public class PhoneNumberConfirmFragment extends BaseWebFragment {

    /**
     * Implemented by the host context; a host that does not implement it gets no callbacks.
     */
    public interface OnConfirmListener {
        void onSkipClick();

        void onSettingClick();
    }

    /**
     * Created in onCreateView from the application; it supplies and stores both numbers.
     */
    protected CodeStore phoneNumber = null;
    protected EditText mobileNumberInput = null;
    protected EditText homeNumberInput = null;
    private CheckBox hiddenCheckBox = null;
    private OnConfirmListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getContext();
        if (context instanceof OnConfirmListener) {
            listener = (OnConfirmListener) context;
        }

        View view = inflater.inflate(
                R.layout.fragment_phone_number_set_confirm, container, false);
        view.findViewById(R.id.skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ValidationUtils.isClickAllowed()) {
                    return;
                }
                // A ticked checkbox stores the hide-menu preference before skipping; unticked
                // skips without storing it.
                if (hiddenCheckBox.isChecked()) {
                    setHideMenu();
                }
                if (listener != null) {
                    listener.onSkipClick();
                }
            }
        });
        view.findViewById(R.id.setting_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ValidationUtils.isClickAllowed()) {
                    return;
                }
                confirmSettings();
            }
        });

        phoneNumber = new CodeStore(getSmcApplication());

        // 携帯電話番号
        mobileNumberInput = (EditText) view.findViewById(R.id.mobile_number_text);
        // Each field accepts at most 20 characters; the length filter cuts longer typed or pasted
        // text.
        InputFilter[] input_filters = new InputFilter[1];
        input_filters[0] = new InputFilter.LengthFilter(20);
        mobileNumberInput.setFilters(input_filters);
        mobileNumberInput.setText(phoneNumber.getC003Value());

        // 自宅電話番号
        homeNumberInput = (EditText) view.findViewById(R.id.home_number_text);
        homeNumberInput.setText(phoneNumber.getC004Value());
        input_filters = new InputFilter[1];
        input_filters[0] = new InputFilter.LengthFilter(20);
        homeNumberInput.setFilters(input_filters);

        hiddenCheckBox = (CheckBox) view.findViewById(R.id.hidden_check_box);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        DisasterLog.logEnter();

        Analytics.trackScreen(getActivity().getApplicationContext(), "h1_2_usertel");
    }

    private void confirmSettings() {
        DisasterLog.logEnter();

        // 入力チェック
        if (!validateNumbers()) {
            ((PhoneNumberSetConfirmActivity)getActivity()).showRegistrationDialogNG();
            return;
        }

        // Reached only after validation passes; on failure the host, cast to
        // PhoneNumberSetConfirmActivity, shows its error dialog and nothing is saved.
        saveNumbers();
        setHideMenu();

        if (listener != null) {
            listener.onSettingClick();
        }
    }


    // メニュー非表示フラグを保存する
    private void setHideMenu(){
        // Stores true under the "HideMenu" key on every call, from both skip and confirm.
        final boolean shouldBeShown = true;
        AppPrefs.putBoolean(getSmcApplication(), "HideMenu", shouldBeShown);
    }


     /**
      * Copies both input texts into CodeStore as typed, empty strings included.
      */
     protected void saveNumbers() {
        String mobileNumber = mobileNumberInput.getText().toString();
        String homeNumber = homeNumberInput.getText().toString();
        phoneNumber.setC003Value(mobileNumber);
        phoneNumber.setC004Value(homeNumber);
    }

    protected void showErrorColor(EditText numberInput) {
        numberInput.setTextColor(getResources().getColor(R.color.red));
    }

    protected void showNormalColor(EditText numberInput) {
        numberInput.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * 入力欄のバリデーション
     * @return true:正常、false:エラー
     */
    protected boolean validateNumbers() {
        // If CodeStore reports both inputs empty, false is returned at once and no colour changes.
        // Otherwise each field is checked and coloured separately, so both errors show together;
        // for example, if only the home number fails isEmptyOrDigits, home turns red, mobile
        // black, and false is returned.
        boolean normal = true;

        String mobileNumber = mobileNumberInput.getText().toString();
        String homeNumber = homeNumberInput.getText().toString();

        // 両方チェックするため、出力ボックスの色変更の為必ずに両方を条件判断
        if(phoneNumber.areBothEmpty(mobileNumber, homeNumber)) {
            return false;
        }

        if(!phoneNumber.isEmptyOrDigits(mobileNumber)) {
            normal = false;
            showErrorColor(mobileNumberInput);
        } else {
            showNormalColor(mobileNumberInput);
        }

        if(!phoneNumber.isEmptyOrDigits(homeNumber)) {
            normal = false;
            showErrorColor(homeNumberInput);
        } else {
            showNormalColor(homeNumberInput);
        }

        return normal;
    }
    /**
     * Casts the host activity's application, so an attached activity is required.
     */
    private SmcPushApplication getSmcApplication() {
        return (SmcPushApplication) getActivity().getApplication();
    }
}
