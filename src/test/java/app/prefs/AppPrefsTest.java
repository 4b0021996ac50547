/*
 * Checks that AppPrefs.clearUnprotected keeps a flag set through NoBackupPrefs and the LoginType
 * int. An ordinary key such as pushLoadUrl is removed and reads back as null.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Test
    public void clearKeepsNoBackupFlagsAndRetainedKeys() {
        Context context = RuntimeEnvironment.getApplication();
        NoBackupPrefs.companion.setFlag(context, "show_location_permission", true);
        AppPrefs.putInt(context, "LoginType", 3);
        AppPrefs.putString(context, "pushLoadUrl", "https://example.org/");

        AppPrefs.clearUnprotected(context);

        // The flag survives although it was written before the clear, the same as the retained
        // int.
        assertTrue(NoBackupPrefs.companion.getFlag(context, "show_location_permission"));
        assertEquals(3, AppPrefs.getInt(context, "LoginType"));
        assertNull(AppPrefs.getString(context, "pushLoadUrl"));
    }
}
