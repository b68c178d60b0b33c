/*
 * Downloads the default ticket list for a user on a background thread and hands it to a listener
 * on the UI thread. The constructor builds a non-cancelable loading dialog and onPreExecute shows
 * it. doInBackground sends an HTTP GET and parses the JSON array with Gson. onPostExecute
 * dismisses the dialog and reports either the list or the string "error". The listener has to be
 * set before execute for any outcome to be delivered.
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

public class GetDefaultTicketsListRequestTask extends AsyncTask<String, Integer, Object> {
    public Context mContext;
    private ProgressDialog mProgressDialog;
    private AsyncCallListener mAsyncTaskListener;
    /**
     * The background thread fills this list and onPostExecute reads it; AsyncTask orders those two
     * steps, so no locking is used.
     */
    ArrayList<Ticketmodel> TicketList = new ArrayList<Ticketmodel>();

    public GetDefaultTicketsListRequestTask(Context context) {
        this.mContext = context;

        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(context.getResources().getString(R.string.loading));
        // Both flags keep the dialog on screen until onPostExecute dismisses it, so the user
        // cannot interact while the request runs.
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
        // Only params[0], the auth token, is read, so execute must get at least one argument.
        return GetDefaultTicketsList(params[0]);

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
            if (result != null) {
                // The field is passed rather than result, but both refer to the same list whenever
                // result is non-null.
                mAsyncTaskListener.onResponseReceived(TicketList);
            } else {

                mAsyncTaskListener.onErrorReceived("error");
            }
        }
    }

    /**
     * Fetches the default tickets list into TicketList.
     *
     * @param auth_token the user's auth token
     * @return the filled list, or null on failure
     */
    private Object GetDefaultTicketsList(String auth_token) {
        String getServerPath = Utils.URL_SERVER_ADDRESS + "tickets?auth_token="
                + auth_token;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(getServerPath);
            ResponseHandler<String> res = new BasicResponseHandler();
            // BasicResponseHandler throws for status codes of 300 or above; the catch turns that
            // into a null result and the "error" callback.
            String response = httpclient.execute(httpget, res);
            // Masks the token before logging: "...tickets?auth_token=abc" is logged as
            // "...tickets?auth_token=***".
            Logger.e("request:: ", getServerPath.replace("auth_token=" + auth_token, "auth_token=***"));
            Logger.e("", response);
            Gson gson = new Gson();
            Type listType = new TypeToken<List<Ticketmodel>>() {
            }.getType();
            List<Ticketmodel> listData = gson.fromJson(response, listType);
            // Gson returns null for an empty body, so addAll throws here and the method also ends
            // with the null return.
            TicketList.addAll(listData);
            return TicketList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
