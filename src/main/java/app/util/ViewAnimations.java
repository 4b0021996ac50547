/*
 * Animates a view's height to show or hide it, through one shared instance whose collapse and
 * expand methods start 200 ms animations. Each animation changes the view's layout height on every
 * frame and requests a new layout. Collapse shrinks the view from its current measured height to
 * zero and then sets it to GONE. Expand measures the view, starts it at height 0 and visible, and
 * grows it to the measured height before handing sizing back to WRAP_CONTENT.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ViewAnimations {


    public static final Companion instance = new Companion();

    public static final class Companion {
        private Companion() {
        }


        /**
         * Starts from getMeasuredHeight, so the view should already have been measured. An
         * unmeasured view starts at 0 and just turns GONE at the end.
         */
        public final void collapse(View v) {
            int initialHeight = v.getMeasuredHeight();
            Animation a = new ViewAnimations.Companion.CollapseAnimation(v, initialHeight);
            a.setDuration(200);
            v.startAnimation(a);
        }

        public final void expand(View v) {
            // The view must be measured before its height is set to 0, because the target comes
            // from this measurement.
            v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int targetHeight = v.getMeasuredHeight();
            // Height 0 plus VISIBLE before starting means the first frame shows nothing and the
            // view grows from there.
            v.getLayoutParams().height = 0;
            v.setVisibility(View.VISIBLE);
            Animation a = new ViewAnimations.Companion.ExpandAnimation(v, targetHeight);
            a.setDuration(200);
            v.startAnimation(a);
        }

        public static final class CollapseAnimation extends Animation {
            final View view;
            final int initialHeight;

            CollapseAnimation(View v, int initialHeight) {
                this.view = v;
                this.initialHeight = initialHeight;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the final frame the view is hidden instead of set to height 0, so it takes no
                // layout space. Before that, an initial height of 300 at 0.25 gives 300 - 75 =
                // 225.
                if (interpolatedTime == 1.0F) {
                    this.view.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
                    layoutParams.height = this.initialHeight - (int) (this.initialHeight * interpolatedTime);
                    this.view.requestLayout();
                }

            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        }

        public static final class ExpandAnimation extends Animation {
            final View view;
            final int targetHeight;

            ExpandAnimation(View v, int targetHeight) {
                this.view = v;
                this.targetHeight = targetHeight;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the height becomes WRAP_CONTENT instead of the measured target,
                // so later content changes can resize the view. Before the end, a target of 300 at
                // 0.25 gives 75.
                this.view.getLayoutParams().height = interpolatedTime == 1.0F ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (this.targetHeight * interpolatedTime);
                this.view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        }
    }
}
