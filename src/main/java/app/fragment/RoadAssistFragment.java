/*
 * Shows the road assistance screen through view binding and wires its cards in onViewCreated.
 * Contact and emergency-call buttons send fixed menu item IDs to the host's MenuItemClickListener,
 * and title rows expand or collapse their detail sections. Click handlers are static methods that
 * receive the fragment. Each call button first asks ValidationUtils.isClickAllowed(), so a
 * rejected tap does nothing. binding is valid only between onCreateView and onDestroyView, and
 * when the listener is null, dispatches are only logged.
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
import app.ui.binding.FragmentRoadassistBinding;
import app.util.DisasterLog;
import app.util.TextUtil;
import app.util.ValidationUtils;
import app.util.ViewAnimations;

import elveto.activity.R;

/**
 * ロードアシストフラグメント
 */
public final class RoadAssistFragment extends BaseWebFragment {

    /**
     * Taken from the context in onAttach; null when the host does not implement
     * MenuItemClickListener.
     */
    private MenuItemClickListener listener;
    private FragmentRoadassistBinding binding;

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(getContext(), "h4_4_roadassist");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = context instanceof MenuItemClickListener
                ? (MenuItemClickListener) context
                : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        binding = FragmentRoadassistBinding.inflate(inflater, parent, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the old view hierarchy; handlers that read
        // instance.binding assume the view still exists.
        this.binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Texts and listeners are set here rather than in onCreateView, after the binding has been
        // inflated and its root returned.
        super.onViewCreated(view, savedInstanceState);

        // オンラインお問い合わせカード
        binding.partsAccidentContactMenu.textCompanyTitle.setVisibility(View.GONE);
        // サブタイトル変更対応
        binding.partsAccidentContactMenu.textAccidentContactTitle.setText(getString(R.string.roadassist_online_contact_title));
        // 文章変更対応
        binding.partsAccidentContactMenu.textAccidentContactText.setText(
                getString(R.string.car_accident_online_contact_text, "3", "10"));
        // ボタン
        binding.partsAccidentContactMenu.btnOnlineAccidentContact.setOnClickListener(v ->
                onContactCallClick(this, v));


        // 電話お問い合わせカード
        // サブタイトル変更対応
        binding.partsAccidentContactMenu.textAccidentReceptionCenterTitle.setText(getString(R.string.roadassist_call_title));
        // ボタン
        binding.partsAccidentContactMenu.btnAccidentReceptionCenter.setOnClickListener(v ->
                onRoadAssistClick(this, v));


        // ご案内メッセージ
        binding.partsForDisabledCustomer.textCheckHomepage.setText(R.string.roadassist_guidance_message);
        // Runs after the guidance text has been set, since a later setText would replace the text
        // the links are added to; the linked label comes from car_accident_guidance_homepage.
        TextUtil.addLinks(
                "https://www.insurer.example/service/songai/contact/#anc-04",
                getResources().getString(R.string.car_accident_guidance_homepage),
                binding.partsForDisabledCustomer.textCheckHomepage
        );

        // 注意喚起・危険表示の場合のカード

        // 詳細開閉ボタン
        binding.cardAccidentTodoWarnsDanger.layoutWarnsDangerTitle.setOnClickListener(v ->
                toggleWarnsDangerContent(this, v));

        // 人身傷害の場合のカード
        // 詳細開閉ボタン
        binding.cardAccidentTodoInjuredPerson.layoutInjuredPersonTitle.setOnClickListener(v ->
                toggleInjuredPersonContent(this, v));
        // 通報ボタン
        binding.cardAccidentTodoInjuredPerson.btnInjuredPersonCallAmbulance.setOnClickListener(v ->
                onInjuredPersonCallClick(this, v));

        // 車両火災の場合のカード

        // 詳細開閉ボタン
        binding.cardAccidentTodoFire.layoutFireTitle.setOnClickListener(v ->
                toggleFireContent(this, v));

        // 通報ボタン
        binding.cardAccidentTodoFire.btnFireCallAmbulance.setOnClickListener(v ->
                onFireCallClick(this, v));
    }

    /**
     * 交通事故による損害のお問い合わせクリック時の処理
     */
    private static void onContactCallClick(RoadAssistFragment instance, View clickedView) {
        // 連打禁止
        if (!ValidationUtils.isClickAllowed()) return;
        // Sends item ID 422 with no data; what it opens is decided by the host's listener.
        instance.dispatchMenuItemClick(422, null);
    }

    /**
     * ロードアシストクリック時の処理
     */
    private static void onRoadAssistClick(RoadAssistFragment instance, View clickedView) {
        // 連打禁止
        if (!ValidationUtils.isClickAllowed()) return;
        // Same path as the online contact button, but with item ID 423.
        instance.dispatchMenuItemClick(423, null);
    }

    /**
     * 注意喚起・危険表示
     * 詳細押下時の処理
     */
    private static void toggleWarnsDangerContent(RoadAssistFragment instance, View clickedView) {
        // Each toggle handler pairs one card's content layout with that card's arrow and leaves
        // the work to toggleDetails.
        LinearLayout infoParts = instance.binding.cardAccidentTodoWarnsDanger.layoutWarnsDangerContent;
        ImageView arrow = instance.binding.cardAccidentTodoWarnsDanger.imageWarnsDangerArrow;
        instance.toggleDetails(infoParts, arrow);
    }

    /**
     * 人身傷害
     * 詳細閉じる、詳細開くボタン押下時の処理
     */
    private static void toggleInjuredPersonContent(RoadAssistFragment instance, View clickedView) {
        LinearLayout infoParts = instance.binding.cardAccidentTodoInjuredPerson.layoutInjuredPersonContent;
        ImageView arrow = instance.binding.cardAccidentTodoInjuredPerson.imageInjuredPersonArrow;
        instance.toggleDetails(infoParts, arrow);
    }

    /**
     * 人身傷害
     * 通報ボタン押下時の処理
     */
    private static void onInjuredPersonCallClick(RoadAssistFragment instance, View clickedView) {
        // 連打禁止
        if (!ValidationUtils.isClickAllowed()) return;

        // Dispatches the same item ID 43 as the fire card's call button; the two differ only in
        // the analytics screen name recorded afterwards.
        instance.dispatchMenuItemClick(43, null);

        Analytics.trackScreen(instance.getContext(), "h4_2_1_119conf");
    }

    /**
     * 車両火災
     * 詳細閉じる、詳細開くボタン押下時の処理
     */
    private static void toggleFireContent(RoadAssistFragment instance, View clickedView) {
        LinearLayout infoParts = instance.binding.cardAccidentTodoFire.layoutFireContent;
        ImageView arrow = instance.binding.cardAccidentTodoFire.imageFireArrow;
        instance.toggleDetails(infoParts, arrow);
    }

    /**
     * 車両火災
     * 通報ボタン押下時の処理
     */
    private static void onFireCallClick(RoadAssistFragment instance, View clickedView) {
        // 連打禁止
        if (!ValidationUtils.isClickAllowed()) return;

        instance.dispatchMenuItemClick(43, null);

        Analytics.trackScreen(instance.getContext(), "h4_4_1_119conf");
    }

    /**
     * 詳細の表示、非表示の切り替え処理
     * @param details　詳細部品
     * @param iconArrow　詳細矢印アイコン
     */
    private void toggleDetails(View details, ImageView iconArrow) {
        // Current visibility is the only state. A VISIBLE section collapses and gets the down
        // arrow, while any other visibility (INVISIBLE or GONE) expands and gets the up arrow. The
        // arrow choice uses isVisible as read before the animation starts, so it matches the state
        // being moved to.
        boolean isVisible = details.getVisibility() == View.VISIBLE;

        if(isVisible) {
            ViewAnimations.instance.collapse(details);
        } else {
            ViewAnimations.instance.expand(details);
        }

        iconArrow.setImageDrawable(
                ResourcesCompat.getDrawable(getResources(),
                        isVisible ?
                                R.drawable.accident_icon_arrow_down :
                                R.drawable.accident_icon_arrow_up,
                        null)
        );
    }

    /**
     * Logs whether a listener is set, together with the item ID, then calls the listener only when
     * it is non-null, so a host without MenuItemClickListener gets nothing beyond the log line.
     */
    private void dispatchMenuItemClick(final int itemId, final Bundle data) {
        DisasterLog.logDebugWithTag("RoadAssistFragment", "menuItemClickListener:"
                + (this.listener == null ? "null" : "not null")
                + ", itemId:" + itemId);
        if(this.listener != null) {
            this.listener.onMenuItemClick(itemId, data);
        }
    }
}
