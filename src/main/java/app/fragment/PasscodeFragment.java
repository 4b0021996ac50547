/*
 * Draws a ten-digit keypad plus a back key for passcode entry, and reports each tap to the host's
 * PasscodeListener as a string resource ID. The fragment keeps no passcode of its own. The host
 * builds the entered value and pushes the display back through updateTitles and
 * updatePasscodeImage. Both update methods read getView(), so they should only be called between
 * onCreateView and the view's destruction.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DisasterLog;

import elveto.activity.R;

public class PasscodeFragment extends BaseWebFragment {
    public interface PasscodeListener {
        /**
         * The argument is a string resource ID such as R.string.login_passcode_1 or
         * R.string.login_passcode_delete, not a digit value, so the host must resolve or compare
         * the ID itself.
         */
        void onInputPasscode(int stringId);
    }
    /**
     * Set in onCreateView only when the host context implements PasscodeListener; every button
     * listener below calls through it.
     */
    private PasscodeListener listener;

    /**
     * Wires all eleven keys on the inflated layout; it runs from onCreateView before the view is
     * returned, so no key responds until then.
     */
    private void bindButtons(View view) {
        view.findViewById(R.id.button_1).setOnClickListener(button1Listener);
        view.findViewById(R.id.button_2).setOnClickListener(button2Listener);
        view.findViewById(R.id.button_3).setOnClickListener(button3Listener);
        view.findViewById(R.id.button_4).setOnClickListener(button4Listener);
        view.findViewById(R.id.button_5).setOnClickListener(button5Listener);
        view.findViewById(R.id.button_6).setOnClickListener(button6Listener);
        view.findViewById(R.id.button_7).setOnClickListener(button7Listener);
        view.findViewById(R.id.button_8).setOnClickListener(button8Listener);
        view.findViewById(R.id.button_9).setOnClickListener(button9Listener);
        view.findViewById(R.id.button_0).setOnClickListener(button0Listener);
        // Delete travels through the same callback as the digits, so the host tells them apart by
        // resource ID.
        view.findViewById(R.id.button_back).setOnClickListener(backButtonListener);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Context parentContext = getContext();
        if (parentContext instanceof PasscodeListener) {
            listener = (PasscodeListener) parentContext;
        }
        View view = inflater.inflate(R.layout.fragment_login_passcode, parent, false);
        bindButtons(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        DisasterLog.logEnter();
    }

    /**
     * Each key listener maps one button to one fixed resource ID and has no other logic; adding a
     * key means a new listener here plus a line in bindButtons.
     */
    private View.OnClickListener button1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onInputPasscode(R.string.login_passcode_1);
        }
    };
    private View.OnClickListener button2Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onInputPasscode(R.string.login_passcode_2);
        }
    };
    private View.OnClickListener button3Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onInputPasscode(R.string.login_passcode_3);
        }
    };
    private View.OnClickListener button4Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onInputPasscode(R.string.login_passcode_4);
        }
    };
    private View.OnClickListener button5Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onInputPasscode(R.string.login_passcode_5);
        }
    };
    private View.OnClickListener button6Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onInputPasscode(R.string.login_passcode_6);
        }
    };
    private View.OnClickListener button7Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onInputPasscode(R.string.login_passcode_7);
        }
    };
    private View.OnClickListener button8Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onInputPasscode(R.string.login_passcode_8);
        }
    };
    private View.OnClickListener button9Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onInputPasscode(R.string.login_passcode_9);
        }
    };
    private View.OnClickListener button0Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onInputPasscode(R.string.login_passcode_0);
        }
    };
    private View.OnClickListener backButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onInputPasscode(R.string.login_passcode_delete);
        }
    };

    /**
     * true shows title1 and information1, false shows title2 and information2; both texts change
     * together.
     */
    public void updateTitles(boolean isInputPasscode) {
        int title = isInputPasscode ? R.string.login_passcode_title1 : R.string.login_passcode_title2;
        int information = isInputPasscode ? R.string.login_passcode_information1 : R.string.login_passcode_information2;
        ((TextView) getView().findViewById(R.id.textView1)).setText(title);
        ((TextView) getView().findViewById(R.id.textView2)).setText(information);
    }

    /**
     * The image follows the entered length: 0 gives passcode1, 1 gives passcode2, 2 gives
     * passcode3 and 3 gives passcode4, so "12" shows passcode3. Any other length, such as 4,
     * leaves the current image unchanged. passcode must not be null, because length() is called
     * first.
     */
    public void updatePasscodeImage(String passcode) {
        int passcodeLength = passcode.length();
        switch (passcodeLength) {
            case 3:
                ((ImageView) getView().findViewById(R.id.passcode_image)).setImageResource(R.drawable.passcode4);
                break;
            case 2:
                ((ImageView) getView().findViewById(R.id.passcode_image)).setImageResource(R.drawable.passcode3);
                break;
            case 1:
                ((ImageView) getView().findViewById(R.id.passcode_image)).setImageResource(R.drawable.passcode2);
                break;
            case 0:
                ((ImageView) getView().findViewById(R.id.passcode_image)).setImageResource(R.drawable.passcode1);
                break;
            default:
                break;
        }
    }

}
