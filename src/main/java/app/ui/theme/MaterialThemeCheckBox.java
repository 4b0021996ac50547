package app.ui.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;

/**
 * Checkbox that can tint itself from the theme's surface, on-surface and activated colors when the
 * useMaterialThemeColors attribute is true.
 */
public class MaterialThemeCheckBox extends AppCompatCheckBox {
    /**
     * Rows are in a fixed order: enabled+checked, enabled+unchecked, disabled+checked,
     * disabled+unchecked. The colors array below is indexed to match.
     */
    private static final int[][] checkedStates = {{android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    private static final int defaultStyle = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
    private ColorStateList themeTintList;
    private boolean useMaterialThemeColors;

    public MaterialThemeCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.checkboxStyle);
    }

    public MaterialThemeCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(ThemeEnforcement.createThemedContext(context, attrs, defStyleAttr, defaultStyle), attrs, defStyleAttr);
        // getContext() returns the context passed to super. It is read with the same defStyleAttr
        // and defaultStyle fallbacks, and the flag defaults to false.
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(getContext(), attrs, R.styleable.MaterialCheckBox, defStyleAttr, defaultStyle);
        this.useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        attributes.recycle();
    }

    // One tint per enabled/checked state combination, each blended over the same base color.
    private ColorStateList getMaterialThemeColorsTintList() {
        // The list is built once and cached, so the colors resolved on the first call are reused
        // afterwards.
        if (this.themeTintList == null) {
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int[][] states = checkedStates;
            int[] colors = new int[states.length];
            colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1.0f);
            colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
            // Both disabled rows get the same value, so checked and unchecked look alike while
            // disabled.
            colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            this.themeTintList = new ColorStateList(states, colors);
        }
        return this.themeTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor only records the flag and the tint is applied here. It is applied only
        // while CompoundButtonCompat.getButtonTintList(this) returns null, so a non-null result is left untouched.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        // The flag is stored first so a later attach follows it. A false value passes null to
        // setButtonTintList instead of the cached list.
        this.useMaterialThemeColors = useMaterialThemeColors;
        ColorStateList colorStateListMaterialThemeColorsTintList = null;
        if (useMaterialThemeColors) {
            colorStateListMaterialThemeColorsTintList = getMaterialThemeColorsTintList();
        }
        CompoundButtonCompat.setButtonTintList(this, colorStateListMaterialThemeColorsTintList);
    }
}
