/*
 * Drives the accident-report contact screen. onCreate reads the root screen, car status and phone
 * number from the arguments, and onViewCreated fills the question card. For any root other than
 * HOME_ACCIDENT, onViewCreated also starts a Play-services and permission check that can lead to
 * fused location updates. Results come back through onLocationResult, which shows an address or a
 * failure text in the location card and copies it into AppPrefs under "LocationTextContent" so
 * onResume can restore it after a pause. The call button either reports 466 to the host at once,
 * or first posts the phone numbers and the AddressHolder location through a JsonPostLoader and
 * reports 466 when the post finishes. One progressDialog field serves both the location wait and
 * the post.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;

import app.analytics.Analytics;
import app.callbacks.DialogListener;
import app.callbacks.JsonPostLoader;
import app.callbacks.MenuItemClickListener;
import async.AsyncRunner;
import app.device.AddressHolder;
import app.device.AddressInfo;
import app.device.CodeStore;
import app.dialog.AlertDialogFragment;
import app.dialog.BaseDialogFragment;
import app.dialog.CommonDialogFragment;
import app.dialog.DialogType;
import model.RootScreen;
import app.prefs.AppPrefs;
import app.ui.binding.AccidentReceptionCenterReportBinding;
import app.util.ValidationUtils;
import app.util.DisasterLog;

import java.io.Serializable;

import kotlin.Unit;

import elveto.activity.R;
import elveto.activity.controller.GmsPlayController;
import elveto.activity.controller.IGmsPlayController;
import elveto.activity.controller.ILocationController;
import elveto.activity.controller.LocationController;
import elveto.activity.ui.activity.AccidentReceptionCenterContactActivity;
import elveto.activity.ui.activity.BaseActivity_new;

/**
 * Serves as its own loader, location, Play-services and dialog callback; of these, onLoaderReset,
 * onAvailableResult and onAdvertisingIdResult have empty bodies.
 */
public final class AccidentReportFragment extends BaseWebFragment implements LoaderManager.LoaderCallbacks<Bundle>,
        ILocationController.LocationControllerListener, IGmsPlayController.GmsPlayControllerListener, DialogListener {

    /**
     * Bundle keys that onSaveInstanceState writes and onViewCreated reads back: the shown address
     * text and the addressSaved flag.
     */
    private static final String SAVE_ADDRESS = "Address";
    private static final String SAVE_SETTING_LOCATION = "LocationSetting";

    /**
     * The host context when it implements MenuItemClickListener, else null, in which case
     * notifyMenuItemClick drops the 466 and 467 events after logging.
     */
    private MenuItemClickListener menuItemClickListener;

    /**
     * These defaults hold only when the fragment has no arguments. onCreate overwrites them, and a
     * root value that is not a RootScreen leaves rootScreen null, which every check here treats
     * like the car path because it is not HOME_ACCIDENT.
     */
    private RootScreen rootScreen = RootScreen.CAR_ACCIDENT;
    private AccidentReceptionCenterContactActivity.CarStatusSelect carStatus = AccidentReceptionCenterContactActivity.CarStatusSelect.DRIVABLE;
    private String phoneNumber;

    /**
     * Progress dialog shared by the location wait and the post; showProgress does nothing while it
     * is non-null, and dismissProgress nulls it only when the type matches.
     */
    private CommonDialogFragment progressDialog;
    /**
     * Most recent dialog shown through showDialogFragment, which dismisses it before showing the
     * next one.
     */
    private BaseDialogFragment dialogFragment;
    /**
     * Built once in onAttach and reused across view recreation. onLocationFailed destroys and
     * nulls it, after which the null checks skip location work until a new onAttach builds
     * another.
     */
    private LocationController locationController;
    private String address;
    /**
     * Set by onActivityResult from the settings-dialog answer and applied by onResume while
     * addressSaved is still false.
     */
    private boolean locationDenied;
    /**
     * True between onPause and the next onResume, which uses it to restore the location text from
     * AppPrefs.
     */
    private boolean paused;
    private boolean locationGranted;
    /**
     * True once a location text has been applied (setAddressText sets it), so onResume applies a
     * settings answer at most once.
     */
    private boolean addressSaved;
    /**
     * Supplies the HomeNumber value for the post through getC004Value.
     */
    private CodeStore phoneNumberStore;

    private AccidentReceptionCenterReportBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding lives from here until onDestroyView nulls it; getBinding returns that field,
        // so view updates must run between the two.
        binding = AccidentReceptionCenterReportBinding.inflate(inflater, container, false);
        return getBinding().getRoot();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        menuItemClickListener = (context instanceof MenuItemClickListener) ? (MenuItemClickListener) context : null;
        // Both guards keep the existing objects when the fragment is attached again. A controller
        // nulled by onLocationFailed is rebuilt here with high-accuracy priority and user
        // confirmation, reporting to this fragment.
        if (phoneNumberStore == null) {
            phoneNumberStore = new CodeStore(context);
        }
        if (locationController == null) {
            locationController = new LocationController.Builder(context)
                    .listener(this)
                    .activity(getActivity())
                    .priority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .userConfirmation(true)
                    .build();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationController != null) {
            // Final teardown of the controller; onDestroyView only stops its updates.
            locationController.destroy();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Arguments always set the root screen, but set the car status and phone number only
            // off the HOME_ACCIDENT path, which leaves phoneNumber null there. A car status of the
            // wrong type becomes null.
            Serializable root = args.getSerializable("KEY_ROOT_SCREEN");
            rootScreen = root instanceof RootScreen ? (RootScreen) root : null;
            if (rootScreen != RootScreen.HOME_ACCIDENT) {
                Serializable car = args.getSerializable("KEY_CAR_STATUS_SELECT");
                carStatus = car instanceof AccidentReceptionCenterContactActivity.CarStatusSelect ?
                        (AccidentReceptionCenterContactActivity.CarStatusSelect) car : null;
                phoneNumber = args.getString("KEY_TEL_NUMBER");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DisasterLog.logDebugWithTag("AccidentReceptionCenterReportFragment", "rootScreen:" + rootScreen);
        // The tracked screen name depends only on whether the root is HOME_ACCIDENT.
        Analytics.trackScreen(getContext(),
                rootScreen == RootScreen.HOME_ACCIDENT ? "h4_3_3_contact" : "h4_2_8_contact");
        if (rootScreen == RootScreen.HOME_ACCIDENT) {
            //位置情報登録不要
            return;
        }
        // A settings answer recorded by onActivityResult is applied once. Granted re-runs the
        // permission check, which can start updates; denied shows the not-allowed text. If neither
        // flag is set nothing happens and addressSaved stays false.
        if (!addressSaved) {
            if (locationGranted) {
                onLocationSettingOk();
                addressSaved = true;
            } else if (locationDenied) {
                onLocationSettingCanceled();
                addressSaved = true;
            }
        } else {
            // After a pause the card shows the last text that a display path wrote to
            // "LocationTextContent" in AppPrefs; the text on screen is read only for the log.
            if (paused) {
                paused = false;
                String displayAddress = getBinding().layoutCurrentLocation.locationText.getText().toString();
                String contentAfterPause = AppPrefs.getString(getContext(), "LocationTextContent");
                DisasterLog.logDebug("Displayed Address: " + displayAddress);
                DisasterLog.logDebug("Saved     Address: " + contentAfterPause);
                getBinding().layoutCurrentLocation.locationText.setText(contentAfterPause);
            }
        }
        // onPause closed the location progress, so it is shown again when updates are still
        // running.
        if (locationController != null && locationController.isLocationRequesting()) {
            showProgress(DialogType.COMMON_PROGRESS_GET_LOCATION);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the pause for onResume and closes a type 11002 progress dialog.
        paused = true;
        dismissProgress(11002);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationController != null) {
            // Only stopped with the view: a view recreated from the back stack starts the same
            // controller again, since onAttach builds it once. onDestroy destroys it.
            locationController.stopLocationUpdates();
        }
        // Both progress types are closed before the binding is released, since getBinding returns
        // null afterwards.
        dismissProgress(11002);
        dismissProgress(11001);
        binding = null;
    }

    @Override
    public Loader<Bundle> onCreateLoader(int id, Bundle args) {
        DisasterLog.logDebug("onCreateLoader()");
        // The loader receives the bundle that startLocationRequest built with
        // buildLocationRequestBundle.
        return new JsonPostLoader(getContext(), args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Bundle> loader, Bundle data) {
        DisasterLog.logDebug("onLoadFinished()");
        // The dismissal, the host notification and the loader teardown are posted to the current
        // thread's looper, so they run after this callback returns.
        new Handler().post(new Runnable() {
            public void run() {
                DisasterLog.logDebug("data:" + data);
                if (progressDialog != null) {
                    Dialog dialog = progressDialog.getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                // The fragment's own arguments bundle is updated in place with the current car
                // status and handed to the host.
                Bundle b = getArguments();
                if (b != null) {
                    b.putSerializable("KEY_CAR_STATUS_SELECT", carStatus);
                }

                // The host moves on with 466 whatever the post returned. data is only logged.
                notifyMenuItemClick(466, b);

                // Destroying loader 0 means the next initLoader in startLocationRequest builds a
                // fresh loader and posts again, instead of reusing this one and its result.
                LoaderManager.getInstance(AccidentReportFragment.this).destroyLoader(loader.getId());
            }
        });
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Bundle> loader) {
    }

    @Override
    public void onDialogCancel(int dialogType) {
        DisasterLog.logEnter();
        switch (dialogType) {
            // Cancelling a type 11002 dialog is handled like a failed location.
            case 11002:
                onLocationFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogClick(int dialogType, int which, Bundle args) {
        DisasterLog.logEnter();
        switch (dialogType) {
            case 11002:
                // Only the negative button counts as a failure; other buttons change nothing here.
                if (which == DialogInterface.BUTTON_NEGATIVE)
                    onLocationFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // address is set only by setAddressText and by the restore in onViewCreated, so it can be
        // null here. On restore, an empty value sends onViewCreated to onLocationFailed.
        outState.putString(SAVE_ADDRESS, address);
        outState.putBoolean(SAVE_SETTING_LOCATION, addressSaved);
    }

    /** The host activity hands on the answer to the location-settings dialog; onResume applies it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both flags come from the same result, so exactly one is true after a request 10001
        // answer; for example, RESULT_CANCELED gives locationDenied true.
        if (requestCode == 10001) {
            locationGranted = resultCode == Activity.RESULT_OK;
            locationDenied = resultCode != Activity.RESULT_OK;
        }
    }

    @Override
    public void onLocationResult(int status, AddressInfo current) {
        DisasterLog.logDebug("位置情報取得結果:" + status);
        // The holder is updated whatever the status, so buildLocationRequestBundle posts the most
        // recent AddressInfo delivered here.
        AddressHolder.setCurrent(current);

        // Status 0 shows the location label. Status 1 only closes the waiting dialog, posted to
        // run after this callback and leaving the text unchanged. Status -1 and any other value go
        // to onLocationFailed.
        switch (status) {
            case -1:
                onLocationFailed();
                break;
            case 0:
                showAddress(current.getLocationLabel());
                break;
            case 1:
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLocationDialog();
                    }
                });
                break;
            default:
                onLocationFailed();
        }
    }

    @Override
    public void onAvailableResult(int errorCode) {
    }

    @Override
    public void onAdvertisingIdResult(String id, Boolean isLimitAdTracking) {
    }

    private Bundle buildLocationRequestBundle() {
        // The log records only whether the location label is empty, not the label itself.
        final AddressInfo address = AddressHolder.getCurrent();
        DisasterLog.logDebugWithTag("AccidentReceptionCenterReportFragment", "phoneNumber:" + phoneNumber + ", homeNumber:"
                + (phoneNumberStore != null ? phoneNumberStore.getC004Value() : null)
                + ", address:" + (TextUtils.isEmpty(address == null ? null : address.getLocationLabel()) ? "null" : "not null"));

        // Keys read by JsonPostLoader: the target URL, the phone number from the arguments, and
        // the stored home number (null without a store). The last is the AddressInfo itself, which
        // is null when no location arrived since onViewCreated.
        Bundle args = new Bundle();
        args.putString("Url", "https://mobile.insurer.example/MOBILE/LocationRegisterAction");
        args.putString("PhoneNumber1", phoneNumber);
        args.putString("HomeNumber", phoneNumberStore != null ? phoneNumberStore.getC004Value() : null);
        args.putSerializable("LocationDataModel", address);
        return args;
    }

    private void setAddressText(String addressText) {
        // Every shown result goes through here and so sets addressSaved: an address, the failure
        // text or the not-allowed text. That stops onResume from applying a later settings answer.
        address = addressText;
        addressSaved = true;
        getBinding().layoutCurrentLocation.locationText.setText(address);
    }

    private void dismissLocationDialog() {
        dismissProgress(11002);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getBinding().cardQuestionsAsked.message1Text.setText(getString(R.string.card_questions_asked_message1));
        getBinding().cardQuestionsAsked.message2Text.setText(getString(R.string.card_questions_asked_message2));

        // The HOME_ACCIDENT root swaps in its own third and fourth messages and its title; other
        // roots keep the layout's title.
        if (rootScreen == RootScreen.HOME_ACCIDENT) {
            getBinding().cardQuestionsAsked.message3Text.setText(getString(R.string.card_questions_asked_message5));
            getBinding().cardQuestionsAsked.message4Text.setText(getString(R.string.card_questions_asked_message6));
            getBinding().accidentReportTitle.setText(getString(R.string.home_accident_report_title));
        } else {
            getBinding().cardQuestionsAsked.message3Text.setText(getString(R.string.card_questions_asked_message3));
            getBinding().cardQuestionsAsked.message4Text.setText(getString(R.string.card_questions_asked_message4));
        }

        getBinding().btnCall.setOnClickListener(this::onNextClick);

        // Both buttons drop clicks that ValidationUtils.isClickAllowed rejects. The shared
        // AddressHolder is cleared next, so a post made before any new location result carries a
        // null location.
        getBinding().btnBackToHome.setOnClickListener(this::onHomeClick);
        // init
        AddressHolder.setCurrent(null);

        if (rootScreen == RootScreen.HOME_ACCIDENT) {
            // The location card is looked up through the root view and hidden for HOME_ACCIDENT,
            // where no location is gathered.
            CardView currentLocationLayout = view.getRootView().findViewById(R.id.layout_current_location);
            currentLocationLayout.setVisibility(View.GONE);
        } else {
            // A fresh view starts the Play-services and permission check. A recreated view shows
            // the saved address instead of asking again, or the failure text when no address was
            // saved.
            if (savedInstanceState == null) {
                checkGooglePlayServices();
            } else {
                address = savedInstanceState.getString(SAVE_ADDRESS);
                if (!TextUtils.isEmpty(address)) {
                    getBinding().layoutCurrentLocation.locationText.setText(address);
                } else {
                    onLocationFailed();
                }
                // Read after the text handling, so the saved flag replaces the true that
                // onLocationFailed sets through setAddressText.
                addressSaved = savedInstanceState.getBoolean(SAVE_SETTING_LOCATION);
            }
        }
    }

    private void onHomeClick(View view) {
        if (!ValidationUtils.isClickAllowed()) {
            return;
        }
        // Reports 467 to the host with no arguments.
        notifyMenuItemClick(467, null);
    }

    private void onNextClick(View view) {
        if (!ValidationUtils.isClickAllowed()) {
            return;
        }
        DisasterLog.logDebugWithTag("AccidentReceptionCenterReportFragment", "carStatus:" + carStatus);
        // The post is skipped and 466 reported at once for HOME_ACCIDENT, an empty or null phone
        // number, or no network. For example, a car accident with no number passed in never
        // reaches startLocationRequest.
        if (rootScreen == RootScreen.HOME_ACCIDENT || TextUtils.isEmpty(phoneNumber) || !ValidationUtils.isNetworkConnected(getContext())) {
            Bundle b = getArguments();
            if (b != null) {
                b.putSerializable("KEY_CAR_STATUS_SELECT", carStatus);
            }

            notifyMenuItemClick(466, b);
        } else {
            startLocationRequest();
        }
    }

    private void checkGooglePlayServices() {
        // Stays false unless Play services report SUCCESS and checkLocationPermission took over;
        // otherwise the permission text is shown at once. For example, without Play services the
        // card shows the coarse or not-allowed text and no updates start.
        boolean locationPermissionChecking = false;
        final GmsPlayController controller = new GmsPlayController(getContext(), getActivity(), this);

        if (controller.isAvailableGooglePlayServices() == ConnectionResult.SUCCESS) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    updateLocationPermissionText();
                }
            };
            locationPermissionChecking = checkLocationPermission(runnable);
        }
        if (!locationPermissionChecking) {
            updateLocationPermissionText();
        }
    }

    /**
     * Returns true whenever a controller and an activity exist, whether it started updates or
     * asked for permission; false lets checkGooglePlayServices fall back to the text.
     * permissionIsGranted is null when called from onLocationSettingOk.
     */
    private boolean checkLocationPermission(Runnable permissionIsGranted) {
        boolean checking = false;
        if (locationController != null) {
            BaseActivity_new activity = (BaseActivity_new) getActivity();
            if (activity != null) {
                checking = true;
                if (activity.isFineLocationGranted()) {
                    startLocationUpdates();
                } else {
                    showLocationRationale(permissionIsGranted);
                }
            }
        }

        return checking;
    }

    private void showLocationRationale(final Runnable permissionIsGranted) {
        BaseActivity_new activity = (BaseActivity_new) getActivity();
        if (activity != null) {
            // When the activity asks for a rationale, the purpose dialog is shown first and the
            // request follows only from its positive button; otherwise the request is made
            // directly.
            if (activity.shouldShowLocationRequestPermissionRationale()) {
                AlertDialogFragment baseDialogFragment = AlertDialogFragment.newInstanceWithConfig(DialogType.COMMON_PURPOSE_USE_LOCATION,
                        false, new AlertDialogFragment.Callback() {
                            @Override
                            public void onClickPositive() {
                                requestLocationPermission(permissionIsGranted);
                            }
                        });
                showWhenResumed(baseDialogFragment);
            } else {
                requestLocationPermission(permissionIsGranted);
            }
        }
    }

    private void requestLocationPermission(final Runnable permissionIsGranted) {
        final AccidentReportFragment fragment = this;
        BaseActivity_new activity = (BaseActivity_new) getActivity();
        if (activity != null) {
            // Hands the activity request code 10502, the caller's runnable unchanged, and a
            // callback that runs onPermissionGranted through AsyncRunner.execute; the activity
            // decides when each is called.
            activity.requestAccessForegroundLocationPermission(10502,
                    permissionIsGranted,
                    () -> AsyncRunner.execute(() -> {
                        fragment.onPermissionGranted();
                        return Unit.INSTANCE;
                    }));
        }
    }

    private void startLocationUpdates() {
        // The progress is shown before updates start, and onResume shows it again while
        // isLocationRequesting reports true.
        showProgress(DialogType.COMMON_PROGRESS_GET_LOCATION);
        locationController.startLocationUpdatesFusedApi();
    }

    private AccidentReceptionCenterReportBinding getBinding() {
        return binding;
    }

    private void startLocationRequest() {
        // Unlike showProgress, this replaces progressDialog unconditionally; showDialogFragment
        // closes whatever dialog was shown before.
        progressDialog = new CommonDialogFragment();
        progressDialog.setDialogType(DialogType.COMMON_USE_PROGRESS_PROCESS);
        showDialogFragment(progressDialog, this);

        final Bundle args = buildLocationRequestBundle();
        // Loader id 0 with this fragment as callbacks; onLoadFinished destroys it after reporting
        // 466.
        LoaderManager.getInstance(this).initLoader(0, args, this);
    }

    private void onLocationFailed() {
        // Stops updates, closes the wait, shows and stores the failure text, then destroys the
        // controller and nulls it. Later null checks in onResume, checkLocationPermission and
        // onDestroyView then skip it until onAttach builds a new one.
        if (locationController != null) {
            locationController.stopLocationUpdates();
        }
        dismissProgress(11002);
        setAddressText(getResources().getText(R.string.common_location_info_ng).toString());
        AppPrefs.putString(getContext(), "LocationTextContent",
                getResources().getText(R.string.common_location_info_ng).toString());
        if (locationController != null) {
            locationController.destroy();
        }
        locationController = null;
    }

    private void onLocationSettingOk() {
        DisasterLog.logDebug("位置情報設定変更DLG [OK]");
        // Re-runs the permission check with no runnable, so it can start updates or ask for
        // permission again.
        checkLocationPermission(null);
    }

    private void onLocationSettingCanceled() {
        DisasterLog.logDebug("位置情報設定変更DLG [キャンセル]");
        // Unlike onLocationFailed, the controller is only stopped, not destroyed, so a later
        // permission check can use it again.
        if (locationController != null) {
            locationController.stopLocationUpdates();
        }
        setAddressText(getResources().getText(R.string.common_location_not_allowed).toString());
        AppPrefs.putString(getContext(), "LocationTextContent",
                getResources().getText(R.string.common_location_not_allowed).toString());
    }

    /*
     * Called when the necessary permissions have been granted
     */
    private void onPermissionGranted() {
        // Same start as the granted branch of checkLocationPermission: progress dialog first, then
        // fused updates.
        startLocationUpdates();
    }

    private void showAddress(String text) {
        // The wait closes before the label is shown, and the label is stored so onResume can
        // restore it.
        dismissLocationDialog();
        setAddressText(text);
        AppPrefs.putString(getContext(), "LocationTextContent", text);
    }

    private void updateLocationPermissionText() {
        // Checks only the coarse permission. Granted shows the coarse-location text, otherwise the
        // not-allowed text, written both to the card and to AppPrefs.
        boolean isTrue = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        String content = getResources().getText(R.string.common_location_not_allowed).toString();
        if (isTrue) {
            content = getResources().getText(R.string.common_location_info_coarse).toString();
        }
        getBinding().layoutCurrentLocation.locationText.setText(content);
        AppPrefs.putString(getContext(), "LocationTextContent", content);
    }

    private void showDialogFragment(BaseDialogFragment dialog, Fragment target) {
        // Keeps at most one dialog from this helper on screen; the new dialog gets this fragment
        // as target and its type name as tag.
        if (dialogFragment != null) dialogFragment.dismiss();
        dialogFragment = dialog;
        dialog.setTargetFragment(target, 0);
        dialog.show(requireActivity().getSupportFragmentManager(), dialog.getDialogTypeName());
    }

    private void showProgress(DialogType dialogType) {
        if (progressDialog == null) {
            progressDialog = new CommonDialogFragment();
            progressDialog.setDialogType(dialogType);
            showDialogFragment(progressDialog, this);
            DisasterLog.logDebug("show ProgressDialog");
        }
    }

    private void dismissProgress(int dialogType) {
        // A dialog of another type is left open and the field is kept. If the dismissal throws,
        // for example when getDialog returns null, the exception is only logged and the field is
        // kept as well.
        if (progressDialog != null && progressDialog.getDialogType() == dialogType) {
            try {
                progressDialog.getDialog().dismiss();
                DisasterLog.logDebug("dismiss ProgressDialog");
                progressDialog = null;
            } catch (Exception e) {
                DisasterLog.logDebug("Exception e:" + e);
            }
        }
    }

    private void notifyMenuItemClick(int menuItemId, Bundle args) {
        // Logs whether a listener exists; without one the event is dropped.
        DisasterLog.logDebugWithTag("AccidentReceptionCenterReportFragment", "menuItemClickListener:" + (menuItemClickListener == null ? "null" : "not null") + ", itemId:" + menuItemId);
        if (menuItemClickListener != null) {
            menuItemClickListener.onMenuItemClick(menuItemId, args);
        }
    }
}
