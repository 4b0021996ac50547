/*
 * Reports a click, with its parameters, or a cancel for a dialog id.
 */
package app.callbacks;

import android.os.Bundle;

public interface DialogListener {

    void onDialogClick(int dialogId, int which, Bundle params);

    void onDialogCancel(int dialogId);
}
