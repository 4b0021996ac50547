/*
 * Builds the Android Intents that move the user between screens, plus a launcher Intent for the
 * splash screen and access to the app-wide Context. createScreenIntent turns a numeric screen ID
 * into an Intent for the matching activity and attaches the extras that activity reads: a tab item
 * and page address for the home screen, a root screen and car status for the contact screens, an
 * item ID for the information screen, or login flags. Each Intent it returns, including the
 * fallback for unknown IDs, is marked with a screen-transition extra so the receiving activity can
 * tell it was opened this way.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import model.RootScreen;
import elveto.activity.controller.SmcPushApplication;
import elveto.activity.ui.activity.AccidentReceptionCenterContactActivity;
import elveto.activity.ui.activity.AgencyContactActivity;
import elveto.activity.ui.activity.AppSettingsActivity;
import elveto.activity.ui.activity.DisasterInformationActivity;
import elveto.activity.ui.activity.HomeActivity;
import elveto.activity.ui.activity.InformationActivity;
import elveto.activity.ui.activity.LoginActivity;
import elveto.activity.ui.activity.RoadAssistContactActivity;
import elveto.activity.ui.activity.SettingsPhoneNumberActivity;
import elveto.activity.ui.activity.SettingsPushActivity;
import elveto.activity.ui.activity.SplashActivity;

public class NavigationIntents {
    public NavigationIntents() {
    }

    /**
     * Delegates to the application class, so it yields a usable Context only once that application
     * object has set it up.
     */
    public static Context getAppContext() {
        return SmcPushApplication.getAppContext();
    }

    /**
     * Rebuilds the MAIN/LAUNCHER Intent aimed at SplashActivity inside the caller's own package,
     * so starting it behaves like tapping the app icon.
     */
    public static Intent createLauncherIntent(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setClassName(context.getPackageName(), SplashActivity.class.getName());
        // NEW_TASK lets this Intent be started from a non-activity Context such as a service or
        // receiver, and RESET_TASK_IF_NEEDED brings an existing task back to its root as a
        // launcher tap would.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    public static String getVersionName() {
        return "7.3.4";
    }


    /**
     * Each case sets intent before the break, and the default case also supplies one, so the
     * putExtra after the switch never sees null. An ID that has no case, for example 11, is logged
     * as an error and opens HomeActivity with no tab or page extras.
     */
    public static Intent createScreenIntent(Context context, int nextScreenId, String animation) {
        DisasterLog.logDebug("Next Screen ID: " + nextScreenId);
        AccidentReceptionCenterContactActivity.CarStatusSelect carStatusSelect = null;
        Intent intent = null;
        switch (nextScreenId) {

            // Top level screen
            case 1:
                // Home tab cases pair a tab item with a page address under the same two keys.
                // HomeActivity reads "pushLoadUrl" to pick the page, so a new tab case needs both
                // extras.
                intent = new Intent(context, HomeActivity.class);
                intent.putExtra("KEY_TAB_ITEM", HomeActivity.TabItem.Contracts);
                intent.putExtra("pushLoadUrl", "https://mypage.insurance.example/mfa_mypage/re_mypageapi/myp/contracts?mf=1");
                break;

            case 2:
                intent = new Intent(context, HomeActivity.class);
                intent.putExtra("KEY_TAB_ITEM", HomeActivity.TabItem.Agency);
                intent.putExtra("pushLoadUrl", "https://mypage.insurance.example/mfa_mypage/re_mypageapi/myp/agent?mf=1");
                break;

            case 4:
                intent = new Intent(context, HomeActivity.class);
                intent.putExtra("KEY_TAB_ITEM", HomeActivity.TabItem.Accident);
                intent.putExtra("pushLoadUrl", "https://mypage.insurance.example/mfa_mypage/re_mypageapi/myp/accidents-claims?mf=1");
                break;

            case 36:
                intent = new Intent(context, HomeActivity.class);
                intent.putExtra("KEY_TAB_ITEM", HomeActivity.TabItem.Procedure);
                intent.putExtra("pushLoadUrl", "https://mypage.insurance.example/mfa_mypage/re_mypageapi/myp/procedure?mf=1");
                break;

            case 25:
                intent = new Intent(context, SettingsPushActivity.class);
                break;

            case 24:
                intent = new Intent(context, SettingsPhoneNumberActivity.class);
                break;

            case 38:
                intent = new Intent(context, AppSettingsActivity.class);
                break;

            case 28: {
                intent = new Intent(context, HomeActivity.class);
                intent.putExtra("KEY_TAB_ITEM", HomeActivity.TabItem.Home);
                intent.putExtra("pushLoadUrl", "https://mypage.insurance.example/mfa_mypage/re_mypageapi/myp/notification?mf=1");
                break;
            }


            case 44:
                intent = new Intent(context, HomeActivity.class);
                intent.putExtra("KEY_TAB_ITEM", HomeActivity.TabItem.Home);
                intent.putExtra("pushLoadUrl", "https://mypage.insurance.example/mfa_mypage/re_mypageapi/myp/select-procedure/certificate?mf=1");
                break;

            // Cases 41 and 42 share one body. ID 41 sets DRIVABLE before falling through, while ID
            // 42 arrives with carStatusSelect still null and gets NOT_DRIVABLE.
            case 41:
                carStatusSelect = AccidentReceptionCenterContactActivity.CarStatusSelect.DRIVABLE;
                // falls through
            case 42:
                intent = new Intent(context, AccidentReceptionCenterContactActivity.class);
                intent.putExtra("KEY_ROOT_SCREEN", RootScreen.SCHEME);
                // This null check is what keeps 41's DRIVABLE. Setting the value unconditionally
                // here would make both IDs send NOT_DRIVABLE.
                if (carStatusSelect == null) carStatusSelect = AccidentReceptionCenterContactActivity.CarStatusSelect.NOT_DRIVABLE;
                intent.putExtra("KEY_CAR_STATUS_SELECT", carStatusSelect);
                break;

            case 40:
                intent = new Intent(context, AgencyContactActivity.class);
                intent.putExtra("KEY_ROOT_SCREEN", RootScreen.CAR_ACCIDENT);
                break;

            case 39:
                intent = new Intent(context, HomeActivity.class);
                intent.putExtra("KEY_TAB_ITEM", HomeActivity.TabItem.Accident);
                intent.putExtra("KEY_ACCIDENT_CONTACT", true);
                break;

            case 35:
                intent = new Intent(context, HomeActivity.class);
                intent.putExtra("KEY_TAB_ITEM", HomeActivity.TabItem.Home);
                intent.putExtra("pushLoadUrl", "https://mypage.insurance.example/mfa_mypage/re_mypageapi/myp?mf=1");
                break;

            case 43:
                intent = new Intent(context, RoadAssistContactActivity.class);
                break;

            case 22:
                intent = new Intent(context, DisasterInformationActivity.class);
                break;

            case 26:
                intent = new Intent(context, InformationActivity.class);
                // Cases 26 and 27 open the same InformationActivity and differ only in the
                // "ItemId" extra, 91 or 95, which picks the entry to show.
                intent.putExtra("ItemId", 91);
                break;

            case 27:
                intent = new Intent(context, InformationActivity.class);
                intent.putExtra("ItemId", 95);
                break;

            case 33:
                intent = new Intent(context, LoginActivity.class);
                intent.putExtra("KEY_EXIST_LOGIN", true);
                break;

            case 6:
                intent = new Intent(context, LoginActivity.class);
                intent.putExtra("KEY_EXIST_LOGIN", true);
                // The animation argument becomes the last comma-separated field of the init-screen
                // string. A null or empty animation puts "1" there instead, so the string always
                // has a final field.
                intent.putExtra("KEY_INITSCREEN", TextUtils.isEmpty(animation) ? String.format("SMARTNAVI2,2,,,01,%s", "1") : String.format("SMARTNAVI2,2,,,01,%s", animation));
                break;

            default:
                DisasterLog.logError("Invalid Screen ID");
                intent = new Intent(context, HomeActivity.class);
                break;
        }
        // Added after the switch rather than in each case, so every path, the unknown-ID fallback
        // included, carries the flag.
        intent.putExtra("ScreenTransition", true);
        return intent;
    }
}
