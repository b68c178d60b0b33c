/*
 * Draws the navigation drawer entries from DrawerItem objects, each as one title TextView. An item
 * whose isSelected is true gets the bold typeface, its drawableHover icon and the blue and
 * drawer_hover colours; any other item gets the semibold typeface, its drawableNormal icon and the
 * normal colours. Both typefaces are loaded once from assets in the constructor. Highlight state
 * comes only from the items, so moving the highlight means updating their selected flags and
 * notifying the adapter.
 */
package com.lorvotix.wps.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvotix.wps.R;
import com.lorvotix.wps.model.DrawerItem;

import java.util.ArrayList;
import java.util.List;

public class DrawerListAdapter extends BaseAdapter {

	public DrawerListAdapter(Context c, List<DrawerItem> data) {
		infalter = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = c;
		this.data = data;
		mTypeFaceN = Typeface.createFromAsset(mContext.getAssets(),
				"Raleway-SemiBold.otf");
		mTypefaceH = Typeface.createFromAsset(mContext.getAssets(),
				"Raleway-Bold.otf");

	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			infalter = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		View vi = infalter.inflate(R.layout.drawer_list_item, null);
		TextView title = ((TextView) vi.findViewById(R.id.title));
		title.setText(data.get(position).getTitle());
		if (data.get(position).isSelected()) {
			title.setTypeface(mTypefaceH);
			// The icon goes to the left of the title at its own intrinsic size; the item fields
			// hold drawable resource ids.
			title.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(
							data.get(position).drawableHover), null, null,
					null);
			// Colours are read as resource strings and then parsed, so each colour resource must
			// resolve to a string that Color.parseColor accepts.
			title.setTextColor(Color.parseColor(mContext.getResources()
					.getString(R.color.blue)));
			title.setBackgroundColor(Color.parseColor(mContext.getResources()
					.getString(R.color.drawer_hover)));
		} else {
			title.setTypeface(mTypeFaceN);
			title.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(
							data.get(position).drawableNormal), null,
					null, null);
			title.setTextColor(Color.parseColor(mContext.getResources()
					.getString(R.color.drawer_text_color)));
			title.setBackgroundColor(Color.parseColor(mContext.getResources()
					.getString(R.color.drawer_normal)));
		}

		return vi;
	}

	private List<DrawerItem> data = new ArrayList<DrawerItem>();
	private Typeface mTypefaceH;
	private Typeface mTypeFaceN;
	private LayoutInflater infalter;
	private Context mContext;
}
