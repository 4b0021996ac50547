/*
 * Walks the contact screens behind the accident guides (road assist, accident reception center and
 * agency) from phone number entry, through the location step and the report to the server, to the
 * dial intent. deviceAt grants permission, sets the device fix and loads the DeviceGeocoder
 * answer, so it must run before a screen starts its lookup. A screen starts
 * FetchAddressIntentService, which nothing runs on its own; lookUpAddress runs it by hand and then
 * idles the main looper so that the result reaches the screen. reportSent waits until the server
 * holds exactly one location report and the call has been started, then checks the exact path the
 * report used.
 */
package elveto.activity.ui.activity;

import static elveto.activity.ui.activity.AccidentGuidesTest.next;
import static elveto.activity.ui.activity.AccidentGuidesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.device.CodeStore;
import app.dialog.AddressInputDialog;
import app.dialog.AlertDialogFragment;
import app.dialog.CommonDialogFragment;
import app.fragment.AccidentContactTest;
import app.fragment.NotDrivableCarFragment;
import app.util.NavigationIntents;
import elveto.activity.Device;
import elveto.activity.R;
import elveto.activity.service.FetchAddressIntentService;
import stubs.device.PlayServicesStandIn;

/** The contact screens behind the guides: phone number, location report to the server, and the call. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccidentContactScreensTest.DeviceGeocoder.class)
public class AccidentContactScreensTest {

    /**
     * Supplies the in-memory server, follow, which opens the activity a screen started, and
     * waitFor.
     */
    @Rule public Device device = new Device();

    @Test
    public void roadAssistReportsLocationAndCalls() {
        deviceAt("日本、〒100-0005 東京都千代田区丸の内1丁目", "東京都", "100-0005");
        // As the report checks below show, the value stored under C003 is sent as the mobile
        // number and the one under C004 as the home number.
        CodeStore saved = new CodeStore(RuntimeEnvironment.getApplication()); // the numbers the user saved in the settings
        saved.setC003Value("09011112222");
        saved.setC004Value("0312345678");
        HomeActivity home = AccidentContactTest.openGrid(device);
        home.findViewById(R.id.btn_road_assist).performClick();
        Activity guide = device.follow(home);
        tap(guide, R.id.btn_accident_reception_center);
        Activity contact = device.follow(guide);

        // The number field is prefilled from the saved C003 value.
        assertEquals("09011112222", ((EditText) contact.findViewById(R.id.edit_text_tel_number)).getText().toString());
        tap(contact, R.id.next_button);
        lookUpAddress(device);
        // The shown text drops the leading "日本、〒100-0005 " of the geocoder's line and appends the
        // environs suffix.
        assertEquals("東京都千代田区丸の内1丁目" + contact.getString(R.string.common_location_environs), locationText(contact));
        tap(contact, R.id.btn_call);
        JSONObject report = reportSent(contact, "/service/MOBILE/LocationRegisterAction");
        assertEquals("09011112222", report.optString("mobile"));
        assertEquals("0312345678", report.optString("home"));
        // The coordinates come from the geocoder's Address, not from the fix: 35.68123612345678
        // cut to 15 characters is 2 digits, a point and 12 decimals, giving "35.681236123456"; the
        // longitude keeps 3 digits, a point and 11 decimals.
        assertEquals("35.681236123456", report.optString("latitude")); // cut to 15 characters
        assertEquals("139.76712512345", report.optString("longitude"));
        assertEquals("日本", report.optString("country"));
        assertEquals("東京都", report.optString("prefecture"));
        // The address sent drops the prefecture from the front of the shown line.
        assertEquals("千代田区丸の内1丁目", report.optString("address"));
        assertEquals("tel:0120000000", next(contact).getDataString());
    }

    @Test
    public void receptionCenterReportsDrivableCarAndCallsItsNumber() {
        deviceAt("日本、〒530-0001 大阪府大阪市北区梅田3丁目", "大阪府", "530-0001");
        HomeActivity home = AccidentContactTest.openGrid(device);
        home.findViewById(R.id.btn_car_accident).performClick();
        Activity guide = device.follow(home);
        tap(guide, R.id.btn_accident_reception_center);
        // Built from the guide's started intent through a controller, so that its lifecycle can be
        // driven at the end of the test.
        ActivityController<AccidentReceptionCenterContactActivity> screen =
                Robolectric.buildActivity(AccidentReceptionCenterContactActivity.class, next(guide)).setup();
        Activity center = screen.get();

        tap(center, R.id.next_button); // the status first offered: it can still be driven
        enterPhoneNumber(center, "08033334444");
        lookUpAddress(device);
        assertEquals("大阪府大阪市北区梅田3丁目" + center.getString(R.string.common_location_environs), locationText(center));
        tap(center, R.id.btn_call);
        // Each screen reports to its own path: road assist under /service, the reception center at
        // /MOBILE and the agency under /app.
        JSONObject report = reportSent(center, "/MOBILE/LocationRegisterAction");
        assertEquals("08033334444", report.optString("mobile"));
        assertEquals("大阪市北区梅田3丁目", report.optString("address"));
        // A car that can still be driven is given 0120555002; the not-drivable status at item 1 is
        // given 0120555003.
        assertEquals("tel:0120555002", next(center).getDataString());
        // Returning from the call must not clear the address already shown.
        screen.pause().stop().restart().start().resume(); // back from the call
        assertEquals("大阪府大阪市北区梅田3丁目" + center.getString(R.string.common_location_environs), locationText(center));
    }

    @Test
    public void receptionCenterNumberFollowsStatusAndReportNeedsNetwork() {
        deviceAt("日本、〒530-0001 大阪府大阪市北区梅田3丁目", "大阪府", "530-0001");
        Activity center = receptionCenterFromCarGuide();
        ListView statuses = center.findViewById(R.id.listView_select_status);
        shadowOf(statuses).performItemClick(1); // it cannot be driven
        tap(center, R.id.next_button);
        enterPhoneNumber(center, "08033334444");
        lookUpAddress(device);
        // The network goes away after the address is found but before the call: the call still
        // starts, but no report reaches the server.
        shadowOf(center.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(center, R.id.btn_call);
        assertEquals("tel:0120555003", next(center).getDataString());
        assertTrue(device.server.locationReports.isEmpty());

        // The home and fire guide's reception center asks no location and sends no report.
        HomeActivity home = AccidentContactTest.openGrid(device);
        ((RecyclerView) home.findViewById(R.id.accident_claim_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity guide = device.follow(home);
        tap(guide, R.id.btn_accident_reception_center);
        Activity homeCenter = device.follow(guide);
        assertEquals(View.GONE, homeCenter.findViewById(R.id.layout_current_location).getVisibility());
        tap(homeCenter, R.id.btn_call);
        assertEquals("tel:0120555001", next(homeCenter).getDataString());
        assertTrue(device.server.locationReports.isEmpty());

        // Screen 42 (a push or a link) comes with the status chosen: straight to the number, then the not-drivable report.
        Intent screen42 = NavigationIntents.createScreenIntent(RuntimeEnvironment.getApplication(), 42, null);
        Activity linked = Robolectric.buildActivity(AccidentReceptionCenterContactActivity.class, screen42).setup().get();
        enterPhoneNumber(linked, "08033334444");
        // A screen-42 intent skips the status list: once the number is entered, the not-drivable
        // report fragment is shown.
        assertTrue(((FragmentActivity) linked).getSupportFragmentManager().findFragmentByTag("154") instanceof NotDrivableCarFragment);
    }

    @Test
    public void agencyFromScreen40Link() {
        deviceAt("日本、〒100-0005 東京都千代田区丸の内1丁目", "東京都", "100-0005");
        Intent link = NavigationIntents.createScreenIntent(RuntimeEnvironment.getApplication(), 40, null);
        link.putExtra("KEY_AGENCY_NAME", "丸の内保険代理店");
        link.putExtra("KEY_AGENCY_BOSHUNIN", "山田 太郎");
        link.putExtra("KEY_AGENCY_TEL_NUMBER1", "0311112222");
        link.putExtra("KEY_AGENCY_TEL_NUMBER2", "0333334444");
        link.putExtra("KEY_OFFICE_START_HOUR", "9");
        link.putExtra("KEY_OFFICE_START_MIN", "00");
        link.putExtra("KEY_OFFICE_END_HOUR", "17");
        link.putExtra("KEY_OFFICE_END_MIN", "30");
        // Office hours are joined from the four strings as given, so hour "9" stays unpadded in
        // "9時00分～17時30分".
        link.putExtra("KEY_HOLIDAY_DAY", "土日祝");
        Activity agency = Robolectric.buildActivity(AgencyContactActivity.class, link).setup().get();

        // The agency screen has no saved number to prefill, so the button stays disabled until one
        // is typed.
        assertFalse(agency.findViewById(R.id.next_button).isEnabled()); // no number saved: the user must enter one
        enterPhoneNumber(agency, "09055556666");
        assertEquals("丸の内保険代理店", ((TextView) agency.findViewById(R.id.text_agency_name)).getText().toString());
        assertEquals("山田 太郎", ((TextView) agency.findViewById(R.id.text_person_in_charge)).getText().toString());
        assertEquals("9時00分～17時30分", ((TextView) agency.findViewById(R.id.text_business_hours)).getText().toString());
        assertEquals("土日祝", ((TextView) agency.findViewById(R.id.text_holiday)).getText().toString());
        lookUpAddress(device);
        tap(agency, R.id.btn_call);
        AlertDialog choice = (AlertDialog) dialogOf(agency, AddressInputDialog.class).getDialog();
        // Item 1 picks the second agency number, which is why the call goes to 0333334444.
        choice.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject report = reportSent(agency, "/app/MOBILE/LocationRegisterAction");
        assertEquals("09055556666", report.optString("mobile"));
        assertEquals("千代田区丸の内1丁目", report.optString("address"));
        assertEquals("tel:0333334444", next(agency).getDataString());
    }

    @Test
    public void locationRefusedReportGoesOnWithout() {
        // No deviceAt here, so location permission is not granted and the screen first explains
        // the purpose.
        Activity center = receptionCenterFromCarGuide();
        tap(center, R.id.next_button);
        enterPhoneNumber(center, "08033334444");

        // First the purpose of the location, then the system's question, which the user refuses.
        AlertDialog purpose = (AlertDialog) dialogOf(center, AlertDialogFragment.class).getDialog();
        purpose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(center).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // Both grant results are denied, so the screen shows location not allowed and the report
        // goes on without coordinates.
        center.onRequestPermissionsResult(shadowOf(center).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(center.getString(R.string.common_location_not_allowed), locationText(center));

        tap(center, R.id.btn_call);
        JSONObject report = reportSent(center, "/MOBILE/LocationRegisterAction");
        assertEquals("08033334444", report.optString("mobile"));
        assertFalse(report.has("latitude"));
        assertEquals("tel:0120555002", next(center).getDataString());
    }

    @Test
    public void locationFailingReportGoesOnWithout() {
        deviceAt("日本、〒100-0005 東京都千代田区丸の内1丁目", "東京都", "100-0005");
        // From here the fused provider gives no fix at all.
        PlayServicesStandIn.setNoLocation();
        Activity contact = Robolectric.buildActivity(RoadAssistContactActivity.class).setup().get();
        enterPhoneNumber(contact, "09011112222");
        Dialog progress = dialogOf(contact, CommonDialogFragment.class).getDialog(); // getting the location
        assertTrue(progress.isShowing());

        // Ten seconds of looper time pass without a fix, after which the progress dialog is gone
        // and the failure text is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // no fix comes
        assertFalse(progress.isShowing());
        assertEquals(contact.getString(R.string.common_location_info_ng), locationText(contact));
        tap(contact, R.id.btn_call);
        JSONObject report = reportSent(contact, "/service/MOBILE/LocationRegisterAction");
        // With no location, the report carries only the mobile number.
        assertEquals("{\"mobile\":\"09011112222\"}", report.toString());
        assertEquals("tel:0120000000", next(contact).getDataString());

        // Each fix has 500 m accuracy; the controller rejects it and asks again until its time
        // budget runs out.
        PlayServicesStandIn.setLocation(35.6812, 139.7671, 500f); // fixes only too coarse to use, each asked again
        Activity coarse = Robolectric.buildActivity(RoadAssistContactActivity.class).setup().get();
        enterPhoneNumber(coarse, "09011112222");
        String failed = coarse.getString(R.string.common_location_info_ng);
        // The controller keeps its time budget by the wall clock, so the looper goes along with it.
        device.waitFor(() -> failed.equals(locationText(coarse)), 15_000);
        assertEquals(failed, locationText(coarse));
    }

    @Test
    public void locationOffAsksTheSystemToTurnItOn() {
        deviceAt("日本、〒100-0005 東京都千代田区丸の内1丁目", "東京都", "100-0005");
        String address = "東京都千代田区丸の内1丁目" + RuntimeEnvironment.getApplication().getString(R.string.common_location_environs);
        // Location is switched off in the system settings, so the screen asks for it to be turned
        // on.
        PlayServicesStandIn.setLocationOff(true);
        ActivityController<RoadAssistContactActivity> road = Robolectric.buildActivity(RoadAssistContactActivity.class).setup();
        enterPhoneNumber(road.get(), "09011112222");
        // Cancelling the system dialog leaves location off and shows the not-allowed text.
        answerLocationDialog(road, Activity.RESULT_CANCELED);
        assertEquals(road.get().getString(R.string.common_location_not_allowed), locationText(road.get()));

        road = Robolectric.buildActivity(RoadAssistContactActivity.class).setup();
        enterPhoneNumber(road.get(), "09011112222");
        answerLocationDialog(road, Activity.RESULT_OK);
        lookUpAddress(device);
        assertEquals(address, locationText(road.get()));

        // The reception center's report for a car that can still be driven, and the agency's.
        PlayServicesStandIn.setLocationOff(true);
        ActivityController<AccidentReceptionCenterContactActivity> center = Robolectric.buildActivity(AccidentReceptionCenterContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccidentReceptionCenterContactActivity.class).putExtra("KEY_ROOT_SCREEN", model.RootScreen.CAR_ACCIDENT)).setup();
        tap(center.get(), R.id.next_button);
        enterPhoneNumber(center.get(), "08033334444");
        answerLocationDialog(center, Activity.RESULT_OK);
        lookUpAddress(device);
        assertEquals(address, locationText(center.get()));

        PlayServicesStandIn.setLocationOff(true);
        ActivityController<AgencyContactActivity> agency = Robolectric.buildActivity(AgencyContactActivity.class,
                NavigationIntents.createScreenIntent(RuntimeEnvironment.getApplication(), 40, null)).setup();
        enterPhoneNumber(agency.get(), "09055556666");
        answerLocationDialog(agency, Activity.RESULT_OK);
        lookUpAddress(device);
        assertEquals(address, locationText(agency.get()));
    }

    /** The report asked the system to turn location on; the user answers its dialog (OK turns it on). */
    private static void answerLocationDialog(ActivityController<? extends Activity> screen, int answer) {
        // Idling lets the screen make its resolution request; 10001 is the request code it must
        // use.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10001, shadowOf(screen.get()).getLastIntentSenderRequest().requestCode);
        screen.pause();
        // Location is switched on before the result is delivered only when the user answered OK,
        // so the resumed screen sees the state that matches the answer.
        PlayServicesStandIn.setLocationOff(answer != Activity.RESULT_OK);
        shadowOf(screen.get()).callOnActivityResult(10001, answer, null);
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity receptionCenterFromCarGuide() {
        HomeActivity home = AccidentContactTest.openGrid(device);
        home.findViewById(R.id.btn_car_accident).performClick();
        Activity guide = device.follow(home);
        tap(guide, R.id.btn_accident_reception_center);
        return device.follow(guide);
    }

    /**
     * Tapping next after the number is what starts the location step on these screens.
     */
    static void enterPhoneNumber(Activity activity, String number) {
        ((EditText) activity.findViewById(R.id.edit_text_tel_number)).setText(number);
        tap(activity, R.id.next_button);
    }

    static String locationText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_location)).getText().toString();
    }

    /** Waits for the report at the server and for the call that follows it. */
    private JSONObject reportSent(Activity activity, String path) {
        // Exactly one report is expected, so a duplicate report would keep this wait from
        // succeeding.
        device.waitFor(() -> device.server.locationReports.size() == 1 && shadowOf(activity).peekNextStartedActivity() != null);
        // On failure, the message lists every path the server received.
        assertTrue(device.server.requests.toString(), device.server.requests.stream().anyMatch(p -> p.equals(path)));
        return device.server.locationReports.get(0);
    }

    static DialogFragment dialogOf(Activity activity, Class<? extends DialogFragment> type) {
        // Idling first commits pending fragment transactions, so a dialog just shown is found; the
        // first fragment of the type is returned.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return (DialogFragment) fragment;
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The device's user allows location; the device is at the place the geocoder knows by this address line. */
    static void deviceAt(String line, String prefecture, String postalCode) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix is coarser than the geocoder's coordinates below; the report uses the geocoder's
        // values.
        PlayServicesStandIn.setLocation(35.681236, 139.767125);
        Address address = new Address(Locale.JAPAN);
        address.setAddressLine(0, line);
        address.setAdminArea(prefecture);
        address.setPostalCode(postalCode);
        address.setCountryName("日本");
        address.setLatitude(35.68123612345678);
        address.setLongitude(139.76712512345678);
        // The static answer holds for every later Geocoder call until it is reassigned.
        DeviceGeocoder.answer = Collections.singletonList(address);
    }

    /** The device runs the address lookup the app started (nothing runs a started service under Robolectric). */
    static void lookUpAddress(Device device) {
        Intent[] started = new Intent[1];
        // The started intent is captured through a one-slot array because the lambda can only
        // write to an effectively final local.
        device.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(FetchAddressIntentService.class.getName(), started[0].getComponent().getClassName());
        // Runs the service's handler on the test thread; the idle then delivers whatever the
        // result posts to the main looper.
        Robolectric.buildIntentService(FetchAddressIntentService.class, started[0]).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The device's geocoder: the addresses it knows for the place the device is at (Robolectric's own
     * ShadowGeocoder answers per Geocoder instance, and the app makes its Geocoder inside the service).
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Public and static so that tests set it before the service creates its own Geocoder; the
         * default is empty, meaning no address.
         */
        public static List<Address> answer = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns the same list for every call.
            return answer;
        }
    }
}
