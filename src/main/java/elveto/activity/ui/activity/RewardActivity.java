/*
 * Shows a reward screen once and afterwards routes straight into the app. The "ShowReward"
 * preference records that the screen has been passed; when it is already set, onCreate skips the
 * fragment and calls moveNext at once. moveNext picks the next activity: Home by default, or a
 * push or external-start screen when a pending intent held by the application, or this activity's
 * own intent, asks for one. It also updates the application's startup push skip state, and
 * onResume sets that state as well.
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.fragment.RewardFragment;
import app.prefs.AppPrefs;
import app.util.DisasterLog;
import app.util.TextUtil;

import elveto.activity.R;
import elveto.activity.controller.SmcPushApplication;

public class RewardActivity extends BaseActivity_new implements RewardFragment.RewardListener {

    /**
     * Not read or written by any method shown here; the preference is what decides whether the
     * reward was shown.
     */
    private boolean rewardShown = false;

    /**
     * Back is deliberately ignored, so the user can only leave through the start button or by an
     * automatic move on.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisasterLog.logEnter();

        setContentView(R.layout.activity_base_new);

        // Once the reward has been seen, the screen forwards immediately; the early return keeps
        // the fragment from being added to a finishing activity.
        if (isRewardShown()) {
            moveNext();
            return;
        }

        if (savedInstanceState == null) {
            showRewardFragment();
        }

    }

    // ----------------
    // RewardListener impl
    // ----------------

    @Override
    public void onTermsOfUseClick() {
        Intent termsIntent = new Intent(getApplicationContext(), InformationActivity.class);
        // Opens the information screen with item id 91; this activity stays underneath, so back
        // returns here.
        termsIntent.putExtra("ItemId", 91);
        startActivity(termsIntent);
    }

    @Override
    public void onAppStartClick() {
        moveNext();
    }

    // ------------------
    // AppCompatActivity
    // ------------------

    @Override
    protected void onResume() {
        // Sets the application's startup push skip state to 3 whenever this screen is visible;
        // moveNext changes it to 4 just before leaving.
        super.onResume();

        ((SmcPushApplication) getApplication()).setStartupPushSkipState(3);

    }

    @Override
    protected void onDestroy() {
        // Clears the application's run-sequence flag whenever this activity is destroyed,
        // including after moveNext finishes it.
        super.onDestroy();
        ((SmcPushApplication) getApplication()).setAppRunSeq(false);
    }


    // ----------------------------------------------------------------------------------------------------------------
    // privates
    // ----------------------------------------------------------------------------------------------------------------

    private boolean isRewardShown() {
        return AppPrefs.getBoolean(getApplicationContext(), "ShowReward");
    }

    private void showRewardFragment() {
        final RewardFragment fragment = new RewardFragment();
        final FragmentTransaction fragTran = getSupportFragmentManager().beginTransaction();
        fragTran.add(R.id.contents_container, fragment, String.valueOf(18));
        fragTran.commit();
    }

    private void moveNext() {
        // The flag is stored before leaving, so later launches take the early path in onCreate.
        AppPrefs.putBoolean(getApplicationContext(), "ShowReward", true);
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		SmcPushApplication app = (SmcPushApplication) getApplication();
		app.setStartupPushSkipState(4);
		String pushType = app.getPendingIntentType();
		// A pending intent of one of the listed types is merged into this activity's intent and
		// then cleared on the application, so it is consumed only once; any other type is left
		// pending.
		if (TextUtil.isNotEmpty(pushType)) {
			// Carry a pending push or scheme intent over to this activity's intent
			switch (pushType) {
				case "PUSH_BROWSER":
				case "PUSH_ACCIDENT":
				case "PUSH_DISASTER":
				case "PUSH_SPECIFIC_SCREEN":
				case "PUSH_SPECIFIC_MYPAGE":
				case "SCEAME_MYPAGE_LOGIN":
					getIntent().putExtras(((SmcPushApplication)getApplication()).getPendingIntent());
					getIntent().setData(((SmcPushApplication)getApplication()).getPendingIntent().getData());
					((SmcPushApplication)getApplication()).setPendingIntent(null, null);
					break;
			}
		}
        // Push routing takes priority: a push extra counts only when its boolean value is true,
        // whereas the scheme checks below look only at whether the key is present.
        if ((getIntent().hasExtra("PUSH_ACCIDENT") && getIntent().getBooleanExtra("PUSH_ACCIDENT", false))
                || (getIntent().hasExtra("PUSH_SPECIFIC_MYPAGE") && getIntent().getBooleanExtra("PUSH_SPECIFIC_MYPAGE", false))
                || (getIntent().hasExtra("PUSH_SPECIFIC_SCREEN") && getIntent().getBooleanExtra("PUSH_SPECIFIC_SCREEN", false))
                || (getIntent().hasExtra("PUSH_BROWSER") && getIntent().getBooleanExtra("PUSH_BROWSER", false))
                || (getIntent().hasExtra("PUSH_DISASTER") && getIntent().getBooleanExtra("PUSH_DISASTER", false))) {
            intent = new Intent(getApplicationContext(), PushScreenTransitionActivity.class);
            intent.setData(getIntent().getData());
        } else if (getIntent().hasExtra("SCEAME_MYPAGE_LOGIN")) {
            intent = new Intent(getApplicationContext(), ExternalStartActivity.class);
            intent.putExtras(getIntent());
            intent.setData(getIntent().getData());
        }else if(getIntent().hasExtra("KEY_SCHEME_BROWSER") || getIntent().hasExtra("KEY_SCHEME_WEBVIEW")) {
            intent = new Intent(getApplicationContext(), ExternalStartActivity.class);
            intent.putExtras(getIntent());
            intent.setData(getIntent().getData());
        }
        // Every target gets this activity's extras, so for the Home case the extras merged from a
        // pending intent still arrive, though without its data URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();

    }

}
