/*
 * Base class for the app's fragments. Dialog work requested while the fragment is not resumed is
 * queued in pendingActions and replayed in onResume. URLs open in an external app, with an error
 * dialog if that fails. chromeClient passes each JavaScript alert, confirm or prompt result to the
 * SmcPushApplication before the default handling runs. onResume also registers the fragment with
 * CurrentFragment, and subclasses override isModal and allowsBack to change their defaults of
 * false and true.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.dialog.AlertDialogFragment;
import app.dialog.DialogType;
import app.prefs.AppPrefs;
import app.util.CurrentFragment;
import app.util.DisasterLog;

import java.util.ArrayList;
import java.util.List;

import elveto.activity.controller.SmcPushApplication;

public abstract class BaseWebFragment extends Fragment
{

    private final String tag = "BaseFragment_new";


    /**
     * Filled by showWhenResumed and showBrowserError while the fragment is not resumed, then run
     * in insertion order and emptied by onResume. Each queued action checks isAdded again, because
     * the fragment may have been removed while it waited.
     */
    private final List<Runnable> pendingActions = new ArrayList<>();

    final WebChromeClient chromeClient = new WebChromeClient() {
        // Takes the Application from the activity when attached, otherwise from the context's
        // application context, and returns null when neither exists. The callbacks below then skip
        // storing the result instead of failing. The cast requires the app's Application class to
        // be SmcPushApplication.
        private SmcPushApplication getPushApplication() {
            Activity activity = getActivity();
            Context appContext = (activity == null)
                    ? getContext() == null ? null : BaseWebFragment.this.getContext().getApplicationContext()
                    : activity.getApplication();
            if (appContext == null) {
                return null;
            }
            return (SmcPushApplication) appContext;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            DisasterLog.logDebug("WebView onJsAlert url:" + url);
            SmcPushApplication mobaGTApp = getPushApplication();
            if (mobaGTApp != null) {
                // The same two steps run for confirm and prompt: the pending JsResult is stored on
                // the application, then super applies the default handling, which leaves the
                // WebView to show its own dialog.
                mobaGTApp.setJsResult(result);
            }

            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            DisasterLog.logDebug("WebView onJsConfirm url:" + url);
            SmcPushApplication mobaGTApp = getPushApplication();
            if (mobaGTApp != null) {
                mobaGTApp.setJsResult(result);
            }

            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            DisasterLog.logDebug("WebView onJsPrompt url:" + url);
            SmcPushApplication mobaGTApp = getPushApplication();
            if (mobaGTApp != null) {
                mobaGTApp.setJsResult(result);
            }

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    };

    public boolean isModal()
    {
        return false;
    }

    public void showWhenResumed(final AlertDialogFragment alertDialogFragment)
    {
        // When resumed, the dialog is shown at once with an empty tag. Otherwise the show is
        // queued, because showing a dialog while paused, after the state may have been saved, can
        // throw.
        if (isResumed())
        {
            if (isAdded()) {
                alertDialogFragment.show(getParentFragmentManager(), "");
            }
        }
        else
        {
            pendingActions.add(new Runnable() {
                @Override
                public void run()
                {
                    if (isAdded()) {
                        alertDialogFragment.show(getParentFragmentManager(), "");
                    }
                }
            });
        }
    }

    public void showBrowserError()
    {
        // Uses the same deferral as showWhenResumed, but builds the COMMON_ERROR_BROWSER dialog
        // inside the action, so it is created only when it is about to be shown.
        if (isResumed())
        {
            if (isAdded()) {
                AlertDialogFragment dialog = AlertDialogFragment.newInstanceWithConfig(DialogType.COMMON_ERROR_BROWSER,
                        true, null);
                dialog.show(getParentFragmentManager(), "");
            }
        }
        else
        {
            pendingActions.add(new Runnable() {
                @Override
                public void run()
                {
                    if (isAdded()) {
                        AlertDialogFragment dialog = AlertDialogFragment.newInstanceWithConfig(DialogType.COMMON_ERROR_BROWSER,
                                true, null);
                        dialog.show(getParentFragmentManager(), "");
                    }
                }
            });
        }
    }

    public void openInBrowser(String url)
    {
        try
        {
                // ACTION_VIEW lets the system choose an app for the URL. Any exception, such as no
                // app handling the scheme, becomes the browser error dialog instead of a crash.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch (Exception e)
        {
            showBrowserError();
        }
    }


    public BaseWebFragment() {
    }


    @Override
    public void onAttach (Context context)
    {
        super.onAttach(context);

        // Resets the stored Edited flag to false each time any subclass attaches. getActivity() is
        // available here because super.onAttach has already run.
        AppPrefs.putBoolean(getActivity().getApplicationContext(), "Edited", false);

    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs after super.onResume, so isResumed is already true and queued dialogs show in
        // request order. Example: two showBrowserError calls while paused produce two dialogs
        // here, and the list is then cleared so they do not repeat on the next resume.
        for (Runnable action : pendingActions)
        {
            action.run();
        }
        pendingActions.clear();

        // Each resume makes this fragment the current one, so the most recently resumed subclass
        // wins.
        CurrentFragment.setFragment(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored (Bundle savedInstanceState)
    {

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onStart()
    {

        super.onStart();
    }

    @Override
    public void onStop()
    {

        super.onStop();
    }

    /**
     * The default lets back navigation proceed; subclasses override it to return false.
     */
    public boolean allowsBack()
    {
        return true;
    }

}
