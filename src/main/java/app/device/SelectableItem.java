/*
 * Serializable label with an enabled flag whose selectedIndex mirrors index while enabled and is
 * -1 otherwise.
 */
package app.device;

import java.io.Serializable;

public final class SelectableItem implements Serializable {
    private String  label;
    private boolean enabled;
    private int index;
    private int selectedIndex;

    public SelectableItem(final String label, final boolean enabled, final int index) {
        this.label = label;
        this.enabled = enabled;
        // For example ("A", false, 2) starts at -1, and setEnabled(true) later makes it 2;
        // setEnabled keeps the same rule.
        this.selectedIndex = (enabled ? index : -1);
        this.index = index;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final String getLabel() {
        return this.label;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        this.selectedIndex = (enabled ? this.index : -1);
    }
}
