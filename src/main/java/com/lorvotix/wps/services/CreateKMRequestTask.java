package com.lorvotix.wps.services;

import android.content.Context;

/**
 * Adds a KM entry, a distance expense. The params are the auth token and the JSON body; the listener gets the server's answer as
 * text, or onErrorReceived("error") when the request fails.
 */
public class CreateKMRequestTask extends CreateExpenseRequestTask {

	public CreateKMRequestTask(Context mContext) {
		super(mContext, "expenses/distance");
	}
}
