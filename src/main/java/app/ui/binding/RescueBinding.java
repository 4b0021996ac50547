/*
 * Binds a CardView-rooted layout to fifteen required child views and exposes them as public final
 * fields. They are a ConstraintLayout button, a card-number image, an arrow, three dot images,
 * content and title containers, and seven TextViews, six of which form situation, what and where
 * text and title pairs. bind checks each ID in a fixed order and stops at the first missing one
 * with a NullPointerException that names it. The constructor is private, so no instance exists
 * with a null view.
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

public final class RescueBinding {
    private final CardView rootView;

    /**
     * Like layoutRescueTitle, this must be a ConstraintLayout in the layout. A different view type
     * under the ID makes the assignment cast at lookup throw ClassCastException.
     */
    public final ConstraintLayout btnRescueCallAmbulance;

    public final ImageView imageCardNumber1;

    public final ImageView imageRescueArrow;

    /**
     * The three dot images each have their own ID, image_rescue_dot1 to dot3, and their own check.
     * Removing any one of them from the layout makes bind fail.
     */
    public final ImageView imageRescueDot1;

    public final ImageView imageRescueDot2;

    public final ImageView imageRescueDot3;

    public final LinearLayout layoutRescueContent;

    public final ConstraintLayout layoutRescueTitle;

    /**
     * Uses the text_call_ambulance ID, which the Fire and Injured bindings also look up. Each
     * binding finds it only within its own root.
     */
    public final TextView textCallAmbulance;

    /**
     * The six TextViews below come in text and title pairs for situation, what and where. Both
     * halves are required separately.
     */
    public final TextView textRescueSituationText;

    public final TextView textRescueSituationTitle;

    public final TextView textRescueWhatText;

    public final TextView textRescueWhatTitle;

    public final TextView textRescueWhereText;

    public final TextView textRescueWhereTitle;

    /**
     * Private, so instances come only from bind, with all fifteen references non-null. The
     * constructor just assigns them.
     */
    private RescueBinding(CardView rootView, ConstraintLayout btnRescueCallAmbulance,
            ImageView imageCardNumber1, ImageView imageRescueArrow, ImageView imageRescueDot1,
            ImageView imageRescueDot2, ImageView imageRescueDot3, LinearLayout layoutRescueContent,
            ConstraintLayout layoutRescueTitle, TextView textCallAmbulance,
            TextView textRescueSituationText, TextView textRescueSituationTitle,
            TextView textRescueWhatText, TextView textRescueWhatTitle, TextView textRescueWhereText,
            TextView textRescueWhereTitle) {
        this.rootView = rootView;
        this.btnRescueCallAmbulance = btnRescueCallAmbulance;
        this.imageCardNumber1 = imageCardNumber1;
        this.imageRescueArrow = imageRescueArrow;
        this.imageRescueDot1 = imageRescueDot1;
        this.imageRescueDot2 = imageRescueDot2;
        this.imageRescueDot3 = imageRescueDot3;
        this.layoutRescueContent = layoutRescueContent;
        this.layoutRescueTitle = layoutRescueTitle;
        this.textCallAmbulance = textCallAmbulance;
        this.textRescueSituationText = textRescueSituationText;
        this.textRescueSituationTitle = textRescueSituationTitle;
        this.textRescueWhatText = textRescueWhatText;
        this.textRescueWhatTitle = textRescueWhatTitle;
        this.textRescueWhereText = textRescueWhereText;
        this.textRescueWhereTitle = textRescueWhereTitle;
    }

    /**
     * The root must be a CardView containing all fifteen IDs as descendants, because the lookup
     * does not consider the root itself. A missing ID ends in NullPointerException and a wrong
     * type in ClassCastException.
     */
    public static RescueBinding bind(View rootView) {
        // Kept outside the labelled block so that the code after a break can report which ID
        // failed.
        int id;
        missingId: {
            // Checks follow field order, so the first missing ID in this sequence is the one
            // reported. With image_rescue_dot2 and text_rescue_where_title both absent, only
            // image_rescue_dot2 is named.
            id = R.id.btn_rescue_call_ambulance;
            ConstraintLayout btnRescueCallAmbulance = ViewBindings.findChildViewById(rootView, id);
            if (btnRescueCallAmbulance == null) {
                break missingId;
            }

            id = R.id.image_card_number_1;
            ImageView imageCardNumber1 = ViewBindings.findChildViewById(rootView, id);
            if (imageCardNumber1 == null) {
                break missingId;
            }

            id = R.id.image_rescue_arrow;
            ImageView imageRescueArrow = ViewBindings.findChildViewById(rootView, id);
            if (imageRescueArrow == null) {
                break missingId;
            }

            id = R.id.image_rescue_dot1;
            ImageView imageRescueDot1 = ViewBindings.findChildViewById(rootView, id);
            if (imageRescueDot1 == null) {
                break missingId;
            }

            id = R.id.image_rescue_dot2;
            ImageView imageRescueDot2 = ViewBindings.findChildViewById(rootView, id);
            if (imageRescueDot2 == null) {
                break missingId;
            }

            id = R.id.image_rescue_dot3;
            ImageView imageRescueDot3 = ViewBindings.findChildViewById(rootView, id);
            if (imageRescueDot3 == null) {
                break missingId;
            }

            id = R.id.layout_rescue_content;
            LinearLayout layoutRescueContent = ViewBindings.findChildViewById(rootView, id);
            if (layoutRescueContent == null) {
                break missingId;
            }

            id = R.id.layout_rescue_title;
            ConstraintLayout layoutRescueTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutRescueTitle == null) {
                break missingId;
            }

            id = R.id.text_call_ambulance;
            TextView textCallAmbulance = ViewBindings.findChildViewById(rootView, id);
            if (textCallAmbulance == null) {
                break missingId;
            }

            // Each pair is checked text first, then title. If the whole situation pair is missing,
            // the error names text_rescue_situation_text.
            id = R.id.text_rescue_situation_text;
            TextView textRescueSituationText = ViewBindings.findChildViewById(rootView, id);
            if (textRescueSituationText == null) {
                break missingId;
            }

            id = R.id.text_rescue_situation_title;
            TextView textRescueSituationTitle = ViewBindings.findChildViewById(rootView, id);
            if (textRescueSituationTitle == null) {
                break missingId;
            }

            id = R.id.text_rescue_what_text;
            TextView textRescueWhatText = ViewBindings.findChildViewById(rootView, id);
            if (textRescueWhatText == null) {
                break missingId;
            }

            id = R.id.text_rescue_what_title;
            TextView textRescueWhatTitle = ViewBindings.findChildViewById(rootView, id);
            if (textRescueWhatTitle == null) {
                break missingId;
            }

            id = R.id.text_rescue_where_text;
            TextView textRescueWhereText = ViewBindings.findChildViewById(rootView, id);
            if (textRescueWhereText == null) {
                break missingId;
            }

            // The last check. Passing it means all fifteen locals are non-null and construction
            // cannot fail.
            id = R.id.text_rescue_where_title;
            TextView textRescueWhereTitle = ViewBindings.findChildViewById(rootView, id);
            if (textRescueWhereTitle == null) {
                break missingId;
            }

            // The arguments follow the constructor's order. The six adjacent TextViews would still
            // compile if two were swapped, but the wrong views would then be bound.
            return new RescueBinding((CardView) rootView, btnRescueCallAmbulance, imageCardNumber1, imageRescueArrow, imageRescueDot1, imageRescueDot2, imageRescueDot3, layoutRescueContent, layoutRescueTitle, textCallAmbulance, textRescueSituationText, textRescueSituationTitle, textRescueWhatText, textRescueWhatTitle, textRescueWhereText, textRescueWhereTitle);
        }

        // getResourceName expands the failed ID into its package:type/entry form. For example, the
        // message ends in id/image_rescue_arrow when the third lookup fails.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
