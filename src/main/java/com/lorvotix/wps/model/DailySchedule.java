/*
 * Response that DailyScheduleListRequestTask parses with Gson: a report string plus the
 * timesheets, which start as an empty list unless the JSON supplies one.
 */
package com.lorvotix.wps.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DailySchedule implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@SerializedName(value = "report")
	public String report;
	
	@SerializedName(value = "timesheets")
	public List<Timesheet> timesheets = new ArrayList<Timesheet>();
}
