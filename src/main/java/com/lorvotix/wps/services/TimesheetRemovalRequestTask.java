/*
 * Asks the server to delete one timesheet entry and hands the server's reply message to a
 * listener. A loading dialog that cannot be dismissed by the user blocks the screen from
 * onPreExecute until onPostExecute. The background step posts the token as a form field to
 * timesheets/remove/<id> and pulls "message" out of the JSON response. With a listener set, the UI
 * thread toasts any message that is not "success" (case ignored) and then forwards it through
 * onResponseReceived.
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

public class TimesheetRemovalRequestTask extends AsyncTask<String, Integer, Object> {
    public Context mContext;
    private ProgressDialog mProgressDialog;
    private AsyncCallListener mAsyncTaskListener;

    public TimesheetRemovalRequestTask(Context context) {
        this.mContext = context;

        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(context.getResources().getString(R.string.loading));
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
        // Requires two execute arguments, the token first and the timesheet id second.
        return timesheetRemoval(params[0], params[1]);

    }

    public void setmAsyncTaskListener(AsyncCallListener listener) {
        this.mAsyncTaskListener = listener;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (mAsyncTaskListener != null) {
            // timesheetRemoval returns a String in every case, so this branch always runs and
            // onErrorReceived is not reached from here.
            if (result != null) {

                // A failed request yields an empty string, which is not "success" and so shows a
                // toast containing only a space.
                if (!result.toString().equalsIgnoreCase("success")) {
                    Toast.makeText(mContext.getApplicationContext(), " " + result.toString(), Toast.LENGTH_SHORT).show();
                }
                mAsyncTaskListener.onResponseReceived(result);
            } else {

                mAsyncTaskListener.onErrorReceived("error");
            }
        }

    }

    /**
     * Removes a timesheet entry.
     *
     * @param authToken the user's auth token
     * @param id        the id of the timesheet entry
     * @return the server's message, or an empty string
     */
    private Object timesheetRemoval(String authToken, String id) {
        // Id 12 gives URL_SERVER_ADDRESS + "timesheets/remove/12"; the auth token travels in the
        // POST body instead of the query string.
        String getServerPath = Utils.URL_SERVER_ADDRESS
                + "timesheets/remove/" + id;
        // This empty string is kept if posting or parsing throws, or if the reply lacks a usable
        // "message".
        String strResult = "";
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("auth_token", authToken));
            String response = Utils.postRequest(getServerPath, nameValuePairs);

            JSONObject jObj = new JSONObject(response);


            // isNull covers both an absent key and a JSON null, so getString is reached only with
            // a real value.
            if (!jObj.isNull("message")) {
                strResult = jObj.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }


}
