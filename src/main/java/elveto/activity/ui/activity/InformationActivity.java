/*
 * Chooses a page location and a title resource from the "ItemId" extra in onCreate, passes both to
 * an InformationFragment placed in the contents container, and in onResume reports an analytics
 * screen name picked from the same title resource.
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;

import app.fragment.InformationFragment;

import elveto.activity.R;

public class InformationActivity extends BaseActivity_new {

    /**
     * Stays null, and titleRes stays -1, when ItemId is missing or unmatched; the fragment then
     * gets those values and onResume tracks no screen.
     */
    private String url = null;
    private int titleRes = -1;

    private void showInformationFragment() {
        Fragment fragment = new InformationFragment();
        Bundle bundle = new Bundle();

        bundle.putString("InformationURL", url);
        bundle.putInt("InformationTitle", titleRes);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String tag = String.valueOf(61);
        // replace removes whatever the container held and registers the new fragment under a fixed
        // tag.
        transaction.replace(R.id.contents_container, fragment, tag);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A missing ItemId reads as -1 and, like any unlisted value, leaves url and titleRes
            // unset.
            switch (bundle.getInt("ItemId", -1)) {
                case 971:
                    // The license page is loaded from the app's bundled assets; the other two
                    // entries point to remote pages.
                    url = "file:///android_asset/OpenSourceLicense.html";
                    titleRes = R.string.application_information_title_open_source_license;
                    break;
                case 91:
                    url = "https://www.insurance-company.example/sp/app/riyou20220118.html";
                    titleRes = R.string.information_title_terms_of_use;
                    break;
                case 95:
                    url = "https://www.insurance-company.example/company/about/policy/kojin.html";
                    titleRes = R.string.information_title_privacy_policy;
                    break;
                default:
            }
        }

        setContentView(R.layout.activity_base_new);
        setTopLayoutBackground(R.color.background_color_blue);
        // On restore, the fragment is not added again here. url and titleRes
        // are still recomputed above, so onResume can track the screen.
        if (savedInstanceState == null) {
            showInformationFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String screenName = "";
        // titleRes selects the screen name; for an unmatched value such as -1 the name stays empty
        // and nothing is tracked.
        switch (titleRes) {
            case R.string.application_information_title_open_source_license:
                screenName = "6_9_opensources";
                break;
            case R.string.information_title_terms_of_use:
                screenName = "6_5_kiyaku";
                break;
            case R.string.information_title_privacy_policy:
                screenName = "6_7_privacy";
                break;
        }
        if (!screenName.isEmpty()) {
            Analytics.trackScreen(getApplicationContext(), screenName);
        }
    }
}
