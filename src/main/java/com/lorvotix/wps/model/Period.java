/*
 * One start/end pair in a timesheet. TimesheetListAdapter joins each pair as "start - end".
 */
package com.lorvotix.wps.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Period implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@SerializedName(value = "end")
	public String end;
	
	@SerializedName(value = "start")
	public String start;
}
