/*
 * Shows a road-assistance contact screen that fills a location card with the device's current
 * address. When the call button is pressed, it posts the phone number, a stored home number and
 * that address through a loader, then hands control to the host. onAttach builds one
 * LocationController and one CodeStore, and onViewCreated either starts the Play-services and
 * permission checks or restores the saved address. Location results, permission answers, dialog
 * callbacks and the location-settings result update the card through setAddressText or
 * updateLocationStatusText, which also copy the text to AppPrefs under LocationTextContent so
 * onResume can restore it after a pause.
 */
package app.fragment;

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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import app.callbacks.DialogListener;
import app.callbacks.JsonPostLoader;
import app.callbacks.MenuItemClickListener;

import java.io.Serializable;
import java.util.Objects;

import app.ui.binding.FragmentRoadassistReportBinding;
import app.dialog.AlertDialogFragment;
import app.dialog.BaseDialogFragment;
import app.dialog.CommonDialogFragment;
import app.dialog.DialogType;
import app.device.AddressHolder;
import app.device.AddressInfo;
import app.device.CodeStore;
import app.prefs.AppPrefs;
import app.util.DisasterLog;
import app.util.ValidationUtils;

import async.AsyncRunner;
import app.analytics.Analytics;
import model.RootScreen;
import androidx.loader.content.Loader;

import com.google.android.gms.location.LocationRequest;

import elveto.activity.R;
import elveto.activity.controller.GmsPlayController;
import elveto.activity.controller.IGmsPlayController;
import elveto.activity.controller.ILocationController;
import elveto.activity.controller.LocationController;
import elveto.activity.ui.activity.BaseActivity_new;

/**
 * Acts as its own loader callback, location listener, Play-services listener and dialog listener,
 * so every asynchronous answer comes back into this instance.
 */
public final class NotDrivableCarFragment extends BaseWebFragment implements LoaderManager.LoaderCallbacks<Bundle>, ILocationController.LocationControllerListener, IGmsPlayController.GmsPlayControllerListener, DialogListener {

    public static final Companion companion = new Companion();
    /**
     * Last address or status text written by setAddressText; saved and restored through the
     * instance state under "Address".
     */
    private String address;
    /**
     * okPending and cancelPending are set together in onActivityResult, so exactly one is true
     * after a handled result; onResume acts on them while locationSetting is still false.
     */
    private boolean cancelPending;
    private BaseDialogFragment locationDialog;
    /**
     * Becomes true once setAddressText has run or a pending settings result has been applied;
     * while true, onResume only restores text after a pause instead of acting on pending results.
     */
    private boolean locationSetting;
    private LocationController mLocationController;
    private CodeStore mPreferenceCodeStore;
    private MenuItemClickListener menuListener;
    private boolean okPending;
    /**
     * Set in onPause and cleared in onResume; tells onResume that the card text may need reloading
     * from AppPrefs.
     */
    private boolean paused;
    private String phoneNumber;
    /**
     * The single progress dialog currently tracked. showProgress creates one only when this is
     * null, and dismissProgress clears it only after dismissing one of the matching type.
     */
    private CommonDialogFragment progressDialog;
    /**
     * Defaults to CAR_ACCIDENT, but onCreate overwrites it, with null if the argument is missing
     * or not a RootScreen.
     */
    private RootScreen rootScreen = RootScreen.CAR_ACCIDENT;
    private FragmentRoadassistReportBinding binding;

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DisasterLog.logDebugWithTag("RoadAssistReportFragment", "rootScreen:" + this.rootScreen);
        Analytics.trackScreen(getContext(), "h4_2_9_contact");
        // Until a location text has been set, apply any answer from the settings dialog; setting
        // locationSetting afterwards stops the same pending flag from being applied again on the
        // next resume.
        if (!this.locationSetting) {
            if (this.okPending) {
                onLocationSettingOk();
                this.locationSetting = true;
            } else if (this.cancelPending) {
                onLocationSettingCancelled();
                this.locationSetting = true;
            }
        } else if (this.paused) {
            this.paused = false;
            String displayAddress = getBinding().cardCurrentLocation.locationText.getText().toString();
            String savedAddress = AppPrefs.getString(getContext(), "LocationTextContent");
            DisasterLog.logDebug("Displayed Address: " + displayAddress);
            DisasterLog.logDebug("Saved     Address: " + savedAddress);
            getBinding().cardCurrentLocation.locationText.setText(savedAddress);
        }
        // Reopens the progress dialog if updates are still running, since onPause dismissed it;
        // showProgress does nothing when one is already tracked.
        LocationController locationController = this.mLocationController;
        if (locationController != null && locationController.isLocationRequesting()) {
            showProgress(DialogType.COMMON_PROGRESS_GET_LOCATION);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
        // Only dismisses when the tracked dialog's type is 11002; other progress types stay open
        // across a pause.
        dismissProgress(11002);
    }

    @Override
    public void onAttach(Context context) {
        MenuItemClickListener menuItemClickListener;
        super.onAttach(context);
        // The host receives menu-item events only if it implements MenuItemClickListener;
        // otherwise notifyMenuItemClick becomes a no-op.
        if (context instanceof MenuItemClickListener) {
            menuItemClickListener = (MenuItemClickListener) context;
        } else {
            menuItemClickListener = null;
        }
        this.menuListener = menuItemClickListener;
        // Both objects are built at most once per fragment instance, so reattachment reuses them;
        // onLocationFailed can null the controller, and after that it is rebuilt only on a later
        // attach.
        if (this.mPreferenceCodeStore == null) {
            this.mPreferenceCodeStore = new CodeStore(context);
        }
        if (this.mLocationController == null) {
            // Requests high-accuracy fixes with user confirmation and reports back through
            // onLocationResult on this fragment.
            this.mLocationController = new LocationController.Builder(context).listener(this).activity(getActivity()).priority(LocationRequest.PRIORITY_HIGH_ACCURACY).userConfirmation(true).build();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getBinding().cardAccidentReceptionCenter.textCompanyName.setText(getString(R.string.accident_report_accident_reception_roadassist));
        getBinding().cardQuestionsAsked.message1Text.setText(getString(R.string.card_questions_asked_message1));
        getBinding().cardQuestionsAsked.message2Text.setText(getString(R.string.card_questions_asked_message2));
        getBinding().cardQuestionsAsked.message3Text.setText(getString(R.string.card_questions_asked_message7));
        getBinding().cardQuestionsAsked.message4Text.setText(getString(R.string.card_questions_asked_message8));
        getBinding().btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NotDrivableCarFragment.onNextClick(NotDrivableCarFragment.this, view);
            }
        });
        getBinding().btnBackToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NotDrivableCarFragment.onSecondaryClick(NotDrivableCarFragment.this, view);
            }
        });
        // Clears any address held from an earlier screen, so buildRequestBundle sends only an
        // address found by this fragment.
        AddressHolder.setCurrent(null);
        // A fresh start runs the full Play-services and permission check; a restored one reuses
        // the saved text and skips location work.
        if (savedInstanceState == null) {
            checkPlayServicesAndLocation();
            return;
        }
        String savedAddress = savedInstanceState.getString("Address");
        this.address = savedAddress;
        if (!TextUtils.isEmpty(savedAddress)) {
            getBinding().cardCurrentLocation.locationText.setText(this.address);
        } else {
            onLocationFailed();
        }
        this.locationSetting = savedInstanceState.getBoolean("LocationSetting");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only stopped here: a view recreated from the back stack starts the same controller
        // again, since onAttach builds it once. onDestroy destroys it.
        LocationController locationController = this.mLocationController;
        if (locationController != null) {
            locationController.stopLocationUpdates();
        }
        // Dismisses both tracked progress types before the binding is cleared, because a dialog
        // left open would outlive the view it reports on.
        dismissProgress(11002);
        dismissProgress(11001);
        // After this, getBinding throws until onCreateView inflates a new binding.
        this.binding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationController locationController = this.mLocationController;
        if (locationController != null) {
            locationController.destroy();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.phoneNumber = arguments.getString("KEY_TEL_NUMBER");
            Serializable serializable = arguments.getSerializable("KEY_ROOT_SCREEN");
            // Anything that is not a RootScreen, including a missing key, gives null rather than
            // keeping the default.
            this.rootScreen = serializable instanceof RootScreen ? (RootScreen) serializable : null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        this.binding = FragmentRoadassistReportBinding.inflate(inflater, container, false);
        return getBinding().getRoot();
    }

    @Override
    public Loader<Bundle> onCreateLoader(int id, Bundle bundle) {
        DisasterLog.logDebug("onCreateLoader()");
        return new JsonPostLoader(getContext(), bundle);
    }

    @Override
    public void onLoadFinished(Loader<Bundle> loader, final Bundle data) {
        DisasterLog.logDebug("onLoadFinished()");
        // Defers delivery to a later turn of the current thread's looper, outside the loader
        // callback, where dismissing dialogs and triggering host navigation is allowed.
        new Handler().post(new Runnable() {
            @Override
            public final void run() {
                NotDrivableCarFragment.deliverLoadedData(data, NotDrivableCarFragment.this, loader);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Bundle> loader) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onViewCreated, so a restored view neither repeats the
        // lookup nor re-applies pending settings results.
        outState.putString("Address", this.address);
        outState.putBoolean("LocationSetting", this.locationSetting);
    }

    /** The host activity hands on the answer to the location-settings dialog; onResume applies it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 is handled; RESULT_OK marks okPending, and every other code,
        // including a cancel, marks cancelPending.
        if (requestCode == 10001) {
            this.okPending = resultCode == Activity.RESULT_OK;
            this.cancelPending = resultCode != Activity.RESULT_OK;
        }
    }

    @Override
    public void onLocationResult(int resultCode, AddressInfo addressInfo) {
        DisasterLog.logDebug("位置情報取得結果:" + resultCode);
        // Stores whatever arrives, even on failure, so buildRequestBundle later sends exactly the
        // latest result, possibly null.
        AddressHolder.setCurrent(addressInfo);
        // Code 0 shows the address label, code 1 only closes the progress dialog on a later looper
        // turn, and -1 or any other code is treated as a failure.
        if (resultCode == -1) {
            onLocationFailed();
            return;
        }
        if (resultCode != 0) {
            if (resultCode != 1) {
                onLocationFailed();
                return;
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public final void run() {
                        NotDrivableCarFragment.dismissProgressLater(NotDrivableCarFragment.this);
                    }
                });
                return;
            }
        }
        // A code of 0 requires a non-null AddressInfo; a null one throws here instead of showing
        // an empty label.
        Objects.requireNonNull(addressInfo);
        showAddress(addressInfo.getLocationLabel());
    }

    @Override
    public void onDialogCancel(int dialogType) {
        DisasterLog.logEnter();
        // Cancelling the dialog of type 11002 is treated the same as a failed lookup; cancelling
        // any other type is ignored.
        if (dialogType == 11002) {
            onLocationFailed();
        }
    }

    @Override
    public void onDialogClick(int dialogType, int button, Bundle bundle) {
        DisasterLog.logEnter();
        // Only a negative click on the location progress dialog counts as a failed lookup.
        if (button == DialogInterface.BUTTON_NEGATIVE) {
            if (dialogType == 11002) {
                onLocationFailed();
            }
        }
    }

    @Override
    public void onAdvertisingIdResult(String advertisingId, Boolean limitAdTracking) {
    }

    @Override
    public void onAvailableResult(int resultCode) {
    }

    private final void checkPlayServicesAndLocation() {
        GmsPlayController gmsPlayController = new GmsPlayController(getContext(), getActivity(), this);
        boolean locationSuccess = false;
        // Location is attempted only when the Play-services check returns 0. In every other case,
        // or when no permission path starts, the card shows the permission-based status text.
        if (gmsPlayController.isAvailableGooglePlayServices() == 0) {
            // The runnable runs on the permission request's path and writes the status text
            // through updateLocationStatus.
            locationSuccess = checkLocationPermission(new Runnable() {
                @Override
                public final void run() {
                    NotDrivableCarFragment.updateLocationStatus(NotDrivableCarFragment.this);
                }
            });
        }
        if (!locationSuccess) {
            updateLocationStatusText();
        }
    }

    private static final void updateLocationStatus(NotDrivableCarFragment fragment) {
        fragment.updateLocationStatusText();
    }

    private static final void dismissProgressLater(NotDrivableCarFragment fragment) {
        fragment.dismissProgress(11002);
    }

    /**
     * Returns true when it either started updates or began a permission request. It returns false
     * when the controller is gone, for example after onLocationFailed, or when there is no
     * activity. A null postAction, as passed from onLocationSettingOk, is handed on unchanged.
     */
    private final boolean checkLocationPermission(Runnable postAction) {
        LocationController locationController = this.mLocationController;
        boolean result = false;
        if (locationController != null) {
            Activity activity = getActivity();
            BaseActivity_new baseActivity = (BaseActivity_new) activity;
            if (baseActivity != null) {
                // With fine location already granted, updates start at once; otherwise the request
                // path, which may first explain why location is needed, is taken.
                if (baseActivity.isFineLocationGranted()) {
                    startLocationUpdates();
                } else {
                    requestLocationWithRationale(postAction);
                }
                result = true;
            }
        }
        return result;
    }

    private final void requestLocationWithRationale(final Runnable postAction) {
        Activity activityContext = getActivity();
        BaseActivity_new baseActivity = (BaseActivity_new) activityContext;
        if (baseActivity == null) {
            return;
        }
        // When the platform asks for a rationale, the request waits until the user confirms the
        // explanation dialog. Otherwise it is made at once.
        if (baseActivity.shouldShowLocationRequestPermissionRationale()) {
            DialogType dialogType = DialogType.COMMON_PURPOSE_USE_LOCATION;
            AlertDialogFragment infoDialog = AlertDialogFragment.newInstanceWithConfig(dialogType, false, new AlertDialogFragment.Callback() {
                @Override
                public void onClickPositive() {
                    NotDrivableCarFragment.requestLocationPermission(NotDrivableCarFragment.this, postAction);
                }
            });
            showWhenResumed(infoDialog);
            return;
        }
        requestForegroundLocation(postAction);
    }

    /**
     * Static bridge so the alert callback can reach the private request method on the given
     * fragment.
     */
    public static final void requestLocationPermission(NotDrivableCarFragment fragment, Runnable recovery) {
        fragment.requestForegroundLocation(recovery);
    }

    private final void requestForegroundLocation(Runnable recovery) {
        Activity activityContext = getActivity();
        BaseActivity_new baseActivity = (BaseActivity_new) activityContext;
        if (baseActivity != null) {
            // Uses request code 10502 and hands over two runnables: the caller's postAction, and
            // one that leads through AsyncRunner to startLocationUpdates.
            baseActivity.requestAccessForegroundLocationPermission(10502, recovery, new Runnable() {
                @Override
                public final void run() {
                    NotDrivableCarFragment.onLocationPermissionResult(NotDrivableCarFragment.this);
                }
            });
        }
    }

    private static final void onLocationPermissionResult(NotDrivableCarFragment fragment) {
        // Routes the start through AsyncRunner rather than calling startLocationUpdates directly
        // from the permission callback.
        AsyncRunner.execute(() -> NotDrivableCarFragment.startLocationOnMain(fragment));
    }

    private static final Object startLocationOnMain(NotDrivableCarFragment fragment) {
        fragment.startLocationUpdates();
        return null;
    }

    /**
     * Precondition: the controller must be non-null, because requireNonNull throws otherwise. The
     * progress dialog is shown before updates start, so it is up before the first result.
     */
    private final void startLocationUpdates() {
        showProgress(DialogType.COMMON_PROGRESS_GET_LOCATION);
        LocationController locationController = this.mLocationController;
        Objects.requireNonNull(locationController);
        locationController.startLocationUpdatesFusedApi();
    }

    /**
     * Ends the lookup for good on this attachment. It stops updates, closes the progress dialog,
     * shows and saves the failure text, then destroys and nulls the controller. As a result, later
     * checkLocationPermission calls return false and onResume no longer reopens progress.
     */
    private final void onLocationFailed() {
        LocationController locationController = this.mLocationController;
        if (locationController != null) {
            locationController.stopLocationUpdates();
        }
        dismissProgress(11002);
        setAddressText(getResources().getText(R.string.common_location_info_ng).toString());
        AppPrefs.putString(getContext(), "LocationTextContent", getResources().getText(R.string.common_location_info_ng).toString());
        if (this.mLocationController != null) {
            this.mLocationController.destroy();
        }
        this.mLocationController = null;
    }

    private final void onLocationSettingOk() {
        DisasterLog.logDebug("位置情報設定変更DLG [OK]");
        // Retries the permission path now that the settings dialog was accepted; with no follow-up
        // action, a failed start leaves the card unchanged.
        checkLocationPermission(null);
    }

    private final void onLocationSettingCancelled() {
        DisasterLog.logDebug("位置情報設定変更DLG [キャンセル]");
        LocationController locationController = this.mLocationController;
        if (locationController != null) {
            locationController.stopLocationUpdates();
        }
        // Goes through setAddressText, so locationSetting becomes true and this status is saved as
        // the address in the instance state.
        setAddressText(getResources().getText(R.string.common_location_not_allowed).toString());
        AppPrefs.putString(getContext(), "LocationTextContent", getResources().getText(R.string.common_location_not_allowed).toString());
    }

    /**
     * Unlike setAddressText, this changes neither address nor locationSetting, so the text reaches
     * AppPrefs but not the saved instance state. Coarse permission selects the coarse-location
     * text; otherwise the not-allowed text is shown.
     */
    private final void updateLocationStatusText() {
        Activity activity = requireActivity();
        boolean coarseAllowed = androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        String resultText = getResources().getText(R.string.common_location_not_allowed).toString();
        if (coarseAllowed) {
            resultText = getResources().getText(R.string.common_location_info_coarse).toString();
        }
        getBinding().cardCurrentLocation.locationText.setText(resultText);
        AppPrefs.putString(getContext(), "LocationTextContent", resultText);
    }

    /**
     * The address is written to both the view and AppPrefs, so the resume-after-pause path in
     * onResume shows the same label.
     */
    private final void showAddress(String address) {
        dismissProgress(11002);
        setAddressText(address);
        AppPrefs.putString(getContext(), "LocationTextContent", address);
    }

    private final void setAddressText(String address) {
        this.address = address;
        this.locationSetting = true;
        getBinding().cardCurrentLocation.locationText.setText(this.address);
    }

    /**
     * Shows nothing new while another progress dialog is tracked, which keeps repeated onResume
     * calls from stacking dialogs.
     */
    private final void showProgress(DialogType title) {
        if (this.progressDialog == null) {
            CommonDialogFragment dialog = new CommonDialogFragment();
            this.progressDialog = dialog;
            dialog.setDialogType(title);
            showLocationDialog(dialog, this);
            DisasterLog.logDebug("show ProgressDialog");
        }
    }

    private final void dismissProgress(int dialogType) {
        // Dismisses only when the tracked dialog's type equals the given code. If the dialog has
        // no Dialog yet, requireNonNull throws, the catch logs it, and progressDialog stays set.
        boolean dialogShowing = this.progressDialog != null;
        if (dialogShowing) {
            CommonDialogFragment current = this.progressDialog;
            if (current.getDialogType() == dialogType) {
                try {
                    DialogFragment shown = this.progressDialog;
                    Dialog shownDialog = shown == null ? null : shown.getDialog();
                    Objects.requireNonNull(shownDialog);
                    shownDialog.dismiss();
                    DisasterLog.logDebug("dismiss ProgressDialog");
                    this.progressDialog = null;
                } catch (Exception e) {
                    DisasterLog.logDebug("Exception e:" + e);
                }
            }
        }
    }

    private final void loadRequestData() {
        Bundle bundle = buildRequestBundle();
        // Uses loader id 0. Because deliverLoadedData destroys the loader, a later call creates a
        // fresh one with the new bundle instead of reusing the finished one.
        LoaderManager.getInstance(this).initLoader(0, bundle, this);
    }

    private static final void onNextClick(NotDrivableCarFragment fragment, View view) {
        if (!ValidationUtils.isClickAllowed()) {
            return;
        }
        // With a phone number and a network connection, the details are posted first; otherwise
        // the host gets item 466 at once with the fragment's arguments, which is the same event
        // the loader path sends when it finishes.
        if (!TextUtils.isEmpty(fragment.phoneNumber) && ValidationUtils.isNetworkConnected(fragment.getContext())) {
            CommonDialogFragment dialog = new CommonDialogFragment();
            // Replaces the tracked progress dialog directly, so showProgress does not create a
            // second one while the request is running.
            fragment.progressDialog = dialog;
            dialog.setDialogType(DialogType.COMMON_USE_PROGRESS_PROCESS);
            CommonDialogFragment progress = fragment.progressDialog;
            Objects.requireNonNull(progress);
            fragment.showLocationDialog(progress, fragment);
            fragment.loadRequestData();
            return;
        }
        fragment.notifyMenuItemClick(466, fragment.getArguments());
    }

    private static final void onSecondaryClick(NotDrivableCarFragment fragment, View view) {
        if (!ValidationUtils.isClickAllowed()) {
            return;
        }
        fragment.notifyMenuItemClick(467, null);
    }

    /**
     * Dismisses any dialog shown earlier through here before showing the new one, so only one is
     * open at a time. The dialog is tagged with its type name and targets the given fragment.
     */
    private final void showLocationDialog(BaseDialogFragment dialog, Fragment target) {
        DialogFragment previous = this.locationDialog;
        if (previous != null) {
            previous.dismiss();
        }
        this.locationDialog = dialog;
        dialog.setTargetFragment(target, 0);
        dialog.show(requireActivity().getSupportFragmentManager(), dialog.getDialogTypeName());
    }

    private final Bundle buildRequestBundle() {
        AddressInfo addressInfo = AddressHolder.getCurrent();
        // The log records the phone number and home number but only whether the address label is
        // empty, not the label itself.
        StringBuilder builder = new StringBuilder().append("phoneNumber:").append(this.phoneNumber).append(", homeNumber:");
        CodeStore codeStore = this.mPreferenceCodeStore;
        String homeNumber = null;
        StringBuilder logBuilder = builder.append(codeStore == null ? null : codeStore.getC004Value()).append(", address:");
        String addressState = "null";
        // For example, a holder value of null or an empty label logs "null"; any non-empty label
        // logs "not null".
        if (!TextUtils.isEmpty(addressInfo == null ? null : addressInfo.getLocationLabel())) {
            addressState = "not null";
        }
        String logMessage = logBuilder.append(addressState).toString();
        DisasterLog.logDebugWithTag("RoadAssistReportFragment", logMessage);
        Bundle bundle = new Bundle();
        bundle.putString("Url", "https://mobile.example/service/MOBILE/LocationRegisterAction");
        bundle.putString("PhoneNumber1", this.phoneNumber);
        // With no CodeStore, HomeNumber is put as null.
        if (codeStore != null) {
            homeNumber = codeStore.getC004Value();
        }
        bundle.putString("HomeNumber", homeNumber);
        // The AddressInfo from AddressHolder is sent as is, so it is null if no lookup has
        // reported yet.
        bundle.putSerializable("LocationDataModel", addressInfo);
        return bundle;
    }

    private static final void deliverLoadedData(Bundle data, NotDrivableCarFragment fragment, Loader<Bundle> loader) {
        Dialog dialog;
        DisasterLog.logDebug("data:" + data);
        DialogFragment progress = fragment.progressDialog;
        // Closes the progress dialog that onNextClick opened, if it has a Dialog; progressDialog
        // itself stays set.
        if (progress != null && (dialog = progress.getDialog()) != null) {
            dialog.dismiss();
        }
        // The loaded data is only logged; whatever comes back, the host receives item 466 with the
        // fragment's arguments.
        fragment.notifyMenuItemClick(466, fragment.getArguments());
        LoaderManager loaderManager = LoaderManager.getInstance(fragment);
        // Destroying the loader stops it from redelivering this result and lets the next
        // initLoader start a new request.
        loaderManager.destroyLoader(loader.getId());
    }

    private final void notifyMenuItemClick(int id, Bundle args) {
        StringBuilder builder = new StringBuilder().append("menuItemClickListener:");
        MenuItemClickListener menuItemClickListener = this.menuListener;
        DisasterLog.logDebugWithTag("RoadAssistReportFragment", builder.append(menuItemClickListener == null ? "null" : "not null").append(", itemId:").append(id).toString());
        if (menuItemClickListener != null) {
            menuItemClickListener.onMenuItemClick(id, args);
        }
    }

    /**
     * Valid only between onCreateView and onDestroyView; outside that window requireNonNull
     * throws.
     */
    private final FragmentRoadassistReportBinding getBinding() {
        FragmentRoadassistReportBinding fragmentRoadassistReportBinding = this.binding;
        Objects.requireNonNull(fragmentRoadassistReportBinding);
        return fragmentRoadassistReportBinding;
    }
}
