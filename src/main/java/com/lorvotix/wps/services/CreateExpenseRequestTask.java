package com.lorvotix.wps.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lorvotix.wps.R;
import com.lorvotix.wps.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Adds an expense. The params are the auth token and the JSON body; the listener gets the
 * server's answer as text, or onErrorReceived("error") when the request fails. The other tasks
 * that post a JSON body take this one's steps with their own path.
 */
public class CreateExpenseRequestTask extends AsyncTask<String, Integer, Object> {

	private AsyncCallListener mAsyncTaskListener;
	public Context mContext;
	private ProgressDialog mProgressDialog;
	private final String mPath;

	public CreateExpenseRequestTask(Context mContext) {
		this(mContext, "expenses/other");
	}

	protected CreateExpenseRequestTask(Context mContext, String path) {
		this.mContext = mContext;
		this.mPath = path;
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getResources().getString(R.string.loading));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	@Override
	protected Object doInBackground(String... params) {
		return post(params[0], params[1]);
	}

	public void setmAsyncTaskListener(AsyncCallListener listener) {
		mAsyncTaskListener = listener;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (mAsyncTaskListener != null) {
			if (result != null) {
				mAsyncTaskListener.onResponseReceived(result);
			} else {
				mAsyncTaskListener.onErrorReceived("error");
			}
		}
	}

	/**
	 * Posts the token and the body as form fields; returns the answer's body, or null on failure.
	 */
	private Object post(String authToken, String json) {
		String getServerPath = Utils.URL_SERVER_ADDRESS + mPath;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// The token goes in the POST form body, so the logged path holds none.
			nameValuePairs.add(new BasicNameValuePair("auth_token", authToken));
			nameValuePairs.add(new BasicNameValuePair("body", json));
			Logger.e("request:: ", getServerPath + " " + json);
			String result = Utils.postRequest(getServerPath, nameValuePairs);
			Logger.e("", result);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
