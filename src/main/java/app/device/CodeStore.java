/*
 * Wraps a SettingsStore of its own to read and write the C003 and C004 values, mapping a stored
 * value that isEmpty accepts to "", and offers emptiness and digit checks built on
 * ValidationUtils.
 */
package app.device;

import android.content.Context;

import app.location.SettingsStore;
import app.util.ValidationUtils;

public class CodeStore {
    private SettingsStore store = null;

    public CodeStore(final Context context) {
        this.store = new SettingsStore(context);
    }

    /**
     * True for input that isEmpty accepts, otherwise only when ValidationUtils.isDigitsOnly does.
     */
    public boolean isEmptyOrDigits(final String s) {
        return this.isEmpty(s) || ValidationUtils.isDigitsOnly(s);
    }

    public String getC004Value() {
        final String c004 = this.store.getValue("C004");
        String s = c004;
        if (this.isEmpty(c004)) {
            s = "";
        }
        return s;
    }

    public String getC003Value() {
        final String c003 = this.store.getValue("C003");
        String s = c003;
        if (this.isEmpty(c003)) {
            s = "";
        }
        return s;
    }

    public boolean areBothEmpty(final String s, final String s2) {
        return this.isEmpty(s) && this.isEmpty(s2);
    }

    public boolean isEmpty(final String s) {
        return !ValidationUtils.isNonEmpty(s);
    }

    public void setC004Value(final String s) {
        this.store.upsertValue("C004", s);
    }

    public void setC003Value(final String s) {
        this.store.upsertValue("C003", s);
    }
}
