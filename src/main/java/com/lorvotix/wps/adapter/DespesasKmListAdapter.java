/*
 * Lists Expenses entries given as kilometre amounts, showing customer, distance with an optional
 * value, and date in each row. Deletion is left to the caller: each row's delete button is tagged
 * with the entry's id and wired to the one listener passed to the constructor. getTicketId and
 * getName return an entry's id and description by list position.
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
import com.lorvotix.wps.model.Expenses;
import com.lorvotix.wps.services.Utils;

import java.util.ArrayList;
import java.util.List;

public class DespesasKmListAdapter extends BaseAdapter
{

	public DespesasKmListAdapter(Context c, List<Expenses> data,View.OnClickListener onClickListener)
	{
		infalter = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = c;
		this.data = data;
		this.onClickListener=onClickListener;
		mTypeface = Typeface.createFromAsset(mContext.getAssets(),
				"Raleway-SemiBold.otf");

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
		return data.get(position).description;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	public View getView(int position, View convertView, ViewGroup parent)
	{

		if(convertView==null)
		{
			infalter = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		View vi=infalter.inflate(R.layout.row, null);

		// The tag carries the entry id, so a single shared listener can tell which row was
		// clicked.
		vi.findViewById(R.id.btn_delete).setTag(data.get(position).id);
		vi.findViewById(R.id.btn_delete).setOnClickListener(onClickListener);
		// txt_name is left untouched when the customer is empty.
		if (Utils.validateString(data.get(position).customer)) {
			((TextView) vi.findViewById(R.id.txt_name))
			.setText(data.get(position).customer);
		}
		
		String str = "";
		if (Utils.validateString(data.get(position).amount)) {
			// With no amount but a value, the line starts with the separator, e.g. " - R$ 8.04".
			str = data.get(position).amount+" KM";
		}
		// The value is added when present, e.g. amount "12" and value "8.04" give "12 KM - R$ 8.04".
		// With no value, the line shows "12 KM".
		if (Utils.validateString(data.get(position).value)) {
			str += " - R$ " + data.get(position).value;
		}
		((TextView) vi.findViewById(R.id.txt_opendate)).setText(str);
		
		// The row layout is also used by the other list adapters; here its expense date slot is
		// shown and the end-date slot is hidden.
		vi.findViewById(R.id.txt_odate_despesas).setVisibility(View.VISIBLE);
		vi.findViewById(R.id.txt_enddate).setVisibility(View.GONE);
		if (Utils.validateString(data.get(position).created_at)) {
			((TextView) vi.findViewById(R.id.txt_odate_despesas))
					.setText("Data: "+ data.get(position).created_at);
		}
		else{
			((TextView) vi.findViewById(R.id.txt_odate_despesas))
			.setText("Data: ");
		}

		((TextView) vi.findViewById(R.id.txt_odate_despesas))
				.setTypeface(mTypeface);
		((TextView) vi.findViewById(R.id.txt_name))
		.setTypeface(mTypeface);
		((TextView) vi.findViewById(R.id.txt_enddate))
				.setTypeface(mTypeface);

		return vi;
	}
	private List<Expenses> data = new ArrayList<Expenses>();
	private Context mContext;
	private LayoutInflater infalter;
	private View.OnClickListener onClickListener;
	private Typeface mTypeface;
}
