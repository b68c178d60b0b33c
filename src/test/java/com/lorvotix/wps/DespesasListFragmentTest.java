/*
 * Exercises the expense, KM and timesheet lists end to end: each test signs in as the seeded
 * technician, chooses a drawer item, then works the options menu, the dialog fragments it opens
 * and the list rows, and checks texts, toasts and alerts. The helpers find a dialog by its
 * fragment tag and idle the main looper after each tap, so the request a tap starts has answered
 * before the next assert. Every test gets a fresh server from AppTestCase, so each starts from the
 * same seeded entries: two expenses, one KM entry and the timesheet days.
 */
package com.lorvotix.wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvotix.wps.services.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

public class DespesasListFragmentTest extends AppTestCase {

	/**
	 * The date every seeded row shows, in day/month/year form, worked out when the class loads so
	 * the expected text follows the month the tests run in.
	 */
	static final String FIRST_OF_MONTH = LocalDate.now().withDayOfMonth(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));

	/**
	 * Drawer positions 2, 3 and 4 open the expense, KM and timesheet lists, as the tests below use
	 * them.
	 */
	static MainActivity listOf(int item) {
		MainActivity main = signIn();
		choose(main, item);
		return main;
	}

	/**
	 * The tag must name a dialog fragment already added; if none is, the null lookup ends in a
	 * NullPointerException that fails the test.
	 */
	static Dialog dialog(MainActivity main, String tag) {
		return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/**
	 * DialogFragment.show commits its transaction later, so the idle is what lets a following tag
	 * lookup find the dialog.
	 */
	static void menu(MainActivity main, int item) {
		shadowOf(main).clickMenuItem(item);
		idle();
	}

	static void set(Dialog dialog, int id, String value) {
		((TextView) dialog.findViewById(id)).setText(value);
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	/** Picks the customer whose name holds the text, in the picker that the field opens. */
	static void pickCustomer(MainActivity main, Dialog add, String search) {
		click(add, R.id.autoCompleteTextView);
		Dialog picker = dialog(main, "select-cost-dialog");
		set(picker, R.id.et_search_cost, search);
		// Picks the first row that the search left, so the text should match the wanted customer
		// first.
		shadowOf((ListView) picker.findViewById(R.id.costListView)).performItemClick(0);
		idle();
	}

	/** Opens the picker again and leaves it without a pick: the field keeps a name, the request none. */
	static void leavePicker(MainActivity main, Dialog add) {
		click(add, R.id.autoCompleteTextView);
		dialog(main, "select-cost-dialog").cancel();
		idle();
	}

	static void remove(MainActivity main, int row, String tag, int button) {
		// The row view is built anew from the adapter, not taken from the screen; its delete
		// button opens the confirmation dialog found under the tag.
		row(list(main), row).findViewById(R.id.btn_delete).performClick();
		idle();
		// btn_send confirms the removal and btn_cancelar dismisses it, as
		// anExpenseIsRemovedOnlyWhenConfirmed shows.
		click(dialog(main, tag), button);
	}

	@Test
	public void theMonthsExpensesShowWithTheirTotalAndReportStatus() {
		MainActivity main = listOf(2);
		// The header formats the month with the default locale, so the expected text does too.
		String month = new SimpleDateFormat("MMMM / yyyy").format(Calendar.getInstance().getTime());
		assertEquals(string(R.string.filter) + ": " + month, text(main, R.id.dateTimeText));
		// 58.30 is the sum of the two seeded expenses, 45.90 and 12.40.
		assertEquals("Total: 58.30", text(main, R.id.totalText));
		assertEquals("Status do relatório: Pendente", text(main, R.id.statusText));
		assertEquals(2, list(main).getAdapter().getCount());
		View row = row(list(main), 0);
		assertEquals("Mercado Central", text(row, R.id.txt_name));
		assertEquals("R$ 45.90 - Alimentação", text(row, R.id.txt_opendate));
		assertEquals("Data: " + FIRST_OF_MONTH, text(row, R.id.txt_odate_despesas));
	}

	@Test
	public void anExpenseIsAddedForThePickedCustomerAndType() {
		MainActivity main = listOf(2);
		menu(main, R.id.action_add);
		Dialog add = dialog(main, "add-despesas-dialog");
		click(add, R.id.autoCompleteTextView);
		Dialog picker = dialog(main, "select-cost-dialog");
		ListView customers = (ListView) picker.findViewById(R.id.costListView);
		// Four customers are listed before any search; the search ignores case, so HOSP finds one.
		assertEquals(4, customers.getAdapter().getCount());
		set(picker, R.id.et_search_cost, "HOSP");
		assertEquals(1, customers.getAdapter().getCount());
		set(picker, R.id.et_search_cost, "oficina");
		assertEquals(0, customers.getAdapter().getCount());
		// With no match the empty list shows noMatchText; clearing the search brings all four back
		// and hides it.
		assertTrue(picker.findViewById(R.id.noMatchText).getVisibility() == View.VISIBLE);
		click(picker, R.id.btn_clear);
		assertEquals(4, customers.getAdapter().getCount());
		assertFalse(picker.findViewById(R.id.noMatchText).getVisibility() == View.VISIBLE);
		set(picker, R.id.et_search_cost, "escola");
		shadowOf(customers).performItemClick(0);
		idle();
		// The dialog's content view serves as the View that the text helper searches.
		assertEquals("Escola Modelo", text(add.findViewById(android.R.id.content), R.id.autoCompleteTextView));

		Spinner types = (Spinner) add.findViewById(R.id.custom_list_spinner);
		assertEquals("Alimentação", types.getAdapter().getItem(0));
		// Index 3 of the type spinner is Estacionamento, the type the new row shows.
		types.setSelection(3);
		idle();
		set(add, R.id.et_amount, "30");
		set(add, R.id.et_despesa_Detalhes, "Estacionamento da escola");
		click(add, R.id.btn_despesa_adicionar);
		assertEquals(string(R.string.added_despesas), ShadowToast.getTextOfLatestToast());
		assertEquals(3, list(main).getAdapter().getCount());
		// 88.30 = 58.30 + 30, and the new entry is appended as the third row.
		assertEquals("Total: 88.30", text(main, R.id.totalText));
		View row = row(list(main), 2);
		assertEquals("Escola Modelo", text(row, R.id.txt_name));
		assertEquals("R$ 30.00 - Estacionamento", text(row, R.id.txt_opendate));
	}

	@Test
	public void anIncompleteOrRefusedExpenseIsNotAdded() {
		MainActivity main = listOf(2);
		menu(main, R.id.action_add);
		Dialog add = dialog(main, "add-despesas-dialog");
		pickCustomer(main, add, "mercado");
		set(add, R.id.et_amount, "30");
		click(add, R.id.btn_despesa_adicionar);
		// Leaving the details empty is caught with an alert.
		assertEquals(string(R.string.enter_alldetails), alert());

		// With the picker left without a pick, the otherwise complete entry is refused with that
		// toast and the list keeps its two rows.
		leavePicker(main, add);
		set(add, R.id.et_despesa_Detalhes, "Almoço");
		click(add, R.id.btn_despesa_adicionar);
		assertEquals("Cost Center not found", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list(main).getAdapter().getCount());
	}

	@Test
	public void anExpenseIsRemovedOnlyWhenConfirmed() {
		MainActivity main = listOf(2);
		// Cancelling leaves both rows; confirming removes Mercado Central, dropping the total to
		// 58.30 - 45.90 = 12.40.
		remove(main, 0, "remove-expense", R.id.btn_cancelar);
		assertEquals(2, list(main).getAdapter().getCount());
		remove(main, 0, "remove-expense", R.id.btn_send);
		assertEquals(1, list(main).getAdapter().getCount());
		assertEquals("Hospital São Lucas", text(row(list(main), 0), R.id.txt_name));
		assertEquals("Total: 12.40", text(main, R.id.totalText));
	}

	@Test
	public void kmAreListedAddedAndRemoved() {
		MainActivity main = listOf(3);
		// The seeded entry is 120 KM worth 80.40, a rate of 0.67 per KM.
		assertEquals("Total: 80.40", text(main, R.id.totalText));
		assertEquals("120 KM - R$ 80.40", text(row(list(main), 0), R.id.txt_opendate));

		menu(main, R.id.action_add);
		Dialog add = dialog(main, "add-despesas-km-dialog");
		pickCustomer(main, add, "padaria");
		set(add, R.id.et_Quantidade, "10");
		set(add, R.id.et_despesa_Detalhes, "Entrega de peça");
		click(add, R.id.btn_despesa_adicionar);
		assertEquals(string(R.string.added_km), ShadowToast.getTextOfLatestToast());
		assertEquals("Total: 87.10", text(main, R.id.totalText));
		// 10 KM at 0.67 is 6.70, so the total becomes 80.40 + 6.70 = 87.10.
		assertEquals("10 KM - R$ 6.70", text(row(list(main), 1), R.id.txt_opendate));

		menu(main, R.id.action_add);
		// Each menu tap shows a new dialog fragment, so the lookup is done again.
		add = dialog(main, "add-despesas-km-dialog");
		pickCustomer(main, add, "padaria");
		leavePicker(main, add);
		set(add, R.id.et_Quantidade, "5");
		set(add, R.id.et_despesa_Detalhes, "Visita");
		click(add, R.id.btn_despesa_adicionar);
		assertEquals("Cost Center not found", ShadowToast.getTextOfLatestToast());

		// Removing the 120 KM row leaves only the new entry, so the total is its 6.70.
		remove(main, 0, "remove-km", R.id.btn_send);
		assertEquals(1, list(main).getAdapter().getCount());
		assertEquals("Total: 6.70", text(main, R.id.totalText));
	}

	/**
	 * type is the id of the button that chooses the kind of period, such as btn_hours or
	 * btn_standby; both times are set on the full hour.
	 */
	static void addTimesheet(MainActivity main, int type, int from, int to, boolean holiday) {
		menu(main, R.id.action_add);
		Dialog add = dialog(main, "add-timesheet-dialog");
		click(add, type);
		pickTime(add.findViewById(R.id.startTimeEdt), from, 0);
		pickTime(add.findViewById(R.id.endTimeEdt), to, 0);
		if (holiday)
			click(add, R.id.holidayCheckBox);
		click(add, R.id.btn_timesheet_adicionar);
	}

	@Test
	public void timesheetsShowTheirPeriodsAndAreAddedAndRemoved() {
		MainActivity main = listOf(4);
		// On this list totalText carries the report status and statusText is hidden.
		assertEquals("Relatório: Pendente", text(main, R.id.totalText));
		assertFalse(main.findViewById(R.id.statusText).isShown());
		View day = row(list(main), 0);
		assertEquals(FIRST_OF_MONTH, text(day, R.id.txt_name));
		// Periods of one day are joined by a comma, and lunch has a line of its own.
		assertEquals("08:00 - 12:00, 13:00 - 17:00", text(day, R.id.txt_opendate));
		assertEquals("Almoço: 12:00 - 13:00", text(day, R.id.txt_odate_despesas));

		addTimesheet(main, R.id.btn_standby, 18, 22, true);
		addTimesheet(main, R.id.btn_hours, 7, 8, false);
		// The timesheet add shows the same message as an expense add.
		assertEquals(string(R.string.added_despesas), ShadowToast.getTextOfLatestToast());
		ListView list = list(main);
		day = row(list, list.getAdapter().getCount() - 1);
		// Both new periods land in the list's last day: the hours end its period line and the
		// standby gets its own line.
		assertTrue(text(day, R.id.txt_opendate).endsWith("07:00 - 08:00"));
		assertEquals("Sobreaviso: 18:00 - 22:00", text(day, R.id.txt_enddate));

		int days = list.getAdapter().getCount();
		remove(main, 0, "remove-timesheet", R.id.btn_send);
		// Removing row 0 takes away a whole day.
		assertEquals(days - 1, list(main).getAdapter().getCount());
	}

	@Test
	public void theFilterShowsThePickedMonthUntilAPull() {
		MainActivity main = listOf(2);
		menu(main, R.id.action_filter);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate last = LocalDate.now().minusMonths(1);
		// DatePicker and Calendar count months from 0 and LocalDate from 1, hence the -1 in both
		// places.
		picker.updateDate(last.getYear(), last.getMonthValue() - 1, 10);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Calendar month = Calendar.getInstance();
		month.set(last.getYear(), last.getMonthValue() - 1, 10);
		assertEquals(string(R.string.filter) + ": " + new SimpleDateFormat("MMMM / yyyy").format(month.getTime()),
				text(main, R.id.dateTimeText));
		assertEquals(1, list(main).getAdapter().getCount());
		assertEquals("Hotel", ((com.lorvotix.wps.model.Expenses) list(main).getAdapter().getItem(0)).description);

		remove(main, 0, "remove-expense", R.id.btn_send);
		assertEquals(0, list(main).getAdapter().getCount());
		// Removing the one entry empties the list, and the total still shows two decimals.
		assertEquals("Total: 0.00", text(main, R.id.totalText));

		pull(list(main));
		// A pull reloads the current month, bringing back its two expenses.
		assertEquals(2, list(main).getAdapter().getCount());
	}

	@Test
	public void aFailedOrOfflineLoadClosesItsDialogAndEndsThePull() {
		MainActivity main = signIn();
		// An expired token makes every list load fail, which each screen reports with an error
		// toast.
		Utils.storeString(Utils.AUTHTOKEN, "expired", main.getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE));
		ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		for (int item = 2; item <= 4; item++) {
			choose(main, item);
			// No progress dialog may stay open after a failed load.
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				assertFalse(dialog.isShowing());
			assertEquals("error", ShadowToast.getTextOfLatestToast());
			// With no active network a pull stops at the connection check and shows the Internet
			// alert.
			shadowOf(manager).setActiveNetworkInfo(null);
			pull(list(main));
			assertEquals(string(R.string.Internet), alert());
			shadowOf(manager).setActiveNetworkInfo(network);
			// Two pulls in a row each give a fresh error toast, so the first pull must have ended
			// for the second to start; the reset keeps an old toast from passing the check.
			for (int pull = 0; pull < 2; pull++) {
				ShadowToast.reset();
				pull(list(main));
				assertEquals("error", ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void theReportOfTheListShownIsSent() {
		MainActivity main = listOf(3);
		// The report is sent from the KM list, so only the KM report changes status.
		menu(main, R.id.action_report);
		click(dialog(main, "send-report-dialog"), R.id.btn_send);
		assertEquals(string(R.string.sended_report), ShadowToast.getTextOfLatestToast());
		pull(list(main));
		// The new status shows only after a pull reloads the list.
		assertEquals("Status do relatório: Enviado", text(main, R.id.statusText));
		// Back on the expense list, its own report is still pending.
		choose(main, 2);
		assertEquals("Status do relatório: Pendente", text(main, R.id.statusText));
	}
}
