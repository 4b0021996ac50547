package elveto.activity.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dialog.AlertDialogFragment;
import app.util.NavigationIntents;
import elveto.activity.Device;

@RunWith(RobolectricTestRunner.class)
public class AppSettingCheckTest {

    @Rule public Device device = new Device();

    private static AlertDialog shownDialog(SplashActivity splash) {
        for (Fragment fragment : splash.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlertDialogFragment) return (AlertDialog) ((AlertDialogFragment) fragment).getDialog();
        }
        return null;
    }

    @Test
    public void listedVersionMustUpdateBeforeTheAppGoesOn() {
        device.server.versionsToUpdate.put(NavigationIntents.getVersionName(), "Update to go on.");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        device.waitFor(() -> shownDialog(splash) != null);

        AlertDialog dialog = shownDialog(splash);
        assertEquals("Update to go on.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("com.android.vending", shadowOf(splash).getNextStartedActivity().getPackage());
    }
}
