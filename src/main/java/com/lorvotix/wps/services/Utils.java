package com.lorvotix.wps.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Preference keys, the server's address and the helpers that the screens and tasks share.
 */
public class Utils {

	public static final String PREF_NAME = "wps_preferences";
	public static final String USER_NAME = "user_name";
	public static final String USER_PASSWORD = "user_password";
	public static final String AUTHTOKEN = "auth_token";

	/**
	 * The server's base address, ending in "/": the system property wps.server, or this machine.
	 */
	public static final String URL_SERVER_ADDRESS = System.getProperty("wps.server",
			"http://localhost:8080/");

	/**
	 * True for a string that holds more than white space.
	 */
	public static boolean validateString(String value) {
		return value != null && value.trim().length() > 0;
	}

	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Shows an alert with one button. It is shown on the activity's UI thread, so a worker thread
	 * may call it too.
	 */
	public static void showMessageDialog(final Context context, final String title,
			final String message) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setTitle(title).setMessage(message)
						.setPositiveButton("OK", null).show();
			}
		});
	}

	public static void storeString(String key, String value, SharedPreferences preferences) {
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * Posts the pairs url-encoded and returns the answer's body, whatever its status.
	 */
	public static String postRequest(String url, List<NameValuePair> pairs) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = client.execute(post);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
