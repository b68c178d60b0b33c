/*
 * Requests timesheets with a GET, optionally filtered by month and year, and parses the reply into
 * a DailySchedule on a worker thread. The parsed object itself is the task result, or null if the
 * request or the parse throws. onPostExecute forwards that object to onResponseReceived, or calls
 * onErrorReceived("error") for null, when a listener is set.
 */
package com.lorvotix.wps.services;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.lorvotix.wps.logger.Logger;
import com.lorvotix.wps.model.DailySchedule;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class DailyScheduleListRequestTask extends AsyncTask<String, Integer, Object> {

	private AsyncCallListener mAsyncTaskListener;
	public Context mContext;

	public DailyScheduleListRequestTask(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(String... params) {
		// Needs three arguments in order: auth token, month, year.
		return ScheduleList(params[0], params[1], params[2]);
	}

	public void setmAsyncTaskListener(AsyncCallListener listener) {
		mAsyncTaskListener = listener;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		if (mAsyncTaskListener != null) {
			if (result != null) {
				mAsyncTaskListener.onResponseReceived(result);
			} else {
				mAsyncTaskListener.onErrorReceived("error");
			}
		}
	}

	private Object ScheduleList(String auth_token, String month, String year) {

		String getServerPath = Utils.URL_SERVER_ADDRESS + "timesheets?auth_token=" + auth_token;
		// month must not be null: this check runs outside the try. An empty month sends no filter;
		// otherwise month "3" adds "&month=3&year=" followed by the year, which is not checked.
		if (month.length() > 0) {
			getServerPath += "&month=" + month + "&year=" + year;
		}

		try {
			// the auth token is masked in the log
			Logger.e("request:: ", getServerPath.replace("auth_token=" + auth_token, "auth_token=***"));
			HttpClient client = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(getServerPath);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			// Responses with status 300 or above throw and are reported as errors.
			String result = client.execute(httpget, responseHandler);
			Logger.e("", result);

			Gson gson = new Gson();
			// An empty body makes Gson return null, which onPostExecute reports as an error.
			DailySchedule schedule = gson.fromJson(result, DailySchedule.class);

			return schedule;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
