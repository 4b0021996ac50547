/*
 * Reports a menu item click by its integer id and a parameter Bundle.
 */
package app.callbacks;

import android.os.Bundle;

public interface MenuItemClickListener {

    void onMenuItemClick(int id, Bundle params);

}
