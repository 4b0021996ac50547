/*
 * Checks that SettingsStore writes the password to row B002 in a form other than the plain text,
 * yet returns the plain text on reading. A row the device's key cannot decrypt reads as no
 * password and is deleted. The table is reached through the DatabaseHelper singleton, which the
 * Device rule clears before each test.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elveto.activity.Device;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Rule public Device device = new Device();

    @Test
    public void encryptedRowReadsBackAndUndecryptableRowIsDropped() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsStore store = new SettingsStore(context);
        store.setPassword("pass-1234");
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        // Reading the raw column straight from SQLite shows the stored value differs from what was
        // set.
        assertNotEquals("pass-1234", DatabaseUtils.stringForQuery(db, "SELECT SETTING_VALUE FROM T_APPLEY_INFO WHERE INF_ID = 'B002'", null));
        assertEquals("pass-1234", store.getPassword());

        // A value the device's key cannot decrypt (e.g. restored from another device).
        db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.execSQL("UPDATE T_APPLEY_INFO SET SETTING_VALUE = ? WHERE INF_ID = 'B002'", new Object[] {"bm90IGNpcGhlcg=="});
        // The failed decryption gives null instead of throwing. The count below shows that this
        // read also removed the row.
        assertNull(store.getPassword());
        assertFalse(store.hasPassword());
        db = DatabaseHelper.getInstance(context).getWritableDatabase();
        assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM T_APPLEY_INFO WHERE INF_ID = 'B002'", null));
    }
}
