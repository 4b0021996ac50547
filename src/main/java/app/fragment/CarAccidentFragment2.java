/*
 * Shows a car-accident guide screen made of collapsible to-do cards and contact buttons, and hands
 * every button action to the hosting activity. onAttach picks up the host as a
 * MenuItemClickListener when it implements one. onViewCreated wires each card title to
 * toggleCardSection, and each action button to a handler that first checks
 * ValidationUtils.isClickAllowed and then calls dispatchMenuItem with a fixed item id. The binding
 * is held only between onCreateView and onDestroyView, so every handler reaches its views only
 * while the view exists.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import app.analytics.Analytics;
import app.callbacks.MenuItemClickListener;
import app.ui.binding.CarAccidentBinding;
import app.util.DisasterLog;
import app.util.TextUtil;
import app.util.ValidationUtils;
import app.util.ViewAnimations;

import elveto.activity.R;

public final class CarAccidentFragment2 extends BaseWebFragment {

    public static final Companion Companion = new Companion();

    private CarAccidentBinding viewBinding;
    private MenuItemClickListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored as null when the host does not implement MenuItemClickListener; dispatchMenuItem
        // then only logs and drops the click instead of failing.
        listener = context instanceof MenuItemClickListener menuListener ? menuListener : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        viewBinding = CarAccidentBinding.inflate(inflater, container, false);
        return getViewBinding().getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The two literal values fill the placeholders of the car_accident_online_contact_text
        // resource in order.
        getViewBinding().partsAccidentContactMenu.textAccidentContactText.setText(getString(R.string.car_accident_online_contact_text, "3", "10"));
        getViewBinding().partsAccidentContactMenu.btnOnlineAccidentContact.setOnClickListener(v -> onContactAgencyClick());
        getViewBinding().partsAccidentContactMenu.btnAccidentReceptionCenter.setOnClickListener(v -> onContactInsuranceClick());

        // ガイダンスホームページリンク
        String guidanceUrl = "https://www.insurer.example/service/songai/contact/#anc-04";
        String linkText = getResources().getString(R.string.car_accident_guidance_homepage);
        TextUtil.addLinks(guidanceUrl, linkText, getViewBinding().partsForDisabledCustomer.textCheckHomepage);
        // レスキュー呼びかけるカードクリックイベント
        getViewBinding().accidentTodoRescue.layoutRescueTitle.setOnClickListener(v -> toggleRescueCard());
        getViewBinding().accidentTodoRescue.btnRescueCallAmbulance.setOnClickListener(v -> onRescueCallClick());
        // 警察を呼びかけるカードクリックイベント
        getViewBinding().accidentTodoCallPolice.layoutCallPoliceTitle.setOnClickListener(v -> toggleCallPoliceCard());
        getViewBinding().accidentTodoCallPolice.btnCallPolice.setOnClickListener(v -> onCallPoliceClick());
        // 目撃者確認カードクリックイベント
        getViewBinding().accidentTodoCheckWitness.layoutCheckWitnessTitle.setOnClickListener(v -> toggleCheckWitnessCard());
        // 代理店連絡カードクリックイベント
        getViewBinding().accidentTodoContactAgency.layoutContactAgencyTmnfTitle.setOnClickListener(v -> toggleContactAgencyCard());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recorded on every resume, so returning to this screen from another one is counted again.
        Analytics.trackScreen(getContext(), "h4_2_car");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released here so the fragment does not keep the destroyed view tree; getViewBinding
        // returns null from now until the next onCreateView.
        viewBinding = null;
    }

    private void onContactAgencyClick() {
        // A click rejected by isClickAllowed neither dispatches nor logs anything.
        if (!ValidationUtils.isClickAllowed()) {
            return;
        }
        // No data bundle is sent, so the host tells the actions apart only by the item id.
        dispatchMenuItem(422, null);
    }

    private void onContactInsuranceClick() {
        if (!ValidationUtils.isClickAllowed()) {
            return;
        }
        dispatchMenuItem(423, null);
    }

    // レスキュー呼びかける section
    private void toggleRescueCard() {
        LinearLayout content = getViewBinding().accidentTodoRescue.layoutRescueContent;
        ImageView arrow = getViewBinding().accidentTodoRescue.imageRescueArrow;
        toggleCardSection(content, arrow);
    }

    private void onRescueCallClick() {
        if (!ValidationUtils.isClickAllowed()) {
            return;
        }
        // The menu item is dispatched before the screen-view event, so the event is tracked even
        // when no listener is attached.
        dispatchMenuItem(43, null);
        Analytics.trackScreen(getContext(), "h4_2_1_119conf");
    }

    // 警察を呼びかける section
    private void toggleCallPoliceCard() {
        LinearLayout content = getViewBinding().accidentTodoCallPolice.layoutCallPoliceContent;
        ImageView arrow = getViewBinding().accidentTodoCallPolice.imageCallPoliceArrow;
        toggleCardSection(content, arrow);
    }

    private void onCallPoliceClick() {
        if (!ValidationUtils.isClickAllowed()) {
            return;
        }
        dispatchMenuItem(44, null);
        Analytics.trackScreen(getContext(), "h4_2_2_110conf");
    }

    // 目撃者確認 section
    private void toggleCheckWitnessCard() {
        LinearLayout content = getViewBinding().accidentTodoCheckWitness.layoutCheckWitnessContent;
        ImageView arrow = getViewBinding().accidentTodoCheckWitness.imageCheckWitnessArrow;
        toggleCardSection(content, arrow);
    }

    // 代理店連絡 section
    private void toggleContactAgencyCard() {
        LinearLayout content = getViewBinding().accidentTodoContactAgency.layoutContactAgencyTmnfContent;
        ImageView arrow = getViewBinding().accidentTodoContactAgency.imageContactAgencyTmnfArrow;
        toggleCardSection(content, arrow);
    }

    private void toggleCardSection(View contentView, ImageView arrowView) {
        // Visibility is the only state kept: VISIBLE content counts as expanded, while GONE or
        // INVISIBLE counts as collapsed.
        boolean isExpanded = contentView.getVisibility() == View.VISIBLE;
        ViewAnimations.Companion animations = ViewAnimations.instance;
        if (isExpanded) {
            animations.collapse(contentView);
        } else {
            animations.expand(contentView);
        }
        // The arrow shows the new state. For a collapsed card, isExpanded is false, so expand runs
        // and the up arrow is set; a second click collapses the card and sets the down arrow.
        int iconRes = isExpanded ? R.drawable.accident_icon_arrow_down : R.drawable.accident_icon_arrow_up;
        arrowView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), iconRes, null));
    }

    private void dispatchMenuItem(final int itemId, final Bundle data) {
        // The log records whether a listener is attached, which explains a click that had no
        // effect.
        DisasterLog.logDebugWithTag(
                "CarAccidentFragment",
                "menuItemClickListener:" + (listener == null ? "null" : "not null") + ", itemId:" + itemId
        );
        // Copying the field to a local keeps the null check and the call on the same reference.
        final MenuItemClickListener localListener = listener;
        if (localListener != null) {
            localListener.onMenuItemClick(itemId, data);
        }
    }

    /**
     * Returns null outside the onCreateView to onDestroyView window; every caller assumes the view
     * exists.
     */
    private CarAccidentBinding getViewBinding() {
        return viewBinding;
    }
    /**
     * Has no members; the private constructor leaves the static Companion field as its only
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }

}
