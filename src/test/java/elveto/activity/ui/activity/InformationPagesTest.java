/*
 * Tests the information screens under Robolectric. The app information screen shows its version
 * label and a licence button. InformationActivity pages are chosen by the ItemId extra, and their
 * WebView decides which tapped links stay in the page and which go to another app. follow reduces
 * each link result to one string, "stays" or the started intent's action and data, so every rule
 * reads as one equality. A load error shows a dialog whose OK closes the page.
 */
package elveto.activity.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

import app.util.ValidationUtils;
import elveto.activity.Device;
import elveto.activity.R;

/** App information with its version and the open-source licence page; the terms and privacy pages and their link rules. */
@RunWith(RobolectricTestRunner.class)
public class InformationPagesTest {

    @Rule public Device device = new Device();

    /**
     * Builds and fully sets up the page for one ItemId. As the tests below show, 91 gives the
     * terms page, 95 the privacy page and 971 the licence page.
     */
    private static InformationActivity page(int itemId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class).putExtra("ItemId", itemId);
        return Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
    }

    private static WebView web(Activity page) {
        return page.findViewById(R.id.WebView);
    }

    /** Where a tapped link goes: the page itself ("stays"), or the URI of the activity started. */
    private static String follow(Activity page, String url) {
        // When followLink reports the link not taken, the page keeps it. Otherwise
        // getNextStartedActivity consumes the started intent, so the next call sees only its own.
        if (!Device.followLink(web(page), url)) return "stays";
        Intent started = shadowOf(page).getNextStartedActivity();
        return started.getAction() + " " + started.getDataString();
    }

    @Test
    public void appInformationShowsTheVersionAndOpensTheLicencePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationInformationActivity.class);
        ApplicationInformationActivity info = Robolectric.buildActivity(ApplicationInformationActivity.class, intent).setup().get();
        // The label is the version string resource followed directly by 7.3.4, with no separator
        // added.
        assertEquals(info.getString(R.string.application_information_version) + "7.3.4",
                ((TextView) info.findViewById(R.id.textView_virsion)).getText().toString());

        ValidationUtils.resetClickTime();
        info.findViewById(R.id.button_open_source_license).performClick();
        Activity licence = device.follow(info);
        // The licence button opens InformationActivity with ItemId 971, which loads the bundled
        // HTML asset and takes its toolbar title from a string resource.
        assertEquals(971, licence.getIntent().getIntExtra("ItemId", -1));
        assertEquals("file:///android_asset/OpenSourceLicense.html", shadowOf(web(licence)).getLastLoadedUrl());
        assertEquals(licence.getString(R.string.application_information_title_open_source_license),
                ((Toolbar) licence.findViewById(R.id.toolbar)).getTitle());
        try (InputStream asset = licence.getAssets().open("OpenSourceLicense.html")) {
            // read returns -1 on an empty file, so a first byte above zero shows the asset exists
            // and has content.
            assertTrue(asset.read() > 0);
        }
    }

    @Test
    public void termsAndPrivacyPagesKeepTheirOwnLinksAndSendTheRestOut() {
        InformationActivity terms = page(91);
        assertEquals("https://www.insurance-company.example/sp/app/riyou20220118.html", shadowOf(web(terms)).getLastLoadedUrl());
        // On the terms page, cookie guideline pages on its own host and pages on the agent host
        // stay in the WebView. The other insurer host, a PDF even on its own host, and any
        // unrelated host go out through a VIEW intent.
        assertEquals("stays", follow(terms, "https://www.insurance-company.example/guideline/cookie/a.html"));
        assertEquals("stays", follow(terms, "https://agent.insurer.example/x"));
        assertEquals("android.intent.action.VIEW https://www.insurer.example/x", follow(terms, "https://www.insurer.example/x"));
        assertEquals("android.intent.action.VIEW https://www.insurance-company.example/a.pdf", follow(terms, "https://www.insurance-company.example/a.pdf"));
        assertEquals("android.intent.action.VIEW https://other.example/", follow(terms, "https://other.example/"));
        // tel links are sent out with VIEW, while mailto links use SENDTO.
        assertEquals("android.intent.action.VIEW tel:0120000000", follow(terms, "tel:0120000000"));
        assertEquals("android.intent.action.SENDTO mailto:a@example.com", follow(terms, "mailto:a@example.com"));

        InformationActivity privacy = page(95);
        assertEquals("https://www.insurance-company.example/company/about/policy/kojin.html", shadowOf(web(privacy)).getLastLoadedUrl());
        // The privacy page sends out the cookie page that the terms page keeps, so the kept-link
        // rule differs from page to page.
        assertEquals("android.intent.action.VIEW https://www.insurance-company.example/guideline/cookie/a.html",
                follow(privacy, "https://www.insurance-company.example/guideline/cookie/a.html"));

        // On the licence page the outer-browser list does not apply: the insurer's site is just another host.
        assertEquals("android.intent.action.VIEW https://www.insurer.example/x", follow(page(971), "https://www.insurer.example/x"));
    }

    @Test
    public void aPageThatFailsToLoadSaysSoAndGoesBack() {
        InformationActivity terms = page(91);
        WebView web = web(terms);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client is driven by hand: the page start, then a host-lookup error for the same
        // site.
        client.onPageStarted(web, "https://www.insurance-company.example/sp/app/riyou20220118.html", null);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://www.insurance-company.example/");
        device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The page stays open while the error dialog is up; only the dialog's positive button
        // finishes it.
        assertFalse(terms.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.waitFor(() -> true);
        assertTrue(terms.isFinishing());
    }
}
