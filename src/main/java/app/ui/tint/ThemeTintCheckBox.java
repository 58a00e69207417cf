/*
 * A checkbox that can tint its box from the current theme's colors instead of using a fixed tint.
 * The constructor wraps the context in a Material theme overlay and reads any explicit buttonTint
 * together with the useMaterialThemeColors flag. onAttachedToWindow applies the theme-derived tint
 * only when that flag is set and no tint is present. The derived list is built lazily once per
 * view and then reused.
 */
package app.ui.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.R;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.resources.MaterialResources;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import com.google.android.material.color.MaterialColors;

public class ThemeTintCheckBox extends AppCompatCheckBox {

    private static final int DEF_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
    /**
     * The order must match the colors array in getMaterialThemeColorsTintList: enabled and
     * checked, enabled and unchecked, disabled and checked, disabled and unchecked. A negative id
     * means that state is absent.
     */
    private static final int[][] THEME_COLOR_STATES = new int[][]{
            new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };
    private ColorStateList themeColorsTintList;
    private boolean useMaterialThemeColors;

    public ThemeTintCheckBox(Context context, AttributeSet attr) {
        this(context, attr, androidx.appcompat.R.attr.checkboxStyle);
    }

    public ThemeTintCheckBox(Context context, AttributeSet attr, int defStyleAttr) {
        // Reading back getContext picks up the overlay-wrapped theme, so attributes and colors
        // resolve against it rather than against the caller's raw context.
        super(MaterialThemeOverlay.wrap(context, attr, defStyleAttr, DEF_STYLE_RES), attr, defStyleAttr);
        context = getContext();

        TypedArray a = ThemeEnforcement.obtainStyledAttributes(context, attr,
                R.styleable.MaterialCheckBox,
                defStyleAttr,
                DEF_STYLE_RES);
        // An explicit buttonTint is applied at once, and its presence later stops
        // onAttachedToWindow from replacing it.
        if (a.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this,
                    MaterialResources.getColorStateList(context, a, R.styleable.MaterialCheckBox_buttonTint)
            );
        }
        useMaterialThemeColors = a.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        a.recycle();
    }

    /**
     * Each color blends its second argument at the given opacity over colorOnSurface, such as 0.54
     * for unchecked and enabled. Both disabled states get the same 0.38 blend, and checked and
     * enabled is fully the activated color.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (themeColorsTintList == null) {
            int[][] states = THEME_COLOR_STATES;
            int[] colors = new int[states.length];
            int colorControlActivated = MaterialColors.getColor(this, androidx.appcompat.R.attr.colorControlActivated);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            // Checked and enabled.
            colors[0] = MaterialColors.layer(colorOnSurface, colorControlActivated, 1.0f);
            // Unchecked and enabled.
            colors[1] = MaterialColors.layer(colorOnSurface, colorSurface, 0.54f);
            // Checked and disabled.
            colors[2] = MaterialColors.layer(colorOnSurface, colorSurface, 0.38f);
            // Unchecked and disabled.
            colors[3] = MaterialColors.layer(colorOnSurface, colorSurface, 0.38f);

            themeColorsTintList = new ColorStateList(states, colors);
        }
        return themeColorsTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This check waits for attachment, so a tint set after construction is kept rather than
        // overwritten.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passing false clears the button tint entirely, including a tint that came from buttonTint.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        CompoundButtonCompat.setButtonTintList(
                this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }

}
