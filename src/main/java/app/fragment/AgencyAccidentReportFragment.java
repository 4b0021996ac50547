/*
 * Shows the agency accident-contact screen: agency details from the fragment arguments, the
 * current location for car-accident entry, and a call button that asks the host to place the call.
 * The host's MenuItemClickListener gets the chosen number with MENU_TEL_CALL, or
 * MENU_BACK_TO_HOME. For any root screen except HOME_ACCIDENT, onViewCreated starts a location
 * fetch through LocationController and shows the resulting address or an error text in
 * locationText, also saving it in AppPrefs under "LocationTextContent". When a phone number is
 * known and the network is up, tapping call first posts the location through a JsonPostLoader, and
 * the call starts only when the load finishes. progressDialog is shared by both flows, and each
 * flow dismisses it only when its own dialog id matches.
 */
package app.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.location.LocationRequest;

import app.analytics.Analytics;
import app.callbacks.DialogListener;
import app.callbacks.JsonPostLoader;
import app.callbacks.MenuItemClickListener;
import app.ui.binding.AgencyAccidentReportBinding;
import app.dialog.AddressInputDialog;
import app.dialog.AlertDialogFragment;
import app.dialog.BaseDialogFragment;
import app.dialog.CommonDialogFragment;
import app.dialog.DialogType;
import app.device.AddressHolder;
import app.device.AddressInfo;
import app.device.CodeStore;
import model.RootScreen;
import app.prefs.AppPrefs;
import app.util.DisasterLog;
import app.util.ValidationUtils;

import elveto.activity.R;
import elveto.activity.controller.GmsPlayController;
import elveto.activity.controller.IGmsPlayController;
import elveto.activity.controller.ILocationController;
import elveto.activity.controller.LocationController;
import elveto.activity.ui.activity.BaseActivity_new;

/**
 * 代理店への事故連絡画面フラグメント
 */
public final class AgencyAccidentReportFragment
        extends BaseWebFragment
        implements LoaderManager.LoaderCallbacks<Bundle>, ILocationController.LocationControllerListener,
        IGmsPlayController.GmsPlayControllerListener, DialogListener {

    public static final Companion Companion = new Companion();

    /**
     * Argument keys the caller must use when building this fragment's arguments Bundle;
     * KEY_CALL_AGENCY_TEL_NUMBER is written back here by callAgency.
     */
    private static final String KEY_ROOT_SCREEN = "KEY_ROOT_SCREEN";
    private static final String KEY_TEL_NUMBER = "KEY_TEL_NUMBER";

    private static final String KEY_AGENCY_NAME = "KEY_AGENCY_NAME";
    private static final String KEY_AGENCY_BOSHUNIN = "KEY_AGENCY_BOSHUNIN";
    private static final String KEY_OFFICE_START_HOUR = "KEY_OFFICE_START_HOUR";
    private static final String KEY_OFFICE_START_MIN = "KEY_OFFICE_START_MIN";
    private static final String KEY_OFFICE_END_HOUR = "KEY_OFFICE_END_HOUR";
    private static final String KEY_OFFICE_END_MIN = "KEY_OFFICE_END_MIN";
    private static final String KEY_AGENCY_TEL_NUMBER1 = "KEY_AGENCY_TEL_NUMBER1";
    private static final String KEY_AGENCY_TEL_NUMBER2 = "KEY_AGENCY_TEL_NUMBER2";
    private static final String KEY_HOLIDAY_DAY = "KEY_HOLIDAY_DAY";
    private static final String KEY_CALL_AGENCY_TEL_NUMBER = "KEY_CALL_AGENCY_TEL_NUMBER";

    /**
     * Ids that dismissDialog compares with progressDialog.getDialogType(), so it closes only the
     * matching progress dialog; dialog callbacks also test DIALOG_LOCATION_PROGRESS.
     */
    private static final int DIALOG_LOCATION_PROGRESS = 11002;
    private static final int DIALOG_HOMEUSE_PROGRESS = 11001;

    /**
     * Root screen that hides the location panel, skips location fetching and the pre-call post,
     * and switches title and message texts.
     */
    private static final RootScreen ORIGIN_SCREEN2 = RootScreen.HOME_ACCIDENT;

    private AgencyAccidentReportBinding binding;
    private MenuItemClickListener menuListener;
    private CommonDialogFragment progressDialog;
    /**
     * Last dialog shown through showDialogReplacing; it is dismissed before the next one is shown,
     * so at most one is up at a time.
     */
    private BaseDialogFragment activeDialog;
    private String address;
    /**
     * Set true once any location text has been shown, by setAddressText, by onResume after a
     * settings answer, or restored from saved state; onResume uses it to choose between applying a
     * settings answer and restoring saved text.
     */
    private boolean addressSaved;
    /**
     * Set by onPause and cleared by onResume, so the AppPrefs text is restored only on a resume
     * that follows a pause.
     */
    private boolean paused;

    private String agencyTelNumber1;
    private String agencyTelNumber2;
    private LocationController locationController;

    private String phoneNumber;
    private CodeStore phoneNumberStore;
    private RootScreen rootScreen = RootScreen.CAR_ACCIDENT;
    /**
     * Filled by onActivityResult and read by onResume; the two flags are always opposite once a
     * result for request 10001 arrives.
     */
    private boolean locationSettingConfirmed;
    private boolean locationSettingCancelled;

    @Override
    public void onAdvertisingIdResult(String adId, Boolean isLatEnabled) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements MenuItemClickListener gets call and back events; otherwise
        // notifyMenuItemClick does nothing.
        this.menuListener = context instanceof MenuItemClickListener ? (MenuItemClickListener)context : null;
        // Created only on first attach, so a re-attach keeps the same store and controller;
        // onDestroy or showLocationError tears the controller down.
        if (this.phoneNumberStore == null) {
            this.phoneNumberStore = new CodeStore(context);
        }

        if (this.locationController == null) {
            this.locationController = new LocationController.Builder(context).listener(this).activity(this.getActivity()).priority(LocationRequest.PRIORITY_HIGH_ACCURACY).userConfirmation(true).build();
        }

    }

    @Override
    public void onAvailableResult(int resultCode) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.locationController != null) {
            this.locationController.destroy();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = this.getArguments();
        if (args != null) {
            final Object rootScreen = args.getSerializable(KEY_ROOT_SCREEN);
            // A value of any other type becomes null, which still differs from ORIGIN_SCREEN2 and
            // so is treated like a car-accident entry; with no arguments the CAR_ACCIDENT default
            // stays.
            this.rootScreen = rootScreen instanceof RootScreen ? (RootScreen) rootScreen : null;
            // phoneNumber stays null for HOME_ACCIDENT, which keeps onAgencyCallClick off the
            // location-post path.
            if (this.rootScreen != ORIGIN_SCREEN2) {
                this.phoneNumber = args.getString(KEY_TEL_NUMBER);
            }
        }

    }

    @Override
    public Loader<Bundle> onCreateLoader(int id, Bundle args) {
        DisasterLog.logDebug("onCreateLoader()");
        // The Bundle built by buildLocationRequestArgs reaches the loader here; its result comes
        // back in onLoadFinished.
        return new JsonPostLoader(this.getContext(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.binding = AgencyAccidentReportBinding.inflate(inflater, container, false);
        return this.getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only stopped with the view: a view recreated from the back stack starts the same
        // controller again, since onAttach builds it once. onDestroy destroys it.
        if (this.locationController != null) {
            this.locationController.stopLocationUpdates();
        }
        // Closes both progress dialogs so none outlives the view; dismissDialog closes only the
        // one whose type matches.
        this.dismissDialog(DIALOG_LOCATION_PROGRESS);
        this.dismissDialog(DIALOG_HOMEUSE_PROGRESS);
        // Cleared so getBinding returns null after the view is gone; any callback that reaches
        // getBinding after this point would fail.
        this.binding = null;
    }

    @Override
    public void onDialogCancel(final int id) {
        DisasterLog.logEnter();
        // Cancelling the location progress dialog counts as a failed lookup: updates stop and the
        // not-available text is shown.
        if (id == DIALOG_LOCATION_PROGRESS) {
            this.showLocationError();
        }

    }

    @Override
    public void onDialogClick(final int id, final int which, Bundle dialogBundle) {
        DisasterLog.logEnter();
        // Only the negative button of the location progress dialog aborts the lookup; other
        // buttons and dialog ids are ignored.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (id == DIALOG_LOCATION_PROGRESS) {
                this.showLocationError();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Bundle> loader, Bundle data) {
        DisasterLog.logDebug("onLoadFinished()");
        // The work is posted to the current thread's looper so the dialog dismissal and the call
        // request run after the loader callback has returned.
        new Handler().post(() -> handleLoadFinished(data, this, loader));
    }
    /**
     * The call proceeds whatever the post returned; data is only logged.
     */
    private static void handleLoadFinished(Bundle data, AgencyAccidentReportFragment fragment, Loader<Bundle> loader){
        DisasterLog.logDebug("data:" + data);
        DialogFragment dialog = fragment.progressDialog;
        if (dialog != null) {
            Dialog shownDialog = dialog.getDialog();
            if (shownDialog != null) {
                shownDialog.dismiss();
            }
        }

        // Reached only through fetchLocationWithLoader, so agencyTelNumber1 and agencyTelNumber2
        // are already set by the click handler or the address dialog.
        fragment.callAgency();
        // Destroying the loader makes the next initLoader(0, ...) build a fresh JsonPostLoader
        // with new args; otherwise the existing loader would be reused and its old result
        // delivered again.
        LoaderManager.getInstance(fragment).destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Bundle> loader) {

    }

    @Override
    public void onLocationResult(final int resultCode, final AddressInfo addressInfo) {
        DisasterLog.logDebug("位置情報取得結果:" + resultCode);
        // The result is stored even on failure, so buildLocationRequestArgs later sends whatever
        // AddressInfo arrived last.
        AddressHolder.setCurrent(addressInfo);
        switch (resultCode) {
            case 0:
                String address = addressInfo.getLocationLabel();
                this.showLocationAddress(address);
                break;
            default:
                this.showLocationError();
                break;
            // Code 1 only closes the progress dialog on the next loop and leaves the location text
            // unchanged; codes other than 0 and 1 go to the error path.
            case 1:
                new Handler().post(() -> {
                    dismissPendingDialog(this);
                });
        }

    }

    private static void dismissPendingDialog(AgencyAccidentReportFragment fragment){
        fragment.dismissDialog(DIALOG_LOCATION_PROGRESS);
    }

    /**
     * Shows and saves the not-available text, then destroys the controller for good; afterwards
     * startLocationIfPermitted returns false and onResume no longer reshows progress.
     */
    private void showLocationError() {
        if (this.locationController != null) {
            this.locationController.stopLocationUpdates();
        }

        this.dismissDialog(DIALOG_LOCATION_PROGRESS);
        this.setAddressText(this.getResources().getText(R.string.common_location_info_ng).toString());
        AppPrefs.putString(this.getContext(), "LocationTextContent", this.getResources().getText(R.string.common_location_info_ng).toString());
        if (this.locationController != null) {
            this.locationController.destroy();
        }

        // With the field null, onDestroy and onDestroyView skip the controller, and a new one is
        // built only on a fresh attach.
        this.locationController = null;
    }

    private void showCoarseLocationStatus() {
        // Falls back to the not-allowed message unless the permission is granted.
        boolean hasCoarse = androidx.core.content.ContextCompat.checkSelfPermission(this.requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        String msg = getResources().getText(R.string.common_location_not_allowed).toString();
        if (hasCoarse) {
            msg = this.getResources().getText(R.string.common_location_info_coarse).toString();

        }

        this.getBinding().layoutCurrentLocation.locationText.setText(msg);
        AppPrefs.putString(this.getContext(), "LocationTextContent", msg);
    }

    /**
     * Used for result code 0: closes the location progress and shows the address; setAddressText
     * also marks addressSaved.
     */
    private void showLocationAddress(String address) {
        this.dismissDialog(DIALOG_LOCATION_PROGRESS);
        this.setAddressText(address);
        AppPrefs.putString(this.getContext(), "LocationTextContent", address);
    }

    /**
     * Unlike showLocationError, this keeps the controller, so a later confirmed settings answer
     * can still start updates.
     */
    private void showLocationDenied() {
        DisasterLog.logDebug("位置情報設定変更DLG [キャンセル]");
        if (this.locationController != null) {
            this.locationController.stopLocationUpdates();
        }

        this.setAddressText(this.getResources().getText(R.string.common_location_not_allowed).toString());
        AppPrefs.putString(this.getContext(), "LocationTextContent", this.getResources().getText(R.string.common_location_not_allowed).toString());
    }

    private void onLocationSettingConfirmed() {
        DisasterLog.logDebug("位置情報設定変更DLG [OK]");
        // A null callback is passed because this path starts after the settings dialog and needs
        // no follow-up once permission is handled.
        this.startLocationIfPermitted(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the location progress on pause keeps it from lingering; onResume shows it again
        // if the controller is still requesting.
        this.paused = true;
        this.dismissDialog(DIALOG_LOCATION_PROGRESS);
    }

    @Override
    public void onResume() {
        super.onResume();
        DisasterLog.logDebugWithTag("AgencyAccidentReportFragment", "rootScreen:" + this.rootScreen);
        // The home-accident screen only records the screen view and returns before the location
        // restore and progress checks.
        if (this.rootScreen == ORIGIN_SCREEN2) {
            Analytics.trackScreen(this.getContext(), "h4_3_1_contact");
            return;
        } else {
            Analytics.trackScreen(this.getContext(), "h4_2_5_contact");
            // Until some location text has been shown, a pending settings answer is applied once;
            // addressSaved is then set so it is not applied again on a later resume.
            if (!this.addressSaved) {
                if (this.locationSettingConfirmed) {
                    this.onLocationSettingConfirmed();
                    this.addressSaved = true;
                } else if (this.locationSettingCancelled) {
                    this.showLocationDenied();
                    this.addressSaved = true;
                }
            } else {
                // After a pause the displayed text is replaced with the last text saved in
                // AppPrefs by the location handlers, so a result saved while the screen was hidden
                // is still shown.
                if (this.paused) {
                    this.paused = false;
                    final String address = this.getBinding().layoutCurrentLocation.locationText.getText().toString();
                    final String savedAddress = AppPrefs.getString(this.getContext(), "LocationTextContent");
                    DisasterLog.logDebug("Displayed Address: " + address);
                    DisasterLog.logDebug("Saved     Address: " + savedAddress);
                    this.getBinding().layoutCurrentLocation.locationText.setText(savedAddress);
                }
            }
        }
        // Reshows the progress dialog closed by onPause while a lookup is still running;
        // showLocationProgress does nothing if one is already set.
        if (this.locationController != null && this.locationController.isLocationRequesting()) {
            this.showLocationProgress(DialogType.COMMON_PROGRESS_GET_LOCATION);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onViewCreated when the view is recreated from saved state.
        outState.putString("Address", this.address);
        outState.putBoolean("LocationSetting", this.addressSaved);
    }

    /** The host activity hands on the answer to the location-settings dialog; onResume applies it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            this.locationSettingConfirmed = resultCode == Activity.RESULT_OK;
            this.locationSettingCancelled = resultCode != Activity.RESULT_OK;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.getBinding().cardQuestionsAsked.message1Text.setText(this.getString(R.string.card_questions_asked_message1));
        this.getBinding().cardQuestionsAsked.message2Text.setText(this.getString(R.string.card_questions_asked_message2));
        // Title and the third and fourth message lines depend on the root screen; the first two
        // lines are the same for both.
        if (this.rootScreen == ORIGIN_SCREEN2) {
            this.getBinding().agencyAccidentReportTitle.setText(this.getString(R.string.agency_accident_damage_report_title));
            this.getBinding().cardQuestionsAsked.message3Text.setText(this.getString(R.string.card_questions_asked_message5));
            this.getBinding().cardQuestionsAsked.message4Text.setText(this.getString(R.string.card_questions_asked_message6));
        } else {
            this.getBinding().agencyAccidentReportTitle.setText(this.getString(R.string.agency_accident_report_title));
            this.getBinding().cardQuestionsAsked.message3Text.setText(this.getString(R.string.card_questions_asked_message3));
            this.getBinding().cardQuestionsAsked.message4Text.setText(this.getString(R.string.card_questions_asked_message4));
        }

        // With no arguments the text is set to null, which leaves the field empty.
        this.getBinding().textAgencyName.setText(this.getArguments() != null ? this.getArguments().getCharSequence(KEY_AGENCY_NAME) : null);
        this.getBinding().textPersonInCharge.setText(this.getArguments() != null ? this.getArguments().getCharSequence(KEY_AGENCY_BOSHUNIN) : null);


        String officeStartHour = null;
        // Each part defaults to "" when its key is absent, so a missing part hides the hours row.
        if ((this.getArguments() != null)&&(this.getArguments() != null)) officeStartHour =this.getArguments().getString(KEY_OFFICE_START_HOUR, "");
        String officeStartMin = null;
        if ((this.getArguments() != null)&&(this.getArguments() != null)) officeStartMin =this.getArguments().getString(KEY_OFFICE_START_MIN, "");
        String officeEndHour = null;
        if ((this.getArguments() != null)&&(this.getArguments() != null)) officeEndHour =this.getArguments().getString(KEY_OFFICE_END_HOUR, "");
        String officeEndMin = null;
        if ((this.getArguments() != null)&&(this.getArguments() != null)) officeEndMin =this.getArguments().getString(KEY_OFFICE_END_MIN, "");
        // The business-hours row is shown only when all four parts are non-empty, e.g. "9", "00",
        // "18", "30" gives "9時00分～18時30分".
        if (!TextUtils.isEmpty(officeStartHour) && !TextUtils.isEmpty(officeStartMin) && !TextUtils.isEmpty(officeEndHour) && !TextUtils.isEmpty(officeEndMin)) {
            final TextView textBusinessHoursTitle = this.getBinding().textBusinessHoursTitle;
            textBusinessHoursTitle.setVisibility(View.VISIBLE);
            final TextView textBusinessHours = this.getBinding().textBusinessHours;
            textBusinessHours.setVisibility(View.VISIBLE);
            final String businessHoursTxt = String.format("%s時%s分～%s時%s分", officeStartHour, officeStartMin, officeEndHour, officeEndMin);
            textBusinessHours.setText(businessHoursTxt);
        }

        String holidayDayStr = null;
        // The holiday row stays hidden unless the holiday string is non-empty.
        if ((this.getArguments() != null)&&(this.getArguments() != null)) holidayDayStr =this.getArguments().getString(KEY_HOLIDAY_DAY, "");
        if (!TextUtils.isEmpty(holidayDayStr)) {
            final TextView textHolidayTitle = this.getBinding().textHolidayTitle;
            textHolidayTitle.setVisibility(View.VISIBLE);
            final TextView textHoliday = this.getBinding().textHoliday;
            textHoliday.setVisibility(View.VISIBLE);
            this.getBinding().textHoliday.setText(holidayDayStr);
        }

        this.getBinding().btnCall.setOnClickListener(v -> {onAgencyCallClick(this, v);});
        this.getBinding().btnBackToHome.setOnClickListener(v -> {onSecondaryButtonClick(this, v);});
        // Clears the shared current address so a result from an earlier screen is not sent with
        // this screen's location post.
        AddressHolder.setCurrent(null);
        // view.getRootView() searches the whole window hierarchy for the location panel, not just
        // this fragment's layout.
        if (this.rootScreen == ORIGIN_SCREEN2) {
            view.getRootView().findViewById(R.id.layout_current_location).setVisibility(View.GONE);
        } else if (savedInstanceState == null) {
            this.checkLocationAvailability();
        } else {
            // An empty saved address goes through showLocationError, which also destroys the
            // controller, so no new lookup starts after recreation.
            this.address = savedInstanceState.getString("Address");
            if (!TextUtils.isEmpty(this.address)) {
                this.getBinding().layoutCurrentLocation.locationText.setText(this.address);
            } else {
                this.showLocationError();
            }

            this.addressSaved = savedInstanceState.getBoolean("LocationSetting");
        }

    }
    /**
     * Decides the call path. A location post is needed when the root screen is not HOME_ACCIDENT,
     * phoneNumber is non-empty and the network is connected. With both agency numbers present the
     * user first picks one in AddressInputDialog; otherwise the call or post starts at once. For
     * example, CAR_ACCIDENT with a phone number, a connection and only number1 leads to
     * fetchLocationWithLoader, and the loader's finish then calls number1.
     */
    private static void onAgencyCallClick(AgencyAccidentReportFragment fragment, View v){
        if (!ValidationUtils.isClickAllowed()) {
            return;
        }

        Bundle arguments = fragment.getArguments();
        // Both numbers are reloaded from the arguments on every tap, which discards any choice
        // saved by an earlier address dialog.
        fragment.agencyTelNumber1 = arguments != null ? arguments.getString(KEY_AGENCY_TEL_NUMBER1, "") : null;
        arguments = fragment.getArguments();
        fragment.agencyTelNumber2 = arguments != null ? arguments.getString(KEY_AGENCY_TEL_NUMBER2, "") : null;

        boolean shouldHaveLoc = fragment.rootScreen != ORIGIN_SCREEN2 && ! TextUtils.isEmpty(fragment.phoneNumber)
           &&   ValidationUtils.isNetworkConnected(fragment.getContext());
        if (!shouldHaveLoc) {
            if (!TextUtils.isEmpty(fragment.agencyTelNumber1) && !TextUtils.isEmpty(fragment.agencyTelNumber2)) {
                fragment.showAddressInputDialog(false);
            } else {
                fragment.callAgency();
            }
        } else {
            if (!TextUtils.isEmpty(fragment.agencyTelNumber1) && !TextUtils.isEmpty(fragment.agencyTelNumber2)) {
                fragment.showAddressInputDialog(true);
            } else {
                fragment.fetchLocationWithLoader();
            }
        }
    }

    //region ハンドラ
    private static final int MENU_TEL_CALL = 466;
    private static final int MENU_BACK_TO_HOME = 467;
    private static void onSecondaryButtonClick(AgencyAccidentReportFragment fragment, View v){
        if (!ValidationUtils.isClickAllowed()) {
            return;
        }

        fragment.notifyMenuItemClick(MENU_BACK_TO_HOME, null);
    }
    //endregion


    private boolean startLocationIfPermitted(Runnable callback) {
        // The host must be a BaseActivity_new, or the cast throws.
        if ((this.locationController != null)&&((BaseActivity_new) this.getActivity() !=null)) {
            BaseActivity_new activity = (BaseActivity_new) this.getActivity();

            if (activity.isFineLocationGranted()) {
                this.startLocationUpdates();
            } else {
                this.ensureLocationPermission(callback);
            }
            // True even when only a permission request was started; false only when there is no
            // controller or no activity, and that makes checkLocationAvailability show the coarse
            // status.
            return true;
        }
        return false;
    }

    private void notifyMenuItemClick(final int menuId, final Bundle arguments) {
        DisasterLog.logDebugWithTag("AgencyAccidentReportFragment", "menuItemClickListener:" + (this.menuListener == null ? "null" : "not null") + ", itemId:" + menuId);
        if (this.menuListener != null) {
            this.menuListener.onMenuItemClick(menuId, arguments);
        }

    }

    /**
     * Builds the loader arguments: endpoint URL, phoneNumber, the store's C004 value and the
     * current AddressInfo. The log records only whether an address is present, not its value.
     */
    private Bundle buildLocationRequestArgs() {
        final AddressInfo addressInfo = AddressHolder.getCurrent();
        final String log = "phoneNumber:" + this.phoneNumber
                + ", homeNumber:" + (this.phoneNumberStore != null ? this.phoneNumberStore.getC004Value() : null)
                + ", address:" + (TextUtils.isEmpty(addressInfo != null ? addressInfo.getLocationLabel() : null) ? "null" : "not null");
        DisasterLog.logDebugWithTag("AgencyAccidentReportFragment", log);
        final Bundle args = new Bundle();
        args.putString("Url", "https://mobile.insurer.example/app/MOBILE/LocationRegisterAction");
        args.putString("PhoneNumber1", this.phoneNumber);
        args.putString("HomeNumber", this.phoneNumberStore != null ? this.phoneNumberStore.getC004Value() : null);
        // May be null if no location result has arrived since onViewCreated cleared AddressHolder.
        args.putSerializable("LocationDataModel", addressInfo);
        return args;
    }

    /**
     * Dismisses the previous active dialog, then shows the new one tagged with its dialog type
     * name and with target as its target fragment.
     */
    private void showDialogReplacing(final BaseDialogFragment dialog, final Fragment target) {
        if (this.activeDialog != null) {
            this.activeDialog.dismiss();
        }

        this.activeDialog = dialog;
        dialog.setTargetFragment(target, 0);
        dialog.show(this.requireActivity().getSupportFragmentManager(), dialog.getDialogTypeName());
    }

    /**
     * Hands the permission request to the host activity with code 10502, passing the caller's
     * callback and a fallback that starts location updates.
     */
    private void requestLocationPermission(Runnable callback) {
        BaseActivity_new activity = (BaseActivity_new) this.getActivity();
        if(activity == null) return;

        activity.requestAccessForegroundLocationPermission(
                10502,
                callback,
                () -> {requestPermissionFallback(this);});
    }
    /**
     * Fallback for the permission request: runs startLocationUpdates through a Tasks.call task
     * rather than inline.
     */
    private static void requestPermissionFallback(AgencyAccidentReportFragment fragment){
        com.google.android.gms.tasks.Tasks.call(() -> {
            return startLocationUpdatesAsync(fragment);
        });
    }
    private static Object startLocationUpdatesAsync(AgencyAccidentReportFragment fragment){
        fragment.startLocationUpdates();
        return null;
    }
    /**
     * Shows a progress dialog only if none is set, so repeated calls from onResume and
     * startLocationUpdates do not stack dialogs.
     */
    private void showLocationProgress(DialogType dialogType) {
        if (this.progressDialog == null) {
            this.progressDialog = new CommonDialogFragment();
            this.progressDialog.setDialogType(dialogType);
            this.showDialogReplacing(this.progressDialog, this);
            DisasterLog.logDebug("show ProgressDialog");
        }

    }

    /**
     * Shows nothing unless both agency numbers are non-empty; shouldFetchLoc is carried to the
     * selection listener.
     */
    private void showAddressInputDialog(final boolean shouldFetchLoc) {
        final AddressInputDialog dialog = new AddressInputDialog();
        final Bundle args = new Bundle();
        if (!TextUtils.isEmpty(this.agencyTelNumber1) && !TextUtils.isEmpty(this.agencyTelNumber2)) {
            AddressInputDialog.putTelNumbers(args, agencyTelNumber1, agencyTelNumber2);
            dialog.setArguments(args);
            // The selected string replaces agencyTelNumber1, and callAgency dials agencyTelNumber1
            // whenever it is non-empty.
            dialog.setOnSelectedListener(
                    (t) -> { onAddressEntered(this, shouldFetchLoc, t);}
            );
            final FragmentActivity activity = this.getActivity();
            if (activity != null) {
                dialog.show(activity.getSupportFragmentManager(), "");
            }
        }
    }

    /**
     * Continues the call flow after the user picks a number: post location first if required,
     * otherwise call at once.
     */
    private static void onAddressEntered(AgencyAccidentReportFragment fragment, boolean shouldFetchLoc, String address)
    {
        fragment.agencyTelNumber1 = address;
        if (shouldFetchLoc) {
            fragment.fetchLocationWithLoader();
        } else {
            fragment.callAgency();
        }
    }


    /**
     * Unlike showLocationProgress, this always creates a new progress dialog and overwrites
     * progressDialog, so the loader's finish closes this one.
     */
    private void fetchLocationWithLoader() {
        this.progressDialog = new CommonDialogFragment();
        this.progressDialog.setDialogType(DialogType.COMMON_USE_PROGRESS_PROCESS);
        this.showDialogReplacing(this.progressDialog, this);
        final Bundle args = this.buildLocationRequestArgs();
        // Loader id 0 is reused for every post; handleLoadFinished destroys it so the next tap
        // starts a new load.
        LoaderManager.getInstance(this).initLoader(0, args, this);
    }


    /**
     * Writes the number to call into the fragment arguments and sends the whole arguments Bundle
     * with MENU_TEL_CALL. agencyTelNumber1 wins when non-empty, otherwise agencyTelNumber2 is
     * used, even if it is empty or null. With no arguments the listener receives null.
     */
    private void callAgency() {
        if (!TextUtils.isEmpty(this.agencyTelNumber1)) {
            Bundle arguments = this.getArguments();
            if (arguments != null) {
                arguments.putString(KEY_CALL_AGENCY_TEL_NUMBER, this.agencyTelNumber1);
            }
        } else {
            Bundle arguments = this.getArguments();
            if (arguments != null) {
                arguments.putString(KEY_CALL_AGENCY_TEL_NUMBER, this.agencyTelNumber2);
            }
        }

        // The host reads KEY_CALL_AGENCY_TEL_NUMBER from this Bundle; nothing is dialled here.
        this.notifyMenuItemClick(MENU_TEL_CALL, this.getArguments());
    }

    /**
     * Every displayed location text also goes into address, which onSaveInstanceState stores, and
     * marks addressSaved.
     */
    private void setAddressText(final String text) {
        this.address = text;
        this.addressSaved = true;
        this.getBinding().layoutCurrentLocation.locationText.setText(this.address);
    }

    //region ロケーションリクエスト
    public static void onRationalePositive(AgencyAccidentReportFragment fragment, Runnable callback){
        // Called from the rationale dialog's positive button to go on to the actual permission
        // request.
        fragment.requestLocationPermission(callback);
    }

    /**
     * Starts a location lookup only when the Play services check returns 0 and a controller and
     * activity exist; in every other case the coarse-location or not-allowed text is shown
     * instead.
     */
    private void checkLocationAvailability() {
        boolean startedLocation = false;
        // A new GmsPlayController is created for each check, with this fragment as its listener.
        if (new GmsPlayController(this.getContext(), this.getActivity(), this).isAvailableGooglePlayServices() == 0) {
            Runnable callback = () -> {onPlayServicesResolved(this);};

            startedLocation = this.startLocationIfPermitted(callback);
        }

        // Covers both a failed services check and a missing controller or activity.
        if (!startedLocation) {
            this.showCoarseLocationStatus();
        }

    }
    private static void onPlayServicesResolved(AgencyAccidentReportFragment fragment){
        fragment.showCoarseLocationStatus();
    }

    /**
     * Shows the purpose-of-location dialog first when the activity says a rationale is due, and
     * requests permission only after its positive button; otherwise it requests permission
     * straight away. The callback is passed through to the activity unchanged.
     */
    private void ensureLocationPermission(Runnable callback) {
        BaseActivity_new activity = (BaseActivity_new) this.getActivity();
        if (activity == null) return;
            // Returns early with no activity, so no dialog or request is made after the fragment
            // is detached.
            if (activity.shouldShowLocationRequestPermissionRationale()) {
                this.showWhenResumed(AlertDialogFragment.newInstanceWithConfig(DialogType.COMMON_PURPOSE_USE_LOCATION, false, new AlertDialogFragment.Callback() {
                    @Override
                    public void onClickPositive() {
                        onRationalePositive(AgencyAccidentReportFragment.this, callback);
                    }
                }));
            } else {
                this.requestLocationPermission(callback);
            }

    }

    /**
     * Requires a non-null locationController; callers check it through startLocationIfPermitted,
     * and results come back in onLocationResult.
     */
    private void startLocationUpdates() {
        this.showLocationProgress(DialogType.COMMON_PROGRESS_GET_LOCATION);
        this.locationController.startLocationUpdatesFusedApi();
    }
    //endregion

    //region UIヘルパ
    private AgencyAccidentReportBinding getBinding() {
        return this.binding;
    }

    // 指定した種別の進捗ダイアログを表示中であれば閉じる
    private void dismissDialog(final int dialogType) {

        // Only the progress dialog of the given type is closed; a dialog of the other type stays
        // open.
        if ((progressDialog != null)&&(progressDialog.getDialogType() == dialogType)) {
                try {
                    Dialog dialog = null;
                    if (progressDialog != null) {
                        dialog = progressDialog.getDialog();
                    }
                    dialog.dismiss();
                    DisasterLog.logDebug("dismiss ProgressDialog");
                    // Any exception from dismissing is logged and swallowed, and in that case
                    // progressDialog keeps its reference, so a later showLocationProgress shows
                    // nothing new.
                    this.progressDialog = null;
                } catch (Exception e) {
                    DisasterLog.logDebug("Exception e:" + e);
                }
            }

    }
    //endregion

    public static final class Companion {
        /**
         * The constructor is private, so the public Companion field holds the only instance.
         */
        private Companion() {
        }
    }
}
