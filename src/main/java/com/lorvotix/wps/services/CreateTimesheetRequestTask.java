package com.lorvotix.wps.services;

import android.content.Context;

/**
 * Adds a timesheet period, lunch or standby. The params are the auth token and the JSON body; the listener gets the server's answer as
 * text, or onErrorReceived("error") when the request fails.
 */
public class CreateTimesheetRequestTask extends CreateExpenseRequestTask {

	public CreateTimesheetRequestTask(Context mContext) {
		super(mContext, "timesheets");
	}
}
