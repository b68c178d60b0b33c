/*
 * Requests expenses with a GET, optionally limited to a month and year, and parses the reply into
 * an ExpensesKMModel on a worker thread. The parsed model is the task result, or null on any
 * exception. onPostExecute hands the model to onResponseReceived, or calls
 * onErrorReceived("error") for null, when a listener is set.
 */
package com.lorvotix.wps.services;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.lorvotix.wps.logger.Logger;
import com.lorvotix.wps.model.ExpensesKMModel;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class DespesasListRequestTask extends AsyncTask<String, Integer, Object> {

	private AsyncCallListener mAsyncTaskListener;
	public Context mContext;

	public DespesasListRequestTask(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(String... params) {
		// Arguments in order: auth token, month, year; fewer than three throws here.
		return DespesasList(params[0], params[1], params[2]);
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

	private Object DespesasList(String auth_token, String month, String year) {

		String getServerPath = Utils.URL_SERVER_ADDRESS + "expenses?auth_token=" + auth_token;
		// month must be non-null since this runs before the try. An empty month skips the filter;
		// any other value appends both month and year exactly as given.
		if (month.length() > 0) {
			getServerPath += "&month=" + month + "&year=" + year;
		}

		try {
			// the auth token is masked in the log
			Logger.e("request:: ", getServerPath.replace("auth_token=" + auth_token, "auth_token=***"));
			HttpClient client = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(getServerPath);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			// Status codes of 300 and above throw from BasicResponseHandler and end as a null
			// result.
			String result = client.execute(httpget, responseHandler);
			Logger.e("", result);

			Gson gson = new Gson();
			// Gson gives null for an empty body, which is later reported as an error.
			ExpensesKMModel model = gson.fromJson(result, ExpensesKMModel.class);

			return model;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
