/*
 * Builds the text face of one card into a given container. The result is a vertical layout with an
 * upper auto-resizing view for the first span, above a framed area that stacks the second span
 * and, when the script setting has an alternate, a third, optionally overlaid by a cover view.
 * buildSpans decides per prompt type which text, color, relative scale and font fill each slot,
 * and build turns those scales into text sizes and layout weights. Both read the current script
 * setting on each call, and build uses whatever spacing and text scale were set before it runs.
 */
package app.card;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velvevio.android.cards.CardCoverView;
import com.velvevio.android.sinhala.R;
import com.velvevio.android.utils.AutoResizeTextView;

import app.data.Card;
import app.model.PromptType;
import app.util.FontCache;
import app.util.Log2;
import app.product.ScriptSettingBase;

import java.util.ArrayList;

public class CardTextLayout {
    private CardCoverView coverView;
    private Card card;
    private Context context;
    private ViewGroup container;
    private PromptType promptType;
    private boolean showCover;

    // Black
    private final int overlayColor = Color.argb(192, 0, 0, 0);
    /**
     * Translucent colors: singleScriptSpan uses the blue, and the plain text and empty
     * placeholders use the brown.
     */
    private final int blueColor = Color.argb(210, 10, 22, 81);
    private final int brownColor = Color.argb(184, 72, 55, 38);
    /**
     * Both stay 0 unless their setters run before build. spacing is the bottom margin under the
     * lower stack and is added to the lower area's base height; textScale is converted from dp to
     * px for the side padding.
     */
    private int spacing;
    private float textScale;

    public CardTextLayout(Context context, ViewGroup container, PromptType promptType, Card card, boolean showCover) {
        this.context = context;
        this.container = container;
        this.promptType = promptType;
        this.card = card;
        this.showCover = showCover;
    }

    /**
     * Chooses by the current script setting: when isPrimaryOnly holds, the primary text with its
     * own ratio, color and typeface; otherwise the secondary prompt in blue with the default font.
     */
    protected TextSpan promptSpan(float scale) {
        if (ScriptSettingBase.getCurrent(context.getApplicationContext()).isPrimaryOnly()) {
            return dualScriptSpan(scale);
        } else {
            return singleScriptSpan(scale);
        }
    }

    protected TextSpan emptySpan(float scale) {
        return new TextSpan("", 1.0f * scale, brownColor, null);
    }

    /**
     * The scale is multiplied by the setting's ratio, so a ratio of 1.2 at scale 1.1 gives 1.32.
     * The setting's extra value becomes the font asset path that build hands to FontCache.
     */
    protected TextSpan dualScriptSpan(float scale) {
        String text = ScriptSettingBase.getCurrent(context).getPrimaryText(card);
        float ratio = ScriptSettingBase.getCurrent(context).getRatio();
        String typefaceName = ScriptSettingBase.getCurrent(context).getExtra();
        return new TextSpan(text, ratio * scale, overlayColor, typefaceName);
    }

    protected TextSpan singleScriptSpan(float scale) {
        String text = ScriptSettingBase.getCurrent(context).getSecondaryPrompt(card);
        return new TextSpan(text, 1.0f * scale, blueColor, null);
    }

    protected TextSpan plainSpan(float scale) {
        return new TextSpan(card.getPlainText(), 1.0f * scale, brownColor, null);
    }

    public CardCoverView getCoverView() {
        return coverView;
    }

    /**
     * Returns the spans in top-to-bottom order, which build reads by index: slot 0 goes to the
     * upper view and slots 1 and 2 to the lower stack. It gives three spans when the setting has
     * an alternate script and two otherwise, but the native and non-native target types give three
     * either way. An unknown prompt type is logged and yields an empty list.
     */
    protected ArrayList<TextSpan> buildSpans() {
        ArrayList<TextSpan> list = new ArrayList<TextSpan>();
        boolean hasAlternate = ScriptSettingBase.getCurrent(context).hasAlternate();
        if (card == null) {

            // Empty
            list.add(emptySpan(1.0f));
            // Empty
            list.add(emptySpan(1.0f));
            if (hasAlternate) {
                // Empty
                list.add(emptySpan(1.0f));
            }
        } else if (promptType == PromptType.PROMPT_WITH_TARGET) {

            // Each lower span is 0.86 times the one above it: 1.3 × 0.86 = 1.118, and in the
            // three-span case 1.1 → 0.946 → 0.81356. This matches the 0.86 weight that build uses.
            if (!hasAlternate) {
                // A
                list.add(promptSpan(1.3f));
                // B
                list.add(plainSpan(1.118f));
            } else {
                // A
                list.add(dualScriptSpan(1.1f));
                // S
                list.add(singleScriptSpan(0.94600004f));
                // B
                list.add(plainSpan(0.81356007f));
            }
        } else if (promptType == PromptType.PROMPT_WITH_TRANSLATION) {

            // Translation prompts put the plain text first and give all spans an equal scale,
            // which matches the equal row weights build uses for this type.
            if (hasAlternate) {
                // B
                list.add(plainSpan(0.9f));
                // S
                list.add(dualScriptSpan(0.9f));
                // A
                list.add(singleScriptSpan(0.9f));
            } else {
                // B
                list.add(plainSpan(1.2f));
                // A
                list.add(promptSpan(1.2f));
            }
        } else if (promptType == PromptType.PROMPT_WITH_NATIVE_TARGET) {

            // A
            list.add(dualScriptSpan(1.1f));
            // S
            list.add(singleScriptSpan(0.94600004f));
            // B
            list.add(plainSpan(0.81356007f));
        } else if (promptType == PromptType.PROMPT_WITH_NON_NATIVE_TARGET) {

            // A
            list.add(singleScriptSpan(1.1f));
            // S
            list.add(dualScriptSpan(0.94600004f));
            // B
            list.add(plainSpan(0.81356007f));
        } else {

            // The exception is thrown and caught at once so that the logger gets a stack trace
            // pointing here, and the caller still receives the list.
            try {
                throw new RuntimeException();
            } catch (Exception e) {
                Log2.logException("Unrecognized PromptType", e);
            }
        }
        return list;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
    }

    /**
     * Clears the container before adding views, so repeated calls replace the layout rather than
     * stacking it. Each text size is set in dip as baseTextSp times the span's scale: a base size
     * of 100 px gives 6 + 9.2 = 15.2, and a span scaled 1.3 then becomes 19.76.
     */
    public void build(boolean forFlip) {
        container.removeAllViews();

        ArrayList<TextSpan> textNodes;
        textNodes = buildSpans();

        boolean hasAlternate = ScriptSettingBase.getCurrent(context).hasAlternate();

        Resources resources = context.getResources();
        int spacingBetweenTopOne = resources.getDimensionPixelSize(R.dimen.card_foreignwords_spacing_between_top_two);
        int spacingBetweenBottom = resources.getDimensionPixelSize(R.dimen.card_foreignwords_spacing_between_bottom_two);
        int padding = Log2.dpToPx(context, textScale);

        float cardFirstSpan = 0.86f;
        // Only used when an alternate script is shown
        float cardSecondSpan = 0.7396f;

        float secondSpanBottomHeight = 0.7396f;

        // Only translation prompts switch the lower rows to equal 1 : 1 weights instead of 0.86 :
        // 0.7396.
        boolean directionComparison = promptType == PromptType.PROMPT_WITH_TRANSLATION;
        boolean hasFlippedFirstAndLast = directionComparison;
        if (directionComparison) {
            cardFirstSpan = 1;
            cardSecondSpan = 1;
        }

        float baseTextPx = Log2.getBaseTextSize(context);
        // Base text size, scaled per span below
        float baseTextSp = 6.0f + baseTextPx * 0.092f;
        float leftTextSp = 1.0f * baseTextSp * textNodes.get(0).scale;
        float middleTextSp = 1.0f * baseTextSp * textNodes.get(1).scale;
        float rightTextSp;
        // Without an alternate script no third view is created, so this placeholder size is never
        // applied.
        if (hasAlternate) {
            rightTextSp = 1.0f * baseTextSp * textNodes.get(2).scale;
        } else {
            rightTextSp = 1.0f;
        }

        float cardTopPush = 0.00f;
        int cardBottomPadding = 0;
        float textBottomPush = 0;

        // The lower area's base height and weight grow when there is a third row. Its weight is
        // 0.86 without an alternate, 0.86 + 0.7396 = 1.5996 with one, and 2 for translation
        // prompts.
        int heightTop = spacing + cardBottomPadding;
        float coverBottomFrac = cardFirstSpan + cardTopPush;

        if (hasAlternate) {
            heightTop += spacingBetweenBottom;
            coverBottomFrac += cardSecondSpan + textBottomPush;
        }

        LinearLayout main = new LinearLayout(context);
        main.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams mainLP = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        main.setLayoutParams(mainLP);
        container.addView(main);

        AutoResizeTextView textViewPrimary = new AutoResizeTextView(context);
        // The upper view has weight 1 against the lower area's weight, so leftover height splits
        // about 1 : 0.86 (54% to the top) with two rows and 1 : 1.5996 (38% to the top) with
        // three.
        LinearLayout.LayoutParams lpPrimary = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, spacingBetweenTopOne, 1.0f);
        lpPrimary.setMargins(padding, 0, padding, spacingBetweenTopOne);
        textViewPrimary.setLayoutParams(lpPrimary);
        // A null font path from any span other than dualScriptSpan falls back to the bundled
        // Roboto asset; the same fallback repeats for each row.
        String firstTextSpanTypeface = textNodes.get(0).fontPath;
        if (firstTextSpanTypeface == null) {
            firstTextSpanTypeface = "fonts/Roboto-Regular.ttf";
        }
        textViewPrimary.setTypeface(FontCache.getInstance(context).getTypeface(firstTextSpanTypeface));
        textViewPrimary.setTextSize(TypedValue.COMPLEX_UNIT_DIP, leftTextSp);
        textViewPrimary.setText(textNodes.get(0).text);
        textViewPrimary.setTextColor(textNodes.get(0).color);
        textViewPrimary.setGravity(Gravity.CENTER);
        main.addView(textViewPrimary);

        // A FrameLayout is used so that the cover view, added after the text rows, overlays them.
        FrameLayout bottomArea = new FrameLayout(context);
        LinearLayout.LayoutParams sep = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, heightTop, coverBottomFrac);
        bottomArea.setLayoutParams(sep);
        main.addView(bottomArea);

        LinearLayout bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams lpLinearLayout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lpLinearLayout.setMargins(padding, 0, padding, spacing);
        bottomLayout.setLayoutParams(lpLinearLayout);
        bottomArea.addView(bottomLayout);

        AutoResizeTextView textViewSecondary = new AutoResizeTextView(context);
        // Zero height plus a weight makes the lower rows share bottomLayout's height by weight:
        // 0.86 : 0.7396 normally, or 1 : 1 for translation prompts.
        LinearLayout.LayoutParams lpSecondary = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, cardFirstSpan);
        lpSecondary.setMargins(0, 0, 0, hasAlternate ? spacingBetweenBottom : 0);
        textViewSecondary.setLayoutParams(lpSecondary);
        String secondTextSpanTypeface = textNodes.get(1).fontPath;
        if (secondTextSpanTypeface == null) {
            secondTextSpanTypeface = "fonts/Roboto-Regular.ttf";
        }
        textViewSecondary.setTypeface(FontCache.getInstance(context).getTypeface(secondTextSpanTypeface));
        textViewSecondary.setTextSize(TypedValue.COMPLEX_UNIT_DIP, middleTextSp);
        textViewSecondary.setText(textNodes.get(1).text);
        textViewSecondary.setTextColor(textNodes.get(1).color);
        textViewSecondary.setGravity(Gravity.CENTER);
        bottomLayout.addView(textViewSecondary);

        if (hasAlternate) {
            AutoResizeTextView textViewTertiary = new AutoResizeTextView(context);
            LinearLayout.LayoutParams lpTertiary;
            if (hasFlippedFirstAndLast) {
                lpTertiary = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
            } else {
                lpTertiary = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, secondSpanBottomHeight);
            }
            lpTertiary.setMargins(0, 0, 0, 0);
            textViewTertiary.setLayoutParams(lpTertiary);
            String thirdTextSpanTypeface = textNodes.get(2).fontPath;
            if (thirdTextSpanTypeface == null) {
                thirdTextSpanTypeface = "fonts/Roboto-Regular.ttf";
            }
            textViewTertiary.setTypeface(FontCache.getInstance(context).getTypeface(thirdTextSpanTypeface));
            textViewTertiary.setTextSize(TypedValue.COMPLEX_UNIT_DIP, rightTextSp);
            textViewTertiary.setText(textNodes.get(2).text);
            textViewTertiary.setTextColor(textNodes.get(2).color);
            textViewTertiary.setGravity(Gravity.CENTER);
            bottomLayout.addView(textViewTertiary);
        }

        // The cover is placed only over the lower area, so the top text stays visible.
        // getCoverView returns null until build has run with showCover true.
        if (showCover) {
            coverView = new CardCoverView(context, true);
            coverView.setId(R.id.card_cover);
            FrameLayout.LayoutParams coverLP = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            coverView.setLayoutParams(coverLP);
            bottomArea.addView(coverView);
        }
    }

    /**
     * One slot's text, relative size, color and font asset path; a null path means the default
     * font.
     */
    private class TextSpan {
        public String text;
        public float scale;
        public int color;
        public String fontPath;

        public TextSpan(String text, float scale, int color, String fontPath) {
            this.text = text;
            this.scale = scale;
            this.color = color;
            this.fontPath = fontPath;
        }
    }
}
