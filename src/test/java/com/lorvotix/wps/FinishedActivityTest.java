/*
 * Checks the screen shown after a ticket is closed, started directly with the extras it reads. It
 * must display the client, solution and closing time in the same closed-ticket state that
 * ViewActivityTest expects. Both Home and Back must return to MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.lorvotix.wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class FinishedActivityTest extends AppTestCase {

	static FinishedActivity finished() {
		Intent intent = new Intent().putExtra("NAME", "Mercado Central").putExtra("CLIENTE", "Mercado Central")
				.putExtra("SOLUTION", "Cabo trocado").putExtra("CLOSED_AT", "16/12/2026 - 10:30:00");
		return start(FinishedActivity.class, intent);
	}

	static void assertBackToTheLists(FinishedActivity done) {
		Intent main = shadowOf(done).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// CLEAR_TOP makes the return drop the screens above an existing MainActivity instead of
		// stacking a new one over them.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void itShowsTheClosedTicketAndHomeAndBackGoToTheLists() {
		FinishedActivity done = finished();
		assertEquals("Mercado Central", text(done, R.id.txt_client));
		assertEquals("Cabo trocado", text(done, R.id.txt_soluco));
		assertEquals("16/12/2026 - 10:30:00", text(done, R.id.txt_closed_at));
		assertFalse(shown(done, R.id.linear1));
		assertFalse(shown(done, R.id.btn_call_ends));
		assertTrue(shown(done, R.id.linear5));

		done.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertBackToTheLists(done);

		// A fresh activity is started so that Back is tested on one that has not already navigated
		// away through Home.
		done = finished();
		done.onBackPressed();
		assertTrue(done.isFinishing());
		assertBackToTheLists(done);
	}
}
