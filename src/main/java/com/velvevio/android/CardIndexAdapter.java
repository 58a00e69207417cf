/*
 * Renders each card of a deck as a text cell of two or three rows. The order of the rows comes
 * from the sort order given at construction and from the current script setting. Cells are styled
 * once, when they are inflated: fonts, sizes and colours are set, and if the setting has no
 * alternate, the third row is removed. On every bind the texts are filled in, and the typeface
 * named by the setting's extra, when there is one, is put on the row that holds the primary or
 * prompt text.
 */
package com.velvevio.android;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.data.Card;
import app.model.SortOrder;
import app.model.TargetLanguage;
import app.product.ScriptSetting;
import app.product.ScriptSettingBase;
import app.util.FontCache;

import com.velvevio.android.sinhala.R;

import java.util.List;

/**
 * Adapter for the text-only view of a selected deck's cards.
 */
class CardIndexAdapter extends ArrayAdapter<Card> {

    /**
     * Decides which field goes in the first, larger row; the branches at the end of getView act on
     * it.
     */
    private SortOrder displayMode;
    private boolean rightToLeft = false;

    public CardIndexAdapter(Context context,
            List<Card> cards, SortOrder displayMode) {
        // Resource id 0 is never inflated by the superclass, because getView inflates its own cell
        // layout.
        super(context, 0, cards);
        this.displayMode = displayMode;

        TargetLanguage target = ScriptSettingBase.getCurrent(getContext()).getTargetLanguage();

        // Read once here, so a later change of target language does not reach an adapter that has
        // already been built.
        rightToLeft = target == TargetLanguage.ARABIC || target == TargetLanguage.HEBREW;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        boolean newer = false;
        
        // Only a freshly inflated cell goes through the styling block below; a recycled cell keeps
        // the fonts, sizes, colours and rows it was given when it was first inflated.
        if (convertView == null) {
        	newer = true;	
            convertView = ((LayoutInflater)getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE)).inflate
            (R.layout.view_index_cell, parent, false);
        }
        
        Card card = getItem(position);

        // Unlike the right-to-left flag, the setting is read again on every bind.
        ScriptSetting setting = ScriptSettingBase.getCurrent(getContext());
        TextView textView1 = null;
        TextView textView2 = null;
        TextView textView3 = null;
        
        textView1 = convertView.findViewById
                (R.id.id_txtIndexCell1);
        textView2 = convertView.findViewById
                (R.id.id_txtIndexCell2);
        textView3 = convertView.findViewById
                (R.id.id_txtIndexCell3);

        if (newer) {

            FontCache fc = FontCache.getInstance(getContext().getApplicationContext());
            Typeface regularTypeface = fc.getRegularTypeface();

            textView1.setTypeface(regularTypeface);
            textView2.setTypeface(regularTypeface);
            textView3.setTypeface(regularTypeface);
            int colorBlackText = ContextCompat.getColor(getContext(), R.color.color_text_almost_black);
            int colorNavyBlueText = ContextCompat.getColor(getContext(), R.color.color_text_navy_blue);
            int colorGrayText = ContextCompat.getColor(getContext(), R.color.color_text_dark_gray);

            int textSizeVar1 = getContext().getResources().getDimensionPixelSize(R.dimen.textsize_var_medium);
            int textSizeVar2 = getContext().getResources().getDimensionPixelSize(R.dimen.textsize_var_small);


            // The first row is medium and the other two are small, so the first row carries the
            // emphasis in every layout below.
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeVar1);
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeVar2);
            textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeVar2);

            View divider = convertView.findViewById(R.id.id_index_divider);

            if (rightToLeft) {
                // An alpha of 0x22 is 34 of 255, about 13 percent black, which gives a faint
                // divider in right-to-left languages.
                int lighterColorWithAlpha = 0x22000000; // 0x22 for alpha, then the color
                divider.setBackgroundColor(lighterColorWithAlpha);
            }

            // Without an alternate only two rows are needed. Once the third view is removed from
            // the cell root, a recycled cell of this kind has no third row, and the two-row
            // branches below never touch textView3.
            if (!setting.hasAlternate()) {
                ViewGroup cellRoot = (ViewGroup) convertView;
                cellRoot.removeView(textView3);

                textView1.setTextColor(colorBlackText);
                textView2.setTextColor(colorGrayText);

            } else {
                textView1.setTextColor(colorBlackText);
                textView2.setTextColor(colorNavyBlueText);
                textView3.setTextColor(colorGrayText);
            }
        }
        
        Typeface extraTf = null;

        String extraFN = setting.getExtra();

        // When the setting names no extra font, this bind changes no typeface.
        if (extraFN != null) {
            FontCache fc = FontCache.getInstance(getContext().getApplicationContext());
            extraTf = fc.getTypeface(extraFN);
        }
        // In two-row layouts BY_TARGET puts the prompt first and every other order puts the
        // translation first. In the primary-only case the extra font goes on whichever row holds
        // the prompt.
        if (!setting.hasAlternate()) {
            if (displayMode == SortOrder.BY_TARGET) {
                /* If there are only two fields, flip them just to keep things
                 nice and consistent, please. */
                textView1.setText(setting.getPromptText(card));
                textView2.setText(card.getTranslation());
                if (setting.isPrimaryOnly()) {
                	if (extraTf != null)
                		textView1.setTypeface(extraTf);
                }
            } else {
                textView1.setText(card.getTranslation());
                textView2.setText(setting.getPromptText(card));
                if (setting.isPrimaryOnly()) {
                	if (extraTf != null)
                		textView2.setTypeface(extraTf);
                }
            }
        } else if (displayMode == SortOrder.BY_TARGET_NONNATIVE) {
            textView1.setText(setting.getSecondaryPrompt(card));
            textView2.setText(setting.getPrimaryText(card));
            textView3.setText(card.getTranslation());
            if (extraTf != null)
                textView2.setTypeface(extraTf);
        } else if (displayMode == SortOrder.BY_TRANSLATION) {
            // Put the translation in bigger text
            textView1.setText(card.getTranslation());
            textView2.setText(setting.getSecondaryPrompt(card));
            textView3.setText(setting.getPrimaryText(card));
            if (extraTf != null) {
                textView3.setTypeface(extraTf);
            }
        } else {
            textView1.setText(setting.getPrimaryText(card));
            textView2.setText(setting.getSecondaryPrompt(card));
            textView3.setText(card.getTranslation());
            if (extraTf != null)
                textView1.setTypeface(extraTf);
        }
       
        return convertView;
    }
}
