/*
 * Checks the ticket lists against the server's seed: three open tickets, the one closed ticket on
 * the drawer's second list, and a pull that reloads only when it succeeds. ticketDate rebuilds a
 * seeded date the way WpsServer.ticket builds it, so the expected strings follow the current
 * month.
 */
package com.lorvotix.wps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.lorvotix.wps.services.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class TicketListFragmentTest extends AppTestCase {

	@Test
	public void theOpenTicketsShowTheirClientAndDates() {
		MainActivity main = signIn();
		ListView list = list(main);
		assertEquals(3, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("#1001 - Mercado Central", text(row, R.id.txt_name));
		// Ticket 1001 opens on the first of this month at 09:00:00, and its deadline is five days
		// later at 18:00:00, as the seed writes them.
		assertEquals(string(R.string.opendate) + " " + ticketDate(0, "09:00:00"), text(row, R.id.txt_opendate));
		assertEquals(string(R.string.enddate) + " " + ticketDate(5, "18:00:00"), text(row, R.id.txt_enddate));
	}

	@Test
	public void theClosedTicketsAreTheSecondList() {
		MainActivity main = signIn();
		choose(main, 1);
		ListView list = list(main);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("#1004 - Padaria Boa Vista", text(row(list, 0), R.id.txt_name));
	}

	@Test
	public void aPullReloadsTheList() throws Exception {
		MainActivity main = signIn();
		String token = main.getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE)
				.getString(Utils.AUTHTOKEN, "");
		List<NameValuePair> close = Arrays.<NameValuePair>asList(new BasicNameValuePair("auth_token", token),
				new BasicNameValuePair("body", "{\"service_end\":\"01/01/2027 - 10:00:00\",\"solution\":\"ok\"}"));
		// The close goes straight to the server, so the list keeps showing three rows until it is
		// reloaded.
		Utils.postRequest(Utils.URL_SERVER_ADDRESS + "tickets/1001/close", close);
		assertEquals(3, list(main).getAdapter().getCount());

		// Neither a pull without a network nor one that the server refuses keeps the next one off.
		ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		pull(list(main));
		assertEquals(string(R.string.Internet), alert());
		shadowOf(manager).setActiveNetworkInfo(network);
		// An unknown token makes the server answer 401 Unauthorized, so this pull fails too and
		// must leave the three rows in place.
		Utils.storeString(Utils.AUTHTOKEN, "expired", main.getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE));
		pull(list(main));
		Utils.storeString(Utils.AUTHTOKEN, token, main.getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE));
		assertEquals(3, list(main).getAdapter().getCount());

		// The stub list ignores pulls while a refresh is marked running. This pull therefore
		// reloads only if both failed pulls above called onRefreshComplete. Ticket 1001 is now
		// closed, leaving 1002 and 1003, with 1002 first.
		pull(list(main));
		assertEquals(2, list(main).getAdapter().getCount());
		assertEquals("#1002 - Hospital São Lucas", text(row(list(main), 0), R.id.txt_name));
	}

	/** A seeded ticket's date: the first of this month, some days on. */
	static String ticketDate(int days, String time) {
		// For example, days = 5 gives the sixth of the current month, formatted dd/MM/yyyy and
		// joined to the time with " - ".
		return java.time.LocalDate.now().withDayOfMonth(1).plusDays(days)
				.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " - " + time;
	}
}
