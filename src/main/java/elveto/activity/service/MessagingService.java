/*
 * Receives Firebase push messages and passes on only those the Marketing Cloud SDK recognizes as
 * its own; any other message is dropped. Once requestSdk supplies the SDK instance,
 * forwardMessageToSfmcSdk hands the message to the push message manager's handleMessage.
 */
package elveto.activity.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;

/**
 * Firebase でPush通知を受信するServiceサービス
 */
public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        //SFMC: Check whether the message is sent from SFMC
        if (PushMessageManager.isMarketingCloudPush(remoteMessage)) {
            SFMCSdk.requestSdk(sfmcSdk ->
                    forwardMessageToSfmcSdk(remoteMessage,sfmcSdk));

        }
    }

    private static void forwardMessageToSfmcSdk(RemoteMessage remoteMessage, SFMCSdk sfmcSdk) {
        sfmcSdk.mp(pushModuleInterface ->
                pushModuleInterface.getPushMessageManager().handleMessage(remoteMessage)
        );
    }

}
