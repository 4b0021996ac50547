/*
 * Shows an alert dialog built either from a DialogType, whose resource ids give the layout,
 * message and button labels, or from plain strings passed to newInstance. Both factories put their
 * inputs in the arguments bundle and hold the Callback on the instance; onCreateDialog reads the
 * bundle and picks a branch by whether a DialogType is present. Each button's listener, and
 * dismissal, forwards to the matching Callback method when a callback is set.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import elveto.activity.R;

public class AlertDialogFragment extends DialogFragment {

    interface Param {
        String PARAM = "PARAM";
        String REPLACE_STR = "REPLACESTR";
    }


    /**
     * Lives only on this instance, not in the arguments bundle, so every use checks it for null
     * first.
     */
    private Callback callback = null;

    /**
     * Shared by both branches of onCreateDialog, so a button fires the same Callback method
     * whether its label came from a resource id or a string.
     */
    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (callback != null) callback.onClickPositive();
        }

    };
    DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (callback != null) callback.onClickNegative();
        }

    };

    DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (callback != null) callback.onClickNeutral();
        }

    };

    /*
     * Alert voor het tonen van een Dialog
     */
    public static AlertDialogFragment newInstanceWithConfig(DialogType type, boolean isCancelable, Callback config) {
        // The type is stored under Param.PARAM, so onCreateDialog reads a non-null alertType and
        // takes the resource-id branch.
        Bundle b = new Bundle();
        b.putSerializable(Param.PARAM, type);

        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(b);
        dialog.setCallback(isCancelable, config);

        return dialog;
    }

    /**
     * Leaves Param.PARAM unset, so onCreateDialog reads a null alertType and builds the dialog
     * from these four strings.
     */
    public static AlertDialogFragment newInstance(String message, String positiveText, String negativeText, String neutralText, boolean isCancelable, Callback callback) {
        Bundle b = new Bundle();
        b.putString("PARAM_MESSAGE", message);
        b.putString("PARAM_POSITIVE", positiveText);
        b.putString("PARAM_NEGATIVE", negativeText);
        b.putString("PARAM_NEUTRAL", neutralText);

        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(b);
        dialog.setCallback(isCancelable, callback);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        // Null for instances from newInstance, which sends them to the else branch below.
        DialogType alertType = (DialogType) arguments.getSerializable(Param.PARAM);
        // Neither factory stores this key, so replaceStr is null for them and the message resource
        // is used without a format argument.
        String replaceStr = getArguments().getString(Param.REPLACE_STR);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        /*
         * Als AlertType niet gevuld dan zelf opgeven
         */
        if (alertType != null) {
            // Each id is compared with -1, so -1 marks a part the type does not supply; button and
            // message ids below -1 are skipped as well.
            int layoutId = alertType.getLayoutId();
            int messageId = alertType.getMessageId();
            int positiveChoiceTextId = alertType.getPositiveButtonId();
            int negativeChoiceTextId = alertType.getNegativeButtonId();
            int neutralChoiceTextId = alertType.getNeutralButtonId();
            View dialogView = null;

            /*
             * Als er een layout is dan deze laden.
             */
            if (layoutId != -1) {
                //Ophalen layout en invoegen deze in builder
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflated with no parent; the builder's setView places it inside the dialog.
                dialogView = inflater.inflate(layoutId, null);
                builder.setView(dialogView);
            }
            /**
             * Indien id ëen waarde dan ook terug vullen.
             */
            if (messageId > -1) {
                // Without a custom layout the message goes on the builder; with a layout it is
                // only written into that layout's view, as applyProgressLayout allows.
                if (dialogView == null) {
                    applyMessage(messageId, replaceStr, builder);
                } else {
                    applyProgressLayout(layoutId, messageId, dialogView);
                }
            }

            if (positiveChoiceTextId > -1) {
                builder.setPositiveButton(positiveChoiceTextId, positiveListener);
            }

            if (negativeChoiceTextId > -1) {
                builder.setNegativeButton(negativeChoiceTextId, negativeListener);
            }

            if (neutralChoiceTextId > -1) {
                builder.setNeutralButton(neutralChoiceTextId, neutralListener);
            }
        } else {
            String message = arguments.getString("PARAM_MESSAGE");
            String positiveText = arguments.getString("PARAM_POSITIVE");
            String negativeText = arguments.getString("PARAM_NEGATIVE");
            String neutralText = arguments.getString("PARAM_NEUTRAL");

            // TextUtils.isEmpty treats null and "" alike, so newInstance("Saved", "OK", null, "",
            // ...) yields a message and a positive button only.
            if (!TextUtils.isEmpty(message)) {
                builder.setMessage(message);
            }

            if (!TextUtils.isEmpty(positiveText)) {
                builder.setPositiveButton(positiveText, positiveListener);
            }

            if (!TextUtils.isEmpty(negativeText)) {
                builder.setNegativeButton(negativeText, negativeListener);
            }

            if (!TextUtils.isEmpty(neutralText)) {
                builder.setNeutralButton(neutralText, neutralListener);
            }
        }

        setCancelable(false);

        return builder.create();
    }

    /**
     * With text, the resource acts as a format string: a resource "Delete %1$s?" with "photo.jpg"
     * gives "Delete photo.jpg?"; a null text uses the resource as it is.
     */
    private void applyMessage(final int messageId, final String text, AlertDialog.Builder builder) {
        if (text != null) {
            builder.setMessage(getString(messageId, text));
        } else {
            builder.setMessage(messageId);
        }
    }

    private void applyProgressLayout(final int layoutId, final int messageId, View view) {
        // Only the progress layout has a known text view; for any other layout the message id is
        // not shown.
        if (layoutId == R.layout.dialog_progress) {
            ((TextView) view.findViewById(R.id.textView_progress)).setText(messageId);
        }
    }

    private void setCallback(boolean isCancelable, Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the framework's own dismiss handling, for button clicks and other dismissals
        // alike.
        if (callback != null) callback.onDismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A null manager returns quietly, so no dialog appears and no exception is thrown.
        if (manager == null) return;
        super.show(manager, tag);
    }

    /**
     * Callback voor de dialog
     */
    public static class Callback {
        /**
         * Every method is empty, so callers subclass and override only the events they need.
         */
        public void onDismiss() {
        }

        public void onClickPositive() {
        }

        public void onClickNegative() {
        }

        public void onClickNeutral() {
        }

        public void onCancel() {
        }
    }

}
