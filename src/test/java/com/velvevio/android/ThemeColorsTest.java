/*
 * Checks the colours the app derives from its theme. ThemeTintCheckBox, with
 * useMaterialThemeColors on, gets a per-state button tint from the theme; the tint goes away when
 * the flag is turned off, and an explicit buttonTint overrides it. ContrastAdjuster turns a
 * distance into a blend factor clamped between 0 and 1. Under a dark theme it lightens only the
 * surface colour by that factor. Under a light theme it is disabled and returns colours unchanged.
 */
package com.velvevio.android;

import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import androidx.core.widget.CompoundButtonCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.color.ContrastAdjuster;
import app.ui.tint.ThemeTintCheckBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class ThemeColorsTest extends AppTestCase {

	/**
	 * A negated attribute id matches no positive entry in a state spec, so it stands for that
	 * state being absent; 0 comes back when no entry matches.
	 */
	private static int tint(ColorStateList tint, int... state) {
		return tint.getColorForState(state, 0);
	}

	@Test
	public void theCheckBoxTintsItsStatesFromTheThemeUnlessGivenATint() {
		ActivityIndex themed = start(ActivityIndex.class);
		ViewGroup content = themed.findViewById(android.R.id.content);
		ThemeTintCheckBox box = new ThemeTintCheckBox(themed, Robolectric.buildAttributeSet()
				.addAttribute(com.google.android.material.R.attr.useMaterialThemeColors, "true").build());
		content.addView(box);
		ColorStateList tint = CompoundButtonCompat.getButtonTintList(box);
		TypedValue activated = new TypedValue();
		// Resolving references makes data the final colour value rather than a resource reference.
		themed.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorControlActivated, activated, true);
		int enabled = android.R.attr.state_enabled, checked = android.R.attr.state_checked;
		assertEquals(activated.data, tint(tint, enabled, checked));
		// Light surface (white) over black text colour: 54% and 38% white.
		assertEquals(0xFF8A8A8A, tint(tint, enabled, -checked));
		assertEquals(0xFF616161, tint(tint, -enabled, checked));
		assertEquals(0xFF616161, tint(tint, -enabled, -checked));
		// Switching the flag off removes the tint list entirely, leaving null rather than a
		// neutral colour.
		box.setUseMaterialThemeColors(false);
		assertNull(CompoundButtonCompat.getButtonTintList(box));

		// The explicit buttonTint wins even though useMaterialThemeColors is also set.
		ThemeTintCheckBox tinted = new ThemeTintCheckBox(themed, Robolectric.buildAttributeSet()
				.addAttribute(com.google.android.material.R.attr.useMaterialThemeColors, "true")
				.addAttribute(com.google.android.material.R.attr.buttonTint, "#FFFF0000").build());
		content.addView(tinted);
		assertEquals(0xFFFF0000, CompoundButtonCompat.getButtonTintList(tinted).getDefaultColor());
	}

	@Test
	public void theAdjusterBlendsOnlyTheSurfaceColourByDistance() {
		ContrastAdjuster dark = new ContrastAdjuster(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
				com.google.android.material.R.style.Theme_MaterialComponents));
		// A distance of 0 gives exactly 0, so nothing is blended.
		assertEquals(0f, dark.computeBlendFactor(0), 0f);
		// 10 px at density 2: (2 + 4.5 ln(1 + 5)) / 100.
		assertEquals(0.1006f, dark.computeBlendFactor(10), 0.0001f);
		// A huge distance is clamped to a factor of exactly 1.
		assertEquals(1f, dark.computeBlendFactor(Float.MAX_VALUE), 0f);
		// The dark surface #121212 with white at 10%, keeping the surface's alpha.
		assertEquals(0x802A2A2A, dark.applyContrast(0x80121212, 10));
		// A colour that is not the theme surface passes through unblended.
		assertEquals(0xFF336699, dark.applyContrast(0xFF336699, 10));

		ContrastAdjuster light = new ContrastAdjuster(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
				com.google.android.material.R.style.Theme_MaterialComponents_Light));
		assertFalse(light.isEnabled());
		assertEquals(0xFFFFFFFF, light.applyContrast(0xFFFFFFFF, 10));
	}
}
