/*
 * Each test opens the app-information screen and adds an Answers fragment, tagged "answers",
 * without a view. Dialogs are built from a DialogType, aimed at that fragment, shown through the
 * screen and then clicked or cancelled. Robolectric's main looper runs posted work only when it is
 * idled, so every show and every press is followed by idle() before anything is asserted. Each
 * check compares the full list of answer strings the fragment collected. Alert dialogs report
 * through their own Callback instead, and the progress dialog is opened and closed by static
 * calls.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.DialogListener;
import elveto.activity.Device;
import elveto.activity.R;
import elveto.activity.ui.activity.ApplicationInformationActivity;

/**
 * The common dialogs, opened from their DialogType on a screen of the app (the app-information
 * screen, started as the settings screen starts it), answering to the DialogListener that the
 * app's fragments name as the dialog's target.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    @Rule public Device device = new Device();

    /**
     * The controller is kept so one test can recreate the activity and then read the rebuilt
     * instance through it.
     */
    private org.robolectric.android.controller.ActivityController<ApplicationInformationActivity> controller;
    private ApplicationInformationActivity screen;
    private Answers answers;

    /** The DialogListener a screen's fragment is: it notes each answer as "code which input_data". */
    public static class Answers extends Fragment implements DialogListener {
        /**
         * Entries are added in the order callbacks arrive, and tests compare whole lists, so a
         * missing, extra or reordered callback fails.
         */
        final List<String> got = new ArrayList<>();

        @Override
        public void onDialogClick(int dialogId, int which, Bundle params) {
            // Bundle.getString gives null for an absent key, and concatenation writes that as
            // "null". An OK on dialog 11011 with no data is therefore recorded as "11011 -1 null",
            // where -1 is BUTTON_POSITIVE.
            got.add(dialogId + " " + which + " " + params.getString("input_data"));
        }

        @Override
        public void onDialogCancel(int dialogId) {
            got.add(dialogId + " cancel");
        }
    }

    @Before
    public void openScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationInformationActivity.class);
        controller = Robolectric.buildActivity(ApplicationInformationActivity.class, intent).setup();
        screen = controller.get();
        answers = new Answers();
        // commitNow attaches the fragment before any dialog names it as its target. The tag lets
        // it be found again after recreation.
        screen.getSupportFragmentManager().beginTransaction().add(answers, "answers").commitNow();
    }

    /**
     * Arguments may be null. Request code 0 goes with the target. The idle lets the fragment
     * transaction create the dialog before getDialog is read, and the type in each assert message
     * names the failing type when called from a loop.
     */
    private AlertDialog open(DialogType type, Bundle args) {
        CommonDialogFragment fragment = new CommonDialogFragment();
        fragment.setDialogType(type);
        fragment.setArguments(args);
        fragment.setTargetFragment(answers, 0);
        screen.showDialog(fragment);
        idle();
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertNotNull(type + " opens", dialog);
        assertTrue(type + " shows", dialog.isShowing());
        return dialog;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return screen.getString(id);
    }

    private static void press(AlertDialog dialog, int which) {
        // The idle lets the click listener and the dialog's dismissal run before the caller
        // asserts.
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void messageDialogReportsOk() {
        AlertDialog dialog = open(DialogType.COMMON_ERROR_GET_LOCATION_FAILED, null);
        assertEquals(text(R.string.common_location_get_location_failed),
                ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        assertEquals(text(R.string.dialog_ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("11011 -1 null"), answers.got);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDialogOpenWhenTheScreenIsRecreatedComesBackAndReports() {
        open(DialogType.COMMON_ERROR_GET_LOCATION_FAILED, null);
        // Recreation destroys the screen. The fragment manager restores both the dialog fragment
        // and Answers as new objects, so the test searches the restored fragments for the dialog
        // and reads the rebuilt Answers by its tag.
        controller.recreate();
        idle();
        AlertDialog dialog = null;
        for (Fragment shown : controller.get().getSupportFragmentManager().getFragments()) {
            if (shown instanceof CommonDialogFragment) dialog = (AlertDialog) ((CommonDialogFragment) shown).getDialog();
        }
        assertEquals(text(R.string.common_location_get_location_failed),
                ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());

        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("11011 -1 null"),
                ((Answers) controller.get().getSupportFragmentManager().findFragmentByTag("answers")).got);
    }

    @Test
    public void confirmDialogsReportTheAnswerAndItsData() {
        // -2 is BUTTON_NEGATIVE, so this answer is recorded as "11018 -2 null".
        press(open(DialogType.COMMON_RECOMMEND_BACKGROUND_LOCATION_YES_NO, null), DialogInterface.BUTTON_NEGATIVE);

        // The contact-add dialog hands back the name typed into it.
        AlertDialog contact = open(DialogType.CONTACT_ADD, null);
        ((EditText) contact.findViewById(R.id.dialog_contact_add)).setText("Sato");
        // The typed text comes back as input_data, so this press is recorded as code 11 with -1
        // and the name.
        press(contact, DialogInterface.BUTTON_POSITIVE);

        // A push dialog shows the push's message and hands back its page on "open"; back cancels it.
        Bundle push = new Bundle();
        push.putString("Message", "Heavy rain");
        push.putString("PushDialogUrl", "https://example.jp/rain");
        AlertDialog other = open(DialogType.PUSH_OTHER_DIALOG_MESSAGE, push);
        assertEquals("Heavy rain", ((TextView) other.findViewById(R.id.dialog_text)).getText().toString());
        press(other, DialogInterface.BUTTON_POSITIVE);
        AlertDialog again = open(DialogType.PUSH_OTHER_DIALOG_MESSAGE, push);
        // The back key is sent as a key-up event. Cancelling calls onDialogCancel rather than
        // onDialogClick, which gives "21000 cancel".
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();

        // All four dialogs target the same Answers, so the list records the presses in the order
        // they were made.
        assertEquals(List.of("11018 -2 null", "11 -1 Sato", "21000 -1 https://example.jp/rain", "21000 cancel"),
                answers.got);
    }

    @Test
    public void alertDialogReportsToItsCallback() {
        List<String> got = new ArrayList<>();
        // The negative press gives "negative" and then "dismiss", because the click also closes
        // the dialog and the callback hears both events.
        AlertDialogFragment fragment = AlertDialogFragment.newInstanceWithConfig(DialogType.SETTINGS_LOGOUT_CONFIRM, true,
                new AlertDialogFragment.Callback() {
                    @Override public void onClickPositive() { got.add("positive"); }
                    @Override public void onClickNegative() { got.add("negative"); }
                    @Override public void onDismiss() { got.add("dismiss"); }
                });
        screen.showDialogInResumedStatus(fragment);
        idle();
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("negative", "dismiss"), got);
    }

    @Test
    public void progressDialogsShowUntilDismissedOrCancelled() {
        ProgressDialogFragment.showProgress(screen);
        idle();
        // showProgress and dismissProgress take no fragment reference, so the test reaches the
        // dialog through its "Progress" tag.
        DialogFragment progress = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Progress");
        assertTrue(progress.getDialog().isShowing());
        // The progress dialog is not cancelable, so back and outside touches can't close it; only
        // dismissProgress can.
        assertFalse(progress.isCancelable());
        ProgressDialogFragment.dismissProgress();
        idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("Progress"));

        // The location progress shows its message and reports its cancel button.
        AlertDialog location = open(DialogType.COMMON_PROGRESS_GET_LOCATION, null);
        assertEquals(text(R.string.common_use_location_progress),
                ((TextView) location.findViewById(R.id.textView_progress)).getText().toString());
        press(location, DialogInterface.BUTTON_NEGATIVE);
        // The cancel button here is the negative one, which is recorded as "11002 -2 null".
        assertEquals(List.of("11002 -2 null"), answers.got);
    }

    /** Every type opens, as a common dialog and as an alert, with each of its texts and buttons worded. */
    @Test
    public void everyDialogTypeOpensWithItsTexts() {
        // One shared bundle gives "Message" and "AgentData" values to every type, so types that
        // show text from their arguments have something to show.
        Bundle args = new Bundle();
        args.putString("Message", "m");
        args.putString("AgentData", "a");
        for (DialogType type : DialogType.values()) {
            for (int id : new int[] {type.getMessageId(), type.getPositiveButtonId(), type.getNegativeButtonId(),
                    type.getNeutralButtonId()}) {
                // -1 marks a text or button the type lacks. Every other id must name a resource
                // that is not blank after trimming.
                if (id != -1) assertFalse(type + " text", text(id).trim().isEmpty());
            }
            AlertDialog common = open(type, args);
            assertWorded(type, common);
            // The common dialog is dismissed first, so only the alert of the same type is showing
            // next.
            common.dismiss();

            // No callback is given because nothing is pressed here. The empty tag is used only for
            // showing.
            AlertDialogFragment alert = AlertDialogFragment.newInstanceWithConfig(type, false, null);
            alert.show(screen.getSupportFragmentManager(), "");
            idle();
            assertTrue(type + " alert shows", alert.getDialog().isShowing());
            assertWorded(type, (AlertDialog) alert.getDialog());
            alert.dismiss();
            idle();
        }
    }

    /**
     * Layouts differ by type, so all three places a message may appear are tried, and all three
     * buttons. A check applies only to views that exist and are visible, because a button with no
     * text stays hidden.
     */
    private static void assertWorded(DialogType type, AlertDialog dialog) {
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                assertFalse(type + " button " + which, button.getText().toString().trim().isEmpty());
            }
        }
        for (int id : new int[] {R.id.dialog_text, R.id.textView_progress, android.R.id.message}) {
            TextView shown = dialog.findViewById(id);
            // A visible message view is required to have text only when the type declares a
            // message id.
            if (shown != null && type.getMessageId() != -1 && shown.getVisibility() == View.VISIBLE) {
                assertFalse(type + " message", shown.getText().toString().trim().isEmpty());
            }
        }
    }
}
