/*
 * Hosts the area selection fragment and hands back presses to it rather than closing the screen.
 * The fragment is registered under the tag returned by its getScreenIdString(), and back looks it
 * up again by the tag "819".
 */
package elveto.activity.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.fragment.BaseWebFragment;
import app.fragment.SelectAreaFragment;

import elveto.activity.R;

public class SettingsSelectAreaActivity extends BaseActivity_new {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_new);
        setTopLayoutBackground(R.color.background_color_blue);
        if (savedInstanceState == null) {
            showSelectAreaFragment();
        }
    }

    /**
     * Closing or going back is left entirely to the fragment's handleBack; this assumes the
     * fragment is registered under "819", since a missing fragment would leave the cast reference
     * null.
     */
    @Override
    public void onBackPressed() {
        SelectAreaFragment fragment = (SelectAreaFragment) this.findAreaFragment(819);
        fragment.handleBack();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // private
    // ----------------------------------------------------------------------------------------------------------------

    private void showSelectAreaFragment() {
        final SelectAreaFragment fragment = new SelectAreaFragment();

        final FragmentTransaction fragTran = getSupportFragmentManager().beginTransaction();
        // The tag chosen here is what findAreaFragment searches for, so the two values must match.
        fragTran.replace(R.id.contents_container, fragment, fragment.getScreenIdString());
        fragTran.commit();
    }

    /**
     * Looks the fragment up by the decimal string of the request code, for example 819 becomes
     * "819"; it returns null when no fragment has that tag.
     */
    private BaseWebFragment findAreaFragment(int requestCode) {
        final BaseWebFragment fgm =
                (BaseWebFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(requestCode));
        return fgm;
    }

}
