/*
 * Lists Despesamodel entries with a delete button per row and keeps a separate total label, passed
 * in by the caller, in step with the list. The constructor and every notifyDataSetChanged call run
 * getTotal, which sums the valor fields and writes the result into that label. Deleting a row
 * through its button therefore refreshes both the list and the total. The list is held by
 * reference, so changes the caller makes show up once it notifies.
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
import com.lorvotix.wps.model.Despesamodel;
import com.lorvotix.wps.services.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DespesasAdapter extends BaseAdapter
{

	private TextView text;
	Typeface typeFace;

	public DespesasAdapter(Context c, List<Despesamodel> data, TextView text)
	{
		infalter = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = c;
		this.data = data;
		this.text=text;
		typeFace = Typeface.createFromAsset(mContext.getAssets(),
				"Raleway-SemiBold.otf");
		// Fills the total label before any row is drawn.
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
			// An empty value adds nothing, as its row shows none. A non-numeric value throws here,
			// and no total is shown.
			if (!Utils.validateString(data.get(i).getValor()))
				continue;
			Float quantity=Float.parseFloat(data.get(i).getValor());

			Total=Total+(quantity);


		}

		text.setTypeface(typeFace);
		// The pattern always shows two decimals, e.g. values "10.5" and "4" give "Total: R$
		// 14.50".
		DecimalFormat form = new DecimalFormat("0.00");
		text.setText("Total: R$ "+form.format(Total));
	}

	@Override
	public void notifyDataSetChanged()
	{
		// The base call refreshes the rows; getTotal then keeps the label matching the list after
		// any change.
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
		// For valor "7", text1 first shows "7KM - R$ 7.00"; a non-empty tipo then replaces that
		// text, and text2 repeats the raw valor.
		if (Utils.validateString(data.get(position).getValor())) {
			Float quantity=Float.parseFloat(data.get(position).getValor());
			DecimalFormat form = new DecimalFormat("0.00");
			((TextView) vi.findViewById(R.id.text1))
					.setText(data.get(position).getValor()
							+ "KM - R$ "+form.format(quantity));
		}
		if (Utils.validateString(data.get(position).getTipo())) {
			((TextView) vi.findViewById(R.id.text1))
					.setText(data.get(position).getTipo());
		}
		if (Utils.validateString(data.get(position).getValor())) {
			((TextView) vi.findViewById(R.id.text2))
					.setText(data.get(position).getValor());
		}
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
				// Removes by the position captured when this row was built; the notify that
				// follows rebuilds the rows, so each button gets its new position.
				data.remove(position);
				notifyDataSetChanged();
			}
		});

		return vi;
	}
	private List<Despesamodel> data = new ArrayList<Despesamodel>();
	private Context mContext;
	private LayoutInflater infalter;
}
