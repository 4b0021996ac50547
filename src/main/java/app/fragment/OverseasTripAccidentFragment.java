/*
 * Shows the overseas trip accident contact menu and passes its two actions to the host. The online
 * contact button sends item id 422 and the phone button sends 425. Both go to the host's
 * MenuItemClickListener through notifyMenuItemClick with no arguments. The listener is captured in
 * onAttach, and the view binding exists only between onCreateView and onDestroyView. Each click
 * must pass ValidationUtils.isClickAllowed.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callbacks.MenuItemClickListener;

import app.ui.binding.FragmentOverseasTripAccidentBinding;

import app.util.DisasterLog;
import app.util.ValidationUtils;

import app.analytics.Analytics;

import elveto.activity.R;

public final class OverseasTripAccidentFragment extends BaseWebFragment {
    /**
     * Tag used by notifyMenuItemClick when it logs each dispatch.
     */
    private static final String TAG = "OverseasTripAccidentFragment";

    private FragmentOverseasTripAccidentBinding binding;

    private FragmentOverseasTripAccidentBinding getBinding() {
        assert binding != null;
        return binding;
    }

    
    //////////////////////////////////////////////////////
    // Menu Listener
    //////////////////////////////////////////////////////

    private MenuItemClickListener menuListener;

    /**
     * Logs whether a listener is present together with the item id. When no listener is present
     * the click is only logged and goes no further.
     */
    private void notifyMenuItemClick(int itemId, Bundle args) {
        DisasterLog.logDebugWithTag(TAG, "menuItemClickListener:" + ((menuListener == null) ? "null" : "not null") + ", itemId:" + itemId);
        if (menuListener != null) menuListener.onMenuItemClick(itemId, args);
    }

    //////////////////////////////////////////////////////
    // Lifecycle Implementation
    //////////////////////////////////////////////////////

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Reassigned on every attach, so a host that does not implement MenuItemClickListener
        // leaves it null rather than keeping an earlier host.
        this.menuListener = (context instanceof MenuItemClickListener) ? (MenuItemClickListener) context : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentOverseasTripAccidentBinding.inflate(inflater, container, false);
        return getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that the fragment does not keep destroyed views; getBinding must not run
        // after this.
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The shared contact menu layout has its company title hidden here. Its text is filled by
        // formatting the string resource with the arguments "3" and "10".
        getBinding().partsAccidentContactMenu.textCompanyTitle.setVisibility(View.GONE);
        getBinding().partsAccidentContactMenu.textAccidentContactText.setText(
                getString(R.string.car_accident_online_contact_text, "3", "10"));
        getBinding().partsAccidentContactMenu.btnOnlineAccidentContact.setOnClickListener(v -> onContactClick(this, v));

        // 事故・故障時のお電話
        getBinding().partsAccidentContactMenu.textAccidentReceptionCenterTitle.setText(getString(R.string.overseas_trip_call_title));
        // The phone button is given its overseas-specific title just above and routed through
        // onCallClick.
        getBinding().partsAccidentContactMenu.btnAccidentReceptionCenter.setOnClickListener(v -> onCallClick(this, v));
    }

    //////////////////////////////////////////////////////
    // Lifecycle Implementation
    //////////////////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(getContext(), "h4_6_kaigai");
    }

    //////////////////////////////////////////////////////
    // Listeners
    //////////////////////////////////////////////////////

    private static void onContactClick(@NonNull OverseasTripAccidentFragment fragment, View v) {
        // A click that isClickAllowed rejects sends no item id.
        if (!ValidationUtils.isClickAllowed()) return;
        // オンラインから事故・故障受付
        fragment.notifyMenuItemClick(422, null);
    }

    private static void onCallClick(@NonNull OverseasTripAccidentFragment fragment, View v) {
        if (!ValidationUtils.isClickAllowed()) return;
        // 事故・故障時のお電話へ
        fragment.notifyMenuItemClick(425, null);
    }

}
