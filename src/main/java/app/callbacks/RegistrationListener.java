/*
 * Callbacks for moving on to a titled next registration step, or finishing.
 */
package app.callbacks;

import app.device.ParcelableText;

public interface RegistrationListener {

    void onRegisterNextAction(ParcelableText title);

    void onRegisterCompleteAction();
}
