/*
 * Exercises sign-in against the server. A good pair stores a token and opens the open-ticket list,
 * and the remember box keeps the password across launches without storing it as plain text. Empty
 * fields, a wrong pair and a missing network each end in an alert, with no activity started.
 */
package com.lorvotix.wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import com.lorvotix.wps.services.Utils;

import org.junit.Test;

public class LoginActivityTest extends AppTestCase {

	@Test
	public void signInStoresTheTokenAndOpensTheTickets() {
		MainActivity main = signIn();
		String token = main.getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE)
				.getString(Utils.AUTHTOKEN, "");
		assertTrue(token.length() > 0);
		assertEquals("Chamados abertos", main.getSupportActionBar().getTitle());
	}

	@Test
	public void rememberKeepsThePasswordForTheNextStart() {
		LoginActivity login = launch();
		type(login, R.id.login_et_username, "tecnico");
		type(login, R.id.login_et_pswd, "wps123");
		click(login, R.id.rememberCheckBox);
		click(login, R.id.btn_login);
		assertTrue(login.isFinishing());
		String stored = login.getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE)
				.getString(Utils.USER_PASSWORD, "");
		// The stored password must exist but must not contain the typed one. Even so, the next
		// launch must restore wps123 from it.
		assertFalse(stored.isEmpty() || stored.contains("wps123"));

		login = launch();
		assertEquals("tecnico", text(login, R.id.login_et_username));
		assertEquals("wps123", text(login, R.id.login_et_pswd));
		CheckBox remember = (CheckBox) login.findViewById(R.id.rememberCheckBox);
		assertTrue(remember.isChecked());

		// The box starts checked from the stored state, so this click unchecks it. Signing in
		// unchecked keeps the username but clears the saved password.
		click(login, R.id.rememberCheckBox);
		click(login, R.id.btn_login);
		login = launch();
		assertEquals("tecnico", text(login, R.id.login_et_username));
		assertEquals("", text(login, R.id.login_et_pswd));
		assertFalse(((CheckBox) login.findViewById(R.id.rememberCheckBox)).isChecked());
	}

	@Test
	public void emptyFieldsAreRefused() {
		LoginActivity login = launch();
		assertTrue(login.findViewById(R.id.login_et_username).isShown());
		assertTrue(login.findViewById(R.id.login_et_pswd).isShown());
		// The username is checked before the password, so an empty form reports enter_uname first.
		click(login, R.id.btn_login);
		assertEquals(string(R.string.enter_uname), alert());

		type(login, R.id.login_et_username, "tecnico");
		click(login, R.id.btn_login);
		assertEquals(string(R.string.enter_pwd), alert());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aWrongPairIsRefused() {
		// WpsServer.login answers a wrong pair with a message and no token, because it issues a
		// token only when the password matches.
		LoginActivity login = signInWith("tecnico", "errada");
		assertEquals(string(R.string.invalid), alert());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void withoutANetworkNothingIsSent() {
		ConnectivityManager manager = (ConnectivityManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app must stop before sending and show its Internet alert.
		shadowOf(manager).setActiveNetworkInfo(null);
		LoginActivity login = signInWith("tecnico", "wps123");
		assertEquals(string(R.string.Internet), alert());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
