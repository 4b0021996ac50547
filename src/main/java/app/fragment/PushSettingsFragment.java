/*
 * Notification settings screen with four switches and two selection buttons, each forwarding to
 * the host's MenuItemClickListener as a numeric menu id, switches adding a Bundle with the new
 * boolean. Switch states come from the fragment arguments and are set with listeners detached, so
 * restoring sends nothing back. Enabling location is forwarded only when foreground and background
 * location permission are both held. Otherwise a flow runs through a rationale dialog, the
 * foreground request, a background-location dialog and the background request, ending by sending
 * true. onResume re-checks a checked location switch against foreground permission.
 */
package app.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import app.callbacks.DialogListener;
import app.callbacks.MenuItemClickListener;

import app.util.DisasterLog;
import app.util.ValidationUtils;

import app.dialog.AlertDialogFragment;
import app.dialog.CommonDialogFragment;
import app.dialog.DialogType;

import app.analytics.Analytics;

import elveto.activity.R;
import elveto.activity.ui.activity.BaseActivity_new;

/**
 * 通知音設定　画面
 */
public class PushSettingsFragment extends BaseWebFragment implements DialogListener {

    /**
     * Assigned in onCreateView; each is paired with one listener below that forwards its changes.
     */
    private SwitchCompat trafficAccidentSwitch = null;
    private SwitchCompat otherPushSwitch = null;
    private SwitchCompat disasterSwitch = null;
    private SwitchCompat locationSwitch = null;

    /**
     * Set in onAttach; null when the host does not implement the interface, in which case
     * dispatches are only logged.
     */
    protected MenuItemClickListener menuClickListener = null;

    /**
     * Forwards menu id 819 with no bundle.
     */
    private View.OnClickListener onSelectAreaClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DisasterLog.logEnter();
            dispatchMenuItemClick(819,null);
        }
    };

    private View.OnClickListener onSelectDisasterClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DisasterLog.logEnter();
            dispatchMenuItemClick(818,null);
        }
    };

    private final CompoundButton.OnCheckedChangeListener trafficAccidentChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
            // When ValidationUtils.isClickAllowed() is false the change is not forwarded, though
            // the switch keeps its new position.
            if (!ValidationUtils.isClickAllowed()) {
                return;
            }
            sendTrafficAccidentSetting(bChecked);
        }
    };

    private final CompoundButton.OnCheckedChangeListener otherPushChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
            if (!ValidationUtils.isClickAllowed()) {
                return;
            }
            sendGeneralPushSetting(bChecked);
        }
    };

    private final CompoundButton.OnCheckedChangeListener disasterChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
            if (!ValidationUtils.isClickAllowed()) {
                return;
            }
            sendDisasterSetting(bChecked);
        }
    };

    private final CompoundButton.OnCheckedChangeListener locationChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
            if (!ValidationUtils.isClickAllowed()) {
                return;
            }
            // Turning on needs both foreground and background permission; if either is missing
            // nothing is sent and the permission flow starts. Turning off is always sent.
            if (bChecked) {
                final BaseActivity_new activity = (BaseActivity_new) getActivity();
                if (activity == null) {
                    return;
                }

                if (!activity.isFineOrCoarseLocationGranted() || !activity.isBackgroundLocationGranted()) {
                    checkLocationPermission();
                    return;
                }
            }
            sendLocationSetting(bChecked);
        }
    };

    /**
     * Uses the same Bundle key that restoreSwitches reads from the arguments.
     */
    private void sendTrafficAccidentSetting(final boolean bChecked) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("param_TrafficAccident", bChecked);
        dispatchMenuItemClick(814, bundle);
    }

    private void sendGeneralPushSetting(final boolean bChecked) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("param_push_setting_genaral", bChecked);
        dispatchMenuItemClick(815, bundle);
    }

    private void sendDisasterSetting(final boolean bChecked) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("param_disaster", bChecked);
        dispatchMenuItemClick(816,bundle);
    }

    private void sendLocationSetting(boolean bChecked) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("param_location", bChecked);
        dispatchMenuItemClick(817, bundle);
    }

    /**
     * Reads the field once into a local; without a host listener the action is only written to the
     * debug log.
     */
    private void dispatchMenuItemClick(final int menuId, final Bundle bundle) {
        final MenuItemClickListener listener = menuClickListener;
        if (listener != null) {
            listener.onMenuItemClick(menuId, bundle);
        } else {
            DisasterLog.logDebug("  mMenuItemClickListener is null ");
        }
    }

    /**
     * Installed as the toolbar back action in setupToolbar; delegates to the activity's back
     * handling.
     */
    View.OnClickListener backClickListener = new View.OnClickListener()  {

        @Override
        public void onClick(View view) {
            getActivity().onBackPressed();
        }
    };


    /**
     * The host must be a BaseActivity_new.
     */
    private void setupToolbar() {
        final BaseActivity_new activity = (BaseActivity_new) getActivity();
        activity.showToolbar(true);
        activity.setToolbarTitle(R.string.settings_notification_sound);
        activity.setToolbarTitleColor(R.color.white);
        activity.setToolbarBackIcon(R.drawable.white_left);
        activity.setToolbarBackListener(backClickListener);
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);

        menuClickListener = context instanceof MenuItemClickListener ? (MenuItemClickListener) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings_push, container, false);
        view.findViewById(R.id.button_select_disaster).setOnClickListener(onSelectDisasterClick);
        view.findViewById(R.id.button_select_area).setOnClickListener(onSelectAreaClick);

        trafficAccidentSwitch = (SwitchCompat) view.findViewById(R.id.checkbox_receive_traffic_accident);
        trafficAccidentSwitch.setOnCheckedChangeListener(trafficAccidentChangeListener);

        otherPushSwitch = (SwitchCompat) view.findViewById(R.id.switch_receive_other_push);
        otherPushSwitch.setOnCheckedChangeListener(otherPushChangeListener);

        disasterSwitch = (SwitchCompat) view.findViewById(R.id.switch_receive_disaster);
        disasterSwitch.setOnCheckedChangeListener(disasterChangeListener);

        locationSwitch = (SwitchCompat) view.findViewById(R.id.switch_receive_location);
        locationSwitch.setOnCheckedChangeListener(locationChangeListener);

        // Runs after all listeners are attached; the setters swap them out while restoring, so
        // argument values trigger no dispatch.
        restoreSwitches(getArguments());

        setupToolbar();
        return view;
    }

    /**
     * Called when a permission is missing. If foreground or background is granted, the background
     * dialog is shown only when background is absent. If neither is granted, a rationale dialog
     * whose positive button requests permission is shown when the activity asks for one; otherwise
     * the request is made at once.
     */
    private void checkLocationPermission() {
        final BaseActivity_new activity = (BaseActivity_new) getActivity();
        if (activity != null) {
            if (activity.isFineOrCoarseLocationGranted() || activity.isBackgroundLocationGranted()) {
                if (!activity.isBackgroundLocationGranted()) {
                    showBackgroundLocationDialog();
                }
            } else {
                if (activity.shouldShowLocationRequestPermissionRationale()) {
                    showWhenResumed(AlertDialogFragment.newInstanceWithConfig(DialogType.COMMON_PURPOSE_USE_LOCATION, false, new AlertDialogFragment.Callback() {
                        @Override
                        public void onClickPositive() {
                            requestLocationPermission();
                        }
                    }));
                } else {
                    requestLocationPermission();
                }
            }
        }
    }

    /**
     * True only with an attached activity holding foreground location permission; background
     * permission is not considered.
     */
    private boolean isLocationGranted() {
        BaseActivity_new activity = (BaseActivity_new) getActivity();
        return activity != null && activity.isFineOrCoarseLocationGranted();
    }

    private void restoreSwitches(final Bundle arguments) {
        // With no arguments every switch keeps its layout state.
        if (arguments == null) {
            return;
        }

        // Missing keys read as false.
        final boolean trafficAccidentParam = arguments.getBoolean("param_TrafficAccident");
        setTrafficAccidentChecked(trafficAccidentParam);

        final boolean toggleGeneralParam = arguments.getBoolean("param_push_setting_genaral");
        setGeneralPushChecked(toggleGeneralParam);

        final boolean toggleDisasterParam = arguments.getBoolean("param_disaster");
        setDisasterChecked(toggleDisasterParam);

        final boolean toggleLocationParam = arguments.getBoolean("param_location");
        setLocationChecked(toggleLocationParam);
    }

    /**
     * Detaching the listener around setChecked keeps a programmatic change from reaching the host;
     * the three setters below follow the same pattern.
     */
    public void setTrafficAccidentChecked(final boolean bChecked) {
        trafficAccidentSwitch.setOnCheckedChangeListener(null);
        trafficAccidentSwitch.setChecked(bChecked);
        trafficAccidentSwitch.setOnCheckedChangeListener(trafficAccidentChangeListener);
    }

    public void setLocationChecked(final boolean bChecked) {
        locationSwitch.setOnCheckedChangeListener(null);
        locationSwitch.setChecked(bChecked);
        locationSwitch.setOnCheckedChangeListener(locationChangeListener);
    }

    public void setDisasterChecked(final boolean bChecked) {
        disasterSwitch.setOnCheckedChangeListener(null);
        disasterSwitch.setChecked(bChecked);
        disasterSwitch.setOnCheckedChangeListener(disasterChangeListener);
    }

    public void setGeneralPushChecked(final boolean bChecked) {
        otherPushSwitch.setOnCheckedChangeListener(null);
        otherPushSwitch.setChecked(bChecked);
        otherPushSwitch.setOnCheckedChangeListener(otherPushChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        final Context applicationContext = getAppContext();

        Analytics.trackScreen(applicationContext, "6_3_push_setting");
        // A checked switch is reset to the current foreground permission state through the
        // listener-free setter, so it unchecks without sending anything when permission is gone.
        if (locationSwitch.isChecked()) {
            setLocationChecked(isLocationGranted());
        }
    }

    private Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    private void requestLocationPermission() {
        final BaseActivity_new activity = (BaseActivity_new) getActivity();
        if (activity != null) {
            // Request code 10504 is passed through; the callback continues with
            // onForegroundLocationGranted.
            activity.requestAccessForegroundLocationPermissionWithDialog(10504, () -> onForegroundLocationGranted(activity));
        }
    }

    /**
     * With background permission also held the setting is sent as true; otherwise the background
     * dialog is shown first.
     */
    private void onForegroundLocationGranted(final BaseActivity_new activity) {
        if (!activity.isBackgroundLocationGranted()) {
            showBackgroundLocationDialog();
        } else {
            sendLocationSetting(true);
        }
    }

    /**
     * This fragment is set as the dialog's target with request code 0, and the dialog is tagged
     * with its type name.
     */
    private void showBackgroundLocationDialog() {
        final BaseActivity_new activity = (BaseActivity_new) getActivity();
        if (activity != null) {
            CommonDialogFragment dialog = new CommonDialogFragment();
            dialog.setDialogType(DialogType.COMMON_RECOMMEND_BACKGROUND_LOCATION_YES_NO);
            dialog.setTargetFragment(this, 0);
            dialog.show(activity.getSupportFragmentManager(), dialog.getDialogTypeName());
        }
    }

    @Override
    public void onDialogClick(int requestCode, int button, Bundle args) {
        // Only request code 11018 is handled. On a positive click, on Android Q and later,
        // background permission is requested with the same runnable for all three outcomes, so
        // true is sent whatever the result. Any other button sends true at once.
        if (requestCode == 11018) {
            if (button == DialogInterface.BUTTON_POSITIVE) {
                final BaseActivity_new activity = (BaseActivity_new) getActivity();
                Runnable enableLocationRunnable = () -> enableLocation();
                if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    activity.requestAccessBackgroundLocationPermission(10505, enableLocationRunnable, enableLocationRunnable, enableLocationRunnable);
                }
            } else {
                sendLocationSetting(true);
            }
        }
    }

    @Override
    public void onDialogCancel(int requestCode) {
        // Nothing to do.
    }

    /**
     * Always sends true.
     */
    private void enableLocation() {
        final boolean enableLocation = true;
        sendLocationSetting(enableLocation);
    }

}
