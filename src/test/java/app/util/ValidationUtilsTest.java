/*
 * Checks ValidationUtils.compareVersions and isSessionExpired. Versions compare part by part as
 * numbers, so 1.10 is after 1.9, missing trailing parts count as zero, and null is older than any
 * version. Expiry reads the last login date from the SettingsStore singleton, and an empty date
 * counts as expired.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.location.SettingsStore;
import elveto.activity.Device;

@RunWith(RobolectricTestRunner.class)
public class ValidationUtilsTest {

    @Rule public Device device = new Device();

    @Test
    public void versionsCompareByNumericParts() {
        assertEquals(1, ValidationUtils.compareVersions("1.10", "1.9"));
        assertEquals(-1, ValidationUtils.compareVersions("7.3.4", "10.0"));
        assertEquals(0, ValidationUtils.compareVersions("7.3", "7.3.0"));
        assertEquals(1, ValidationUtils.compareVersions("6.5.0", null));
    }

    @Test
    public void sessionExpiresHalfAYearAfterTheLastLogin() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsStore store = SettingsStore.getInstance(context);
        store.setLastLoginDate("");
        assertTrue(ValidationUtils.isSessionExpired(context, "20260101000000"));

        store.setLastLoginDate("20260101000000");
        // 4380 hours later is 2026-07-02 12:00.
        assertFalse(ValidationUtils.isSessionExpired(context, "20260702100000"));
        // The two checks sit two hours either side of the limit: 10:00 is still valid and 14:00
        // has expired.
        assertTrue(ValidationUtils.isSessionExpired(context, "20260702140000"));
    }
}
