/*
 * Shows the local-auth setup fragment and records the user's choice in LoginPreferences. The
 * setting button stores true and the later button stores false, and either choice closes the
 * screen.
 */
package elveto.activity.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.LocalAuthSetupFragment;

import app.preference.LoginPreferences;

import elveto.activity.R;

/**
 * 生体認証設定画面
 */
public final class BiometricAuthenticationSetupActivity extends AppCompatActivity implements LocalAuthSetupFragment.LocalAuthListener {
    private LoginPreferences settingsStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_new);
        settingsStore = new LoginPreferences(getApplicationContext());
        // On recreation the fragment manager restores the existing fragment, so adding it only on
        // a fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            showSetupFragment();
        }
    }

    @Override
    public void settingButtonTapped() {
        if (settingsStore != null) settingsStore.setBiometricSetting((Boolean.TRUE));
        finish();
    }

    @Override
    public void settingAfterButtonTapped() {
        if (settingsStore != null) settingsStore.setBiometricSetting((Boolean.FALSE));
        finish();
    }

    private void showSetupFragment() {
        Fragment fragment = new LocalAuthSetupFragment();
        // The launching intent's extras are handed on unchanged as the fragment's arguments.
        fragment.setArguments(getIntent().getExtras());

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.contents_container, fragment, LocalAuthSetupFragment.class.getSimpleName());
        fragmentTransaction.commit();
    }

}
