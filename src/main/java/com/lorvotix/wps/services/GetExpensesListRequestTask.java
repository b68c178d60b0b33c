/*
 * Fetches the list of expense types for a user on a background thread and passes it to a listener
 * on the UI thread. A blocking loading dialog stays up from onPreExecute until onPostExecute. The
 * GET to the expenses/types endpoint is parsed with Gson as a list of Ticketmodel. The listener
 * then receives either the filled list or the string "error". The auth token comes from the first
 * execute argument, and the listener must be set before execute.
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

public class GetExpensesListRequestTask extends AsyncTask<String, Integer, Object> {
    public Context mContext;
    private ProgressDialog mProgressDialog;
    private AsyncCallListener mAsyncTaskListener;
    /**
     * This list starts empty, so a response holding an empty JSON array still gives a non-null
     * result and an empty list rather than an error.
     */
    ArrayList<Ticketmodel> TypeList = new ArrayList<Ticketmodel>();

    public GetExpensesListRequestTask(Context context) {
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
        // Requires at least one execute argument, the auth token.
        return GetExpensesList(params[0]);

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
                // TypeList and a non-null result are the same list here.
                mAsyncTaskListener.onResponseReceived(TypeList);
            } else {

                mAsyncTaskListener.onErrorReceived("error");
            }
        }
    }

    /**
     * Get Expenses list
     *
     * @param auth_token the user's auth token
     * @return the filled list, or null on failure
     */
    private Object GetExpensesList(String auth_token) {
        // With token t the URL becomes URL_SERVER_ADDRESS + "expenses/types?auth_token=t".
        String getServerPath = Utils.URL_SERVER_ADDRESS + "expenses/types"
                + "?auth_token=" + auth_token;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(getServerPath);
            ResponseHandler<String> res = new BasicResponseHandler();
            // Any I/O error, or a status of 300 or above, throws here and leads to the null return
            // below.
            String response = httpclient.execute(httpget, res);
            Logger.e("request:: ", getServerPath.replace("auth_token=" + auth_token, "auth_token=***"));
            Logger.e("", response);
            Gson gson = new Gson();
            Type listType = new TypeToken<List<Ticketmodel>>() {
            }.getType();
            List<Ticketmodel> listData = gson.fromJson(response, listType);
            // The element type is Ticketmodel, the same model the tickets list task parses into.
            TypeList.addAll(listData);
            // The size logged equals the length of the received array, because the list was empty
            // before the merge.
            Logger.e("", "size:: " + TypeList.size());
            return TypeList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
