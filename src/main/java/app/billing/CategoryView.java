/*
 * Builds its views in code: a header row holding the icon and the title, then one TextView with
 * the tag's words joined by line breaks.
 */
package app.billing;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.CardManager;
import app.data.Tag;
import app.util.FontCache;
import app.util.Log2;

import com.velvevio.android.sinhala.R;

/**
 * One category of the full version on the upsell contents screen: the tag's icon and title, then
 * the tag's upgrade items, one a line.
 */
public class CategoryView extends LinearLayout {

	public CategoryView(Context context, Tag tag) {
		super(context);
		setOrientation(VERTICAL);
		// 8 dp of padding all round and between icon and title; at density 2 that is 16 px.
		int margin = Log2.dpToPx(context, 8.0f);
		setPadding(margin, margin, margin, margin);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(context);
		icon.setImageResource(tag.getIconResId());
		int iconSize = Log2.dpToPx(context, 40.0f);
		header.addView(icon, new LayoutParams(iconSize, iconSize));
		TextView title = new TextView(context);
		title.setText(tag.getTitleResId());
		title.setTextColor(context.getColor(R.color.color_text_almost_black));
		title.setTypeface(FontCache.getInstance(context.getApplicationContext()).getRegularTypeface());
		title.setTextSize(20.0f);
		title.setPadding(margin, 0, 0, 0);
		header.addView(title);
		addView(header);

		TextView items = new TextView(context);
		items.setText(String.join("\n", CardManager.peekInstance().getTagWords(tag)));
		items.setTextColor(context.getColor(R.color.color_text_dark_gray));
		// Indenting by the icon's width plus the title's padding puts the items under the title
		// text: at density 2, 80 + 16 = 96 px.
		items.setPadding(iconSize + margin, 0, 0, 0);
		addView(items);
	}
}
