/*
 * Binds a CardView-rooted layout to its nineteen required child views and exposes them as public
 * final fields. There are seven ImageViews, a LinearLayout, a ConstraintLayout and ten TextViews.
 * The TextViews come as title and content pairs under the labels how, when, where, who and why.
 * bind is the only factory: it checks each ID in a fixed order and throws a NullPointerException
 * that names the first one it cannot find. No view is optional, so a layout variant that leaves
 * any of them out cannot be bound.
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

public final class ContactAgencyTmnfBinding {
    /**
     * Holds the root passed to bind, cast to CardView. It is assigned once and never changes.
     */
    private final CardView rootView;

    public final ImageView imageCardNumber6;

    public final ImageView imageContactAgencyTmnfArrow;

    /**
     * The five dot images are found by five separate IDs, image_contact_agency_tmnf_dot1 to dot5.
     * Each one has to be present, and none of them is looked up by index or in a loop.
     */
    public final ImageView imageContactAgencyTmnfDot1;

    public final ImageView imageContactAgencyTmnfDot2;

    public final ImageView imageContactAgencyTmnfDot3;

    public final ImageView imageContactAgencyTmnfDot4;

    public final ImageView imageContactAgencyTmnfDot5;

    /**
     * This is a LinearLayout while the title container below is a ConstraintLayout. Each declared
     * type must match the layout, or the cast at its lookup throws ClassCastException.
     */
    public final LinearLayout layoutContactAgencyTmnfContent;

    public final ConstraintLayout layoutContactAgencyTmnfTitle;

    /**
     * The ten TextView fields form five title and content pairs. Each half of a pair has its own
     * ID and its own null check, so a layout with a title but no content still fails to bind.
     */
    public final TextView textContactAgencyTmnfHowContent;

    public final TextView textContactAgencyTmnfHowTitle;

    public final TextView textContactAgencyTmnfWhenContent;

    public final TextView textContactAgencyTmnfWhenTitle;

    public final TextView textContactAgencyTmnfWhereContent;

    public final TextView textContactAgencyTmnfWhereTitle;

    public final TextView textContactAgencyTmnfWhoContent;

    public final TextView textContactAgencyTmnfWhoTitle;

    public final TextView textContactAgencyTmnfWhyContent;

    public final TextView textContactAgencyTmnfWhyTitle;

    /**
     * Private, so every instance comes from bind with all nineteen views already non-null. The
     * constructor only stores the references, and its parameter order is the order that bind's
     * return statement must follow.
     */
    private ContactAgencyTmnfBinding(CardView rootView, ImageView imageCardNumber6,
            ImageView imageContactAgencyTmnfArrow, ImageView imageContactAgencyTmnfDot1,
            ImageView imageContactAgencyTmnfDot2, ImageView imageContactAgencyTmnfDot3,
            ImageView imageContactAgencyTmnfDot4, ImageView imageContactAgencyTmnfDot5,
            LinearLayout layoutContactAgencyTmnfContent,
            ConstraintLayout layoutContactAgencyTmnfTitle,
            TextView textContactAgencyTmnfHowContent, TextView textContactAgencyTmnfHowTitle,
            TextView textContactAgencyTmnfWhenContent, TextView textContactAgencyTmnfWhenTitle,
            TextView textContactAgencyTmnfWhereContent, TextView textContactAgencyTmnfWhereTitle,
            TextView textContactAgencyTmnfWhoContent, TextView textContactAgencyTmnfWhoTitle,
            TextView textContactAgencyTmnfWhyContent, TextView textContactAgencyTmnfWhyTitle) {
        this.rootView = rootView;
        this.imageCardNumber6 = imageCardNumber6;
        this.imageContactAgencyTmnfArrow = imageContactAgencyTmnfArrow;
        this.imageContactAgencyTmnfDot1 = imageContactAgencyTmnfDot1;
        this.imageContactAgencyTmnfDot2 = imageContactAgencyTmnfDot2;
        this.imageContactAgencyTmnfDot3 = imageContactAgencyTmnfDot3;
        this.imageContactAgencyTmnfDot4 = imageContactAgencyTmnfDot4;
        this.imageContactAgencyTmnfDot5 = imageContactAgencyTmnfDot5;
        this.layoutContactAgencyTmnfContent = layoutContactAgencyTmnfContent;
        this.layoutContactAgencyTmnfTitle = layoutContactAgencyTmnfTitle;
        this.textContactAgencyTmnfHowContent = textContactAgencyTmnfHowContent;
        this.textContactAgencyTmnfHowTitle = textContactAgencyTmnfHowTitle;
        this.textContactAgencyTmnfWhenContent = textContactAgencyTmnfWhenContent;
        this.textContactAgencyTmnfWhenTitle = textContactAgencyTmnfWhenTitle;
        this.textContactAgencyTmnfWhereContent = textContactAgencyTmnfWhereContent;
        this.textContactAgencyTmnfWhereTitle = textContactAgencyTmnfWhereTitle;
        this.textContactAgencyTmnfWhoContent = textContactAgencyTmnfWhoContent;
        this.textContactAgencyTmnfWhoTitle = textContactAgencyTmnfWhoTitle;
        this.textContactAgencyTmnfWhyContent = textContactAgencyTmnfWhyContent;
        this.textContactAgencyTmnfWhyTitle = textContactAgencyTmnfWhyTitle;
    }

    /**
     * The root must be a CardView holding all nineteen IDs as descendants. The lookup searches
     * below the root and never returns the root itself. A failure throws NullPointerException for
     * a missing ID or ClassCastException for a wrong type, and nothing is built.
     */
    public static ContactAgencyTmnfBinding bind(View rootView) {
        // Kept outside the labelled block so that the error path after a break still knows which
        // ID was being sought.
        int id;
        // Every failed check breaks to the code after this block. Control can leave the block
        // normally only through the return at its end.
        missingId: {
            // Checks run in field order, so the first missing ID in this sequence is the one
            // reported. If image_card_number_6 and text_contact_agency_tmnf_why_title are both
            // absent, the message names only image_card_number_6.
            id = R.id.image_card_number_6;
            ImageView imageCardNumber6 = ViewBindings.findChildViewById(rootView, id);
            if (imageCardNumber6 == null) {
                break missingId;
            }

            id = R.id.image_contact_agency_tmnf_arrow;
            ImageView imageContactAgencyTmnfArrow = ViewBindings.findChildViewById(rootView, id);
            if (imageContactAgencyTmnfArrow == null) {
                break missingId;
            }

            id = R.id.image_contact_agency_tmnf_dot1;
            ImageView imageContactAgencyTmnfDot1 = ViewBindings.findChildViewById(rootView, id);
            if (imageContactAgencyTmnfDot1 == null) {
                break missingId;
            }

            id = R.id.image_contact_agency_tmnf_dot2;
            ImageView imageContactAgencyTmnfDot2 = ViewBindings.findChildViewById(rootView, id);
            if (imageContactAgencyTmnfDot2 == null) {
                break missingId;
            }

            id = R.id.image_contact_agency_tmnf_dot3;
            ImageView imageContactAgencyTmnfDot3 = ViewBindings.findChildViewById(rootView, id);
            if (imageContactAgencyTmnfDot3 == null) {
                break missingId;
            }

            id = R.id.image_contact_agency_tmnf_dot4;
            ImageView imageContactAgencyTmnfDot4 = ViewBindings.findChildViewById(rootView, id);
            if (imageContactAgencyTmnfDot4 == null) {
                break missingId;
            }

            id = R.id.image_contact_agency_tmnf_dot5;
            ImageView imageContactAgencyTmnfDot5 = ViewBindings.findChildViewById(rootView, id);
            if (imageContactAgencyTmnfDot5 == null) {
                break missingId;
            }

            // The content container is checked before any of the TextViews. If it is absent, its
            // ID is reported even when the TextViews are missing too.
            id = R.id.layout_contact_agency_tmnf_content;
            LinearLayout layoutContactAgencyTmnfContent = ViewBindings.findChildViewById(rootView, id);
            if (layoutContactAgencyTmnfContent == null) {
                break missingId;
            }

            id = R.id.layout_contact_agency_tmnf_title;
            ConstraintLayout layoutContactAgencyTmnfTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutContactAgencyTmnfTitle == null) {
                break missingId;
            }

            // Each title and content pair is checked content first, then title. With both how
            // views missing, the error names text_contact_agency_tmnf_how_content.
            id = R.id.text_contact_agency_tmnf_how_content;
            TextView textContactAgencyTmnfHowContent = ViewBindings.findChildViewById(rootView, id);
            if (textContactAgencyTmnfHowContent == null) {
                break missingId;
            }

            id = R.id.text_contact_agency_tmnf_how_title;
            TextView textContactAgencyTmnfHowTitle = ViewBindings.findChildViewById(rootView, id);
            if (textContactAgencyTmnfHowTitle == null) {
                break missingId;
            }

            id = R.id.text_contact_agency_tmnf_when_content;
            TextView textContactAgencyTmnfWhenContent = ViewBindings.findChildViewById(rootView, id);
            if (textContactAgencyTmnfWhenContent == null) {
                break missingId;
            }

            id = R.id.text_contact_agency_tmnf_when_title;
            TextView textContactAgencyTmnfWhenTitle = ViewBindings.findChildViewById(rootView, id);
            if (textContactAgencyTmnfWhenTitle == null) {
                break missingId;
            }

            id = R.id.text_contact_agency_tmnf_where_content;
            TextView textContactAgencyTmnfWhereContent = ViewBindings.findChildViewById(rootView, id);
            if (textContactAgencyTmnfWhereContent == null) {
                break missingId;
            }

            id = R.id.text_contact_agency_tmnf_where_title;
            TextView textContactAgencyTmnfWhereTitle = ViewBindings.findChildViewById(rootView, id);
            if (textContactAgencyTmnfWhereTitle == null) {
                break missingId;
            }

            id = R.id.text_contact_agency_tmnf_who_content;
            TextView textContactAgencyTmnfWhoContent = ViewBindings.findChildViewById(rootView, id);
            if (textContactAgencyTmnfWhoContent == null) {
                break missingId;
            }

            id = R.id.text_contact_agency_tmnf_who_title;
            TextView textContactAgencyTmnfWhoTitle = ViewBindings.findChildViewById(rootView, id);
            if (textContactAgencyTmnfWhoTitle == null) {
                break missingId;
            }

            id = R.id.text_contact_agency_tmnf_why_content;
            TextView textContactAgencyTmnfWhyContent = ViewBindings.findChildViewById(rootView, id);
            if (textContactAgencyTmnfWhyContent == null) {
                break missingId;
            }

            // The last check. Once it passes, all nineteen locals are non-null and construction
            // cannot fail.
            id = R.id.text_contact_agency_tmnf_why_title;
            TextView textContactAgencyTmnfWhyTitle = ViewBindings.findChildViewById(rootView, id);
            if (textContactAgencyTmnfWhyTitle == null) {
                break missingId;
            }

            // Twenty arguments are passed in the constructor's order. Several adjacent parameters
            // are TextViews, so swapping two of them compiles but binds the wrong views.
            return new ContactAgencyTmnfBinding((CardView) rootView, imageCardNumber6,
                    imageContactAgencyTmnfArrow, imageContactAgencyTmnfDot1, imageContactAgencyTmnfDot2, imageContactAgencyTmnfDot3, imageContactAgencyTmnfDot4, imageContactAgencyTmnfDot5, layoutContactAgencyTmnfContent, layoutContactAgencyTmnfTitle, textContactAgencyTmnfHowContent, textContactAgencyTmnfHowTitle, textContactAgencyTmnfWhenContent, textContactAgencyTmnfWhenTitle, textContactAgencyTmnfWhereContent, textContactAgencyTmnfWhereTitle, textContactAgencyTmnfWhoContent, textContactAgencyTmnfWhoTitle, textContactAgencyTmnfWhyContent, textContactAgencyTmnfWhyTitle);
        }

        // id still holds the failed lookup's ID here. getResourceName gives its package:type/entry
        // form, for example a name ending in id/image_contact_agency_tmnf_dot3 when the fifth
        // check fails.
        String missingId = rootView.getResources().getResourceName(id);
        // The prefix and resource name are joined with concat, so the message is exactly the
        // prefix followed by the full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
