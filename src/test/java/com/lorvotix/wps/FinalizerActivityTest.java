/*
 * Drives the ticket-closing form from end to end. It signs in, opens ticket 1001 from the open
 * list, fills the KM and expense dialogs, picks start and end times, types a solution, supplies a
 * photo through a fake camera or gallery, and submits. The helpers play the dialogs and the
 * outside apps that the form calls, and answer the activity's result requests through Robolectric
 * shadows. One test walks the form's refusals in the order the activity checks them. Another makes
 * the server refuse or vanish, to see its message shown.
 */
package com.lorvotix.wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvotix.wps.services.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;

public class FinalizerActivityTest extends AppTestCase {

	@Test
	public void closingATicketSendsTheFormAndShowsItClosed() throws Exception {
		MainActivity main = signIn();
		FinalizerActivity form = form(main);
		assertEquals("1001", text(form, R.id.txt_code_));
		assertEquals("Mercado Central", text(form, R.id.txt_cliente_));

		// The expected totals fit a rate of 0.67 per km: (100 + 50) × 0.67 = 100.50. Deleting row
		// 1, the 50 km entry, leaves 100 × 0.67 = 67.00.
		addKm(form, "100", "Ida ao cliente");
		addKm(form, "50", "Volta");
		assertEquals("Total: R$ 100.50", text(form, R.id.txt_km));
		row((AbsListView) form.findViewById(R.id.KM_list), 1).findViewById(R.id.btn_delete).performClick();
		assertEquals("Total: R$ 67.00", text(form, R.id.txt_km));
		// Expenses are summed as entered, with no rate: 12.5 + 30 = 42.50. Deleting row 1, the
		// Almoço entry, leaves 12.50, with Pedágio alone at row 0.
		addExpense(form, 2, "12.5", "Pedágio");
		addExpense(form, 0, "30", "Almoço");
		assertEquals("Total: R$ 42.50", text(form, R.id.txt_despesa));
		row((AbsListView) form.findViewById(R.id.despesa_list), 1).findViewById(R.id.btn_delete).performClick();
		assertEquals("Total: R$ 12.50", text(form, R.id.txt_despesa));
		assertEquals("Pedágio", text(row((AbsListView) form.findViewById(R.id.despesa_list), 0), R.id.text1));

		pickTime(form.findViewById(R.id.et_start_time), 8, 0);
		pickTime(form.findViewById(R.id.et_end_time), 10, 30);
		type(form, R.id.et_desc, "Cabo de comunicação trocado");
		// The form refuses to submit without a picture, as the last check in
		// theChecksRefuseAnIncompleteForm shows, so the fake camera supplies one here.
		takePicture(form);
		assertNotNull(((ImageView) form.findViewById(R.id.selectedImage)).getDrawable());

		click(form, R.id.btn_finalizer);
		// Submitting does not start the next screen at once, so the test polls until an activity
		// is queued. takePicture already drained the camera intent from that queue, so only the
		// intent for FinishedActivity can end the wait.
		await(() -> shadowOf(form).peekNextStartedActivity() != null);
		FinishedActivity done = next(form, FinishedActivity.class);
		assertEquals("Cabo de comunicação trocado", text(done, R.id.txt_soluco));
		// Here only the day and hour of closing are checked, taken from the clock. The ticket
		// reopened below must end with the picked end time, 10:30:00.
		String now = new SimpleDateFormat("dd/MM/yyyy - HH").format(new Date());
		assertTrue(text(done, R.id.txt_closed_at).startsWith(now));

		// Drawer position 1 is the closed list. WpsServer returns tickets in seed order, where
		// 1001 comes before the already closed 1004, so the newly closed ticket is row 0.
		choose(main, 1);
		assertEquals("#1001 - Mercado Central", text(row(list(main), 0), R.id.txt_name));
		ViewActivity closed = open(main, 0, ViewActivity.class);
		assertTrue(text(closed, R.id.txt_closed_at).endsWith(" - 10:30:00"));
		assertEquals("Cabo de comunicação trocado", text(closed, R.id.txt_soluco));
	}

	@Test
	public void theChecksRefuseAnIncompleteForm() {
		FinalizerActivity form = form(signIn());
		EditText start = (EditText) form.findViewById(R.id.et_start_time);
		// Clearing the field and then appending one character at a time sends each keystroke
		// through the field's input handling. The assertion expects the 7 after the colon to be
		// refused, leaving 12:.
		start.setText("");
		for (char typed : "12:7".toCharArray())
			start.getText().append(typed);
		assertEquals("12:", text(form, R.id.et_start_time));

		// Each later step cures the previous complaint, so the sequence also pins the order in
		// which the activity validates: end time present, end after start, solution present,
		// picture present.
		pickTime(form.findViewById(R.id.et_start_time), 10, 0);
		type(form, R.id.et_end_time, "");
		click(form, R.id.btn_finalizer);
		assertEquals(string(R.string.endtime), alert());

		// An 8:00 end comes before the 10:00 start, so the end time is present but not valid.
		pickTime(form.findViewById(R.id.et_end_time), 8, 0);
		click(form, R.id.btn_finalizer);
		assertEquals(string(R.string.notvaliddate), alert());

		pickTime(form.findViewById(R.id.et_end_time), 11, 0);
		click(form, R.id.btn_finalizer);
		assertEquals(string(R.string.solution), alert());

		type(form, R.id.et_desc, "Resolvido");
		click(form, R.id.btn_finalizer);
		assertEquals(string(R.string.image_error), alert());
	}

	@Test
	public void aRefusedCloseShowsTheServersMessage() throws Exception {
		MainActivity main = signIn();
		FinalizerActivity form = form(main);
		// A gallery row with a null path is refused with image_error and leaves no image shown. A
		// real PNG path then fills the ImageView.
		choosePicture(form, null);
		assertEquals(string(R.string.image_error), alert());
		assertNull(((ImageView) form.findViewById(R.id.selectedImage)).getDrawable());
		choosePicture(form, image(".png").getPath());
		assertNotNull(((ImageView) form.findViewById(R.id.selectedImage)).getDrawable());
		pickTime(form.findViewById(R.id.et_start_time), 8, 0);
		pickTime(form.findViewById(R.id.et_end_time), 9, 0);
		type(form, R.id.et_desc, "Resolvido");

		// Someone else closes the ticket first.
		String token = main.getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE).getString(Utils.AUTHTOKEN, "");
		// Closing ticket 1001 straight through the server makes the form's later close hit the
		// already-closed branch of WpsServer.close. That branch answers with a plain message and
		// status 200, not an HTTP error, and the form must show that text and start nothing.
		Utils.postRequest(Utils.URL_SERVER_ADDRESS + "tickets/1001/close", Arrays.<NameValuePair>asList(
				new BasicNameValuePair("auth_token", token),
				new BasicNameValuePair("body", "{\"service_end\":\"01/01/2027 - 10:00:00\",\"solution\":\"ok\"}")));

		form.findViewById(R.id.btn_finalizer).performClick();
		// The progress dialog shown for the request must be dismissed both when the server refuses
		// and when the request fails.
		Dialog progress = ShadowDialog.getLatestDialog();
		await(() -> !progress.isShowing());
		assertFalse(progress.isShowing());
		assertEquals("Ticket already closed", alert());
		assertNull(shadowOf(form).getNextStartedActivity());

		// With the server gone, the same button must fall back to the app's own Internet message.
		stopServer();
		form.findViewById(R.id.btn_finalizer).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		await(() -> !again.isShowing());
		assertFalse(again.isShowing());
		assertEquals(string(R.string.Internet), alert());
	}

	/** Opens the first open ticket and its close form, as the user does. */
	static FinalizerActivity form(MainActivity main) {
		ViewActivity view = open(main, 0, ViewActivity.class);
		click(view, R.id.btn_call_ends);
		return next(view, FinalizerActivity.class);
	}

	static void addKm(FinalizerActivity form, String km, String details) {
		click(form, R.id.btn_km);
		// The dialog is fetched as the latest one shown, so this relies on btn_km showing it
		// during the click.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_Quantidade)).setText(km);
		((TextView) dialog.findViewById(R.id.et_Detalhes)).setText(details);
		dialog.findViewById(R.id.btn_adicionar).performClick();
		idle();
	}

	static void addExpense(FinalizerActivity form, int type, String value, String details) {
		click(form, R.id.btn_despesa);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner types = (Spinner) dialog.findViewById(R.id.custom_list_spinner);
		types.setSelection(type);
		idle();
		((TextView) dialog.findViewById(R.id.et_Valor)).setText(value);
		((TextView) dialog.findViewById(R.id.et_despesa_Detalhes)).setText(details);
		dialog.findViewById(R.id.btn_despesa_adicionar).performClick();
		idle();
	}

	static File image(String name) throws Exception {
		File file = File.createTempFile("picture", name);
		// name.substring(1) drops the leading dot, so ".png" writes a PNG and any other suffix,
		// such as ".jpg", writes a JPEG. The 40×30 RGB image is all black.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png".equals(name.substring(1)) ? "png" : "jpg", file);
		return file;
	}

	/** Plays the camera: answers the capture with a photo in the file that the app named. */
	static void takePicture(FinalizerActivity form) throws Exception {
		// The camera is registered with ACTION_IMAGE_CAPTURE and CATEGORY_DEFAULT, the category
		// that an implicit startActivity intent must match, so the app's capture intent resolves
		// to an activity.
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(form.getPackageManager()).addActivityIfNotPresent(camera);
		shadowOf(form.getPackageManager()).addIntentFilterForActivity(camera, capture);
		click(form, R.id.btn_upload_image);
		ShadowDialog.getLatestDialog().findViewById(R.id.captureImage).performClick();
		Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
		// The photo has to land in the file that the app put in EXTRA_OUTPUT, because the result
		// sent back carries no data, as a camera that was given an output file returns.
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		image(".jpg").renameTo(new File(output.getPath()));
		shadowOf(form).receiveResult(intent, Activity.RESULT_OK, null);
		// Robolectric also queues the for-result request as a plain started activity. Popping it
		// here keeps it from satisfying later checks, such as the await in the first test.
		shadowOf(form).getNextStartedActivity();
		idle();
	}

	/** Plays the gallery: answers the pick with a picture that the media store serves at the path. */
	static void choosePicture(FinalizerActivity form, final String path) throws Exception {
		// The provider takes the media store's authority, "media". Every query answers one row
		// holding the given path, whatever columns were asked for, so a null path gives a row with
		// a null value.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(projection);
				cursor.addRow(new Object[] { path });
				return cursor;
			}

			public boolean onCreate() {
				return true;
			}

			// Every uri is typed image/png, even when the file is a JPEG.
			public String getType(Uri uri) {
				return "image/png";
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		click(form, R.id.btn_upload_image);
		ShadowDialog.getLatestDialog().findViewById(R.id.selectFromGallery).performClick();
		Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
		// The pick is answered with item 7 under the external images URI, which falls under the
		// "media" authority of the provider above.
		shadowOf(form).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		shadowOf(form).getNextStartedActivity();
		idle();
	}
}
