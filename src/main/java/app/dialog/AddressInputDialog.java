/*
 * Shows a list dialog of phone numbers read from its arguments Bundle. Before showing it, callers
 * fill the Bundle with putArguments (one number and a title) or putTelNumbers (two numbers,
 * default title) and register a listener; tapping a row hands that row's number to the listener,
 * while cancel only closes.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import elveto.activity.R;

/**
 * Lets the user pick the phone number to call: one number under an agency name, or one of two
 * agency numbers. The picked number goes to the OnSelectedListener.
 */
public class AddressInputDialog extends DialogFragment {

    public interface OnSelectedListener {
        void onSelected(String telNumber);
    }

    private static final String ARG_TEL_NUMBERS = "ARG_TEL_NUMBERS";
    private static final String ARG_TITLE = "ARG_TITLE";

    /**
     * Not saved in the Bundle, so after the system recreates the fragment it is null and taps are
     * ignored until it is set again.
     */
    private OnSelectedListener listener = null;

    /** One number, shown under the agency name. */
    public static void putArguments(Bundle args, String phoneNo, String agencyName) {
        ArrayList<String> numbers = new ArrayList<>();
        numbers.add(phoneNo);
        args.putStringArrayList(ARG_TEL_NUMBERS, numbers);
        args.putString(ARG_TITLE, agencyName);
    }

    /** Two numbers to choose from. */
    public static void putTelNumbers(Bundle args, String tel1, String tel2) {
        // No title is written, so the default address_input_dialog_title shows unless the same
        // Bundle already holds one.
        ArrayList<String> numbers = new ArrayList<>();
        numbers.add(tel1);
        numbers.add(tel2);
        args.putStringArrayList(ARG_TEL_NUMBERS, numbers);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        ArrayList<String> numbers = args == null ? null : args.getStringArrayList(ARG_TEL_NUMBERS);
        // A missing Bundle or list yields an empty array, so the dialog opens with no rows instead
        // of failing.
        final String[] items = numbers == null ? new String[0] : numbers.toArray(new String[0]);
        String title = args == null ? null : args.getString(ARG_TITLE);
        return new AlertDialog.Builder(requireContext())
                .setTitle(TextUtils.isEmpty(title) ? getString(R.string.address_input_dialog_title) : title)
                .setItems(items, (dialog, which) -> {
                    if (listener != null) {
                        // which is the tapped row's index, e.g. 1 picks tel2 from putTelNumbers.
                        listener.onSelected(items[which]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
