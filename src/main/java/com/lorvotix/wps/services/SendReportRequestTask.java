package com.lorvotix.wps.services;

import android.content.Context;

import com.lorvotix.wps.logger.Logger;

/**
 * Sends a month's report. The params are the auth token, the JSON body (type, month and year) and
 * the report type; the listener gets the server's answer as text, or onErrorReceived("error")
 * when the request fails.
 */
public class SendReportRequestTask extends CreateExpenseRequestTask {

	public SendReportRequestTask(Context mContext) {
		super(mContext, "reports");
	}

	@Override
	protected Object doInBackground(String... params) {
		Logger.e("report type:: ", params[2]);
		return super.doInBackground(params);
	}
}
