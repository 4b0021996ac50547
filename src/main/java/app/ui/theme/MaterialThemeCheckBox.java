package app.ui.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.r_2;
import androidx.core.widget.c_2;

import color.ThemeColors;

import com.google.android.material.internal.g_2;

import material.AttrRes;
import material.StyleRes;
import material.Styleable;

/**
 * Checkbox that can tint itself from the theme's surface, on-surface and activated colors when the
 * checkBoxUseMaterialThemeColors attribute is true.
 */
public class MaterialThemeCheckBox extends r_2 {
    /**
     * Rows are in a fixed order: enabled+checked, enabled+unchecked, disabled+checked,
     * disabled+unchecked. The colors array below is indexed to match.
     */
    private static final int[][] checkedStates = {{android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    private static final int defaultStyle = StyleRes.defaultCheckBoxStyle;
    private ColorStateList themeTintList;
    private boolean useMaterialThemeColors;

    public MaterialThemeCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, AttrRes.checkboxStyle);
    }

    public MaterialThemeCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(g_2.f(context, attrs, defStyleAttr, defaultStyle), attrs, defStyleAttr);
        // getContext() returns the context passed to super. It is read with the same defStyleAttr
        // and defaultStyle fallbacks, and the flag defaults to false.
        TypedArray attributes = g_2.k(getContext(), attrs, Styleable.checkBox, defStyleAttr, defaultStyle);
        this.useMaterialThemeColors = attributes.getBoolean(Styleable.checkBoxUseMaterialThemeColors, false);
        attributes.recycle();
    }

    // One tint per enabled/checked state combination, each blended over the same base color.
    private ColorStateList getMaterialThemeColorsTintList() {
        // The list is built once and cached, so the colors resolved on the first call are reused
        // afterwards.
        if (this.themeTintList == null) {
            int colorSurface = ThemeColors.resolveColor(this, AttrRes.colorSurface);
            int colorOnSurface = ThemeColors.resolveColor(this, AttrRes.colorOnSurface);
            int colorControlActivated = ThemeColors.resolveColor(this, AttrRes.colorControlActivated);
            int[][] states = checkedStates;
            int[] colors = new int[states.length];
            colors[0] = ThemeColors.blend(colorControlActivated, colorSurface, 1.0f);
            colors[1] = ThemeColors.blend(colorControlActivated, colorOnSurface, 0.54f);
            // Both disabled rows get the same value, so checked and unchecked look alike while
            // disabled.
            colors[2] = ThemeColors.blend(colorControlActivated, colorOnSurface, 0.38f);
            colors[3] = ThemeColors.blend(colorControlActivated, colorOnSurface, 0.38f);
            this.themeTintList = new ColorStateList(states, colors);
        }
        return this.themeTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor only records the flag and the tint is applied here. It is applied only
        // while c_2.b(this) returns null, so a non-null result is left untouched.
        if (this.useMaterialThemeColors && c_2.b(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        // The flag is stored first so a later attach follows it. A false value passes null to
        // c_2.c instead of the cached list.
        this.useMaterialThemeColors = useMaterialThemeColors;
        ColorStateList colorStateListMaterialThemeColorsTintList = null;
        if (useMaterialThemeColors) {
            colorStateListMaterialThemeColorsTintList = getMaterialThemeColorsTintList();
        }
        c_2.c(this, colorStateListMaterialThemeColorsTintList);
    }
}
