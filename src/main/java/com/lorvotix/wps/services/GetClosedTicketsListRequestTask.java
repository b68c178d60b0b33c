/*
 * Fetches tickets with a given status via GET and parses the JSON array into Ticketmodel objects
 * on a worker thread. A modal progress dialog is shown before the request and dismissed before the
 * listener is called. Parsed tickets are added to the instance list, which is returned, or null is
 * returned on any exception. onPostExecute passes the list to onResponseReceived, or calls
 * onErrorReceived("error") for null, when a listener is set. The status filter is whatever the
 * caller passes as the second argument.
 */
package com.lorvotix.wps.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvotix.wps.R;
import com.lorvotix.wps.logger.Logger;
import com.lorvotix.wps.model.Ticketmodel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetClosedTicketsListRequestTask extends AsyncTask<String, Integer, Object> {

	/**
	 * Package-private and filled on the worker thread; onPostExecute reads it after doInBackground
	 * returns. A task runs once, so it holds a single response.
	 */
	ArrayList<Ticketmodel> TicketList = new ArrayList<Ticketmodel>();
	private AsyncCallListener mAsyncTaskListener;
	public Context mContext;
	private ProgressDialog mProgressDialog;

	public GetClosedTicketsListRequestTask(Context mContext) {
		this.mContext = mContext;
		// Created in the constructor, so the task must be built with a context that can show a
		// dialog.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getResources().getString(R.string.loading));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgressDialog != null) {
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}

		}
	}

	@Override
	protected Object doInBackground(String... params) {
		// Arguments in order: auth token, status.
		return GetClosedTicketsList(params[0], params[1]);

	}

	public void setmAsyncTaskListener(AsyncCallListener listener) {
		mAsyncTaskListener = listener;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				// Dismissed before the callback, so the listener can show its own UI right away.
				mProgressDialog.dismiss();
			}

		}

		if (mAsyncTaskListener != null) {
			if (result != null) {
				// Passes the instance list, which is the same object the worker returned on
				// success.
				mAsyncTaskListener.onResponseReceived(TicketList);
			} else {
				mAsyncTaskListener.onErrorReceived("error");
			}
		}
	}

	private Object GetClosedTicketsList(String auth_token, String status) {

		// The status is appended exactly as the caller passes it.
		String getServerPath = Utils.URL_SERVER_ADDRESS + "tickets?auth_token=" + auth_token + "&status=" + status;

		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(getServerPath);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			// BasicResponseHandler throws on status 300 and above, which the catch turns into
			// null.
			String result = client.execute(httpget, responseHandler);
			// the auth token is masked in the log
			Logger.e("request:: ", getServerPath.replace("auth_token=" + auth_token, "auth_token=***"));
			Logger.e("", result);

			Gson gson = new Gson();
			Type type = new TypeToken<List<Ticketmodel>>() {
			}.getType();
			// An empty body yields null, and addAll then throws into the catch.
			List<Ticketmodel> data = gson.fromJson(result, type);

			TicketList.addAll(data);
			Logger.e("", "size:: " + TicketList.size());
			return TicketList;

		} catch (Exception e) {
			e.printStackTrace();
			// Null leads onPostExecute to call onErrorReceived.
			return null;
		}
	}
}
