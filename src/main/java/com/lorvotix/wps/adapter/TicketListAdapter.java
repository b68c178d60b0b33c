/*
 * Lists Ticketmodel entries as read-only rows: the delete button in the shared row layout is
 * hidden, and each row shows the ticket number with the client name, the open date and the
 * deadline. The open and deadline lines are prefixed with labels taken from string resources.
 * getTicketId and getName return a ticket's id and client name by position.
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
import com.lorvotix.wps.logger.Logger;
import com.lorvotix.wps.model.Ticketmodel;
import com.lorvotix.wps.services.Utils;

import java.util.ArrayList;
import java.util.List;

public class TicketListAdapter extends BaseAdapter
{

	public TicketListAdapter(Context c, List<Ticketmodel> data)
	{
		infalter = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = c;
		this.data = data;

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
	public String getTicketId(int position){
		return data.get(position).id;
	}
	public String getName(int position){
		return data.get(position).client_name;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	public View getView(final int position, View convertView, final ViewGroup parent)
	{

		if(convertView==null)
		{
			infalter = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		View vi=infalter.inflate(R.layout.row, null);
		vi.findViewById(R.id.btn_delete).setVisibility(View.GONE);
		String str="";
		if (Utils.validateString(data.get(position).id)) {
			// Id and client join as, e.g., "#42 - Client"; the name line is written only when a
			// client name exists, so an id alone is not shown.
			str="#"+data.get(position).id+" - ";
		}
		if (Utils.validateString(data.get(position).client_name)) {
			str +=data.get(position).client_name;
			Logger.e("","str::"+str);
			((TextView) vi.findViewById(R.id.txt_name))
			.setText(str);
		}
		// A missing date leaves its TextView unset.
		if (Utils.validateString(data.get(position).opened_at)) {
			((TextView) vi.findViewById(R.id.txt_opendate))
					.setText(mContext.getResources().getString(R.string.opendate)+ " "+ data.get(position).opened_at);
		}
		if (Utils.validateString(data.get(position).deadline)) {
			((TextView) vi.findViewById(R.id.txt_enddate))
					.setText(mContext.getResources().getString(R.string.enddate)+ " "+ data.get(position).deadline);
		}

		// The typeface is loaded from assets for each row and applied to all three text lines.
		Typeface typeFace=Typeface.createFromAsset(mContext.getAssets(), "Raleway-SemiBold.otf");
		((TextView) vi.findViewById(R.id.txt_name))
		.setTypeface(typeFace);
		((TextView) vi.findViewById(R.id.txt_opendate))
				.setTypeface(typeFace);
		((TextView) vi.findViewById(R.id.txt_enddate))
				.setTypeface(typeFace);

		return vi;
	}
	private List<Ticketmodel> data = new ArrayList<Ticketmodel>();
	private Context mContext;
	private LayoutInflater infalter;
}
