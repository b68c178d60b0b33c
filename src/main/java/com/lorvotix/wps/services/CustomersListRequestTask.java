/*
 * Loads the customer list with a GET to tickets/customers on a worker thread and parses the JSON
 * array into Customer objects. Parsed items go into an instance list, which becomes the result;
 * any exception in the request or the parse yields null. On the main thread onPostExecute calls
 * onResponseReceived with that list, or onErrorReceived("error") for null, but only if a listener
 * was set.
 */
package com.lorvotix.wps.services;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvotix.wps.logger.Logger;
import com.lorvotix.wps.model.Customer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class CustomersListRequestTask extends AsyncTask<String, Integer, Object>  {

	private AsyncCallListener mAsyncTaskListener;
	/**
	 * Written only by the worker thread; onPostExecute reads it after doInBackground has returned.
	 */
	private ArrayList<Customer> mCostArrayList = new ArrayList<Customer>();

	public CustomersListRequestTask(Context mContext) {
		this.mContext = mContext;
	}
	public Context mContext;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(String... params) {
		// Expects the auth token as the first execute argument.
		return customerList(params[0]);

	}

	public void setmAsyncTaskListener(AsyncCallListener listener) {
		mAsyncTaskListener = listener;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		if (mAsyncTaskListener != null) {
			if (result != null) {
				mAsyncTaskListener.onResponseReceived(mCostArrayList);
			} else {
				mAsyncTaskListener.onErrorReceived("error");
			}
		}
	}
	
	private Object customerList(String auth_token) {

		String getServerPath = Utils.URL_SERVER_ADDRESS
				+ "tickets/customers?auth_token=" + auth_token;

		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(getServerPath);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			// A status of 300 or above throws from BasicResponseHandler and ends in the catch.
			String result = client.execute(httpget, responseHandler);
			// the auth token is masked in the log
			Logger.e("request:: ", getServerPath.replace("auth_token=" + auth_token, "auth_token=***"));
			Logger.e("", result);

			Gson gson = new Gson();
			Type type = new TypeToken<List<Customer>>() {
			}.getType();
			// Gson returns null for an empty body, so addAll throws and the task reports an error.
			List<Customer> data = gson.fromJson(result, type);
			
			mCostArrayList.addAll(data);

			return mCostArrayList;

		} catch (Exception e) {
			e.printStackTrace();
			// onPostExecute maps this null to onErrorReceived.
			return null;
		}
	}
	
	 
}
