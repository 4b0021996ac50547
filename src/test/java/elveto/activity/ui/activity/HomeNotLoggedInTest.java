/*
 * Checks Home for a user with no account, built with no extras the way the reward screen opens it.
 * Each bottom tab is selected in turn, and the test waits until Home's shown fragment changes.
 * Every tab but Accident must show NotLoginFragment carrying the tab's name in its KEY_TAB_ITEM
 * argument. Accident instead shows the accident contact grid with at least one entry.
 */
package elveto.activity.ui.activity;

import static elveto.activity.ui.activity.StartUpTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fragment.AccidentContactFragment;
import app.fragment.NotLoginFragment;
import elveto.activity.Device;
import elveto.activity.R;

/** Home for a user with no account. */
@RunWith(RobolectricTestRunner.class)
public class HomeNotLoggedInTest {

    @Rule public Device device = new Device();

    /** Home as the reward screen opens it: each tab shows the not-logged-in screen, the Accident tab the contact grid. */
    @Test
    public void eachTabShowsWhatHomeFragmentDecides() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertTrue(shown(home) instanceof NotLoginFragment);
        TabLayout tabs = home.getBottomTabLayout();
        // Tabs are selected by enum ordinal, so this relies on the tab bar listing them in TabItem
        // order.
        for (HomeActivity.TabItem item : HomeActivity.TabItem.values()) {
            Fragment before = shown(home);
            tabs.getTabAt(item.ordinal()).select();
            // Waits for a new fragment instance, so a tab that shows NotLoginFragment again must
            // still replace the previous one.
            device.waitFor(() -> shown(home) != before);
            Fragment now = shown(home);
            if (item == HomeActivity.TabItem.Accident) {
                assertTrue(now instanceof AccidentContactFragment);
                RecyclerView grid = now.requireView().findViewById(R.id.accident_claim_list);
                assertTrue(grid.getAdapter().getItemCount() > 0);
            } else {
                assertTrue(item + " shows " + now, now instanceof NotLoginFragment);
                assertEquals(item.name(), now.requireArguments().getString("KEY_TAB_ITEM"));
            }
        }
    }
}
