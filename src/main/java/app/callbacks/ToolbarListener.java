/*
 * Receives toolbar events: menu item clicks, the navigation button and the right button.
 */
package app.callbacks;

import android.view.MenuItem;

public interface ToolbarListener {

    boolean onMenuItemClick(MenuItem menuItem);

    void onNavigationButtonClick();

    void onRightButtonClick();
}
