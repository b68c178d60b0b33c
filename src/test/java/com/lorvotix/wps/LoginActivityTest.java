package com.lorvotix.wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorvotix.wps.services.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
	public void emptyFieldsAreRefused() {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.btn_login);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enter_uname), alert());
	}
}
