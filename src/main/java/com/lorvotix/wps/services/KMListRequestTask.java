/*
 * Fetches distance expense data, optionally for one month, and passes the parsed ExpensesKMModel
 * to a listener. Unlike the other request tasks it shows no progress dialog, so the screen stays
 * usable while it runs. The background step builds the URL, sends a GET and parses the body. Any
 * failure leaves the model null, and onPostExecute turns that into onErrorReceived("error").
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

public class KMListRequestTask extends AsyncTask<String, Integer, Object> {
    public Context mContext;
    private AsyncCallListener mAsyncTaskListener;

    public KMListRequestTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(String... params) {
        // Expects three arguments: token, month and year. Month must be non-null, because its
        // length is read before the try.
        return KMList(params[0], params[1], params[2]);

    }

    public void setmAsyncTaskListener(AsyncCallListener listener) {
        this.mAsyncTaskListener = listener;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        if (mAsyncTaskListener != null) {
            if (result != null) {
                // The result itself is delivered here, since no field holds the model.
                mAsyncTaskListener.onResponseReceived(result);
            } else {

                mAsyncTaskListener.onErrorReceived("error");
            }
        }
    }

    /**
     * Fetches the distance expenses, optionally filtered by month and year.
     *
     * @param auth_token the user's auth token
     * @param month      the month filter, empty for none
     * @param year       the year filter, used together with month
     * @return the parsed model, or null on failure
     */
    private Object KMList(String auth_token, String month, String year) {
        String getServerPath = Utils.URL_SERVER_ADDRESS
                + "expenses/distance?" + "auth_token=" + auth_token;

        // An empty month skips both filters, so year is then ignored; month 5 with year Y appends
        // "&month=5&year=Y".
        if (month.length() > 0) {
            getServerPath += "&month=" + month + "&year=" + year;
        }
        ExpensesKMModel model = null;
        try {

            // This is logged before sending, with the token masked, so the URL appears even when
            // the request fails.
            Logger.e("request:: ", getServerPath.replace("auth_token=" + auth_token, "auth_token=***"));
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(getServerPath);
            ResponseHandler<String> res = new BasicResponseHandler();
            String response = httpclient.execute(httpget, res);
            Logger.e("", response);
            Gson gson = new Gson();
            model = gson.fromJson(response, ExpensesKMModel.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This stays null if any step in the try throws, or if Gson maps an empty body to null.
        return model;
    }


}
