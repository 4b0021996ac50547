/*
 * Callbacks for the push messaging SDK: failed or completed initialization with its status, a
 * device registration, and each received push message.
 */
package app.callbacks;

import com.salesforce.marketingcloud.notifications.NotificationMessage;
import com.salesforce.marketingcloud.registration.Registration;
import com.salesforce.marketingcloud.sfmcsdk.InitializationStatus;

public interface MarketingCloudListener {

	void onInitError(InitializationStatus initializationStatus);

	void onInitCompleted();

	void onRegistration(Registration registration);

	void onPushReceived(NotificationMessage message);
}
