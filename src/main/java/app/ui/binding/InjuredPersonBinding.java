/*
 * Binds a CardView-rooted layout to seven required child views and exposes them as public final
 * fields. bind checks each ID in turn, returns an instance only when all are present, and
 * otherwise throws a NullPointerException naming the first missing ID. The text_call_ambulance and
 * text_card_number_4_1_title IDs are shared with other bindings, but the search is confined to the
 * given root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import elveto.activity.R;

public final class InjuredPersonBinding {
    private final CardView rootView;

    /**
     * Declared as a ConstraintLayout, so the view under btn_injured_person_call_ambulance must be
     * that type or the lookup's cast fails.
     */
    public final ConstraintLayout btnInjuredPersonCallAmbulance;

    public final ImageView imageInjuredPersonArrow;

    public final LinearLayout layoutInjuredPersonContent;

    public final ConstraintLayout layoutInjuredPersonTitle;

    public final TextView textCallAmbulance;

    /**
     * textCardNumber41 and textCardNumber41Title come from two distinct IDs, text_card_number_4_1
     * and text_card_number_4_1_title. Each has its own null check.
     */
    public final TextView textCardNumber41;

    public final TextView textCardNumber41Title;

    /**
     * Private, so bind is the only caller, and it passes every reference non-null.
     */
    private InjuredPersonBinding(CardView rootView,
            ConstraintLayout btnInjuredPersonCallAmbulance, ImageView imageInjuredPersonArrow,
            LinearLayout layoutInjuredPersonContent, ConstraintLayout layoutInjuredPersonTitle,
            TextView textCallAmbulance, TextView textCardNumber41, TextView textCardNumber41Title) {
        this.rootView = rootView;
        this.btnInjuredPersonCallAmbulance = btnInjuredPersonCallAmbulance;
        this.imageInjuredPersonArrow = imageInjuredPersonArrow;
        this.layoutInjuredPersonContent = layoutInjuredPersonContent;
        this.layoutInjuredPersonTitle = layoutInjuredPersonTitle;
        this.textCallAmbulance = textCallAmbulance;
        this.textCardNumber41 = textCardNumber41;
        this.textCardNumber41Title = textCardNumber41Title;
    }

    /**
     * The root must be a CardView containing all seven IDs below it. The root itself is never
     * returned by the child lookup.
     */
    public static InjuredPersonBinding bind(View rootView) {
        int id;
        missingId: {
            // Checks run in field order. With both the button and the arrow image missing, only
            // btn_injured_person_call_ambulance is reported.
            id = R.id.btn_injured_person_call_ambulance;
            ConstraintLayout btnInjuredPersonCallAmbulance = ViewBindings.findChildViewById(rootView, id);
            if (btnInjuredPersonCallAmbulance == null) {
                break missingId;
            }

            id = R.id.image_injured_person_arrow;
            ImageView imageInjuredPersonArrow = ViewBindings.findChildViewById(rootView, id);
            if (imageInjuredPersonArrow == null) {
                break missingId;
            }

            id = R.id.layout_injured_person_content;
            LinearLayout layoutInjuredPersonContent = ViewBindings.findChildViewById(rootView, id);
            if (layoutInjuredPersonContent == null) {
                break missingId;
            }

            id = R.id.layout_injured_person_title;
            ConstraintLayout layoutInjuredPersonTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutInjuredPersonTitle == null) {
                break missingId;
            }

            // The same ID is looked up by the Fire and Rescue bindings. Here it resolves to
            // whichever matching view lies under this root.
            id = R.id.text_call_ambulance;
            TextView textCallAmbulance = ViewBindings.findChildViewById(rootView, id);
            if (textCallAmbulance == null) {
                break missingId;
            }

            id = R.id.text_card_number_4_1;
            TextView textCardNumber41 = ViewBindings.findChildViewById(rootView, id);
            if (textCardNumber41 == null) {
                break missingId;
            }

            id = R.id.text_card_number_4_1_title;
            TextView textCardNumber41Title = ViewBindings.findChildViewById(rootView, id);
            if (textCardNumber41Title == null) {
                break missingId;
            }

            // The arguments must keep the constructor's order. The three TextViews are adjacent
            // and would still compile if swapped.
            return new InjuredPersonBinding((CardView) rootView, btnInjuredPersonCallAmbulance, imageInjuredPersonArrow, layoutInjuredPersonContent, layoutInjuredPersonTitle, textCallAmbulance, textCardNumber41, textCardNumber41Title);
        }

        // id holds the last ID tried, so the message names the view that was missing. For example,
        // it ends in id/text_card_number_4_1 when that is the first absent ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
