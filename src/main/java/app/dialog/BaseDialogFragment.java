/*
 * Serves as a base dialog fragment whose final lifecycle overrides each call the framework method,
 * record a bit in a private state mask, then run a matching protected hook. Exceptions from any
 * hook are caught and passed to reportError instead of propagating into the framework. Subclasses
 * supply the dialog through createDialog and may override only the hooks they need, since the rest
 * are empty. Some steps clear later-stage bits before setting their own, so the mask keeps the
 * early stages and drops later ones.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.callbacks.DialogListener;
import app.util.DisasterLog;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Set in onAttach from the target fragment or the host activity, whichever implements
     * DialogListener first.
     */
    protected DialogListener resultListener = null;
    protected int styleRes = -1;

    /**
     * Bitmask of the STATE_ constants; onAttach resets it to STATE_ON_ATTACH and later callbacks
     * add their bits.
     */
    private int flags = STATE_NONE;

    /**
     * Returns null both when there is no arguments bundle and when the key is absent.
     */
    protected String getStringArgument(String name) {
        if (!hasArguments()) return null;
        return getArguments().getString(name);
    }

    protected boolean hasArguments() {
        return getArguments() != null;
    }

    protected void afterActivityCreated(Bundle savedInstanceState) {
    }

    protected void afterCreate(Bundle savedInstanceState) {
    }

    protected void attachToActivity(Activity activity) {
    }

    protected void clearView() {
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Called from onCreateDialog; an exception thrown here makes that call return null.
     */
    protected abstract Dialog createDialog(Bundle savedInstanceState);

    public abstract int getDialogType();

    /**
     * Renders the numeric type in decimal, so a type of 3 gives "3".
     */
    public String getDialogTypeName() {
        return String.valueOf(getDialogType());
    }

    protected void detachCleanup() {
    }

    /**
     * The default reaction to a cancel is to dismiss this fragment.
     */
    protected void handleCancel(DialogInterface dialog) {
        dismiss();
    }

    protected void inflateMenu(Menu menu, MenuInflater inflater) {
    }

    protected void pauseWork() {
    }

    protected void prepareMenu(Menu menu) {
    }

    protected void releaseResources() {
    }

    protected void resumeWork() {
    }

    /**
     * Every lifecycle wrapper routes caught exceptions here; subclasses can override to add
     * handling.
     */
    protected void reportError(Exception ex) {
        DisasterLog.logException(ex);
    }

    protected void restoreState(Bundle savedInstanceState) {
    }

    protected void saveState(Bundle outState) {
    }

    protected void startWork() {
    }

    protected void stopWork() {
    }

    protected void afterViewCreated(View view, Bundle savedInstanceState) {
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        flags |= STATE_DIALOGCREATED;

        Dialog result;
        try {
            result = createDialog(savedInstanceState);
        } catch (Exception ex) {
            // A failing createDialog leaves the result null, which is what the framework gets
            // back.
            result = null;
            reportError(ex);
        }
        return result;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        flags |= STATE_ACTIVITYCREATED;

        try {
            afterActivityCreated(savedInstanceState);
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        // Reset alle ander statussen
        flags = STATE_ON_ATTACH;

        DialogListener listener;

        listener = null;
        // A target fragment implementing DialogListener wins; the activity is the fallback, and if
        // neither implements it the field keeps its previous value.
        Fragment fragment = getTargetFragment();
        if (fragment instanceof DialogListener) {
            listener = (DialogListener) fragment;
        }

        if (listener != null) {
            this.resultListener = listener;
        } else if (activity instanceof DialogListener) {
            this.resultListener = (DialogListener) activity;
        }

        try {
            attachToActivity(activity);
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        flags |= STATE_ON_CANCEL;

        try {
            handleCancel(dialog);
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flags |= STATE_ON_CREATE;

        try {
            afterCreate(savedInstanceState);
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        flags |= STATE_ON_CREATEOPTIONSMENU;

        try {
            inflateMenu(menu, inflater);
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Alleen de laagste statusbits behouden
        flags &= 0x3;
        // The mask keeps only bits 0x1 and 0x2, dropping everything above; after attach and create
        // the mask is 0x6, which becomes 0x2 and then 0xA.
        flags |= STATE_ON_CREATEVIEW;
        View result;

        try {
            result = createContentView(inflater, container, savedInstanceState);
        } catch (Exception ex) {
            result = null;
            reportError(ex);
        }
        return result;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        flags |= STATE_ON_DESTROY;

        try {
            releaseResources();
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        flags |= STATE_ON_DESTROYVIEW;

        try {
            clearView();
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        flags |= STATE_DETACHED;

        try {
            detachCleanup();
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        flags |= STATE_ON_PAUSE;

        try {
            pauseWork();
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        flags |= STATE_ON_PREPAREOPTIONSMENU;

        try {
            prepareMenu(menu);
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Keeps bits up to 0x40 and so clears STATE_ON_START: from 0xBE the mask becomes 0x3E,
        // then 0x13E.
        flags &= 0x7f;
        flags |= STATE_ON_RESUME;

        try {
            resumeWork();
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        flags |= STATE_ON_SAVEINSTANCESTATE;

        try {
            saveState(outState);
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Keeps bits up to 0x20, clearing STATE_ON_VIEWSTATERESTORED and above: with attach
        // through view-state-restored done the mask is 0x7E, which becomes 0x3E and then 0xBE.
        flags &= 0x3f;
        flags |= STATE_ON_START;

        try {
            startWork();
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        flags |= STATE_ON_STOP;

        try {
            stopWork();
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        flags |= STATE_VIEWCREATED;

        try {
            afterViewCreated(view, savedInstanceState);
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        flags |= STATE_ON_VIEWSTATERESTORED;

        try {
            restoreState(savedInstanceState);
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    /**
     * Each state has its own single bit, 0x2 to 0x40000, with no overlaps; the early stages sit in
     * the low bits so the 0x3, 0x3f and 0x7f masks keep them.
     */
    private static final int STATE_NONE = 0;
    public static final int STATE_ON_START = 0x0080;
    public static final int STATE_ON_RESUME = 0x0100;
    public static final int STATE_ON_PREPAREOPTIONSMENU = 0x0400;
    public static final int STATE_ON_PAUSE = 0x0800;
    public static final int STATE_ON_CREATEOPTIONSMENU = 0x0200;

    public static final int STATE_ON_SAVEINSTANCESTATE = 0x1000;
    public static final int STATE_ON_STOP = 0x2000;
    public static final int STATE_ON_DESTROY = 0x8000;
    public static final int STATE_DETACHED = 0x10000;
    public static final int STATE_ON_CANCEL = 0x20000;
    public static final int STATE_DIALOGCREATED = 0x40000;

    private static final int STATE_ACTIVITYCREATED = 0x20;
    private static final int STATE_VIEWCREATED = 0x10;
    private static final int STATE_ON_VIEWSTATERESTORED = 0x40;
    private static final int STATE_ON_CREATE = 0x4;
    private static final int STATE_ON_CREATEVIEW = 0x8;
    private static final int STATE_ON_ATTACH = 0x2;
    private static final int STATE_ON_DESTROYVIEW = 0x4000;

}
