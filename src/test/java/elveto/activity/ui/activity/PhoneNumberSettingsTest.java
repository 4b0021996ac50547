/*
 * Tests the phone-number settings screen reached from the app settings menu. Numbers live in
 * CodeStore: the mobile number as the C003 value and the home number as C004. Each test seeds
 * them, opens the screen through the menu, and checks which edits are refused, saved or dropped,
 * and when leaving asks first.
 */
package elveto.activity.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.CodeStore;
import app.dialog.DialogType;
import app.util.ValidationUtils;
import elveto.activity.Device;
import elveto.activity.R;

/** The phone-number settings opened from the settings menu: edit, check, save, and leaving unsaved edits. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberSettingsTest {

    @Rule public Device device = new Device();

    /**
     * Created inside each test and read again after the screen has saved or dropped its edits.
     */
    private CodeStore store;

    private SettingsPhoneNumberActivity open() {
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppSettingsActivity.class)).setup().get();
        ValidationUtils.resetClickTime();
        settings.findViewById(R.id.button_app_settings_phone_number).performClick();
        return (SettingsPhoneNumberActivity) device.follow(settings);
    }

    @Test
    public void editCheckAndSave() {
        store = new CodeStore(RuntimeEnvironment.getApplication());
        store.setC003Value("09011112222");
        store.setC004Value("");
        SettingsPhoneNumberActivity screen = open();
        EditText mobile = screen.findViewById(R.id.mobile_number_text);
        EditText home = screen.findViewById(R.id.home_number_text);
        assertEquals("09011112222", mobile.getText().toString());

        mobile.setText("");
        // With the mobile field cleared and the home field still empty, the setting button is
        // disabled.
        assertFalse(screen.findViewById(R.id.setting_button).isEnabled());
        home.setText("03-1234");
        // 03-1234 fails the check, so the NG dialog appears and the stored mobile number is left
        // unchanged.
        screen.findViewById(R.id.setting_button).performClick();
        assertEquals(DialogType.PHONENUMBER_CHECK_NG, Device.dialogShown(screen));
        device.tapDialog(screen, DialogInterface.BUTTON_POSITIVE);
        assertEquals("09011112222", store.getC003Value());

        home.setText("0312345678");
        screen.findViewById(R.id.setting_button).performClick();
        // A valid home number is enough to save, and the cleared mobile number is saved as empty
        // alongside it.
        assertEquals("", store.getC003Value());
        assertEquals("0312345678", store.getC004Value());
        assertEquals(DialogType.PHONENUMBER_REGISTRATION_SUCCESS, Device.dialogShown(screen));
        device.tapDialog(screen, DialogInterface.BUTTON_POSITIVE);
        // Only the OK on the success dialog closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingWithUnsavedEditsAsksFirst() {
        store = new CodeStore(RuntimeEnvironment.getApplication());
        store.setC003Value("09011112222");
        SettingsPhoneNumberActivity screen = open();
        EditText mobile = screen.findViewById(R.id.mobile_number_text);
        mobile.setText("0901111");
        screen.onBackPressed();
        // Back with an unsaved edit asks first, and the negative answer keeps the screen open.
        assertEquals(DialogType.COMMON_EDIT_CANCEL_CHECK, Device.dialogShown(screen));
        device.tapDialog(screen, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        // The positive answer leaves without saving, so C003 keeps its earlier value.
        device.tapDialog(screen, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals("09011112222", store.getC003Value());

        // Typing the stored number back leaves nothing unsaved: back leaves at once.
        SettingsPhoneNumberActivity again = open();
        ((EditText) again.findViewById(R.id.mobile_number_text)).setText("0901");
        ((EditText) again.findViewById(R.id.mobile_number_text)).setText("09011112222");
        again.onBackPressed();
        assertEquals(null, Device.dialogShown(again));
        assertTrue(again.isFinishing());
    }
}
