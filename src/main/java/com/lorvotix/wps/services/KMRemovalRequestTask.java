/*
 * Deletes one distance expense on the server and reports the server's message to a listener. A
 * non-cancelable loading dialog covers the request. doInBackground posts the auth token as a form
 * field to expenses/remove/distance/<id> through Utils.postRequest and reads the "message" key
 * from the JSON reply. When a listener is set, onPostExecute shows a short toast for any message
 * other than "success" (ignoring case) and then passes the message to onResponseReceived.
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

public class KMRemovalRequestTask extends AsyncTask<String, Integer, Object> {
    public Context mContext;
    private ProgressDialog mProgressDialog;
    private AsyncCallListener mAsyncTaskListener;

    public KMRemovalRequestTask(Context context) {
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
        // params[0] is the token and params[1] is the entry id.
        return kmRemoval(params[0], params[1]);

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
            // kmRemoval never returns null, so a failure arrives here as an empty string, not
            // through onErrorReceived.
            if (result != null) {

                // An empty string from a failed call also differs from "success", so it produces a
                // toast that shows only a space.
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
     * Removes a distance expense.
     *
     * @param authToken the user's auth token
     * @param id        the id of the distance entry
     * @return the server's message, or an empty string
     */
    private Object kmRemoval(String authToken, String id) {
        // Id 7 gives URL_SERVER_ADDRESS + "expenses/remove/distance/7"; the token is not part of
        // the URL but goes in the POST body.
        String getServerPath = Utils.URL_SERVER_ADDRESS
                + "expenses/remove/distance/" + id;
        // This default is returned when the call throws, when the reply is not JSON, or when
        // "message" is missing or JSON null.
        String strResult = "";
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("auth_token", authToken));
            String response = Utils.postRequest(getServerPath, nameValuePairs);

            JSONObject jObj = new JSONObject(response);


            // isNull is true for a missing key as well as for an explicit null, so getString runs
            // only when a value is present.
            if (!jObj.isNull("message")) {
                strResult = jObj.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }


}
