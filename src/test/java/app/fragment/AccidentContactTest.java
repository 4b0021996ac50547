/*
 * Opens Home on its Accident tab for a user who has not logged in, then clicks every card and
 * button in the accident contact grid. The helper opened() reads and consumes the next started
 * activity, so each click is checked on its own. That activity is either a screen named by class
 * or a page named by its data URL. A second test uses a wider screen, where the grid gains an
 * invisible filler card.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import elveto.activity.Device;
import elveto.activity.R;
import elveto.activity.ui.activity.CarAccidentActivity;
import elveto.activity.ui.activity.HomeAccidentActivity;
import elveto.activity.ui.activity.HomeActivity;
import elveto.activity.ui.activity.OverseasTripAccidentActivity;
import elveto.activity.ui.activity.RoadAssistActivity;

/** The accident contact grid on Home's Accident tab (AccidentContactFragment, AccidentClaimContactAdapter). */
@RunWith(RobolectricTestRunner.class)
public class AccidentContactTest {

    @Rule public Device device = new Device();

    /** Home opened on the Accident tab by a user who has not logged in: the grid shows. */
    public static HomeActivity openGrid(Device device) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        start.putExtra(HomeActivity.KEY_TAB_ITEM, HomeActivity.TabItem.Accident);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
        // waitFor holds the test until the fragment under tag "151" is the grid fragment, so the
        // list is looked up only once that fragment is in place.
        device.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("151") instanceof AccidentContactFragment);
        return home;
    }

    @Test
    public void eachClaimTypeOpensItsGuideOrPage() {
        HomeActivity home = openGrid(device);
        RecyclerView list = home.findViewById(R.id.accident_claim_list);
        // Two claim types, fire being the first one, lead to this same page.
        String sonota = "https://wcs.insurance-company.example/mypage/dfw/customer_rp/MY/SONOTA_JIKO";
        // Fire, injury, life, overseas trip, other: the order of ClaimType.
        String[] expected = {HomeAccidentActivity.class.getName(), sonota,
                "https://www.life-insurance.example/keiyaku/tetsuzuki/", OverseasTripAccidentActivity.class.getName(), sonota};
        // At the default size the grid holds exactly the five claim types. The wide layout below
        // adds a sixth item.
        assertEquals(5, list.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            // All five cards are laid out, so each has a view holder to click.
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertEquals(expected[i], opened(home));
        }
        home.findViewById(R.id.btn_car_accident).performClick();
        assertEquals(CarAccidentActivity.class.getName(), opened(home));
        home.findViewById(R.id.btn_road_assist).performClick();
        assertEquals(RoadAssistActivity.class.getName(), opened(home));
        home.findViewById(R.id.btn_overseas_trip_emergency).performClick();
        assertEquals("https://www.insurance-company.example/service/travel/app/contact.html#anc-1", opened(home));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    public void twoColumnsFillTheLastRowWithAnInvisibleCard() {
        HomeActivity home = openGrid(device);
        RecyclerView list = home.findViewById(R.id.accident_claim_list);
        assertEquals(6, list.getAdapter().getItemCount());
        // 3 * 221 * 2 = 1326 pixels. At xhdpi's density of 2 that is 663 dp, for three rows of two
        // cards holding the five claims and one filler.
        assertEquals(3 * 221 * 2, list.getLayoutParams().height);
        View filler = list.findViewHolderForAdapterPosition(5).itemView;
        assertEquals(View.INVISIBLE, filler.getVisibility());
        // The filler card takes clicks but starts nothing.
        filler.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private static String opened(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        // An explicit intent is named by its class. A browser intent has no component, so it is
        // named by its data string.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }
}
