/*
 * Fetches the cost-center list with a GET on a background thread, parses it into Customer objects
 * and reports back on the main thread through AsyncCallListener. The worker adds the parsed items
 * to an instance list and returns that list, or null on any exception. onPostExecute sends null to
 * onErrorReceived("error") and otherwise passes the list. The listener must be set before the task
 * finishes, or the result is dropped.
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

public class CostCentersListRequestTask extends AsyncTask<String, Integer, Object>  {

	private AsyncCallListener mAsyncTaskListener;
	/**
	 * Filled on the worker thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns.
	 */
	private ArrayList<Customer> mCostArrayList = new ArrayList<Customer>();

	public CostCentersListRequestTask(Context mContext) {
		this.mContext = mContext;
	}
	public Context mContext;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(String... params) {
		// params[0] is the auth token; calling execute with no argument fails here, outside the
		// try.
		return costCenterList(params[0]);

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
	
	private Object costCenterList(String auth_token) {

		String getServerPath = Utils.URL_SERVER_ADDRESS
				+ "tickets/cost-centers?auth_token=" + auth_token;

		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(getServerPath);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			// BasicResponseHandler throws for status 300 and above, so the catch turns those
			// responses into null.
			String result = client.execute(httpget, responseHandler);
			// the auth token is masked in the log
			Logger.e("request:: ", getServerPath.replace("auth_token=" + auth_token, "auth_token=***"));
			Logger.e("", result);

			Gson gson = new Gson();
			Type type = new TypeToken<List<Customer>>() {
			}.getType();
			// An empty body gives null, and addAll then throws into the catch.
			List<Customer> data = gson.fromJson(result, type);
			
			mCostArrayList.addAll(data);

			return mCostArrayList;

		} catch (Exception e) {
			e.printStackTrace();
			// Null is the only value onPostExecute reports as an error.
			return null;
		}
	}
	
	 
}
