/*
 * One day's timesheet as Gson maps it: an id, the day, lunch and standby start/end times as
 * strings, and the work periods. The id is a boxed Integer and can be null. Periods start as an
 * empty list when the key is absent.
 */
package com.lorvotix.wps.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Timesheet implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName(value = "id")
	public Integer id;

	@SerializedName(value = "lunch_end")
	public String lunchEnd;
	
	@SerializedName(value = "lunch_start")
	public String lunchStart;

	@SerializedName(value = "day")
	public String day;

	@SerializedName(value = "periods")
	public List<Period> periods = new ArrayList<Period>();

	@SerializedName(value = "standby_end")
	public String standbyEnd;

	@SerializedName(value = "standby_start")
	public String standbyStart;
}
