package app.util;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velvevio.android.sinhala.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			rebuildIndex();
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			rebuildIndex();
			notifyDataSetInvalidated();
		}		
	};

	private final Map<Integer, String> sectionTitles = new LinkedHashMap<Integer, String>();
	private final Map<Integer, Integer> itemIndices = new LinkedHashMap<Integer, Integer>();
	private final Map<View, String> viewSections = new HashMap<View, String>();
	private final ListAdapter innerAdapter;
	
	private int sectionViewType;
	private View sectionView;
	private AdapterView.OnItemClickListener itemClickListener;
	protected final LayoutInflater inflater;
	
	public SectionedListAdapter(LayoutInflater inflater, ListAdapter innerAdapter) {
		this.innerAdapter = innerAdapter;
		this.inflater = inflater;
		innerAdapter.registerDataSetObserver(dataSetObserver);
		rebuildIndex();
	}

	private View prepareSectionView(View recycledView, String title) {
		recycledView = recycledView != null ? recycledView : createSectionView();
		bindSectionTitle(title, recycledView);
		mapViewToSection(title, recycledView);
		return recycledView;
	}

	private boolean isSameTitle(String lastTitle, String newTitle) {
		return lastTitle == null ? newTitle == null : lastTitle.equals(newTitle);
	}

	/**
	 * Example: inner sections A, A, B give header A at 0, items 0–1 at 1–2, header B at 3 and item
	 * 2 at 4, so the count is 5. Every inner item must be a SectionedItem or the cast throws.
	 * Leading items with a null section get no header.
	 */
	private synchronized void rebuildIndex() {
		// Build the position maps: a section header is inserted wherever the
		// section title changes, and every item maps back to its inner index.

		sectionTitles.clear();
		itemIndices.clear();

		// Inner types are 0..n-1, so headers use type n (sectionViewType-1) and the total is n+1.
		sectionViewType = innerAdapter.getViewTypeCount() + 1;
		String lastTitle = null;
		int currentIndex = 0;
		int itemCount = innerAdapter.getCount();
		for (int i = 0; i < itemCount; i++) {
			SectionedItem item = (SectionedItem) innerAdapter.getItem(i);
			if (!isSameTitle(lastTitle, item.section)) {
				sectionTitles.put(currentIndex, item.section);
				lastTitle = item.section;
				currentIndex++;
			}

			itemIndices.put(currentIndex, i);
			currentIndex++;
		}
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return innerAdapter.areAllItemsEnabled();
	}

	
	protected View createSectionView() {
		return inflater.inflate(R.layout.view_index_section, null);
	}
	
	/**
	 * Returns null for header positions. Callers check isSectionPosition first, because unboxing
	 * null would throw.
	 */
	public Integer getItemIndex(int position) {
		return itemIndices.get(position);
	}

	public synchronized String getSectionTitle(int ix) {
		return isSectionPosition(ix) ? sectionTitles.get(ix) : null;
	}

	public synchronized View getSectionHeaderView() {
		if (sectionView == null)
			sectionView = createSectionView();
		return sectionView;
	}

	public synchronized boolean isSectionPosition(int ix) {
		return sectionTitles.containsKey(ix);
	}

	@Override
	public synchronized int getCount() {
		return sectionTitles.size() + itemIndices.size();
	}

	@Override
	public synchronized Object getItem(int ix) {
		return isSectionPosition(ix)
				// For a section position the section title is returned
				? sectionTitles.get(ix)
			: innerAdapter.getItem(getItemIndex(ix));
	}

	@Override
	public long getItemId(int ix) {
		return isSectionPosition(ix)
			? sectionTitles.get(ix).hashCode()
				: innerAdapter.getItemId(getItemIndex(ix));
	}
	
	@Override
	public int getItemViewType(int ix) {
		return isSectionPosition(ix)
			? sectionViewType-1
				: innerAdapter.getItemViewType(getItemIndex(ix));
	}

	/**
	 * Delegate request to inner adapter if position argument is not a separator description
	 */
	@Override
	public View getView(int ix, View convertView, ViewGroup parent) {

		return isSectionPosition(ix)
				? prepareSectionView(convertView, sectionTitles.get(ix))
				: innerAdapter.getView(getItemIndex(ix), convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return sectionViewType;
	}

	@Override
	public boolean hasStableIds() {
		return innerAdapter.hasStableIds();
	}

	/**
	 * Hides only the first recycled header showing the current section, so it does not double the
	 * pinned header. When position is an item, the title is null and every header stays visible.
	 */
	public void updateSectionVisibility(int position) {
		String currentSection = getSectionTitle(position);
		boolean updatedAny = false;
		for (Map.Entry<View, String> v : viewSections.entrySet()) {
				if (v.getValue().equals(currentSection) && !updatedAny) {
					v.getKey().setVisibility(View.INVISIBLE);
					updatedAny = true;
				}
				else 
					v.getKey().setVisibility(View.VISIBLE);
		}
		
		// sectionTitles is filled in ascending position order, so the loop binds the last header
		// at or before position+1 and stops at the first later one.
		for (Map.Entry<Integer, String> section : sectionTitles.entrySet()) {
			if (section.getKey() <= position+1)
				bindSectionTitle(section.getValue(), getSectionHeaderView());
			else
				return;
		}
		
	}

	@Override
	public boolean isEmpty() {
		return innerAdapter.isEmpty();
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers report enabled so their clicks reach onItemClick and onSectionClick.
		return isSectionPosition(position) 
				|| innerAdapter.isEnabled(getItemIndex(position));
	}
	
	protected synchronized void mapViewToSection(String toTitle, View view) {
		if (viewSections.containsKey(view)) viewSections.remove(view);
		viewSections.put(view, toTitle);
	}

	protected void onSectionClick(String sectiontitle) {
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}
	
	protected void bindSectionTitle(String title, View view) {
		((TextView)view.findViewById(R.id.listTextView)).setText(title);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isSectionPosition(position)) {
			onSectionClick(getSectionTitle(position));
		} else {
			if (itemClickListener != null) {
				// The listener receives the inner adapter's index, not the list position. The id
				// is passed unchanged.
				itemClickListener.onItemClick(parent, view, getItemIndex(position), id);
			}			
		}
		
	}

	/**
	 * Observers are registered on this adapter, which tells them of the inner adapter's changes
	 * only after rebuildIndex, so they never read a stale count.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
	}
}
