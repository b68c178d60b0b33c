/*
 * Checks the ticket detail screen against the seeded data. An open ticket shows its fields, the
 * linear1 section and the close button, with linear5 hidden. A closed ticket swaps those and shows
 * its closing time and solution.
 */
package com.lorvotix.wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ViewActivityTest extends AppTestCase {

	@Test
	public void anOpenTicketShowsItsFieldsAndTheButtonThatClosesIt() {
		// Row 1 of the open list is ticket 1002. The seed builds its WPS code, phone and email
		// from the id.
		ViewActivity view = open(signIn(), 1, ViewActivity.class);
		assertEquals("Hospital São Lucas", view.getSupportActionBar().getTitle());
		assertEquals("1002", text(view, R.id.txt_code));
		assertEquals("WPS-1002", text(view, R.id.txt_num));
		assertEquals("opened", text(view, R.id.txt_status));
		assertEquals("Hospital São Lucas", text(view, R.id.txt_client));
		assertEquals("Instalação", text(view, R.id.txt_cost_center));
		assertEquals("Contato Hospital São Lucas", text(view, R.id.txt_contact));
		assertEquals("(11) 4000-1002", text(view, R.id.txt_telephone));
		assertEquals("contato1002@example.com", text(view, R.id.txt_email));
		assertEquals(TicketListFragmentTest.ticketDate(0, "09:00:00"), text(view, R.id.txt_date_of_opening));
		assertEquals("Instalar ponto de rede na recepção", text(view, R.id.txt_reason));
		assertTrue(shown(view, R.id.linear1));
		assertTrue(shown(view, R.id.btn_call_ends));
		assertFalse(shown(view, R.id.linear5));
	}

	@Test
	public void aClosedTicketShowsWhenAndHowItWasClosed() {
		MainActivity main = signIn();
		choose(main, 1);
		ViewActivity view = open(main, 0, ViewActivity.class);
		assertEquals("closed", text(view, R.id.txt_status));
		assertFalse(shown(view, R.id.linear1));
		assertFalse(shown(view, R.id.btn_call_ends));
		assertTrue(shown(view, R.id.linear5));
		// Ticket 1004 was seeded as closed the day after it opened, at 16:30:00. Only the time
		// suffix is checked, because the date depends on the current month.
		assertTrue(text(view, R.id.txt_closed_at).endsWith(" - 16:30:00"));
		assertEquals("Cabo da balança substituído.", text(view, R.id.txt_soluco));
	}
}
