package com.lorvotix.wps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import devicekeystore.DeviceKeyStore;
import eu.erikw.PullToRefreshListView;
import wpsserver.WpsServer;

/**
 * Runs each test against a fresh server stand-in, on the port that wps.server names; the request
 * tasks run in place, so idling the main looper finishes a job.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	private WpsServer server;

	@Before
	public void startServer() throws IOException {
		String address = System.getProperty("wps.server");
		server = WpsServer.start(address == null ? 0 : Integer.parseInt(address.replaceAll(".*:|/", "")));
		System.setProperty("wps.server", "http://localhost:" + server.port() + "/");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		DeviceKeyStore.install();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new FrameworkClassLoader());
	}

	/**
	 * AppCompat wraps each activity's resources in a Resources built without a class loader, which
	 * then loads framework drawables through the system class loader. On a device that one holds
	 * the framework; under Robolectric it is the JVM's, so the wrapper gets the sandbox's instead.
	 */
	private static class FrameworkClassLoader implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityPreCreated(Activity activity, Bundle state) {
			ReflectionHelpers.setField(activity.getResources(), "mClassLoader", activity.getClassLoader());
		}

		public void onActivityCreated(Activity activity, Bundle state) {
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityResumed(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}

		public void onActivityDestroyed(Activity activity) {
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for work on a thread of the app's own. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The message of the alert shown last, which the test then closes. */
	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing())
			return null;
		String message = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		return message;
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** The app as its launcher starts it: the manifest's launcher activity. */
	static LoginActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return start(LoginActivity.class, intent);
	}

	static LoginActivity signInWith(String user, String password) {
		LoginActivity login = launch();
		type(login, R.id.login_et_username, user);
		type(login, R.id.login_et_pswd, password);
		click(login, R.id.btn_login);
		return login;
	}

	/** Signs in as the seeded technician and returns the screen that follows. */
	static MainActivity signIn() {
		return next(signInWith("tecnico", "wps123"), MainActivity.class);
	}

	/** Chooses an item of the navigation drawer, as a tap on it does. */
	static void choose(MainActivity main, int position) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		shadowOf(drawer).performItemClick(position);
		idle();
	}

	static PullToRefreshListView list(Activity activity) {
		return (PullToRefreshListView) activity.findViewById(R.id.pull_to_refresh_listview);
	}

	/** The row that the list shows at the position. */
	static View row(AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Pulls the list down from its top, as a finger does. */
	static void pull(ListView list) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 300, 0));
		idle();
	}

	/** Taps the row of the list shown in the activity and returns the screen that opens. */
	static <T extends Activity> T open(Activity activity, int position, Class<T> type) {
		shadowOf(list(activity)).performItemClick(position);
		idle();
		return next(activity, type);
	}

	/** Sets a time in the picker that the field opens on a tap. */
	static void pickTime(View field, int hour, int minute) {
		field.performClick();
		idle();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
