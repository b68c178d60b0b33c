package com.lorvotix.wps.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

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

	/** The alias of the app's key in the Android keystore, which seals the stored secrets. */
	private static final String SECRET_KEY = "wps_secret";

	/**
	 * Stores the value sealed with AES-GCM under the app's keystore key, as the Base64 of the IV
	 * and of the cipher text joined by ":"; an empty value, or one that can't be sealed, as "".
	 */
	public static void storeSecret(String key, String value, SharedPreferences preferences) {
		String sealed = "";
		if (value.length() > 0) {
			try {
				Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
				cipher.init(Cipher.ENCRYPT_MODE, secretKey());
				byte[] text = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
				sealed = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
						+ Base64.encodeToString(text, Base64.NO_WRAP);
			} catch (GeneralSecurityException | IOException e) {
				e.printStackTrace();
			}
		}
		storeString(key, sealed, preferences);
	}

	/** The value that storeSecret stored, or "" when there is none or it can't be opened. */
	public static String readSecret(String key, SharedPreferences preferences) {
		String[] parts = preferences.getString(key, "").split(":");
		if (parts.length != 2)
			return "";
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey(),
					new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
			return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)),
					StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** The app's AES key, made in the Android keystore on first use; it never leaves the keystore. */
	private static SecretKey secretKey() throws GeneralSecurityException, IOException {
		KeyStore store = KeyStore.getInstance("AndroidKeyStore");
		store.load(null);
		SecretKey key = (SecretKey) store.getKey(SECRET_KEY, null);
		if (key == null) {
			KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
					"AndroidKeyStore");
			generator.init(new KeyGenParameterSpec.Builder(SECRET_KEY,
					KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
			key = generator.generateKey();
		}
		return key;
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
