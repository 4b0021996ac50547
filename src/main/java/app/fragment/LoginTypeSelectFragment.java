/*
 * Lets the user pick a login type with a radio group and, on the setting button, forwards the
 * current choice to the host's LoginTypeListener. The "MypageRegistered" argument picks the
 * starting state. Registered users begin on ID/password, while others begin on passcode, with the
 * ID/password option hidden and a different information text. loginType is written by onCreateView
 * and then by onCheckedChanged, and is read only by the setting button.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import model.LoginType;
import app.util.DisasterLog;

import elveto.activity.R;

public class LoginTypeSelectFragment extends BaseWebFragment implements RadioGroup.OnCheckedChangeListener {
    public interface LoginTypeListener {
        void onAutoLoginSetting();
        void onPasscodeLoginSetting();
        void onIdpwInputSetting();
    }

    private boolean mypageRegistered = false;
    private LoginType loginType = LoginType.INIT;

    private LoginTypeListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Context parentContext = getContext();
        // The listener stays null when the host does not implement the interface, and the setting
        // button then does nothing.
        if (parentContext instanceof LoginTypeListener) {
            listener = (LoginTypeListener) parentContext;
        }

        View view = inflater.inflate(R.layout.fragment_login_type_select, parent, false);
        if (getArguments() != null) {
            // A missing argument bundle or key means false, so the passcode branch below is used.
            mypageRegistered = getArguments().getBoolean("MypageRegistered", false);
        }
        view.findViewById(R.id.setting_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (loginType == LoginType.PASSCODE) {
                        listener.onPasscodeLoginSetting();
                    } else if (loginType == LoginType.IDPW) {
                        listener.onIdpwInputSetting();
                    } else if (loginType == LoginType.AUTO) {
                        listener.onAutoLoginSetting();
                    } else {
                        // loginType holds INIT only before onCreateView assigns IDPW or PASSCODE
                        // below.
                        DisasterLog.logError("Setting Button Skipped. login type is INIT.");
                    }
                }
            }
        });

        RadioGroup rg = (RadioGroup) view.findViewById(R.id.login_type_radio_group);

        // マイページ利用者の場合
        if(mypageRegistered) {
            // The initial check happens before setOnCheckedChangeListener, so onCheckedChanged
            // does not see it; that is why loginType is set directly here.
            rg.check(R.id.idpw_login_button);
            loginType = LoginType.IDPW;
        } else { // マイページ未利用者の場合
            view.findViewById(R.id.idpw_login_button).setVisibility(View.GONE);
            TextView text = (TextView) view.findViewById(R.id.textView5);
            text.setText(R.string.login_type_select_information2);
            rg.check(R.id.passcode_login_button);
            loginType = LoginType.PASSCODE;
        }

        rg.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        LoginType newLoginType;
        switch (id) {
            case R.id.auto_login_button:
                newLoginType = LoginType.AUTO;
                break;
            case R.id.passcode_login_button:
                newLoginType = LoginType.PASSCODE;
                break;
            case R.id.idpw_login_button:
                newLoginType = LoginType.IDPW;
                break;
            // Any other ID, such as -1 when the group is cleared, leaves the previous loginType in
            // place.
            default:
                // return to discard changes.
                return;
        }
        loginType = newLoginType;
    }
    @Override
    public void onResume() {
        super.onResume();
        DisasterLog.logEnter();
    }
}
