/*
 * Binds eight child views of a CardView-rooted card, four dot images and four message texts, to
 * final fields. bind looks them up under the root in a fixed order, dots first, casts each to its
 * type and passes them to the private constructor. The first missing id makes it throw a
 * NullPointerException carrying that id's resource name, so no half-filled binding is returned.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import elveto.activity.R;

public final class QuestionsAskedCardBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView dot1Image;

  @NonNull
  public final ImageView dot2Image;

  @NonNull
  public final ImageView dot3Image;

  @NonNull
  public final ImageView dot4Image;

  /**
   * message1Text to message4Text come from text_questions_message1 to text_questions_message4 and
   * are looked up only after all four dots have been found.
   */
  @NonNull
  public final TextView message1Text;

  @NonNull
  public final TextView message2Text;

  @NonNull
  public final TextView message3Text;

  @NonNull
  public final TextView message4Text;

  private QuestionsAskedCardBinding(@NonNull CardView rootView, @NonNull ImageView dot1Image,
      @NonNull ImageView dot2Image, @NonNull ImageView dot3Image, @NonNull ImageView dot4Image,
      @NonNull TextView message1Text, @NonNull TextView message2Text,
      @NonNull TextView message3Text, @NonNull TextView message4Text) {
    this.rootView = rootView;
    this.dot1Image = dot1Image;
    this.dot2Image = dot2Image;
    this.dot3Image = dot3Image;
    this.dot4Image = dot4Image;
    this.message1Text = message1Text;
    this.message2Text = message2Text;
    this.message3Text = message3Text;
    this.message4Text = message4Text;
  }

  /**
   * The root must be a CardView, cast at the return after all eight lookups succeed; a different
   * root type throws ClassCastException there.
   */
  @NonNull
  public static QuestionsAskedCardBinding bind(@NonNull View rootView) {
    int id;
    // A break skips the return and falls to the throw with id set to the failed lookup; if
    // image_questions_asked_dot3 and text_questions_message1 are both absent, the dot is reported,
    // since dots are checked first.
    missingId: {
      id = R.id.image_questions_asked_dot1;
      ImageView dot1Image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dot1Image == null) {
        break missingId;
      }

      id = R.id.image_questions_asked_dot2;
      ImageView dot2Image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dot2Image == null) {
        break missingId;
      }

      id = R.id.image_questions_asked_dot3;
      ImageView dot3Image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dot3Image == null) {
        break missingId;
      }

      id = R.id.image_questions_asked_dot4;
      ImageView dot4Image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dot4Image == null) {
        break missingId;
      }

      id = R.id.text_questions_message1;
      TextView message1Text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (message1Text == null) {
        break missingId;
      }

      id = R.id.text_questions_message2;
      TextView message2Text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (message2Text == null) {
        break missingId;
      }

      id = R.id.text_questions_message3;
      TextView message3Text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (message3Text == null) {
        break missingId;
      }

      id = R.id.text_questions_message4;
      TextView message4Text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (message4Text == null) {
        break missingId;
      }

      return new QuestionsAskedCardBinding((CardView) rootView, dot1Image, dot2Image, dot3Image,
          dot4Image, message1Text, message2Text, message3Text, message4Text);
    }
    // getResourceName gives the id's package:type/entry name, so the error points at the resource
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
