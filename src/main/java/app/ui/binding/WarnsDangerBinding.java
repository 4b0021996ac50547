/*
 * Binds a CardView-rooted layout to seven required child views and exposes them as public final
 * fields. bind looks each ID up in a fixed order and throws a NullPointerException naming the
 * first one it cannot find. The image_warning and text_warning_message IDs are also looked up by
 * the Fire binding, but each lookup is confined to its own root.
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

public final class WarnsDangerBinding {
    private final CardView rootView;

    public final ImageView imageCardNumber3;

    /**
     * Found under image_warning, the same ID the Fire binding uses. Only views below this
     * binding's root are considered.
     */
    public final ImageView imageWarning;

    public final ImageView imageWarnsDangerArrow;

    public final LinearLayout layoutWarnsDangerContent;

    public final ConstraintLayout layoutWarnsDangerTitle;

    public final TextView textCardNumber3Title;

    public final TextView textWarningMessage;

    /**
     * Private, so every instance comes from bind with all seven references non-null.
     */
    private WarnsDangerBinding(CardView rootView, ImageView imageCardNumber3, ImageView imageWarning,
            ImageView imageWarnsDangerArrow, LinearLayout layoutWarnsDangerContent,
            ConstraintLayout layoutWarnsDangerTitle, TextView textCardNumber3Title,
            TextView textWarningMessage) {
        this.rootView = rootView;
        this.imageCardNumber3 = imageCardNumber3;
        this.imageWarning = imageWarning;
        this.imageWarnsDangerArrow = imageWarnsDangerArrow;
        this.layoutWarnsDangerContent = layoutWarnsDangerContent;
        this.layoutWarnsDangerTitle = layoutWarnsDangerTitle;
        this.textCardNumber3Title = textCardNumber3Title;
        this.textWarningMessage = textWarningMessage;
    }

    /**
     * The root must be a CardView with every listed ID below it. The root itself is never matched,
     * and a view of the wrong type under an ID fails the assignment cast.
     */
    public static WarnsDangerBinding bind(View rootView) {
        int id;
        missingId: {
            // Checks run in field order. With both image_card_number_3 and text_warning_message
            // absent, only image_card_number_3 is reported.
            id = R.id.image_card_number_3;
            ImageView imageCardNumber3 = ViewBindings.findChildViewById(rootView, id);
            if (imageCardNumber3 == null) {
                break missingId;
            }

            id = R.id.image_warning;
            ImageView imageWarning = ViewBindings.findChildViewById(rootView, id);
            if (imageWarning == null) {
                break missingId;
            }

            id = R.id.image_warns_danger_arrow;
            ImageView imageWarnsDangerArrow = ViewBindings.findChildViewById(rootView, id);
            if (imageWarnsDangerArrow == null) {
                break missingId;
            }

            id = R.id.layout_warns_danger_content;
            LinearLayout layoutWarnsDangerContent = ViewBindings.findChildViewById(rootView, id);
            if (layoutWarnsDangerContent == null) {
                break missingId;
            }

            id = R.id.layout_warns_danger_title;
            ConstraintLayout layoutWarnsDangerTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutWarnsDangerTitle == null) {
                break missingId;
            }

            id = R.id.text_card_number_3_title;
            TextView textCardNumber3Title = ViewBindings.findChildViewById(rootView, id);
            if (textCardNumber3Title == null) {
                break missingId;
            }

            // The last check. Once it passes, all seven views are known to be present.
            id = R.id.text_warning_message;
            TextView textWarningMessage = ViewBindings.findChildViewById(rootView, id);
            if (textWarningMessage == null) {
                break missingId;
            }

            // The arguments must keep the constructor's order. The three ImageViews are adjacent
            // and would compile if swapped.
            return new WarnsDangerBinding((CardView) rootView, imageCardNumber3, imageWarning, imageWarnsDangerArrow, layoutWarnsDangerContent, layoutWarnsDangerTitle, textCardNumber3Title, textWarningMessage);
        }

        // id still holds the failed ID. For example, the message ends in
        // id/layout_warns_danger_title when that is the first view missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
