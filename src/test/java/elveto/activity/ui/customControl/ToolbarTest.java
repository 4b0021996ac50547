/*
 * Checks the app's toolbars under Robolectric. Before each test an application information screen
 * is opened. One test reads that screen's centered toolbar title and back arrow; another builds a
 * CustomToolbar from an attribute set and records which listener methods its clicks reach. The
 * third opens thirteen screens with a car-accident root and back enabled. It compares a snapshot
 * taken by frame (toolbar visibility, title, window background colour, tab visibility and selected
 * tab) before and after recreate, then presses each screen's back arrow.
 */
package elveto.activity.ui.customControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.callbacks.ToolbarListener;
import app.util.ValidationUtils;
import elveto.activity.Device;
import elveto.activity.R;
import elveto.activity.ui.activity.AccidentReceptionCenterContactActivity;
import elveto.activity.ui.activity.AgencyContactActivity;
import elveto.activity.ui.activity.AppSettingsActivity;
import elveto.activity.ui.activity.ApplicationInformationActivity;
import elveto.activity.ui.activity.CarAccidentActivity;
import elveto.activity.ui.activity.HomeAccidentActivity;
import elveto.activity.ui.activity.LoginTypePasscodeActivity;
import elveto.activity.ui.activity.LoginTypeSelectActivity;
import elveto.activity.ui.activity.OverseasTripAccidentActivity;
import elveto.activity.ui.activity.RoadAssistActivity;
import elveto.activity.ui.activity.RoadAssistContactActivity;
import elveto.activity.ui.activity.SettingsPhoneNumberActivity;
import elveto.activity.ui.activity.TwoFactorAuthActivity;
import model.RootScreen;

/**
 * Each test gets a fresh Device rule and screen, because JUnit makes a new instance per test
 * method.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    @Rule public Device device = new Device();

    /**
     * Set by openScreen before every test. The first two tests use it as the host activity.
     */
    private ApplicationInformationActivity screen;

    @Before
    public void openScreen() {
        // Started as the settings screen starts it; its fragment sets up the shared frame's toolbar.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationInformationActivity.class);
        // setup runs through resume, so the fragment has configured the toolbar before any test
        // looks at it.
        screen = Robolectric.buildActivity(ApplicationInformationActivity.class, intent).setup().get();
    }

    @Test
    public void titleCenteredToolbarShowsTitleAndGoesBack() {
        TitleCenteredToolbar toolbar = screen.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_toolbar).getVisibility());
        String title = screen.getString(R.string.application_information_title);
        assertEquals(title, toolbar.getTitle());
        TextView shown = null;
        ImageButton back = null;
        // The toolbar exposes its title and back arrow only as child views. The loop takes the
        // TextView showing the title and the last ImageButton found. If either is missing, its
        // variable stays null and the use below throws a NullPointerException.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && title.equals(((TextView) child).getText().toString())) shown = (TextView) child;
            if (child instanceof ImageButton) back = (ImageButton) child;
        }
        assertEquals(View.VISIBLE, shown.getVisibility());

        back.performClick();
        // Runs work posted to the main looper, so the finish triggered by the back click has taken
        // effect before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void customToolbarShowsTitleAndPassesClicks() {
        // Builds the attributes a layout file would pass to the toolbar's constructor.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.toolbarTitle, "Settings")
                .addAttribute(R.attr.toolbarTitleColor, "#ff0000ff")
                .build();
        CustomToolbar toolbar = new CustomToolbar(screen, attrs);
        TextView title = toolbar.findViewById(R.id.text_view_title);
        assertEquals("Settings", title.getText().toString());
        // The string "#ff0000ff" is read as ARGB: alpha ff, red 00, green 00, blue ff, which is
        // the int 0xff0000ff.
        assertEquals(0xff0000ff, title.getCurrentTextColor());

        List<String> got = new ArrayList<>();
        toolbar.setToolbarEventListener(new ToolbarListener() {
            // List.add returns true, so a menu click would be reported as handled.
            @Override public boolean onMenuItemClick(MenuItem menuItem) { return got.add("menu"); }
            @Override public void onNavigationButtonClick() { got.add("navigation"); }
            @Override public void onRightButtonClick() { got.add("right"); }
        });
        toolbar.setTitle("Account");
        toolbar.setRightButtonTitle("Save");
        toolbar.setRightButtonEnabled(true);
        // setTitle replaces the text that came from the attribute, in the same TextView.
        assertEquals("Account", title.getText().toString());

        ValidationUtils.resetClickTime();
        toolbar.findViewById(R.id.frame_layout_navigation).performClick();
        // Each click needs its own reset, because the toolbar drops a click within a second of the
        // previous one. Without this second reset, got would hold only "navigation".
        ValidationUtils.resetClickTime();
        toolbar.findViewById(R.id.frame_layout_right_button).performClick();
        // The list records calls in click order, so the order is part of what is checked.
        assertEquals(List.of("navigation", "right"), got);
    }

    /** A screen recreated (a rotation) shows the same toolbar, background and tab, and its back arrow still works. */
    @Test
    public void recreatedScreensKeepTheirFrame() {
        List<Class<? extends android.app.Activity>> screens = List.of(CarAccidentActivity.class, HomeAccidentActivity.class,
                OverseasTripAccidentActivity.class, RoadAssistActivity.class, AccidentReceptionCenterContactActivity.class,
                AgencyContactActivity.class, RoadAssistContactActivity.class, LoginTypeSelectActivity.class,
                TwoFactorAuthActivity.class, AppSettingsActivity.class, ApplicationInformationActivity.class,
                SettingsPhoneNumberActivity.class, LoginTypePasscodeActivity.class);
        for (Class<? extends android.app.Activity> type : screens) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("KEY_ROOT_SCREEN", RootScreen.CAR_ACCIDENT).putExtra("BackEnabled", true);
            org.robolectric.android.controller.ActivityController<? extends android.app.Activity> controller =
                    Robolectric.buildActivity(type, intent).setup();
            List<Object> first = frame(controller.get());
            // recreate tears down and rebuilds the activity the way a configuration change does,
            // so controller.get() returns the new instance from here on.
            controller.recreate();
            // The simple name labels a failure, so the message shows which of the thirteen screens
            // lost its frame.
            assertEquals(type.getSimpleName(), first, frame(controller.get()));

            TitleCenteredToolbar toolbar = controller.get().findViewById(R.id.toolbar);
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                // Clicks every ImageButton in the toolbar. The back arrow is expected to be among
                // them.
                if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Two-factor authentication hides its toolbar on its first page, where back stays put.
            assertEquals(type.getSimpleName(), type != TwoFactorAuthActivity.class, controller.get().isFinishing());
        }
    }

    private static List<Object> frame(android.app.Activity screen) {
        // Idles first so pending fragment transactions have shown the toolbar and tabs before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.drawable.Drawable background = screen.getWindow().getDecorView().getBackground();
        com.google.android.material.tabs.TabLayout tabs = screen.findViewById(R.id.bottom_tab_layout);
        // The title goes through String.valueOf, so a null title becomes "null" and still
        // compares. The background colour is kept only for a ColorDrawable and is null otherwise.
        // getSelectedTabPosition gives -1 when no tab is selected.
        return Arrays.asList(screen.findViewById(R.id.layout_toolbar).getVisibility(),
                String.valueOf(((TitleCenteredToolbar) screen.findViewById(R.id.toolbar)).getTitle()),
                background instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) background).getColor() : null,
                tabs.getVisibility(), tabs.getSelectedTabPosition());
    }
}
