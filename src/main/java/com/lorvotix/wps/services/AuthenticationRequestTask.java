package com.lorvotix.wps.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lorvotix.wps.R;
import com.lorvotix.wps.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Signs the user in. The params are the user name and the password. A token from the server is
 * stored with the user name, and the listener gets Boolean.TRUE; a refused pair gives
 * Boolean.FALSE, and a failed request onErrorReceived.
 */
public class AuthenticationRequestTask extends AsyncTask<String, Integer, Object> {

	private AsyncCallListener mAsyncTaskListener;
	public Context mContext;
	private ProgressDialog mProgressDialog;

	public AuthenticationRequestTask(Context mContext) {
		this.mContext = mContext;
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
		return Authentication(params[0], params[1]);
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
	 * Returns Boolean.TRUE with the token stored, Boolean.FALSE for an answer without a token, or
	 * null when the request or its answer fails.
	 */
	private Object Authentication(String userName, String password) {
		String getServerPath = Utils.URL_SERVER_ADDRESS + "login";
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("username", userName));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			String result = Utils.postRequest(getServerPath, nameValuePairs);
			Logger.e("request:: ", getServerPath);

			JSONObject jObj = new JSONObject(result);
			if (jObj.isNull("auth_token")) {
				Logger.e("", result);
				return Boolean.FALSE;
			}
			String authToken = jObj.getString("auth_token");
			// the auth token is masked in the log
			Logger.e("", result.replace(authToken, "***"));
			SharedPreferences preferences = mContext.getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE);
			Utils.storeString(Utils.AUTHTOKEN, authToken, preferences);
			Utils.storeString(Utils.USER_NAME, userName, preferences);
			return Boolean.TRUE;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
