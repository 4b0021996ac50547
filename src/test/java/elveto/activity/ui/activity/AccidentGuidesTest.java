/*
 * Drives the accident guide screens under Robolectric. Each test opens the Accident tab grid
 * through AccidentContactTest.openGrid, taps one entry and takes the guide screen that
 * device.follow returns for it. Buttons are pressed with tap, which clears the click throttle and
 * lets the main looper run. Each outcome is read with next, which pops the started intents in the
 * order they were queued. In all four guides the online contact tap queues two intents, the web
 * report and then HomeActivity on the Accident tab, so the two next calls after it must stay in
 * that order.
 */
package elveto.activity.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.fragment.AccidentContactTest;
import app.util.ValidationUtils;
import model.RootScreen;
import elveto.activity.Device;
import elveto.activity.R;

/** The accident guides reached from the Accident tab grid: car, home and fire, overseas trip, road assist. */
@RunWith(RobolectricTestRunner.class)
public class AccidentGuidesTest {

    @Rule public Device device = new Device();

    @Test
    public void carGuideCallsAndReports() {
        HomeActivity home = AccidentContactTest.openGrid(device);
        // The car guide is reached through its own button rather than through a grid position.
        home.findViewById(R.id.btn_car_accident).performClick();
        Activity car = device.follow(home);

        tap(car, R.id.btn_rescue_call_ambulance);
        assertEquals("tel:119", next(car).getDataString());
        tap(car, R.id.btn_call_police);
        assertEquals("tel:110", next(car).getDataString());
        tap(car, R.id.btn_online_accident_contact);
        Intent report = next(car);
        assertEquals("https://fnol-a.insurer.example/", report.getDataString());
        // Only the new-task bit is tested, so other flags on the report intent do not fail the
        // check.
        assertTrue((report.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // This is the second intent queued by the same tap, which sends Home to the Accident tab.
        assertAccidentTab(next(car));
        tap(car, R.id.btn_accident_reception_center);
        Activity center = device.follow(car);
        // Here the reception center screen is followed as a live activity, so its fragment manager
        // can be asked which fragment it holds under that tag.
        assertTrue(((AccidentReceptionCenterContactActivity) center).getSupportFragmentManager().findFragmentByTag("151")
                instanceof app.fragment.CarStatusFragment);
    }

    @Test
    public void homeAndFireGuide() {
        HomeActivity home = AccidentContactTest.openGrid(device);
        RecyclerView grid = home.findViewById(R.id.accident_claim_list);
        // Position 0 of the grid is the home and fire entry. findViewHolderForAdapterPosition
        // returns null until the grid has laid out, so this relies on openGrid leaving it laid
        // out.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity guide = device.follow(home);

        // The expected text is built from the string resource with the arguments 3 and 5, so the
        // guide must fill the shared contact part with exactly those values.
        assertEquals(guide.getString(R.string.car_accident_online_contact_text, "3", "5"),
                text(guide, R.id.parts_accident_contact_menu, R.id.text_accident_contact_text));
        assertTogglesItsCard(guide, R.id.layout_home_accident_todo3_title, R.id.layout_home_accident_todo3_content, R.id.image_home_accident_todo3_arrow);
        tap(guide, R.id.btn_fire_call_ambulance);
        assertEquals("tel:119", next(guide).getDataString());
        tap(guide, R.id.btn_call_police);
        assertEquals("tel:110", next(guide).getDataString());
        // getUrls lists the URL spans of the text, so the detail text must carry at least one
        // link.
        assertTrue(((TextView) guide.findViewById(R.id.text_link_detail)).getUrls().length > 0);
        tap(guide, R.id.btn_online_accident_contact);
        assertEquals("https://accident-desk.example/csc/dfw/fnol/fire/tospage", next(guide).getDataString());
        assertAccidentTab(next(guide));
        tap(guide, R.id.btn_accident_reception_center);
        Intent center = next(guide);
        // Unlike the car guide, this reception center tap is checked only as an intent, with
        // RootScreen.HOME_ACCIDENT carried in its root screen extra.
        assertEquals(AccidentReceptionCenterContactActivity.class.getName(), center.getComponent().getClassName());
        assertEquals(RootScreen.HOME_ACCIDENT, center.getSerializableExtra("KEY_ROOT_SCREEN"));
    }

    @Test
    public void overseasTripGuide() {
        HomeActivity home = AccidentContactTest.openGrid(device);
        RecyclerView grid = home.findViewById(R.id.accident_claim_list);
        // Position 3 of the same grid is the overseas trip entry.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        Activity guide = device.follow(home);

        // text looks the title up inside the shared contact part, where this guide must show the
        // overseas trip call title.
        assertEquals(guide.getString(R.string.overseas_trip_call_title),
                text(guide, R.id.parts_accident_contact_menu, R.id.text_accident_reception_center_title));
        tap(guide, R.id.btn_online_accident_contact);
        assertEquals("https://wcs.insurer.example/mypage/dfw/customer_rp/MY/SONOTA_JIKO", next(guide).getDataString());
        assertAccidentTab(next(guide));
        tap(guide, R.id.btn_accident_reception_center);
        // Here the reception center button also opens a web page, and it likewise queues the
        // Accident tab intent after it.
        assertEquals("https://www.insurer.example/service/travel/app/contact.html", next(guide).getDataString());
        assertAccidentTab(next(guide));
    }

    @Test
    public void roadAssistGuide() {
        HomeActivity home = AccidentContactTest.openGrid(device);
        home.findViewById(R.id.btn_road_assist).performClick();
        Activity guide = device.follow(home);

        assertTogglesItsCard(guide, R.id.layout_warns_danger_title, R.id.layout_warns_danger_content, R.id.image_warns_danger_arrow);
        // Two different buttons on this guide both dial the ambulance number.
        tap(guide, R.id.btn_injured_person_call_ambulance);
        assertEquals("tel:119", next(guide).getDataString());
        tap(guide, R.id.btn_fire_call_ambulance);
        assertEquals("tel:119", next(guide).getDataString());
        tap(guide, R.id.btn_online_accident_contact);
        assertEquals("https://accident-report.example/", next(guide).getDataString());
        assertAccidentTab(next(guide));
        tap(guide, R.id.btn_accident_reception_center);
        assertEquals(RoadAssistContactActivity.class.getName(), next(guide).getComponent().getClassName());
    }

    /** A tap a second after the last one (the screens refuse taps closer than a second, on the wall clock). */
    static void tap(Activity activity, int id) {
        // Clearing the stored click time and also advancing the looper clock by a second means
        // taps made back to back in a test are not dropped by the throttle.
        ValidationUtils.resetClickTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        // Idling after the click runs any work the click posted, so its started activity is queued
        // before next reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity activity) {
        // Each call consumes one intent, so repeated calls walk through the started intents in
        // order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A missing intent fails here with a clear message instead of a null pointer in the
        // caller.
        if (intent == null) throw new AssertionError("nothing started");
        return intent;
    }

    private static void assertAccidentTab(Intent intent) {
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(HomeActivity.TabItem.Accident, intent.getSerializableExtra("KEY_TAB_ITEM"));
    }

    private static String text(Activity activity, int part, int id) {
        // Searching inside part first means an id reused by several included parts resolves to the
        // one under part.
        return ((TextView) activity.findViewById(part).findViewById(id)).getText().toString();
    }

    /** Tapping a card's title opens its content with the up arrow; tapping again turns the arrow down. */
    private static void assertTogglesItsCard(Activity activity, int title, int content, int arrow) {
        // The card must start closed. After the second tap only the arrow is checked, not whether
        // the content hid again.
        assertEquals(View.GONE, activity.findViewById(content).getVisibility());
        tap(activity, title);
        assertEquals(View.VISIBLE, activity.findViewById(content).getVisibility());
        assertEquals(R.drawable.accident_icon_arrow_up, arrowOf(activity, arrow));
        tap(activity, title);
        assertEquals(R.drawable.accident_icon_arrow_down, arrowOf(activity, arrow));
    }

    private static int arrowOf(Activity activity, int arrow) {
        // Robolectric's drawable shadow records the resource id a drawable was created from, so
        // the arrow is compared by resource rather than by image.
        return shadowOf(((android.widget.ImageView) activity.findViewById(arrow)).getDrawable()).getCreatedFromResId();
    }
}
