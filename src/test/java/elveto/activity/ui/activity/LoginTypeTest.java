/*
 * Tests the login-type screen, the passcode screens it leads to, and a later start with a stored
 * passcode. Choices are checked through LoginPreferences and the passcode hash in SettingsStore.
 * Screens are chained with device.follow, and results are handed back with device.returnResult in
 * reverse order. laterStartWithPasscode seeds the account, login status, type and hash, then
 * starts from the registration confirm screen, so each unlock test begins at the passcode screen.
 */
package elveto.activity.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.dialog.DialogType;
import app.location.SettingsStore;
import app.preference.LoginPreferences;
import elveto.activity.Device;
import elveto.activity.R;
import login.LoginError;
import model.LoginStatus;
import model.LoginType;
import stubs.server.AppServer;

/** Choosing how to log in (ID and password, automatic, or a passcode with the biometric opt-in), and the passcode unlock of a later start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTypeTest {

    @Rule public Device device = new Device();

    /**
     * Read after each flow to see what the screens saved.
     */
    private final LoginPreferences prefs = new LoginPreferences(RuntimeEnvironment.getApplication());

    /**
     * Indexed by digit value, so DIGITS[3] is the 3 key.
     */
    private static final int[] DIGITS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
            R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

    static void enterPasscode(Activity passcode, String digits) {
        // digit - '0' turns each character into its index: '7' minus '0' is 7, giving button_7.
        // Any character other than 0 to 9 falls outside the array and throws.
        for (char digit : digits.toCharArray()) passcode.findViewById(DIGITS[digit - '0']).performClick();
    }

    static void deviceHasBiometrics() {
        BiometricManager manager = RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class);
        ShadowBiometricManager shadow = Shadow.extract(manager);
        // Reports a strong biometric as available; called before the flows below that expect the
        // biometric screen or prompt.
        shadow.setCanAuthenticate(true);
        shadow.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
    }

    /** The login-type screen as the entry screen opens it after a login (or, not registered, for "continue without"). */
    private Activity select(boolean registered) {
        // MypageRegistered is true after a login and false for continuing without one; BackEnabled
        // is false in both cases.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginTypeSelectActivity.class)
                .putExtra("MypageRegistered", registered).putExtra("BackEnabled", false);
        return Robolectric.buildActivity(LoginTypeSelectActivity.class, intent).setup().get();
    }

    @Test
    public void chooseIdAndPasswordOrAutomatic() {
        Activity select = select(true);
        // With nothing else tapped, confirming chooses ID and password and returns RESULT_OK.
        select.findViewById(R.id.setting_button).performClick();
        assertEquals(LoginType.IDPW, prefs.getLoginType());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        select = select(true);
        select.findViewById(R.id.auto_login_button).performClick();
        select.findViewById(R.id.setting_button).performClick();
        assertEquals(LoginType.AUTO, prefs.getLoginType());
        assertTrue(select.isFinishing());
    }

    @Test
    public void registerAPasscodeThenTurnBiometricsOn() {
        deviceHasBiometrics();
        Activity select = select(false);
        // When not registered, confirming the default choice opens passcode set-up instead of
        // finishing.
        select.findViewById(R.id.setting_button).performClick();
        Activity passcode = device.follow(select);
        // The passcode is entered twice; matching entries move on to the biometric opt-in.
        enterPasscode(passcode, "1234");
        enterPasscode(passcode, "1234");
        Activity biometrics = device.follow(passcode);
        biometrics.findViewById(R.id.setting).performClick();
        // Results go back one screen at a time: biometrics to passcode, then passcode to the
        // login-type screen, which then finishes.
        device.returnResult(biometrics, passcode);
        device.returnResult(passcode, select);

        assertTrue(select.isFinishing());
        assertEquals(LoginType.PASSCODE, prefs.getLoginType());
        SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());
        // Only the passcode's hash is stored, so it is compared through the store's own
        // hashPassword.
        assertEquals(store.hashPassword("1234"), store.getB003Value());
        assertTrue(prefs.getBiometricSetting());
    }

    @Test
    public void aSecondEntryThatDiffersStartsOverAndBiometricsCanWait() {
        deviceHasBiometrics();
        Activity select = select(false);
        select.findViewById(R.id.setting_button).performClick();
        FragmentActivity passcode = (FragmentActivity) device.follow(select);
        enterPasscode(passcode, "1234");
        // A second entry that differs from the first shows the input-error dialog. After OK, both
        // entries start over, so 5678 entered twice is what gets saved.
        enterPasscode(passcode, "5678");
        assertEquals(DialogType.PASSCODE_INPUT_ERROR, Device.dialogShown(passcode));
        device.tapDialog(passcode, DialogInterface.BUTTON_POSITIVE);
        enterPasscode(passcode, "5678");
        enterPasscode(passcode, "5678");
        Activity biometrics = device.follow(passcode);
        // setting_after puts biometrics off for later, leaving the setting false.
        biometrics.findViewById(R.id.setting_after).performClick();
        device.returnResult(biometrics, passcode);
        device.returnResult(passcode, select);

        assertEquals(LoginType.PASSCODE, prefs.getLoginType());
        SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());
        assertEquals(store.hashPassword("5678"), store.getB003Value());
        assertFalse(prefs.getBiometricSetting());
    }

    /** A later start of a user who chose the passcode: the entry screen, its login screen, and the passcode screen. */
    private Activity[] laterStartWithPasscode(boolean biometrics) {
        // The stub account matches the saved credentials, so the later start can log in with them
        // once it is unlocked.
        device.server.accounts.put("taro", new AppServer.Account("pw", "U1"));
        prefs.saveCredentials("taro", "pw");
        prefs.setLoginStatus(LoginStatus.LOGIN_COMPLETED);
        prefs.setLoginType(LoginType.PASSCODE);
        prefs.setBiometricSetting(biometrics);
        SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());
        store.setB003Value(store.hashPassword("1234"));
        // Stamped with the current time in the 14-digit yyyyMMddHHmmss form.
        store.setLastLoginDate(new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE).format(new Date()));
        // The confirm screen starts the login screen without a tap. The test waits until it has,
        // then follows to the passcode screen that the login screen opens.
        Activity confirm = Robolectric.buildActivity(MypageRegistConfirmActivity.class).setup().get();
        device.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Activity login = device.follow(confirm);
        return new Activity[] {confirm, login, device.follow(login)};
    }

    @Test
    public void unlockWithThePasscodeOnALaterStart() {
        Activity[] screens = laterStartWithPasscode(false);
        FragmentActivity passcode = (FragmentActivity) screens[2];
        // 1111 does not match the stored hash of 1234, so the input error shows; the right code
        // then finishes the passcode screen.
        enterPasscode(passcode, "1111");
        assertEquals(DialogType.PASSCODE_INPUT_ERROR, Device.dialogShown(passcode));
        device.tapDialog(passcode, DialogInterface.BUTTON_POSITIVE);
        enterPasscode(passcode, "1234");
        device.waitFor(passcode::isFinishing);
        device.returnResult(passcode, screens[1]);
        device.returnResult(screens[1], screens[0]);
        // Once logged in, the entry screen goes on to the phone-number confirm screen.
        assertEquals(PhoneNumberSetConfirmActivity.class.getName(), shadowOf(screens[0]).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.isLoggedIn());
    }

    @Test
    public void tooManyWrongPasscodesGoBackToIdAndPassword() {
        Activity[] screens = laterStartWithPasscode(false);
        FragmentActivity passcode = (FragmentActivity) screens[2];
        // wrong runs from 1 to 9: nine wrong entries, each dismissed with OK. The tenth, below,
        // brings the over-limit dialog.
        for (int wrong = 1; wrong < 10; wrong++) {
            enterPasscode(passcode, "1111");
            device.tapDialog(passcode, DialogInterface.BUTTON_POSITIVE);
        }
        enterPasscode(passcode, "1111");
        assertEquals(DialogType.PASSCODE_INPUT_OVER, Device.dialogShown(passcode));
        device.tapDialog(passcode, DialogInterface.BUTTON_POSITIVE);
        device.returnResult(passcode, screens[1]);

        // Too many failures fall back to ID and password and clear the stored hash to an empty
        // string.
        assertEquals(LoginType.IDPW, prefs.getLoginType());
        assertEquals("", new SettingsStore(RuntimeEnvironment.getApplication()).getB003Value());
        Activity retry = device.follow(screens[1]);
        assertTrue(retry.findViewById(R.id.editText_password).isShown());
    }

    @Test
    public void biometricUnlockWhenItIsOn() {
        deviceHasBiometrics();
        Activity[] screens = laterStartWithPasscode(true);
        // The shadow prompt reports success for the open session, so no digits are entered; the
        // passcode screen finishes with NO_ERROR in its result.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        device.waitFor(screens[2]::isFinishing);
        assertEquals(LoginError.NO_ERROR, shadowOf(screens[2]).getResultIntent().getSerializableExtra("RESULT_LOGIN_ERROR"));
        assertTrue(prefs.isLoggedIn());
    }
}
