/*
 * Shows a list of Customer objects by name, one row_cost row per entry, with the title drawn in
 * the Raleway SemiBold font loaded once from assets at construction. The list passed in is held by
 * reference, so changes the caller makes appear after notifyDataSetChanged, and item ids are
 * simply the positions.
 */
package com.lorvotix.wps.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvotix.wps.R;
import com.lorvotix.wps.model.Customer;

import java.util.ArrayList;
import java.util.List;

public class CostListAdapter extends BaseAdapter {

	private LayoutInflater infalter;
	private List<Customer> data = new ArrayList<Customer>();
	private Context mContext;
	private Typeface typeFace;

	public CostListAdapter(Context c, List<Customer> data)
	{
		infalter = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = c;
		this.data = data;
		typeFace=Typeface.createFromAsset(mContext.getAssets(), "Raleway-SemiBold.otf");
	}

	public int getCount()
	{
		return data.size();
	}

	public Object getItem(int position)
	{
		return data.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}


	@SuppressLint({ "ViewHolder", "InflateParams" })
	public View getView(int position, View convertView, ViewGroup parent)
	{

		if(convertView==null)
		{
			infalter = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		View vi=infalter.inflate(R.layout.row_cost, null);

		TextView costNameLabel=((TextView)vi.findViewById(R.id.title));
		costNameLabel.setTypeface(typeFace);
		// Expects row_cost to hold a title TextView and the list to hold a non-null Customer at
		// every position.
		costNameLabel.setText(data.get(position).getName());

		return vi;
	}

}
