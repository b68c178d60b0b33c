/*
 * Loads the details of one ticket by id on a background thread and delivers them to a listener on
 * the UI thread. onPreExecute shows a non-cancelable loading dialog. doInBackground builds a
 * tickets/<id> GET from the token and the id, and Gson maps the JSON object onto a
 * TicketViewModel. onPostExecute dismisses the dialog and calls onResponseReceived with the model,
 * or onErrorReceived("error") when fetching or parsing failed.
 */
package com.lorvotix.wps.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.lorvotix.wps.R;
import com.lorvotix.wps.logger.Logger;
import com.lorvotix.wps.model.TicketViewModel;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetTicketsDetailsListRequestTask extends AsyncTask<String, Integer, Object> {
    public Context mContext;
    private ProgressDialog mProgressDialog;
    private AsyncCallListener mAsyncTaskListener;
    /**
     * This starts as an empty instance and is replaced by the parsed object. onPostExecute reads
     * it only when result is non-null, so the placeholder is never delivered.
     */
    TicketViewModel model = new TicketViewModel();

    public GetTicketsDetailsListRequestTask(Context context) {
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
        // Expects the token in params[0] and the ticket id in params[1].
        return GetTicketsDetailsList(params[0], params[1]);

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
                // The field is the same object as result at this point.
                mAsyncTaskListener.onResponseReceived(model);
            } else {

                mAsyncTaskListener.onErrorReceived("error");
            }
        }
    }

    /**
     * Fetches the details of a single ticket into model.
     *
     * @param auth_token the user's auth token
     * @param id         the ticket id
     * @return the parsed model, or null on failure
     */
    private Object GetTicketsDetailsList(String auth_token, String id) {
        // Id 42 and token t give URL_SERVER_ADDRESS + "tickets/42?auth_token=t"; the id is
        // inserted as given, without encoding.
        String getServerPath = Utils.URL_SERVER_ADDRESS + "tickets/"
                + id + "?auth_token="
                + auth_token;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(getServerPath);
            ResponseHandler<String> res = new BasicResponseHandler();
            String response = httpclient.execute(httpget, res);
            Logger.e("request:: ", getServerPath.replace("auth_token=" + auth_token, "auth_token=***"));
            Logger.e("", response);
            Gson gson = new Gson();
            // Gson returns null for an empty body, which makes both model and the return value
            // null, so the error path runs.
            model = gson.fromJson(response, TicketViewModel.class);
            return model;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
