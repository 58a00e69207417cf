/*
 * Tints colors equal to the theme surface color toward the elevation overlay color, by a factor
 * that grows logarithmically with distance. The theme values and screen density are read once in
 * the constructor. applyContrast checks the enabled flag and the surface match, then blendColor
 * gets its factor from computeBlendFactor and layers the overlay.
 */
package app.color;

import android.content.Context;
import android.graphics.Color;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

import androidx.core.graphics.ColorUtils;

/**
 * Blends a color toward a configured overlay color by an amount derived from a distance value.
 */
public class ContrastAdjuster {

    private final boolean enabled;
    private final int targetColor;
    private final int matchColor;
    private final float density;

    public ContrastAdjuster(Context context) {
        this.enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.targetColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.matchColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    private boolean isMatchColor(int color) {
        // Alpha is forced to 255 first, so a translucent surface color still matches on RGB alone.
        return ColorUtils.setAlphaComponent(color, 255) == matchColor;
    }

    public float computeBlendFactor(float distance) {
        if (density <= 0 || distance <= 0) return 0f;

        // For example, distance 8 at density 2 gives 4, log1p(4)≈1.609, 2+4.5×1.609≈9.24, so the
        // factor is about 0.092.
        float distanceInPixels = distance / density;
        float blendFactor = 2 + 4.5f * (float) Math.log1p(distanceInPixels);
        blendFactor = Math.min(blendFactor / 100, 1.0f);
        return blendFactor;
    }

    public int blendColor(int startColour, float distance) {
        float blendFactor = computeBlendFactor(distance);
        int origAlpha = Color.alpha(startColour);
        // The overlay goes onto an opaque copy and the original alpha is restored, so only RGB
        // changes.
        int combinedColor = MaterialColors.layer(ColorUtils.setAlphaComponent(startColour, 255), targetColor, blendFactor);
        return ColorUtils.setAlphaComponent(combinedColor, origAlpha);
    }

    public int applyContrast(int startColour, float distance) {
        if (!enabled || !isMatchColor(startColour)) {
            return startColour;
        }
        return blendColor(startColour, distance);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
