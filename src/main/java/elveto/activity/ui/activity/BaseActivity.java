/*
 * Base class for the app's screens: each Android lifecycle and listener callback is sealed as
 * final here and forwarded to an overridable handle* hook, so subclasses extend behavior only
 * through those hooks. It keeps a list of FragmentInfo records beside the fragment back stack,
 * trims it when the stack shrinks, and carries it across recreation through the saved-instance
 * Bundle. Runtime permission requests go through a PermissionRequester created in onCreate, which
 * also receives the permission results, and its dialogs offer a jump to the app's system settings.
 * Back navigation is guarded by the "Edited" preference flag and by the click timing kept in
 * ValidationUtils.
 */
package elveto.activity.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.callbacks.DialogListener;
import app.callbacks.ToolbarListener;
import device.DeviceJob;
import app.dialog.AlertDialogFragment;
import app.dialog.BaseDialogFragment;
import app.dialog.CommonDialogFragment;
import app.dialog.DialogType;
import app.prefs.AppPrefs;
import app.util.DisasterLog;
import app.util.PermissionRequester;
import app.util.ValidationUtils;

import async.AsyncRunner;

import java.util.ArrayList;

import elveto.activity.R;
import elveto.activity.controller.SmcPushApplication;
import elveto.activity.ui.customControl.CustomToolbar;

/**
 * Subclasses must put their logic in the handle* methods, because the matching on* methods are
 * final and always call super first, then the hook.
 */
public abstract class BaseActivity extends FragmentActivity
    implements FragmentManager.OnBackStackChangedListener, DialogListener, ToolbarListener {

  /**
   * Holds loader identifiers as constants; the private constructor keeps the holder from being
   * instantiated.
   */
  protected static class LoaderId {
    public static final int Job = 1;

    private LoaderId() {}
  }

  /**
   * Parcelable record of one pushed screen, so the whole list can be stored in a Bundle;
   * writeToParcel writes ItemId, TitleId, Title and the private constructor must read them back in
   * that same order.
   */
  public static class FragmentInfo implements Parcelable {
    public static final Creator<FragmentInfo> CREATOR = new Creator<FragmentInfo>() {
      @Override
      public FragmentInfo createFromParcel(Parcel in) {
        return new FragmentInfo(in);
      }

      @Override
      public FragmentInfo[] newArray(int size) {
        return new FragmentInfo[size];
      }
    };
    public int ItemId;
    public int TitleId;
    public String Title;

    public FragmentInfo(int itemId, int titleId, String title) {
      ItemId = itemId;
      TitleId = titleId;
      Title = title;
    }

    private FragmentInfo(Parcel in) {
      ItemId = in.readInt();
      TitleId = in.readInt();
      Title = in.readString();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(ItemId);
      dest.writeInt(TitleId);
      dest.writeString(Title);
    }
  }

  FragmentManager fragmentTransactionHelper = null;
  FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = null;
  /**
   * One entry per tracked screen, with the newest last; onBackStackChanged drops the last entry on
   * each pop, and onRestoreInstanceState replaces the whole list.
   */
  private ArrayList<FragmentInfo> fragmentInfos = new ArrayList<FragmentInfo>();
  /**
   * The back stack entry count seen at the previous change, compared against the current count to
   * tell a pop from a push.
   */
  private int backStackCount = 0;
  /**
   * ItemId of the entry that is on top after a pop.
   */
  private int selectedItemId = 0;

  private PermissionRequester permissionHelper;
  /**
   * Shared by all three default permission dialogs: the positive button opens this app's system
   * settings page, where a denied permission can be granted by hand.
   */
  private AlertDialogFragment.Callback settingsDialogListener = new AlertDialogFragment.Callback() {
    @Override
    public void onClickPositive() {
      kickApplicationSettings();
    }
  };

  private AlertDialogFragment buildCallPhoneDialog() {
    return AlertDialogFragment.newInstanceWithConfig(
        DialogType.CALLPHONE_PERMISSION_COMFIRM, true, settingsDialogListener);
  }

  private AlertDialogFragment buildCameraDialog() {
    return AlertDialogFragment.newInstanceWithConfig(
        DialogType.CAMERA_INTENT_PERMISSION_COMFIRM, true, settingsDialogListener);
  }

  private AlertDialogFragment buildStorageDialog() {
    return AlertDialogFragment.newInstanceWithConfig(
        DialogType.EXTERNAL_STORAGE_PERMISSION_COMFIRM, true, settingsDialogListener);
  }

  private CustomToolbar getToolbar() {
    return (CustomToolbar) this.findViewById(R.id.toolbar);
  }

  private void showCallPhoneRationale(AlertDialogFragment fragment) {
    showCommonDialog(fragment);
  }

  private void showCameraDenied(AlertDialogFragment fragment) {
    showCommonDialog(fragment);
  }

  private void showCameraRationale(AlertDialogFragment fragment) {
    showCommonDialog(fragment);
  }

  private void showStorageRationale(AlertDialogFragment fragment) {
    showCommonDialog(fragment);
  }

  /**
   * The dialog is shown with an empty tag, and the return value is always null.
   */
  private Object showDialogFragment(AlertDialogFragment f) {
    f.show(this.getSupportFragmentManager(), "");
    return null;
  }


  /**
   * Builds a settings intent whose data URI has scheme "package" and this app's package name as
   * its scheme-specific part, which opens the app's details page.
   */
  public void kickApplicationSettings() {
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", this.getPackageName(), null);
    intent.setData(uri);
    this.startActivity(intent);
  }


  @Override
  public boolean dispatchKeyEvent(KeyEvent e) {
    // Swallow the back key release while clicks are not allowed.
    if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (e.getAction() == KeyEvent.ACTION_UP) {
        if (!ValidationUtils.isClickAllowed()) {
          return true;
        }
      }
    }
    return super.dispatchKeyEvent(e);
  }

  /**
   * Casts the application object, so a ClassCastException follows if the app does not run as
   * SmcPushApplication.
   */
  protected boolean isPrevScreenEdited() {
    return ((SmcPushApplication) this.getApplication()).checkPrevScreenEdited();
  }

  @Override
  public void onBackPressed() {
    // The flag is reset to false in onCreate; while it is true, back shows the edit-cancel dialog
    // instead of leaving the screen.
    if (AppPrefs.getBoolean(getApplicationContext(), "Edited")) {
      showEditCancelDialog();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public final void onBackStackChanged() {
    boolean isPopped = false;
    int count = getSupportFragmentManager().getBackStackEntryCount();
    // Example: with 3 tracked and 2 now on the stack, the last FragmentInfo is removed and
    // selectedItemId becomes the new last one's ItemId; a push from 3 to 4 changes only the stored
    // count.
    if (backStackCount > count) {
      if (!fragmentInfos.isEmpty()) {
        fragmentInfos.remove(fragmentInfos.size() - 1);
      }
      if (!fragmentInfos.isEmpty()) {
        selectedItemId = fragmentInfos.get(fragmentInfos.size() - 1).ItemId;
      }
      isPopped = true;
    }
    // Stored for the next comparison, on both push and pop.
    backStackCount = getSupportFragmentManager().getBackStackEntryCount();
    handleBackStackChanged(isPopped);
  }

  protected void handleBackStackChanged(boolean isPopped) {
  }


  /**
   * Order matters: the permission helper and back stack listener exist before handleCreate, so a
   * subclass may use them there; the toolbar is looked up afterwards, because findViewById returns
   * null until the subclass has set its content view.
   */
  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    permissionHelper = new PermissionRequester(this);

    getSupportFragmentManager().addOnBackStackChangedListener(this);

    handleCreate(savedInstanceState);

    final CustomToolbar toolbar = getToolbar();
    if (toolbar != null) {
      toolbar.setToolbarEventListener(this);
    }

    // Runs after handleCreate, so an "Edited" value written during handleCreate is overwritten
    // with false.
    AppPrefs.putBoolean(getApplicationContext(), "Edited", false);

  }

  /**
   * Final and forwards only to super, so subclasses get no hook for this overload.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
    super.onCreate(savedInstanceState, persistentState);
  }

  protected void handleCreate(Bundle savedInstanceState) {
  }

  @Override
  public final boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
    super.onPause();
    return handleCreateThumbnail(outBitmap, canvas);
  }

  /**
   * The default returns true.
   */
  protected boolean handleCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
    return true;
  }

  @Override
  protected final void onDestroy() {
    super.onDestroy();
    handleDestroy();
  }

  protected void handleDestroy() {
  }

  /**
   * Logs entry, then passes the dialog type to the subclass hook.
   */
  @Override
  public final void onDialogCancel(int dialogTypeId) {
    DisasterLog.logEnter();
    this.handleDialogCancel(dialogTypeId);
  }

  protected void handleDialogCancel(int dialogTypeId) {
  }

  @Override
  public final void onDialogClick(int dialogTypeId, int id, Bundle userData) {
    DisasterLog.logEnter();
    this.handleDialogClick(dialogTypeId, id, userData);
  }

  protected void handleDialogClick(int dialogTypeId, int id, Bundle userData) {
  }

  public final void onDrawerClosed(View drawerView) {
    handleDrawerClosed(drawerView);
  }

  protected void handleDrawerClosed(View drawerView) {
  }

  public final void onDrawerOpened(View drawerView) {
    handleDrawerOpened(drawerView);
  }

  protected void handleDrawerOpened(View drawerView) {
  }

  /**
   * Slide and state changes are swallowed and final, so subclasses can react only to drawers fully
   * opening or closing.
   */
  public final void onDrawerSlide(View drawerView, float slideOffset) {
  }

  public final void onDrawerStateChanged(int newState) {
  }

  /**
   * Whatever thread calls this, the hook is posted to the main looper and runs on the UI thread
   * after work already queued there; onJobError does the same.
   */
  public final void onJobComplete(DeviceJob job) {
    final Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        handleJobComplete(job);
      }
    });
  }

  protected void handleJobComplete(DeviceJob job) {
  }

  public final void onJobError(DeviceJob job) {
    final Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        handleJobError(job);
      }
    });
  }

  protected void handleJobError(DeviceJob job) {
  }

  @Override
  public final boolean onMenuItemClick(MenuItem item) {
    return handleMenuItemClick(item);
  }

  /**
   * The default returns true, reporting every menu click as handled.
   */
  protected boolean handleMenuItemClick(MenuItem item) {
    return true;
  }

  @Override
  public final void onNavigationButtonClick() {
    // Unless a subclass claims the tap through isNavigationHandled, the toolbar's navigation
    // button acts as back, including the "Edited" check.
    if (!isNavigationHandled()) {
      onBackPressed();
    }
  }

  @Override
  protected final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleNewIntent(intent);
  }

  protected void handleNewIntent(Intent intent) {
  }

  @Override
  protected final void onPause() {
    super.onPause();
    handlePause();
  }

  protected void handlePause() {
  }

  @Override
  protected final void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    handlePostCreate(savedInstanceState);
  }

  protected void handlePostCreate(Bundle savedInstanceState) {
  }

  @Override
  public final void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
  }

  @Override
  protected final void onPostResume() {
    super.onPostResume();
    handlePostResume();
  }

  protected void handlePostResume() {
  }

  /**
   * Not final: an override must call this, or the PermissionRequester never receives the results.
   */
  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected final void onRestart() {
    super.onRestart();
    handleRestart();
  }

  protected void handleRestart() {
  }

  @Override
  protected final void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Keys must match those written in onSaveInstanceState.
    selectedItemId = savedInstanceState.getInt("ItemId");
    backStackCount = savedInstanceState.getInt("BackStackCount");
    fragmentInfos = savedInstanceState.getParcelableArrayList("FragmentList");
    handleRestoreState(savedInstanceState);
  }

  @Override
  public final void onRestoreInstanceState(
      Bundle savedInstanceState, PersistableBundle persistentState) {
  }

  protected void handleRestoreState(Bundle savedInstanceState) {
  }

  @Override
  protected final void onResume() {
    super.onResume();
    handleResume();
  }

  protected void handleResume() {
  }

  @Override
  public final void onRightButtonClick() {
    handleRightButtonClick();
  }

  protected void handleRightButtonClick() {
  }

  @Override
  protected final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The three keys are shared with onRestoreInstanceState; subclass keys added in
    // handleSaveState must not reuse "ItemId", "BackStackCount" or "FragmentList".
    outState.putInt("ItemId", selectedItemId);
    outState.putInt("BackStackCount", backStackCount);
    outState.putParcelableArrayList("FragmentList", fragmentInfos);
    handleSaveState(outState);
  }

  protected void handleSaveState(Bundle outState) {
  }

  @Override
  protected final void onStart() {
    super.onStart();
    handleStart();
  }

  protected void handleStart() {
  }

  @Override
  protected final void onStop() {
    super.onStop();
    handleStop();
    // Runs after handleStop and clears the click timing that dispatchKeyEvent consults through
    // ValidationUtils.isClickAllowed.
    ValidationUtils.resetClickTime();
  }

  protected void handleStop() {
  }

  @Override
  protected final void onUserLeaveHint() {
    super.onUserLeaveHint();
    handleUserLeaveHint();
  }

  protected void handleUserLeaveHint() {
  }


  protected void openBrowser(Uri uri) {
    // Any exception from startActivity, such as ActivityNotFoundException when no app handles the
    // URI, is turned into the browser error dialog.
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      this.startActivity(intent);
    } catch(Exception e) {
      showStartBrowserErrorDialog();
    }
  }

  /**
   * Subclasses return true to take over the navigation button; the default false makes it act as
   * back.
   */
  protected boolean isNavigationHandled() {
    return false;
  }

  /**
   * Builds a fresh default dialog on each call; the storage and camera overloads below follow the
   * same pattern.
   */
  public void requestCallPhonePermission(int requestCode, Runnable callback) {
    this.requestCallPhonePermission(requestCode, buildCallPhoneDialog(), callback);
  }

  public void requestCallPhonePermission(int requestCode, AlertDialogFragment permissionDialog, Runnable callback) {
    // The fourth argument is the slot that the four-argument camera overload fills with its failed
    // runnable; it is null here, and the last argument shows the given dialog through
    // showCommonDialog.
    this.permissionHelper.requestPermission(requestCode,
        Manifest.permission.CALL_PHONE,
        callback,
        null,
        () -> this.showCallPhoneRationale(permissionDialog));
  }

  public void requestCameraPermission(int requestCode, Runnable callback) {
    this.requestCameraPermission(requestCode, buildCameraDialog(), callback);
  }

  public void requestCameraPermission(
      int requestCode, AlertDialogFragment permissionDialog, Runnable callback) {
    this.permissionHelper.requestPermission(requestCode,
        Manifest.permission.CAMERA,
        callback,
        null,
        () -> this.showCameraRationale(permissionDialog));
  }

  /**
   * Unlike the three-argument form, this passes the caller's failed runnable and shows the dialog
   * through showCameraDenied.
   */
  public void requestCameraPermission(
      int requestCode, AlertDialogFragment permissionDialog, Runnable failed, Runnable callback) {
    this.permissionHelper.requestPermission(
        requestCode,
        Manifest.permission.CAMERA,
        callback,
        failed,
            () -> this.showCameraDenied(permissionDialog));
  }

  public void requestWriteExternalStoragePermission(int requestCode, Runnable callback) {
    this.requestWriteExternalStoragePermission(requestCode, buildStorageDialog(), callback);
  }

  public void requestWriteExternalStoragePermission(
      int requestCode, AlertDialogFragment permissionDialog, Runnable callback) {
    this.permissionHelper.requestPermission(requestCode,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        callback,
        null,
        () -> this.showStorageRationale(permissionDialog));
  }


  public void showCommonDialog(final AlertDialogFragment fragment) {
    // A null dialog is ignored; otherwise the display is handed to AsyncRunner.execute rather than
    // shown directly.
    if (null != fragment) {
      AsyncRunner.execute(() -> showDialogFragment(fragment));
    }
  }

  protected void showDialog(BaseDialogFragment dialog) {
    // Tags the dialog with its type name, unlike showDialogFragment, which uses an empty tag.
    dialog.show(getSupportFragmentManager(), dialog.getDialogTypeName());
  }

  protected void showEditCancelDialog() {
    DisasterLog.logEnter();
    CommonDialogFragment dialog = new CommonDialogFragment();
    dialog.setDialogType(DialogType.COMMON_EDIT_CANCEL_CHECK);
    showDialog(dialog);
  }

  protected void showStartBrowserErrorDialog() {
    CommonDialogFragment dialog = new CommonDialogFragment();
    dialog.setDialogType(DialogType.COMMON_ERROR_BROWSER);
    showDialog(dialog);
  }

  /**
   * Uri.parse does no validation, so a URI that no app can handle fails only at startActivity,
   * where openBrowser catches it and shows the browser error dialog.
   */
  protected void startActionView(String uriString) {
    Uri uri = Uri.parse(uriString);
    this.openBrowser(uri);
  }

}
