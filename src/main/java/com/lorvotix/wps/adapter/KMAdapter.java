/*
 * Lists KMmodel distance entries with a delete button per row and keeps a caller-supplied total
 * label in step with the list. Each quantity in km is multiplied by 0.67 to give a money amount,
 * and getTotal sums these into the label. getTotal runs from the constructor and from every
 * notifyDataSetChanged, which the row delete button triggers after removing its entry, so the
 * total follows each deletion.
 */
package com.lorvotix.wps.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvotix.wps.R;
import com.lorvotix.wps.model.KMmodel;
import com.lorvotix.wps.services.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class KMAdapter extends BaseAdapter {

	private TextView text;
	private Typeface typeFace;

	public KMAdapter(Context c, List<KMmodel> data, TextView text)
	{
		infalter = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = c;
		this.data = data;
		this.text=text;
		typeFace = Typeface.createFromAsset(mContext.getAssets(),
				"Raleway-SemiBold.otf");
		getTotal();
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

	public void getTotal()
	{
		Float Total=0.0f;
		for (int i = 0; i < data.size(); i++) {
			// An empty quantity adds nothing, as its row shows none; e.g. "150" km adds 100.50.
			if (!Utils.validateString(data.get(i).getQuantidade()))
				continue;
			// This must match the per-row amount in getView, so that the rows add up to the shown
			// total.
			Float quantity=Float.parseFloat(data.get(i).getQuantidade())*0.67f;

			Total=Total+(quantity);


		}
		text.setTypeface(typeFace);
		DecimalFormat form = new DecimalFormat("0.00");
		// Two decimals are always shown, e.g. quantities "150" and "10" give 100.50 plus 6.70, so
		// the label reads "Total: R$ 107.20".
		text.setText("Total: R$ "+form.format(Total));
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		getTotal();
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		if(convertView==null)
		{
			infalter = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		View vi=infalter.inflate(R.layout.list_row, null);
		vi.findViewById(R.id.rowLayout).setBackgroundColor(Color.argb(200, 245, 245, 245));
		// Text1 joins the raw quantity and its amount, e.g. "150KM - R$ 100.50"; an empty quantity
		// leaves text1 unset.
		if (Utils.validateString(data.get(position).getQuantidade())) {
			Float quantity=Float.parseFloat(data.get(position).getQuantidade())*0.67f;
			DecimalFormat form = new DecimalFormat("0.00");
			((TextView) vi.findViewById(R.id.text1))
					.setText(data.get(position).getQuantidade()
							+ "KM - R$ "+form.format(quantity));
		}

		// Text2 is hidden here, so only the distance line and the details show.
		vi.findViewById(R.id.text2).setVisibility(View.GONE);
		if (Utils.validateString(data.get(position).getDetalhes())) {
			((TextView) vi.findViewById(R.id.text3))
					.setText(data.get(position).getDetalhes());
		}

		((TextView) vi.findViewById(R.id.text1))
				.setTypeface(typeFace);
		((TextView) vi.findViewById(R.id.text2))
				.setTypeface(typeFace);
		((TextView) vi.findViewById(R.id.text3))
				.setTypeface(typeFace);

		vi.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by the position captured at build time; the notify rebuilds all rows and
				// the total, so positions stay current.
				data.remove(position);
				notifyDataSetChanged();
			}
		});

		return vi;
	}
	private List<KMmodel> data = new ArrayList<KMmodel>();
	private Context mContext;
	private LayoutInflater infalter;
}
