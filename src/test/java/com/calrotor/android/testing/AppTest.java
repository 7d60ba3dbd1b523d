package com.calrotor.android.testing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.fragments.ActivationFragment;
import com.calrotor.android.fragments.DashboardFragment;
import com.calrotor.android.models.MenuItem;
import com.calrotor.android.utils.CalroTorPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the jobs' tests: a fresh stub server for each test, the app pointed at it through its
 * stored bootstrap, MainActivity started as the host starts it, and a few ways to drive screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final String PHONE = "3331234567";
	protected static final String PASSWORD = "Password1";

	protected StubServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0, "stubs/data/store.json");
		CalroTorPreferencesHelper.setBootstrap(get(server.getBaseUrl() + "bootstrap"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected MainActivity launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		settle();
		return activity;
	}

	/** The stored user logs in and activates this device through the login screen. */
	protected MainActivity logIn() {
		if (activity == null) launch();
		activity.showLoginProcess();
		settle();
		type(R.id.txtPhoneNumber, PHONE);
		type(R.id.txtPassword, PASSWORD);
		click(R.id.buttonLogin);
		activate(PHONE, PASSWORD, server.activationCodeOf(PHONE));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return WolleyApplication.getInstance().isLoggedInAndActivated();
			}
		});
		settle();
		return activity;
	}

	/** Wallet tab, then Aggiorna: the shelf comes down from the server. */
	protected void refreshWallet() {
		clickText("Wallet");
		shadowOf(activity).clickMenuItem(R.id.action_reload);
		settle();
	}

	/** Once the activation screen shows, fills it in and sends it; home follows. */
	protected void activate(String phone, String password, String code) {
		waitForScreen(ActivationFragment.class);
		type(R.id.txtPhoneNumber, phone);
		type(R.id.txtPassword, password);
		type(R.id.txtCode, code);
		click(R.id.buttonActivation);
		waitForScreen(DashboardFragment.class);
	}

	/** The screen in MainActivity's container. */
	protected Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	protected void waitForScreen(final Class<?> type) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return type.isInstance(shown());
			}
		});
	}

	/** The drawer rows' texts. */
	protected List<String> drawerRows() {
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((MenuItem) list.getAdapter().getItem(i)).getText());
		}
		return rows;
	}

	/** Taps the drawer row with the given label. */
	protected void drawer(int label) {
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		int i = drawerRows().indexOf(activity.getString(label));
		if (i < 0) throw new AssertionError("no drawer row " + activity.getString(label) + " in " + drawerRows());
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		settle();
	}

	/** Taps a button of the dialog on top. */
	protected void answer(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing()) throw new AssertionError("no dialog");
		d.getButton(which).performClick();
		settle();
	}

	/** The message of the dialog showing, else null. */
	protected String alertMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
	}

	protected static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** Lets the main looper and the app's background requests run until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) return;
				if (System.currentTimeMillis() > end) throw new AssertionError("condition never held");
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the looper for a while, and on until the app's requests (AsyncTasks) are done, so that
	 * requests started by the last action come back even on a slow machine.
	 */
	protected static void settle() {
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 25 || (i < 500 && requests.getActiveCount() > 0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected View root() {
		return activity.getWindow().getDecorView();
	}

	/** The top dialog's window, when one shows, else the activity's. */
	protected View screen() {
		Dialog d = ShadowDialog.getLatestDialog();
		return (d != null && d.isShowing()) ? d.getWindow().getDecorView() : root();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		T v = (T) screen().findViewById(id);
		if (v == null) v = (T) root().findViewById(id);
		return v;
	}

	protected void click(int id) {
		View v = view(id);
		if (v == null) throw new AssertionError("no view " + id);
		v.performClick();
		settle();
	}

	protected void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	/** Taps the first shown view whose text is the given one. */
	protected void clickText(String text) {
		View v = findText(screen(), text);
		if (v == null) throw new AssertionError("no text " + text + " in " + texts());
		v.performClick();
		settle();
	}

	protected static View findText(View v, String text) {
		if (!v.isShown()) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findText(g.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The texts shown on the screen, top dialog first. */
	protected List<String> texts() {
		List<String> out = new ArrayList<String>();
		if (screen() != root()) collect(screen(), out);
		collect(root(), out);
		return out;
	}

	public static void collect(View v, List<String> out) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}
}
