/*
 * Binds a CardView-rooted layout to nine required child views and exposes them through public
 * final fields. bind checks each ID in a fixed order and builds the instance only when all nine
 * are found; otherwise it throws a NullPointerException naming the first missing one. Several IDs
 * here, such as image_warning, text_warning_message, text_call_ambulance and
 * text_card_number_4_1_title, are also looked up by other bindings. Each lookup searches only
 * below its own root, so the IDs do not clash between those bindings.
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

public final class FireBinding {
    private final CardView rootView;

    /**
     * Two fields are ConstraintLayouts, this one and layoutFireTitle. The layout must use that
     * type for both IDs, or the assignment cast at lookup throws ClassCastException.
     */
    public final ConstraintLayout btnFireCallAmbulance;

    public final ImageView imageFireArrow;

    public final ImageView imageWarning;

    public final LinearLayout layoutFireContent;

    public final ConstraintLayout layoutFireTitle;

    public final TextView textCallAmbulance;

    /**
     * Field names drop the underscores from their IDs, so text_card_number_4_1_title becomes
     * textCardNumber41Title. This ID also appears in the InjuredPersonBinding lookups, but each
     * binding searches its own root.
     */
    public final TextView textCardNumber41Title;

    public final TextView textCardNumber42;

    public final TextView textWarningMessage;

    /**
     * Private, so every instance comes from bind with all nine references non-null. The
     * constructor only assigns them.
     */
    private FireBinding(CardView rootView, ConstraintLayout btnFireCallAmbulance,
            ImageView imageFireArrow, ImageView imageWarning, LinearLayout layoutFireContent,
            ConstraintLayout layoutFireTitle, TextView textCallAmbulance,
            TextView textCardNumber41Title, TextView textCardNumber42, TextView textWarningMessage) {
        this.rootView = rootView;
        this.btnFireCallAmbulance = btnFireCallAmbulance;
        this.imageFireArrow = imageFireArrow;
        this.imageWarning = imageWarning;
        this.layoutFireContent = layoutFireContent;
        this.layoutFireTitle = layoutFireTitle;
        this.textCallAmbulance = textCallAmbulance;
        this.textCardNumber41Title = textCardNumber41Title;
        this.textCardNumber42 = textCardNumber42;
        this.textWarningMessage = textWarningMessage;
    }

    /**
     * The root must be a CardView with all nine IDs below it. The child lookup never matches the
     * root itself. If a root held two views with the same ID, the lookup would return only one of
     * them.
     */
    public static FireBinding bind(View rootView) {
        int id;
        missingId: {
            // Lookups run in field order, so the first missing ID in this sequence is the one
            // named in the error.
            id = R.id.btn_fire_call_ambulance;
            ConstraintLayout btnFireCallAmbulance = ViewBindings.findChildViewById(rootView, id);
            if (btnFireCallAmbulance == null) {
                break missingId;
            }

            id = R.id.image_fire_arrow;
            ImageView imageFireArrow = ViewBindings.findChildViewById(rootView, id);
            if (imageFireArrow == null) {
                break missingId;
            }

            id = R.id.image_warning;
            ImageView imageWarning = ViewBindings.findChildViewById(rootView, id);
            if (imageWarning == null) {
                break missingId;
            }

            id = R.id.layout_fire_content;
            LinearLayout layoutFireContent = ViewBindings.findChildViewById(rootView, id);
            if (layoutFireContent == null) {
                break missingId;
            }

            id = R.id.layout_fire_title;
            ConstraintLayout layoutFireTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutFireTitle == null) {
                break missingId;
            }

            id = R.id.text_call_ambulance;
            TextView textCallAmbulance = ViewBindings.findChildViewById(rootView, id);
            if (textCallAmbulance == null) {
                break missingId;
            }

            id = R.id.text_card_number_4_1_title;
            TextView textCardNumber41Title = ViewBindings.findChildViewById(rootView, id);
            if (textCardNumber41Title == null) {
                break missingId;
            }

            id = R.id.text_card_number_4_2;
            TextView textCardNumber42 = ViewBindings.findChildViewById(rootView, id);
            if (textCardNumber42 == null) {
                break missingId;
            }

            id = R.id.text_warning_message;
            TextView textWarningMessage = ViewBindings.findChildViewById(rootView, id);
            if (textWarningMessage == null) {
                break missingId;
            }

            // Reached only after all nine checks pass. The arguments follow the constructor's
            // parameter order exactly.
            return new FireBinding((CardView) rootView, btnFireCallAmbulance, imageFireArrow, imageWarning, layoutFireContent, layoutFireTitle, textCallAmbulance, textCardNumber41Title, textCardNumber42, textWarningMessage);
        }

        // id still holds the ID of the failed lookup. If image_warning is the first one missing,
        // the message ends in id/image_warning.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
