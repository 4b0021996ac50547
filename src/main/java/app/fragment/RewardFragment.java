/*
 * Shows a static reward screen with two buttons whose clicks are forwarded to the hosting context
 * through RewardListener; it has no WebView of its own.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.analytics.Analytics;
import app.util.DisasterLog;

import elveto.activity.R;

public class RewardFragment extends BaseWebFragment
{

    /**
     * Null unless the context implements RewardListener; clicks are then ignored.
     */
    private RewardListener listener = null;

    public RewardFragment()
    {
        // Required empty public constructor
    }

    public interface RewardListener
    {
        void onAppStartClick();
        void onTermsOfUseClick();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        // Looked up on every view creation, so a recreated host context is picked up as the new
        // listener.
        if (context instanceof RewardListener)
        {
            listener = (RewardListener)context;
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reward, container, false);
        view.findViewById(R.id.app_start_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onAppStartClick();
                }
            }
        });
        view.findViewById(R.id.terms_of_use_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 利用規約の表示
                if (listener != null)
                {
                    listener.onTermsOfUseClick();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Logs entry and records the screen view on every resume, after the base class has run any
        // queued dialogs.
        DisasterLog.logEnter();

        Analytics.trackScreen(getActivity().getApplicationContext(), "h1_8_final");
    }


}
