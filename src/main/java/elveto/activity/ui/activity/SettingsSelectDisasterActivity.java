/*
 * Hosts the disaster settings fragment and hands back presses to it rather than closing the
 * screen. The fragment is registered under the tag returned by its getRequestCodeString(), and
 * back looks it up again by the tag "818".
 */
package elveto.activity.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.fragment.BaseWebFragment;
import app.fragment.DisasterSettingsFragment;

import elveto.activity.R;

public class SettingsSelectDisasterActivity extends BaseActivity_new {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_new);
        setTopLayoutBackground(R.color.background_color_blue);
        if (savedInstanceState == null) {
            showSelectDisasterFragment();
        }
    }

    /**
     * Closing or going back is left entirely to the fragment's handleBack; this assumes the
     * fragment is registered under "818", since a missing fragment would leave the cast reference
     * null.
     */
    @Override
    public void onBackPressed() {
        DisasterSettingsFragment fragment = (DisasterSettingsFragment) this.findDisasterFragment(818);
        fragment.handleBack();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // private
    // ----------------------------------------------------------------------------------------------------------------

    private void showSelectDisasterFragment() {
        final DisasterSettingsFragment fragment = new DisasterSettingsFragment();

        final FragmentTransaction fragTran = getSupportFragmentManager().beginTransaction();
        // The tag chosen here is what findDisasterFragment searches for, so the two values must
        // match.
        fragTran.replace(R.id.contents_container, fragment, fragment.getRequestCodeString());
        fragTran.commit();
    }

    /**
     * Looks the fragment up by the decimal string of the request code, for example 818 becomes
     * "818"; it returns null when no fragment has that tag.
     */
    private BaseWebFragment findDisasterFragment(int requestCode) {
        return (BaseWebFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(requestCode));
    }


}
