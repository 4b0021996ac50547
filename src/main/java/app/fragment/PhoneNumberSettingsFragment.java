/*
 * Edits the mobile and home phone numbers that CodeStore keeps as its C003 and C004 values. Both
 * fields accept at most 20 characters. A shared text watcher enables the save button while either
 * field has text, and it writes the "Edited" preference according to whether either field differs
 * from the stored value. Saving validates both fields, colors each one red or black, stores them,
 * and then shows a success dialog whose positive button finishes the activity. The code casts the
 * host activity to BaseActivity_new and SettingsPhoneNumberActivity, and the application to
 * SmcPushApplication.
 */
package app.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import app.device.CodeStore;

import app.dialog.AlertDialogFragment;
import app.dialog.DialogType;

import app.prefs.AppPrefs;

import app.util.DisasterLog;
import app.util.ValidationUtils;

import app.analytics.Analytics;

import elveto.activity.R;
import elveto.activity.controller.SmcPushApplication;
import elveto.activity.ui.activity.BaseActivity_new;
import elveto.activity.ui.activity.SettingsPhoneNumberActivity;

public class PhoneNumberSettingsFragment extends BaseWebFragment {

	// 設定値
	protected CodeStore settings = null;

	// UI
    protected EditText mobileNumberField = null;
	protected EditText homeNumberField = null;
	protected Button saveButton = null;

	// 初期表示時の値
	protected String savedMobileNumber = "";
	protected String savedHomeNumber = "";

	// 変更有無フラグ
	private boolean dirty = false;

	@Override
	public void onResume() {
		super.onResume();

		DisasterLog.logEnter();

		// 計測タグ送信
		Analytics.trackScreen(getSmcApplication(), "6_2_tel_reg");
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_phone_number, container, false);

		View registButton = view.findViewById(R.id.setting_button);
		registButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSaveClick();
			}
		});

		// 設定値を取得
		settings = new CodeStore(getSmcApplication());

		// 携帯電話番号
		this.mobileNumberField = (EditText)view.findViewById(R.id.mobile_number_text);

		// テキストの文字数を制限
		InputFilter[] filterArray = new InputFilter[1];
		// Limits input to 20 characters; each field receives its own filter array.
		filterArray[0] = new InputFilter.LengthFilter(20);

		this.mobileNumberField.setFilters(filterArray);
		this.mobileNumberField.addTextChangedListener(this.textWatcher);
		// The watcher is attached before setText, so filling the field fires it once. The save
		// button is still null at that point, so enablement is skipped. Edited is written as
		// false, because the text equals C003 and the home field is not yet assigned.
		this.mobileNumberField.setText(settings.getC003Value());

		// 自宅電話番号
		this.homeNumberField = (EditText) view.findViewById(R.id.home_number_text);

		// テキストの文字数を制限
		filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(20);

		this.homeNumberField.setFilters(filterArray);
		// The text is set before the watcher is attached, so filling the home field fires no
		// callback.
		this.homeNumberField.setText(settings.getC004Value());
		this.homeNumberField.addTextChangedListener(this.textWatcher);

		// 自宅電話番号／保存待避
		this.savedHomeNumber = settings.getC004Value();

		// 登録ボタン
		this.saveButton = (Button) view.findViewById(R.id.setting_button);
		// Enablement is first computed here, once both fields hold their stored values.
		this.saveButton.setEnabled(isInputValid());

		setupToolbar();

		return view;
	}

  private void setupToolbar() {
      // Throws ClassCastException unless the host activity is a BaseActivity_new.
      final BaseActivity_new activity = (BaseActivity_new) getActivity();
      activity.showToolbar(true);
      activity.setToolbarTitle(R.string.settings_phone_number_title);
      activity.setToolbarTitleColor(R.color.white);
      activity.setToolbarBackIcon(R.drawable.white_left);
      activity.setToolbarBackListener(backClickListener);
  }
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivity().onBackPressed();
		}
	};

	/**
	 * Returns false while either field or the saved copy is null. Otherwise it rereads C003 before
	 * each comparison, so text equal to the stored value counts as unchanged.
	 */
	private boolean isMobileNumberChanged() {
    boolean ret = true;
    if (savedMobileNumber == null|| this.mobileNumberField == null) {
        ret = false;
    }
    else {
    		savedMobileNumber = settings.getC003Value();
        ret = !savedMobileNumber.equals(this.mobileNumberField.getText().toString());
    }
    return ret;
	}

	/**
	 * Same rule as isMobileNumberChanged, applied to C004 and the home field.
	 */
	private boolean isHomeNumberChanged() {
    boolean ret = true;
    if (this.savedHomeNumber == null|| this.homeNumberField == null) {
        ret = false;
    }
    else {
        savedHomeNumber = settings.getC004Value();
        ret = !this.savedHomeNumber.equals(this.homeNumberField.getText().toString());
    }
    return ret;
	}

	/**
	 * True when either field differs from its stored value; the Editable argument plays no part in
	 * the result.
	 */
	private boolean hasNumberChanges(Editable s) {
		return isMobileNumberChanged() || isHomeNumberChanged();
	}

  	/**
  	 * True when at least one field is non-empty according to ValidationUtils.isNonEmpty. For
  	 * example, with both fields empty the save button is disabled.
  	 */
  	private boolean isInputValid() {
      boolean ret = true;
      if (homeNumberField == null || mobileNumberField == null) {
    	  	ret = false;
      }
      else {
        ret = (ValidationUtils.isNonEmpty(homeNumberField.getText().toString())
            || ValidationUtils.isNonEmpty(mobileNumberField.getText().toString()));
      }
      return ret;
  }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Save enablement is updated on every edit, and the change state is stored in
            // afterTextChanged.
            if (saveButton != null) {
                saveButton.setEnabled(isInputValid());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        	  boolean enabled = hasNumberChanges(s);
            // Written on every edit to either field, so the stored flag always reflects the latest
            // comparison.
            AppPrefs.putBoolean(getSmcApplication(), "Edited", enabled);
        }
    };

	private void onSaveClick() {

		DisasterLog.logEnter();

		// 入力チェック
		if(!validateNumbers()){
			// エラーの場合、ダイアログ表示
			SettingsPhoneNumberActivity activity = (SettingsPhoneNumberActivity) this.getActivity();
			activity.showRegistrationDialogNG();
			return;
		}

		// 設定値を保存
		saveNumbers();

		// 登録完了ダイアログ表示
        if(!isAdded()) return;
		AlertDialogFragment dialog = AlertDialogFragment.newInstanceWithConfig(
				DialogType.PHONENUMBER_REGISTRATION_SUCCESS, false,
				new AlertDialogFragment.Callback() {
					@Override
					public void onClickPositive() {
						// Closing the success dialog with its positive button finishes the host
						// activity.
						getActivity().finish();
					}
				});
		dialog.show(getParentFragmentManager(), "");
	}

	protected void saveNumbers() {
		String mobileNumber = this.mobileNumberField.getText().toString();
		String homeNumber = this.homeNumberField.getText().toString();

		this.settings.setC003Value(mobileNumber);
		this.settings.setC004Value(homeNumber);
	}

	protected void markInvalid(EditText numberText) {
		numberText.setTextColor(getResources().getColor(R.color.red));
	}

	protected void markValid(EditText numberText) {
		numberText.setTextColor(getResources().getColor(R.color.black));
	}

  /*
   *  携帯電話番号および自宅電話番号が未入力の場合　- false
   *  入力された番号の形式が正しくない場合　- false
   */
  protected boolean validateNumbers(){
      boolean mobileValid = false;
      boolean homeNumberValid = false;
    String mobileNumber = this.mobileNumberField.getText().toString() ;
    String homeNumber = this.homeNumberField.getText().toString() ;

      // When both fields are empty this returns false straight away, and neither field is
      // recolored.
      if(settings.areBothEmpty(mobileNumber,homeNumber)) return false;
      //携帯電話番号の形式をチェック
      mobileValid  = settings.isEmptyOrDigits(mobileNumber);
      // Each field is recolored separately, so only the field that fails the check turns red.
      if(!mobileValid) 	markInvalid(this.mobileNumberField);
      else         				markValid(this.mobileNumberField);

      //自宅電話番号の形式をチェック
      homeNumberValid = settings.isEmptyOrDigits(homeNumber);
      if(!homeNumberValid) markInvalid(this.homeNumberField);
      else         				markValid(this.homeNumberField);

      // Both fields are checked and colored before returning, so one invalid field does not hide
      // the state of the other.
      return mobileValid && homeNumberValid;
  }

  private SmcPushApplication getSmcApplication() {
      // Cast assumes the application object is a SmcPushApplication and that the fragment is
      // attached.
      return (SmcPushApplication) getActivity().getApplication();
  }
}
