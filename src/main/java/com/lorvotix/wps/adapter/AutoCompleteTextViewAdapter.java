/*
 * Supplies customer names as suggestions for an AutoCompleteTextView. Each row shows one Customer
 * name, and the filter narrows the shown list to customers whose names contain the typed text,
 * ignoring case. The constructor keeps a clone of the full list in itemsAll, because the clear()
 * and add() calls in publishResults rewrite the very list that was passed to the ArrayAdapter
 * base, which is also held as items and read by getView. Matching runs in performFiltering on the
 * filter's worker thread, and publishResults then replaces the adapter contents on the UI thread.
 */
package com.lorvotix.wps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.lorvotix.wps.R;
import com.lorvotix.wps.model.Customer;

import java.util.ArrayList;

public class AutoCompleteTextViewAdapter extends ArrayAdapter<Customer> {

	private LayoutInflater infalter;
	private ArrayList<Customer> items;
	private Context mContext;
	private ArrayList<Customer> itemsAll;
	private ArrayList<Customer> suggestions;

	private final String MY_DEBUG_TAG = "AutoCompleteTextViewAdapter";

	public AutoCompleteTextViewAdapter(Context context,
	                                   ArrayList<Customer> items) {
		super(context, R.layout.row_cost, items);
		this.items = items;
		this.mContext = context;
		// Every filter pass searches this unfiltered copy; without it a narrowed list could never
		// widen again.
		this.itemsAll = (ArrayList<Customer>) items.clone();
		this.suggestions = new ArrayList<Customer>();
		this.infalter = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			infalter = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		View vi = infalter.inflate(R.layout.row_cost, null);

		// Reads items, the same list the base adapter clears and refills, so positions match the
		// filtered rows.
		Customer cost = items.get(position);
		if (cost != null) {
			TextView costNameLabel = (TextView) vi.findViewById(R.id.title);
			if (costNameLabel != null) {
				costNameLabel.setText(cost.getName());
			}
		}
		return vi;
	}

	@Override
	public Filter getFilter() {
		return new CustomFilter();
	}

	/**
	 * Custom Filter implementation for custom suggestions we provide.
	 */
	private class CustomFilter extends Filter {
		@Override
		public String convertResultToString(Object resultValue) {
			return ((Customer) resultValue).getName();
		}
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults filterResults;
			if (constraint != null) {
				// A new list each pass, so the one that publishResults is reading is never changed.
				suggestions = new ArrayList<Customer>();
				for (Customer cost : itemsAll) {

					if (cost.getName().toLowerCase()
							.contains(constraint.toString().toLowerCase())) {
						suggestions.add(cost);
					}
				}
				filterResults = new FilterResults();
				// Handed over by reference; the next pass builds another list.
				filterResults.values = suggestions;
				filterResults.count = suggestions.size();

				return filterResults;

			} else {

				filterResults = new FilterResults();
				return filterResults;
			}

		}

		@Override
		protected void publishResults(CharSequence constraint,
		                              FilterResults results) {
			try {
				ArrayList<Customer> filteredList = (ArrayList<Customer>) results.values;
				// With zero matches the previous entries stay in place, so the dropdown keeps its
				// last suggestions; a null constraint gives an empty result and likewise changes
				// nothing.
				if (results != null && results.count > 0) {
					clear();
					//Add the filtered result to the suggestion list
					for (Customer c : filteredList) {
						add(c);
					}

					notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
