/*
 * Keeps one static fragment instance for a transparent, non-cancelable progress dialog.
 * showProgress creates the instance once, sets progressShown and shows it, unless the flag is
 * already set or a BaseActivity_new parent reports being paused. dismissProgress clears the flag
 * and dismisses at once only when the fragment is resumed. Otherwise onStart dismisses it when it
 * finds the flag false.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import elveto.activity.R;
import elveto.activity.ui.activity.BaseActivity_new;

public class ProgressDialogFragment extends DialogFragment {
    /**
     * Shared by all callers and never reset to null, so later calls reuse the same fragment.
     */
    private static ProgressDialogFragment instance;
    private boolean progressShown = false;

    public static void dismissProgress() {
        if (instance == null) {
            return;
        }
        instance.progressShown = false;

        // The flag is cleared first, so when not resumed, onStart later sees it false and calls
        // dismiss().
        if (!instance.isResumed()) {
            return;
        }

        instance.dismiss();
    }

    public static boolean isProgressShown() {
        if (instance == null) {
            return false;
        }

        return instance.progressShown;
    }

    public static void showProgress(FragmentActivity parent) {
        if (parent == null) {
            return;
        }

        if (parent.getSupportFragmentManager() == null) {
            return;
        }

        if (instance == null) {
            instance = new ProgressDialogFragment();
        }

        // Returns early while a show is pending or visible, so repeated calls don't show it again.
        if (instance.progressShown) {
            return;
        }

        //アクティビティが生きているかを判断し、ダイアログ表示処理を行う
        if (parent instanceof BaseActivity_new) {
            if (((BaseActivity_new) parent).isPausedStatus()) {
                return; // 死んでるのでダイアログ表示しない
            }
        }

        instance.progressShown = true;
        instance.show(parent.getSupportFragmentManager(), "Progress");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style.TransparentDialogTheme);

        builder.setView(R.layout.dialog_progress_only);

        // setCancelable on the fragment keeps Back from closing the spinner.
        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!progressShown) {
            dismiss();
        }
    }
}
