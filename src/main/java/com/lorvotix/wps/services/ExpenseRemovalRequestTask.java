/*
 * Removes one expense by POSTing the auth token as a form field to a path ending in the expense
 * id, with a modal progress dialog shown while it runs. expenseRemoval returns the reply's
 * "message" string, or "" when that key is absent or null or when anything throws. Because that
 * value is never null, a set listener always gets onResponseReceived. Before that callback the
 * dialog is dismissed, and any message other than "success" is shown in a toast.
 */
package com.lorvotix.wps.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorvotix.wps.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ExpenseRemovalRequestTask extends AsyncTask<String, Integer, Object> {

	private AsyncCallListener mAsyncTaskListener;
	public Context mContext;
	private ProgressDialog mProgressDialog;

	public ExpenseRemovalRequestTask(Context mContext) {
		this.mContext = mContext;
		// The dialog is built here, so the constructor needs a context that can host a dialog.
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
		// params[0] is the auth token and params[1] is the expense id.
		return expenseRemoval(params[0], params[1]);
	}

	public void setmAsyncTaskListener(AsyncCallListener listener) {
		mAsyncTaskListener = listener;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

		}

		if (mAsyncTaskListener != null) {
			if (result != null) {
				// "success" in any letter case shows no toast; the "" fallback shows a toast
				// containing only a space.
				if (!result.toString().equalsIgnoreCase("success"))
					Toast.makeText(mContext.getApplicationContext(), " " + result.toString(), Toast.LENGTH_SHORT)
							.show();
				mAsyncTaskListener.onResponseReceived(result);
			} else
				mAsyncTaskListener.onErrorReceived("error");
		}
	}

	private Object expenseRemoval(String authToken, String id) {

		String getServerPath = Utils.URL_SERVER_ADDRESS + "expenses/remove/other/" + id;

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// The token goes in the POST body, not in the URL as it does for the GET tasks.
			nameValuePairs.add(new BasicNameValuePair("auth_token", authToken));

			String result = Utils.postRequest(getServerPath, nameValuePairs);

			JSONObject jObj = new JSONObject(result);
			// isNull is true both for a missing key and for a JSON null.
			if (!jObj.isNull("message")) {
				return jObj.getString("message");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached after an exception, so failures look like an empty message, not an error.
		return "";
	}

}
