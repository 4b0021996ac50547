/*
 * Shows the accident-contact screen: a wrapping grid of claim categories plus fixed buttons for
 * car accidents, road assistance and overseas trip emergencies. onCreate builds the category list
 * from ClaimType and measures the window. It works out how many columns fit, pads the last row
 * with placeholder entries, and precomputes the list's pixel height and left margin. onViewCreated
 * hands that same list to AccidentClaimContactAdapter under a Flexbox layout manager and applies
 * the height and margin. The adapter reports taps through onContactSelected with a claim key,
 * which logs an analytics event and then starts an activity or opens a web page.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.ui.binding.AccidentContactBinding;

import app.analytics.Analytics;

import elveto.activity.R;
import elveto.activity.ui.activity.BaseActivity_new;
import elveto.activity.ui.activity.CarAccidentActivity;
import elveto.activity.ui.activity.HomeAccidentActivity;
import elveto.activity.ui.activity.OverseasTripAccidentActivity;
import elveto.activity.ui.activity.RoadAssistActivity;

import ui.adapter.AccidentClaimContactAdapter;

/**
 * 事故連絡先の画面フラグメント
 */
public final class AccidentContactFragment extends BaseWebFragment
        implements AccidentClaimContactAdapter.OnContactSelectedListener {

    /**
     * Shared instance of the nested Companion holder, which declares no members and can only be
     * built here.
     */
    public static final Companion Companion = new Companion();

    /**
     * One entry per kind of grid cell. The claim key is what onCreate filters on and what
     * onContactSelected switches on, and the three resource ids give the cell's icon, title and
     * message. DUMMY is the only entry whose availability flag is false, and onCreate uses it
     * solely as last-row padding.
     */
    public enum ClaimType {
        FIRE("CLAIM_LIST_KEY_FIRE", R.drawable.accident_icon_fire_insurance, R.string.accident_contact_accident_claim_contact_fire_title, R.string.accident_contact_accident_claim_contact_fire_message, true),
        INJURY("CLAIM_LIST_KEY_INJURY", R.drawable.accident_icon_injury_insurance, R.string.accident_contact_accident_claim_contact_injury_title, R.string.accident_contact_accident_claim_contact_injury_message, true),
        LIFE("CLAIM_LIST_KEY_LIFE", R.drawable.accident_icon_life_insurance, R.string.accident_contact_accident_claim_contact_life_title, R.string.accident_contact_accident_claim_contact_life_message, true),
        OVERSEAS_TRIP("CLAIM_LIST_KEY_OVERSEAS_TRIP", R.drawable.accident_icon_overseas_trip_insurance, R.string.accident_contact_accident_claim_contact_overseas_travel_title, R.string.accident_contact_accident_claim_contact_overseas_travel_message, true),
        OTHER("CLAIM_LIST_KEY_OTHER", R.drawable.accident_icon_other_insurance, R.string.accident_contact_accident_claim_contact_other_title, R.string.accident_contact_accident_claim_contact_other_message, true),
        DUMMY("CLAIM_LIST_KEY_DUMMY", R.drawable.accident_icon_other_insurance, R.string.accident_contact_accident_claim_contact_dummy_title, R.string.accident_contact_accident_claim_contact_dummy_message, false),
        ;

        private final String claimKey;
        private final int iconRes;
        private final int titleRes;
        private final int messageRes;
        private final boolean isAvailable;

        ClaimType(final String claimKey, final int iconRes, final int titleRes, final int messageRes, final boolean isAvailable) {
            this.claimKey = claimKey;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.messageRes = messageRes;
            this.isAvailable = isAvailable;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getMessageRes() {
            return messageRes;
        }

        public String getClaimKey() {
            return claimKey;
        }

        /**
         * Returns the availability flag given in the constructor, which is false only for DUMMY.
         */
        public boolean isEnabled() {
            return isAvailable;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Analytics action values, each sent under the same KEY; VALUE_INJURY_MILOGIN is VALUE_INJURY
     * with a suffix appended.
     */
    private static final class DialEvent {
        public static final String KEY = "ev_4_1_btn";
        public static final String VALUE_LIFE = "btn_4_1_seimei";
        public static final String VALUE_HOUSE = "btn_4_1_kasai";
        public static final String VALUE_OVERSEAS_TRIP = "btn_4_1_kaigai";
        public static final String VALUE_OVERSEAS = "btn_4_1_kaigaikinkyu";
        public static final String VALUE_INJURY = "btn_4_1_syogai";
        public static final String VALUE_INJURY_MILOGIN = VALUE_INJURY + "_milogin";
        public static final String VALUE_OTHER = "btn_4_1_sonota";
    }

    /**
     * View binding, non-null only between onCreateView and onDestroyView.
     */
    @Nullable
    private AccidentContactBinding binding;
    /**
     * Categories shown in the grid, DUMMY padding included; the adapter receives this same list
     * instance.
     */
    @NonNull
    private List<ClaimType> claimList = new ArrayList<>();
    /**
     * Grid height in pixels, computed in onCreate and applied in onViewCreated.
     */
    private int listHeight;
    /**
     * Left margin in pixels (16 dp), subtracted from the usable width and also applied to the
     * list.
     */
    private float leftMargin;

    /**
     * Call only while the view exists; the assertion fails once onDestroyView has cleared the
     * binding.
     */
    private AccidentContactBinding getBinding() {
        assert binding != null;
        return binding;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cleared first so a repeated onCreate does not duplicate entries; every ClaimType except
        // the dummy key is added in declaration order, giving five entries.
        claimList.clear();
        for (ClaimType claimType : ClaimType.values()) {
            if (!Objects.equals(claimType.getClaimKey(), "CLAIM_LIST_KEY_DUMMY")) {
                claimList.add(claimType);
            }
        }
        int width;
        float density;
        // On Android R and later the width comes from the current window bounds and the density
        // from resources; with no activity or window manager both are set to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            Activity activity = getActivity();
            WindowManager windowManager = activity == null ? null : activity.getWindowManager();
            @Nullable WindowMetrics windowMetrics = windowManager == null
                    ? null
                    : windowManager.getCurrentWindowMetrics();
            if (windowMetrics == null) {
                width = 0;
                density = 0f;
            } else {
                width = windowMetrics.getBounds().width();
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                density = displayMetrics.density;
            }
        } else {
            //noinspection deprecation (Android R未満にこの対応でセーフ)
            DisplayMetrics displayMetrics = new DisplayMetrics();
            //noinspection deprecation
            Display defaultDisplay = getActivity() != null && getActivity().getWindowManager() != null ? getActivity().getWindowManager().getDefaultDisplay() : null;
            if (defaultDisplay != null) {
                //noinspection deprecation
                defaultDisplay.getMetrics(displayMetrics);
            }
            // Below Android R the deprecated default-display metrics are read; without a display,
            // the freshly created DisplayMetrics is read unfilled.
            width = displayMetrics.widthPixels;
            density = displayMetrics.density;
        }

        leftMargin = (16 * density); // layout(dp)

        float contentWidth = width - leftMargin;

        float itemWidth = 172 * density;

        // Example: a 1080 px window at density 3 gives a 48 px margin, 1032 px of content and 516
        // px items, so 1032 / 516 = 2 columns.
        int itemColumn = (int) (contentWidth / itemWidth);

        // 最終行を埋めるためにダミー項目を追加する
        int remainderDummy = claimList.size() % itemColumn;
        // With five entries in two columns the remainder is 1, so one DUMMY is added to make six;
        // with a single column nothing is added.
        if (remainderDummy != 0 && itemColumn != 1) {
            for (int i = 1; i <= (itemColumn - remainderDummy); i++) {
                claimList.add(ClaimType.DUMMY);
            }
        }

        // Six entries in two columns give three rows, so the height is 3 × 221 × 3 = 1989 px, each
        // row counted as 221 dp.
        int verticalRowMax = claimList.size() / itemColumn;

        listHeight = (int) (verticalRowMax * 221 * density);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The host must be a BaseActivity_new; the toolbar gets a white title and no right-side
        // views or back icon.
        @NonNull final BaseActivity_new activity = (BaseActivity_new) getActivity();
        activity.showToolbar(true);
        activity.setToolbarTitle(R.string.accident_contact_title);
        activity.setToolbarTitleColor(R.color.white);

        activity.showToolbarRightLayout(false);
        activity.showToolbarRightImageView(false);
        activity.clearToolbarBackIcon();


        // Not attached to the container; the returned root is added by the fragment framework.
        binding = AccidentContactBinding.inflate(inflater, container, false);
        final View rootView = binding.getRoot();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment holds no views after they are destroyed; getBinding must not be
        // called after this.
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context context = getContext();
        // The grid is set up only when a context is present, while the buttons below are wired in
        // either case.
        if (context != null) {
            final RecyclerView recyclerView = getBinding().accidentClaimList;
            final AccidentClaimContactAdapter adapter = new AccidentClaimContactAdapter(context, claimList, this);
            // The list's height is set explicitly below from listHeight rather than from its
            // contents.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
            // Raw Flexbox integer values set direction, wrapping, main-axis justification and
            // cross-axis alignment so cells flow into wrapping rows.
            layoutManager.setFlexDirection(0);
            layoutManager.setFlexWrap(1);
            layoutManager.setJustifyContent(4);
            layoutManager.setAlignItems(4);
            recyclerView.setLayoutManager(layoutManager);

            // Full width, the precomputed height, and a left margin equal to the one subtracted in
            // onCreate.
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight);
            layoutParams.setMargins((int) (leftMargin), 0, 0, 0);
            getBinding().accidentClaimList.setLayoutParams(layoutParams);
        }

        getBinding().btnCarAccident.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), CarAccidentActivity.class));
        });

        getBinding().btnRoadAssist.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), RoadAssistActivity.class));
        });

        getBinding().btnOverseasTripEmergency.setOnClickListener(v -> {
            Analytics.sendEvent(getContext(), DialEvent.KEY, DialEvent.VALUE_OVERSEAS);
            openInBrowser("https://www.insurance-company.example/service/travel/app/contact.html#anc-1");
        });
    }

    @Override
    public void onContactSelected(@NonNull String key) {
        final Intent intent;
        switch (key) {
            case "CLAIM_LIST_KEY_FIRE":
                Analytics.sendEvent(getContext(), DialEvent.KEY, DialEvent.VALUE_HOUSE);
                intent = new Intent(getContext(), HomeAccidentActivity.class);
                break;
            case "CLAIM_LIST_KEY_OVERSEAS_TRIP":
                Analytics.sendEvent(getContext(), DialEvent.KEY, DialEvent.VALUE_OVERSEAS_TRIP);
                intent = new Intent(getContext(), OverseasTripAccidentActivity.class);
                break;
            case "CLAIM_LIST_KEY_LIFE":
                Analytics.sendEvent(getContext(), DialEvent.KEY, DialEvent.VALUE_LIFE);
                openInBrowser("https://www.life-insurance.example/keiyaku/tetsuzuki/");
                return;
            case "CLAIM_LIST_KEY_INJURY":
                Analytics.sendEvent(getContext(), DialEvent.KEY, DialEvent.VALUE_INJURY_MILOGIN);
                openInBrowser("https://wcs.insurance-company.example/mypage/dfw/customer_rp/MY/SONOTA_JIKO");
                return;
            case "CLAIM_LIST_KEY_OTHER":
                Analytics.sendEvent(getContext(), DialEvent.KEY, DialEvent.VALUE_OTHER);
                openInBrowser("https://wcs.insurance-company.example/mypage/dfw/customer_rp/MY/SONOTA_JIKO");
                return;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public boolean allowsBack() {
        return false;
    }

    @Override
    public boolean isModal() {
        return true;
    }
}
