/*
 * Turns a list of Timesheet records into list-view rows. Each getView call inflates a new row,
 * tags its delete button with the record's id as a string and attaches the shared click listener,
 * so the listener can read from the tag which record was tapped. A row shows the day, the lunch
 * range, the work periods joined into one line (or "--" when there are none) and the standby
 * range. All of these use one typeface loaded in the constructor. The list passed in is kept by
 * reference, and the count and item lookups read it directly.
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
import com.lorvotix.wps.model.Timesheet;
import com.lorvotix.wps.services.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * List view adapter class for listing Timesheet data.
 * 
 */
public class TimesheetListAdapter extends BaseAdapter {

	/** Layout inflater */
	private LayoutInflater infalter;

	/** Parent context */
	private Context mContext;

	/** On click listener */
	private View.OnClickListener onClickListener;

	/** List of timesheets */
	private List<Timesheet> data = new ArrayList<Timesheet>();

	public TimesheetListAdapter(Context c, List<Timesheet> data, View.OnClickListener onClickListener) {
		this.infalter = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = c;
		this.data = data;
		this.onClickListener = onClickListener;
		// Loaded once per adapter and applied to every row's text views in getView.
		mTypeface = Typeface.createFromAsset(mContext.getAssets(), "Raleway-SemiBold.otf");
	}

	@Override
	public int getCount() {

		// The constructor replaces the empty default list with whatever it receives, so a null
		// list there makes this throw.
		return data.size();
	}

	@Override
	public Object getItem(int location) {
		// A location outside 0..size-1 throws IndexOutOfBoundsException.
		return data.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is never reused: every call inflates a fresh row, and this check only
		// fetches the inflater again.
		if (convertView == null) {
			infalter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// Inflating with a null parent leaves the root's layout params unresolved, which is what
		// the InflateParams suppression covers.
		View vi = infalter.inflate(R.layout.row_timesheet, null);

		// String concatenation turns the Integer id into text for the listener to read back; a
		// null id becomes "null".
		vi.findViewById(R.id.btn_delete).setTag("" + data.get(position).id);
		vi.findViewById(R.id.btn_delete).setOnClickListener(onClickListener);

		// When Utils.validateString rejects the day, the text the layout defines for this view
		// stays.
		if (Utils.validateString(data.get(position).day))
			((TextView) vi.findViewById(R.id.txt_name)).setText(data.get(position).day);

		// Null lunch times appear literally as "null" in the label.
		vi.findViewById(R.id.txt_odate_despesas).setVisibility(View.VISIBLE);
		((TextView) vi.findViewById(R.id.txt_odate_despesas)).setText("Almoço: "
				+ data.get(position).lunchStart + " - "
				+ data.get(position).lunchEnd);
		
		// Two periods 08:00–12:00 and 13:00–17:00 build "08:00 - 12:00, 13:00 - 17:00, ".
		String periods = "";
		for (int i = 0; i < data.get(position).periods.size(); i++) {
			periods += data.get(position).periods.get(i).start + " - "
					+ data.get(position).periods.get(i).end + ", ";
		}
		// With no periods the string is empty, length 0, so "--" is shown; any period yields more
		// than two characters.
		if (periods.trim().length() > 2) {
			// Drops the trailing ", " left by the last loop pass.
			periods = periods.substring(0, periods.length() - 2);

			((TextView) vi.findViewById(R.id.txt_opendate))
					.setText(periods);
		} else {
			((TextView) vi.findViewById(R.id.txt_opendate))
					.setText("--");
		}
		
		((TextView) vi.findViewById(R.id.txt_enddate)).setText("Sobreaviso: "
				+ data.get(position).standbyStart + " - "
				+ data.get(position).standbyEnd);

		((TextView) vi.findViewById(R.id.txt_name)).setTypeface(mTypeface);
		((TextView) vi.findViewById(R.id.txt_odate_despesas)).setTypeface(mTypeface);
		((TextView) vi.findViewById(R.id.period_title)).setTypeface(mTypeface);
		((TextView) vi.findViewById(R.id.txt_opendate)).setTypeface(mTypeface);
		((TextView) vi.findViewById(R.id.txt_enddate)).setTypeface(mTypeface);

		return vi;

	}

	/** Typeface */
	private Typeface mTypeface;
}
