/*
 * Handles the push_notification broadcast. It first asks any open dialog and any open
 * browser-error dialog to close, using local broadcasts. It then picks a screen from the integer
 * PushId extra and starts it. PushId 0 is a dialog push whose destination
 * ValidationUtils.resolveScreenId derives from the URL, my-page and screen-id extras; 1 opens
 * disaster information for a HistoryId; 2 to 6 open the login screen flagged as a traffic-accident
 * push. After the switch, whatever the id, the application's callJsResultCancel is called, while
 * broadcasts with any other action are only logged.
 */
package elveto.activity.ui.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.prefs.AppPrefs;

import app.util.DisasterLog;

import app.util.NavigationIntents;

import app.util.ValidationUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import elveto.activity.controller.SmcPushApplication;
import elveto.activity.ui.activity.DisasterInformationActivity;
import elveto.activity.ui.activity.ExternalStartActivity;
import elveto.activity.ui.activity.LoginActivity;
import elveto.activity.ui.activity.PushBrowserActivity;
import elveto.activity.ui.activity.PushScreenTransitionActivity;

/**
 *  Pushの受信を処理します。
 */
public final class PushReceiver extends BroadcastReceiver {
    ///////////////////////////////////////////////////////////////////////////
    //  BroadcastReceiverオーバーライド
    ///////////////////////////////////////////////////////////////////////////
    /**
     * 受信した Push に従って処理を分岐します。
     *
     * @param context 此受信机的上下文。
     * @param intent 想要广播的意图。
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DisasterLog.logDebug("PushReceiver onReceive:" + action);
        // Only this exact action is handled; the dismiss broadcasts, the navigation and
        // callJsResultCancel all sit inside this check.
        if (action.equals("elveto.activity.broadcastsender.push_notification")) {
            // Activityを問わず、ダイアログがすでに出てる場合は一旦閉じる
            Intent closeIntent;
            closeIntent = new Intent("elveto.activity.broadcastsender.dismiss_dialog");
            // Sent through LocalBroadcastManager, so only receivers registered in this app's
            // process get it, and sendBroadcast returns without waiting for them.
            LocalBroadcastManager.getInstance(context).sendBroadcast(closeIntent);

            // ブラウザで開くダイアログがすでに出てる場合は一旦閉じる
            closeIntent = new Intent("elveto.activity.broadcastsender.dismiss_browsererror_dialog");
            LocalBroadcastManager.getInstance(context).sendBroadcast(closeIntent);

            // A missing PushId yields -1, which matches no case, so no screen opens but
            // callJsResultCancel still runs.
            int id = intent.getIntExtra("PushId", -1);
            switch(id) {
            case 0://ダイアログPush
                // The pushDialogClose preference is reset to false for every dialog push before
                // the destination is resolved, whichever branch follows.
                Intent startWebDialogIntent;
                //このフラグもセットする。
                AppPrefs.putBoolean(context, "pushDialogClose", false);

                //Pushから取得するIntentから飛び先を判別
                //①PushDialogUrl
                //②PushShowMyPage
                //③PushScreenIdから飛び先を決める。
                String mPushIntentDialogUrl = intent.getStringExtra("PushDialogUrl");//①参照
                String mPushIntentShowMyPage = intent.getStringExtra("PushShowMyPage");//②参照
                //③参照
                String mPushIntentJumpScreenIdString = intent.getStringExtra("PushScreenId");
                // The screen id arrives as a String extra and is converted here before
                // resolveScreenId sees it.
                int mPushIntentJumpScreenId = ValidationUtils.parseIntOrMinusOne(mPushIntentJumpScreenIdString);

                // The three extras are combined into a route code: 4 opens the launcher screen, 2
                // the in-app browser, 1 and 3 the screen-transition activity, and any other value
                // ExternalStartActivity.
                int resultId = ValidationUtils.resolveScreenId(
                        mPushIntentDialogUrl,
                        mPushIntentShowMyPage,
                        mPushIntentJumpScreenId);

                if(resultId == 4){
                    //HOME画面を開く
                    startWebDialogIntent = NavigationIntents.createLauncherIntent(context);
                    context.startActivity(startWebDialogIntent);
                } else if(resultId == 2){
                    //ブラウザで直接表示する場合は、専用のActivityを起動する。
                    startWebDialogIntent = new Intent(context, PushBrowserActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                    // Activity; CLEAR_TOP finishes the activities above an existing instance of
                    // the target in its task.
                    startWebDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Only the URL is forwarded here, whereas the 1 and 3 branch copies every
                    // extra.
                    startWebDialogIntent.putExtra("PushDialogUrl", mPushIntentDialogUrl);
                    context.startActivity(startWebDialogIntent);
                } else if (resultId == 1 || resultId == 3) {
                    //画面遷移用のActivityにPushの情報をそのまま渡す
                    startWebDialogIntent = new Intent(context, PushScreenTransitionActivity.class);
                    startWebDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // putExtras(intent) copies every extra of the received push, so the transition
                    // activity can read the same values.
                    startWebDialogIntent.putExtras(intent);
                    context.startActivity(startWebDialogIntent);
                } else {
                    //　想定外の飛び先の場合
                    startWebDialogIntent = new Intent(context, ExternalStartActivity.class);
                    startWebDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(startWebDialogIntent);
                }
                break;
            case 1://災害PUSH
                String historyId = intent.getStringExtra("HistoryId");
                // A null or empty HistoryId means a disaster push opens nothing.
                if (historyId != null && !historyId.isEmpty()){
                    //災害情報で検索するIDはPUSHから取得させるためIntentで渡す
                    Intent disasterInformationIntent = new Intent(context, DisasterInformationActivity.class);
                    disasterInformationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    disasterInformationIntent.putExtra("HistoryId", historyId);

                    context.startActivity(disasterInformationIntent);
                }
                break;
            // Ids 2 to 6 share one path, and both boolean extras are set to true for
            // LoginActivity.
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // 交通事故関連のPushはログイン画面から開く
                Intent caffedIntent = new Intent(context, LoginActivity.class);
                caffedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                caffedIntent.putExtra("KEY_JIKO", true);
                caffedIntent.putExtra("TrafficAccidentPush", true);
                context.startActivity(caffedIntent);
                break;
            }

            // The cast needs the application object to be a SmcPushApplication; this line runs for
            // every PushId, matched or not.
            SmcPushApplication Info = (SmcPushApplication) context.getApplicationContext();
            Info.callJsResultCancel();
        }
    }
}
