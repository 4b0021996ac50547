/*
 * Collects the ten required child views of a LinearLayout-rooted layout into public final fields,
 * so callers can reach them without searching again. The constructor is private, so bind is the
 * only way to build an instance. bind looks up each ID in a fixed order and stops at the first one
 * it cannot find. It then throws a NullPointerException that names that resource. Each call
 * searches the given root afresh, and no state is shared between instances.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import elveto.activity.R;

public final class AccidentBinding {
    private final LinearLayout rootView;

    /**
     * Both RelativeLayout fields must match the view type in the layout. The assignment from the
     * generic lookup carries a cast, and that cast throws ClassCastException when the types
     * differ.
     */
    public final RelativeLayout btnAccidentReceptionCenter;

    public final RelativeLayout btnOnlineAccidentContact;

    public final ImageView imageAccidentContact;

    public final ImageView imageAccidentContactArrow;

    public final ImageView imageAccidentReceptionCenter;

    public final ImageView imageAccidentReceptionCenterArrow;

    public final TextView textAccidentContactText;

    public final TextView textAccidentContactTitle;

    public final TextView textAccidentReceptionCenterTitle;

    public final TextView textCompanyTitle;

    /**
     * Only bind calls this, and only after every lookup has returned a non-null view. The
     * constructor therefore just stores references and checks nothing itself.
     */
    private AccidentBinding(LinearLayout rootView, RelativeLayout btnAccidentReceptionCenter,
            RelativeLayout btnOnlineAccidentContact, ImageView imageAccidentContact,
            ImageView imageAccidentContactArrow, ImageView imageAccidentReceptionCenter,
            ImageView imageAccidentReceptionCenterArrow, TextView textAccidentContactText,
            TextView textAccidentContactTitle, TextView textAccidentReceptionCenterTitle,
            TextView textCompanyTitle) {
        this.rootView = rootView;
        this.btnAccidentReceptionCenter = btnAccidentReceptionCenter;
        this.btnOnlineAccidentContact = btnOnlineAccidentContact;
        this.imageAccidentContact = imageAccidentContact;
        this.imageAccidentContactArrow = imageAccidentContactArrow;
        this.imageAccidentReceptionCenter = imageAccidentReceptionCenter;
        this.imageAccidentReceptionCenterArrow = imageAccidentReceptionCenterArrow;
        this.textAccidentContactText = textAccidentContactText;
        this.textAccidentContactTitle = textAccidentContactTitle;
        this.textAccidentReceptionCenterTitle = textAccidentReceptionCenterTitle;
        this.textCompanyTitle = textCompanyTitle;
    }

    /**
     * The root must be a LinearLayout that contains every listed ID below it. The child lookup
     * does not match the root view itself. A missing ID ends in NullPointerException, and a root
     * or child of the wrong type ends in ClassCastException.
     */
    public static AccidentBinding bind(View rootView) {
        // Declared outside the labelled block so that, after a break, it still holds the ID whose
        // lookup failed.
        int id;
        missingId: {
            // The order of lookups decides which ID is reported when several are missing. If both
            // btn_online_accident_contact and text_company_title are absent, only
            // btn_online_accident_contact is named.
            id = R.id.btn_accident_reception_center;
            RelativeLayout btnAccidentReceptionCenter = ViewBindings.findChildViewById(rootView, id);
            if (btnAccidentReceptionCenter == null) {
                break missingId;
            }

            id = R.id.btn_online_accident_contact;
            RelativeLayout btnOnlineAccidentContact = ViewBindings.findChildViewById(rootView, id);
            if (btnOnlineAccidentContact == null) {
                break missingId;
            }

            id = R.id.image_accident_contact;
            ImageView imageAccidentContact = ViewBindings.findChildViewById(rootView, id);
            if (imageAccidentContact == null) {
                break missingId;
            }

            id = R.id.image_accident_contact_arrow;
            ImageView imageAccidentContactArrow = ViewBindings.findChildViewById(rootView, id);
            if (imageAccidentContactArrow == null) {
                break missingId;
            }

            id = R.id.image_accident_reception_center;
            ImageView imageAccidentReceptionCenter = ViewBindings.findChildViewById(rootView, id);
            if (imageAccidentReceptionCenter == null) {
                break missingId;
            }

            id = R.id.image_accident_reception_center_arrow;
            ImageView imageAccidentReceptionCenterArrow = ViewBindings.findChildViewById(rootView, id);
            if (imageAccidentReceptionCenterArrow == null) {
                break missingId;
            }

            id = R.id.text_accident_contact_text;
            TextView textAccidentContactText = ViewBindings.findChildViewById(rootView, id);
            if (textAccidentContactText == null) {
                break missingId;
            }

            id = R.id.text_accident_contact_title;
            TextView textAccidentContactTitle = ViewBindings.findChildViewById(rootView, id);
            if (textAccidentContactTitle == null) {
                break missingId;
            }

            id = R.id.text_accident_reception_center_title;
            TextView textAccidentReceptionCenterTitle = ViewBindings.findChildViewById(rootView, id);
            if (textAccidentReceptionCenterTitle == null) {
                break missingId;
            }

            id = R.id.text_company_title;
            TextView textCompanyTitle = ViewBindings.findChildViewById(rootView, id);
            if (textCompanyTitle == null) {
                break missingId;
            }

            // Reached only when all ten lookups succeeded. The arguments must follow the
            // constructor's parameter order, because neighbouring parameters share types and a
            // swap would still compile.
            return new AccidentBinding((LinearLayout) rootView, btnAccidentReceptionCenter, btnOnlineAccidentContact, imageAccidentContact, imageAccidentContactArrow, imageAccidentReceptionCenter, imageAccidentReceptionCenterArrow, textAccidentContactText, textAccidentContactTitle, textAccidentReceptionCenterTitle, textCompanyTitle);
        }

        // getResourceName turns the numeric ID into its package:type/entry name. If the third
        // lookup fails, the message ends in id/image_accident_contact.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
