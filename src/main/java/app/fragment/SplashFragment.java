/*
 * Shows the splash layout as a static screen, inflating fragment_splash without attaching it to
 * the container and adding no behavior of its own.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import elveto.activity.R;

/**
 * スプラッシュ画面Fragment
 */
public class SplashFragment extends BaseWebFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }
}
