/*
 * Builds the car accident guidance screen from a view binding. onViewCreated fills in the online
 * contact text, turns two guidance strings into links through TextUtil.addLinks, and wires click
 * listeners on the contact buttons and the five to-do cards. The two contact buttons and the
 * action rows of the first two cards first pass a ValidationUtils.isClickAllowed check, then send
 * numeric item ids to the host activity through the MenuItemClickListener captured in onAttach.
 * Each card header instead expands or collapses that card's content through toggleCard, which also
 * swaps the card's arrow icon. The binding lives only between onCreateView and onDestroyView.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.analytics.Analytics;

import app.callbacks.MenuItemClickListener;

import app.ui.binding.HomeAccidentBinding;

import app.util.DisasterLog;
import app.util.TextUtil;
import app.util.ValidationUtils;
import app.util.ViewAnimations;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import elveto.activity.R;

/**
 * 車の事故受付(123)のフラグメント
 */
public final class CarAccidentFragment extends BaseWebFragment {

    public static final Companion Companion = new Companion(null);
    /**
     * Set in onCreateView and cleared in onDestroyView; getBinding throws outside that window.
     */
    private HomeAccidentBinding binding;
    /**
     * Null when the host does not implement MenuItemClickListener; dispatches then only log.
     */
    private MenuItemClickListener menuItemListener;

    /**
     * Empty holder; its marker constructor only delegates to the private one so that the static
     * Companion field can be built.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Throws through Intrinsics.checkNotNull if the binding is null, so the handlers that call it
     * must only run while the view exists.
     */
    private final HomeAccidentBinding getBinding() {
        HomeAccidentBinding carAccidentBinding = this.binding;
        Intrinsics.checkNotNull(carAccidentBinding);
        return carAccidentBinding;
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // Conditional cast: a host without the interface yields null rather than a
        // ClassCastException.
        this.menuItemListener = context instanceof MenuItemClickListener ? (MenuItemClickListener) context : null;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        this.binding = HomeAccidentBinding.inflate(inflater, viewGroup, false);
        return getBinding().getRoot();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // Reported on every resume, separately from the per-button events sent by the first two
        // cards.
        Analytics.trackScreen(getContext(), "h4_3_home");
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        TextView textView = getBinding().onlineContact.textAccidentContactText;
        // The format arguments are the strings 3 and 5, substituted into the resource's
        // placeholders in order.
        textView.setText(getString(R.string.car_accident_online_contact_text, "3", "5"));
        // Every listener below is an anonymous class that passes the fragment into a static
        // handler; none of the handlers uses the clicked view.
        getBinding().onlineContact.btnOnlineAccidentContact.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CarAccidentFragment.onPrimaryContactClick(CarAccidentFragment.this, view);
            }
        });
        getBinding().onlineContact.btnAccidentReceptionCenter.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CarAccidentFragment.onSecondaryContactClick(CarAccidentFragment.this, view);
            }
        });
        // Each addLinks call pairs a fixed page address with the display text and the TextView
        // that shows it.
        TextUtil.addLinks("https://www.insurer.example/service/songai/contact/#anc-04", getResources().getString(R.string.car_accident_guidance_homepage), getBinding().guidance.textCheckHomepage);
        TextUtil.addLinks("https://www.sonpo.or.jp/news/caution/syuri.html", getResources().getString(R.string.house_accident_link_detail), getBinding().linkDetail);
        // The headers of all five cards toggle their content; only the first two cards also get a
        // listener on an action row.
        getBinding().todo1Card.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CarAccidentFragment.onTodo1HeaderClick(CarAccidentFragment.this, view);
            }
        });
        getBinding().todo1Card.fireCallAmbulanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CarAccidentFragment.onTodo1ButtonClick(CarAccidentFragment.this, view);
            }
        });
        getBinding().todo2Card.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CarAccidentFragment.onTodo2HeaderClick(CarAccidentFragment.this, view);
            }
        });
        getBinding().todo2Card.callPoliceLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CarAccidentFragment.onTodo2ButtonClick(CarAccidentFragment.this, view);
            }
        });
        getBinding().todo3Card.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CarAccidentFragment.onTodo3HeaderClick(CarAccidentFragment.this, view);
            }
        });
        getBinding().todo4Card.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CarAccidentFragment.onTodo4HeaderClick(CarAccidentFragment.this, view);
            }
        });
        getBinding().todo5Card.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CarAccidentFragment.onTodo5HeaderClick(CarAccidentFragment.this, view);
            }
        });
    }

    /**
     * Guarded by ValidationUtils.isClickAllowed; when the click is allowed, item id 422 goes to
     * the host listener, and the second contact button sends 423 the same way.
     */
    private static final void onPrimaryContactClick(CarAccidentFragment carAccidentFragment, View view) {
        Intrinsics.checkNotNullParameter(carAccidentFragment, "this$0");
        if (!ValidationUtils.isClickAllowed()) {
            return;
        }
        carAccidentFragment.dispatchMenuItemClick(422, null);
    }

    private static final void onSecondaryContactClick(CarAccidentFragment carAccidentFragment, View view) {
        Intrinsics.checkNotNullParameter(carAccidentFragment, "this$0");
        if (!ValidationUtils.isClickAllowed()) {
            return;
        }
        carAccidentFragment.dispatchMenuItemClick(423, null);
    }

    /**
     * Takes the first card's content layout and arrow from the binding, asserts both are non-null,
     * and hands them to toggleCard; the other four header handlers follow the same steps with
     * their own card.
     */
    private static final void onTodo1HeaderClick(CarAccidentFragment carAccidentFragment, View view) {
        Intrinsics.checkNotNullParameter(carAccidentFragment, "this$0");
        LinearLayout linearLayout = carAccidentFragment.getBinding().todo1Card.contentLayout;
        // checkNotNullExpressionValue throws, with the given expression text as its message, if
        // the binding field is null.
        Intrinsics.checkNotNullExpressionValue(linearLayout, "viewBinding.cardHomeAcci…tHomeAccidentTodo1Content");
        ImageView imageView = carAccidentFragment.getBinding().todo1Card.arrowImage;
        Intrinsics.checkNotNullExpressionValue(imageView, "viewBinding.cardHomeAcci…ageHomeAccidentTodo1Arrow");
        carAccidentFragment.toggleCard(linearLayout, imageView);
    }

    /**
     * Only after the click guard passes does it dispatch item id 43 and then report the analytics
     * screen, so a rejected tap sends neither.
     */
    private static final void onTodo1ButtonClick(CarAccidentFragment carAccidentFragment, View view) {
        Intrinsics.checkNotNullParameter(carAccidentFragment, "this$0");
        if (!ValidationUtils.isClickAllowed()) {
            return;
        }
        carAccidentFragment.dispatchMenuItemClick(43, null);
        Analytics.trackScreen(carAccidentFragment.getContext(), "h4_4_1_119conf");
    }

    private static final void onTodo2HeaderClick(CarAccidentFragment carAccidentFragment, View view) {
        Intrinsics.checkNotNullParameter(carAccidentFragment, "this$0");
        LinearLayout linearLayout = carAccidentFragment.getBinding().todo2Card.contentLayout;
        Intrinsics.checkNotNullExpressionValue(linearLayout, "viewBinding.cardHomeAcci…tHomeAccidentTodo2Content");
        ImageView imageView = carAccidentFragment.getBinding().todo2Card.arrowImage;
        Intrinsics.checkNotNullExpressionValue(imageView, "viewBinding.cardHomeAcci…ageHomeAccidentTodo2Arrow");
        carAccidentFragment.toggleCard(linearLayout, imageView);
    }

    /**
     * Mirrors the first card's action: item id 44 is dispatched first, then this card's own
     * analytics screen is reported.
     */
    private static final void onTodo2ButtonClick(CarAccidentFragment carAccidentFragment, View view) {
        Intrinsics.checkNotNullParameter(carAccidentFragment, "this$0");
        if (!ValidationUtils.isClickAllowed()) {
            return;
        }
        carAccidentFragment.dispatchMenuItemClick(44, null);
        Analytics.trackScreen(carAccidentFragment.getContext(), "h4_2_2_110conf");
    }

    /**
     * The third to fifth cards have no action row listener; their headers only toggle.
     */
    private static final void onTodo3HeaderClick(CarAccidentFragment carAccidentFragment, View view) {
        Intrinsics.checkNotNullParameter(carAccidentFragment, "this$0");
        LinearLayout linearLayout = carAccidentFragment.getBinding().todo3Card.contentLayout;
        Intrinsics.checkNotNullExpressionValue(linearLayout, "viewBinding.cardHomeAcci…tHomeAccidentTodo3Content");
        ImageView imageView = carAccidentFragment.getBinding().todo3Card.arrowImage;
        Intrinsics.checkNotNullExpressionValue(imageView, "viewBinding.cardHomeAcci…ageHomeAccidentTodo3Arrow");
        carAccidentFragment.toggleCard(linearLayout, imageView);
    }

    private static final void onTodo4HeaderClick(CarAccidentFragment carAccidentFragment, View view) {
        Intrinsics.checkNotNullParameter(carAccidentFragment, "this$0");
        LinearLayout linearLayout = carAccidentFragment.getBinding().todo4Card.contentLayout;
        Intrinsics.checkNotNullExpressionValue(linearLayout, "viewBinding.cardHomeAcci…tHomeAccidentTodo4Content");
        ImageView imageView = carAccidentFragment.getBinding().todo4Card.arrowImage;
        Intrinsics.checkNotNullExpressionValue(imageView, "viewBinding.cardHomeAcci…ageHomeAccidentTodo4Arrow");
        carAccidentFragment.toggleCard(linearLayout, imageView);
    }

    private static final void onTodo5HeaderClick(CarAccidentFragment carAccidentFragment, View view) {
        Intrinsics.checkNotNullParameter(carAccidentFragment, "this$0");
        LinearLayout linearLayout = carAccidentFragment.getBinding().todo5Card.contentLayout;
        Intrinsics.checkNotNullExpressionValue(linearLayout, "viewBinding.cardHomeAcci…tHomeAccidentTodo5Content");
        ImageView imageView = carAccidentFragment.getBinding().todo5Card.arrowImage;
        Intrinsics.checkNotNullExpressionValue(imageView, "viewBinding.cardHomeAcci…ageHomeAccidentTodo5Arrow");
        carAccidentFragment.toggleCard(linearLayout, imageView);
    }

    /**
     * Logs the listener's presence and the id on every call, then forwards the id and the bundle,
     * which every caller here passes as null.
     */
    private final void dispatchMenuItemClick(int itemId, Bundle bundle) {
        DisasterLog.logDebugWithTag("CarAccidentFragment", "menuItemClickListener:" + (this.menuItemListener == null ? "null" : "not null") + ", itemId:" + itemId);
        MenuItemClickListener menuItemClickListener = this.menuItemListener;
        if (menuItemClickListener != null) {
            menuItemClickListener.onMenuItemClick(itemId, bundle);
        }
    }

    /**
     * カードの内容を開閉し、矢印アイコンを切り替える
     */
    private final void toggleCard(View view, ImageView imageView) {
        // This state is read before animating, so the arrow
        // below reflects the new state: open content collapses and shows the down arrow, closed
        // content expands and shows the up arrow.
        boolean isVisible = view.getVisibility() == View.VISIBLE;
        // ViewAnimations.instance supplies the collapse and expand animations applied to the
        // content view.
        ViewAnimations.Companion viewAnimations = ViewAnimations.instance;
        if (isVisible) {
            viewAnimations.collapse(view);
        } else {
            viewAnimations.expand(view);
        }
        // ResourcesCompat.getDrawable is given a null theme, so the arrow drawables are resolved
        // without theme attributes.
        imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), isVisible ? R.drawable.accident_icon_arrow_down : R.drawable.accident_icon_arrow_up, null));
    }
}
