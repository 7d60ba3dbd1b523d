/*
 * Drives MainActivity through three parking flows against the test server: adding and deleting
 * plates, a street-parking session that is started, extended, reminded and stopped, and buying a
 * parking permit. Each test logs in, then taps views and dialogs. It uses until to wait for the
 * screen or the server's balance to reach an expected state. It then checks the screen, the
 * server's records and the items stored on the device. The finished session and the permit are
 * both reopened from the wallet archive through openArchived, which starts a ParkingActivity from
 * the intent the archive row fires. The session test moves the JVM default time zone, and
 * restoreZone puts it back after every test.
 */
package com.calrotor.android;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.app.DatePickerDialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.os.SystemClock;
import android.widget.TextView;
import android.content.DialogInterface;
import android.widget.ListView;

import com.calrotor.android.activities.ParkingActivity;
import com.calrotor.android.fragments.ParkingBenefitsReportFragment;
import com.calrotor.android.fragments.ParkingReportFragment;
import com.calrotor.android.models.WbParkingBenefitItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbParkingItem;
import com.calrotor.android.testing.AppTest;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.WolleyUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Parking jobs from MainActivity's start: plates (J16), street parking (J10), parking permits (J11). */
public class ParkingJobsTest extends AppTest {

	/**
	 * Waits until the condition holds, then settles once more, so views updated by the same change
	 * are laid out before the next assertion.
	 */
	private void until(Callable<Boolean> c) {
		waitFor(c);
		settle();
	}

	/**
	 * True when any text gathered from the current screen equals the given string exactly; a
	 * partial match does not count.
	 */
	private boolean shows(final String text) {
		return texts().contains(text);
	}

	@Test
	public void platesListAddAndDelete() {
		// Opens the plates page from the settings entry of the navigation drawer; the account
		// starts with one plate on the server.
		logIn();
		drawer(R.string.menu_settings);
		click(R.id.layoutTarghe);
		until(new Callable<Boolean>() { public Boolean call() { return shows("AB123CD"); } });

		// Tapping add while the new-plate field is still empty must raise the invalid-plate alert
		// and send nothing to the server.
		click(R.id.buttonAddtarga);
		assertEquals(activity.getString(R.string.error_invalid_plate_value), alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		type(R.id.txtNuovaTarga, "ZZ999ZZ");
		click(R.id.buttonAddtarga);
		until(new Callable<Boolean>() { public Boolean call() { return shows("ZZ999ZZ"); } });
		// The server list, not only the screen, must now hold both plates in this order: the old
		// one, then the one just added.
		assertEquals(Arrays.asList("AB123CD", "ZZ999ZZ"), server.platesOf(PHONE));

		ListView list = view(R.id.listPlates);
		// Tapping the first row, the old plate, asks for confirmation; nothing is deleted until
		// the positive button below is pressed.
		list.performItemClick(list.getChildAt(0), 0, 0);
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(new Callable<Boolean>() { public Boolean call() { return !shows("AB123CD"); } });
		assertEquals(Arrays.asList("ZZ999ZZ"), server.platesOf(PHONE));
		assertTrue(shows("ZZ999ZZ"));
	}

	/** Taps the row of the given merchant in the dashboard's merchants list. */
	private void openMerchant(int mid) {
		// The dashboard's merchants list may not be built yet right after login, so the lookup
		// waits for it first.
		until(new Callable<Boolean>() { public Boolean call() { return view(R.id.listMerchantsShopping) != null; } });
		ListView list = view(R.id.listMerchantsShopping);
		// Walks every adapter position, not just the rows on screen, and skips items that are not
		// merchants. The position is passed as both position and id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof WbMerchantItem && ((WbMerchantItem) item).getMid() == mid) {
				list.performItemClick(null, i, i);
				settle();
				return;
			}
		}
		// Reached only when no merchant item carries the given id.
		throw new AssertionError("no merchant " + mid);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Picks, in the time picker the row opens, the time that many minutes from now. */
	private Calendar pickEnd(int row, int minutes) {
		// The picker only takes an hour and a minute, and the date stays today's. Seconds are
		// dropped, so the end the app stores can differ from the returned calendar by up to a
		// minute.
		click(row);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.MINUTE, minutes);
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		return end;
	}

	/**
	 * Captured when the test instance is built, before any test changes the default, because
	 * TimeZone.setDefault affects the whole JVM.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// Runs after every test, so the shifted zone of the session test cannot leak into later
		// tests.
		TimeZone.setDefault(zone);
	}

	@Test
	public void streetParkingStartExtendStopWithReminder() throws Exception {
		// the picker sets a time of today: local time is made midday, so the session ends today
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
		// Example: if the UTC hour is 9, the format gives "GMT+3" and local time becomes 12:xx. If
		// it is 20, the format gives "GMT-8", which is also 12:xx. Adding 75 or 105 minutes then
		// never crosses midnight.
		logIn();
		openMerchant(6);
		// Merchant 6 opens the street-parking page, which fills in the user's only plate by
		// itself.
		until(new Callable<Boolean>() { public Boolean call() { return "AB123CD".equals(text(R.id.txtSostaTarga)); } });

		click(R.id.buttonParkingNewSostaZona);
		// Asking for a zone before a city is chosen must only raise the alert.
		assertEquals(activity.getString(R.string.message_no_place_selected_for_parking), alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		click(R.id.buttonParkingNewSostaComune);
		until(new Callable<Boolean>() { public Boolean call() { return "Torino".equals(text(R.id.txtSostaComune)); } });
		click(R.id.buttonParkingNewSostaZona);
		// The zone list is fetched after the tap, so the wait lasts until the alert exists and
		// holds its items.
		until(new Callable<Boolean>() { public Boolean call() { return ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null; } });
		pickItem("Zona Blu Centro");
		assertEquals("Zona Blu Centro", text(R.id.txtSostaZona));

		pickEnd(R.id.buttonSostaOra, 75);
		// Start is enabled only once the cost for the chosen end has been computed. For 75 minutes
		// that cost is 2.00, and the balance is still untouched at 5000.
		until(new Callable<Boolean>() { public Boolean call() { return view(R.id.buttonSostaStart).isEnabled(); } });
		assertEquals(String.format("€ %.2f", 2.0), text(R.id.txtSostaImportoTotale));
		assertEquals(5000, server.balanceOf(PHONE));

		// Storing a hashed operative PIN makes starting ask for it; the typed 1234 is hashed and
		// compared with this value.
		CalroTorPreferencesHelper.setOperativePIN(WolleyUtils.getHashedString("1234"));
		click(R.id.buttonSostaStart);
		until(new Callable<Boolean>() { public Boolean call() { return view(R.id.txtAlertPINInsert) != null; } });
		type(R.id.txtAlertPINInsert, "1234");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Starting charges 200, taking the balance from 5000 to 4800. The running state shows the
		// progress bar, a stop label on the same button and the progress text.
		until(new Callable<Boolean>() { public Boolean call() { return server.balanceOf(PHONE) == 4800 && view(R.id.progressBarParking).isShown(); } });
		assertEquals(activity.getString(R.string.button_parking_new_stop), ((TextView) view(R.id.buttonSostaStart)).getText().toString());
		assertTrue(view(R.id.txtProgressSosta).isShown());
		// The started session is kept on the device with the code the server returned, which later
		// links the notification to it.
		WbParkingItem stored = WbParkingItem.listAll(WbParkingItem.class).get(0);
		assertTrue(stored.hasRepCode());
		long end = stored.getEndDate().getTime();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The reminder is set on the elapsed-realtime clock, 10 minutes before the end. Example:
		// with the end 75 minutes away, the alarm is due 65 minutes after the current
		// elapsedRealtime. The 5000 ms margin covers time spent since then and the seconds the
		// picker dropped.
		long expected = SystemClock.elapsedRealtime() + end - 10 * 60 * 1000 - System.currentTimeMillis();
		assertTrue(Math.abs(alarm.triggerAtTime - expected) < 5000);

		// Moving the end to 105 minutes charges only the difference, 100, so the balance goes to
		// 4700 and the shown total becomes 3.00.
		pickEnd(R.id.buttonSostaOra, 105);
		until(new Callable<Boolean>() { public Boolean call() { return server.balanceOf(PHONE) == 4700; } });
		assertEquals(String.format("€ %.2f", 3.0), text(R.id.txtSostaImportoTotale));

		// the reminder fires: its notification brings MainActivity to the running session
		alarm = alarms.getNextScheduledAlarm();
		// Fires the reminder's PendingIntent by hand; the app is expected to post the notification
		// looked up next under the session's id.
		alarm.operation.send();
		settle();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification reminder = notifications.getNotification(stored.getReminderNotificationId());
		Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
		assertEquals(stored.getRepCode(), tap.getStringExtra("repcode"));
		// Leaving the page first shows that the notification's intent alone brings back the
		// running session with its zone.
		activity.onBackPressed();
		settle();
		controller.pause().newIntent(new Intent(tap)).resume();
		settle();
		assertEquals("Zona Blu Centro", text(R.id.txtSostaZona));

		click(R.id.buttonSostaStart);
		// Stopping refunds nothing here: the balance stays at 4700 once the stored session is
		// marked finished.
		until(new Callable<Boolean>() { public Boolean call() { return WbParkingItem.listAll(WbParkingItem.class).get(0).isParkingFinished(); } });
		assertEquals(4700, server.balanceOf(PHONE));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// back in the app, the same page is idle and its start button takes taps again
		controller.pause().resume();
		settle();
		assertTrue(view(R.id.buttonSostaStart).isClickable());

		// once ended, the same notification opens the report
		activity.onBackPressed();
		settle();
		controller.pause().newIntent(new Intent(tap)).resume();
		settle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ParkingReportFragment);

		ParkingActivity archive = openArchived(WbParkingItem.class);
		assertTrue(archive.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ParkingReportFragment);
		List<String> shown = new ArrayList<String>();
		collect(archive.getWindow().getDecorView(), shown);
		// The report must show the plate and the zone; the list of collected texts is the failure
		// message.
		assertTrue(shown.toString(), shown.contains("AB123CD") && shown.contains("Zona Blu Centro"));
	}

	/** Back to the dashboard, Wallet → Archivio, taps the first stored row of the given type; the parking screen it starts. */
	private ParkingActivity openArchived(Class<?> type) {
		// Leaves the current screen for the dashboard, then reaches the archive list through its
		// tab texts.
		activity.onBackPressed();
		settle();
		clickText("Wallet");
		clickText("Archivio");
		ExpandableListView list = view(R.id.listHistory);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Searches every group and child of the adapter for the first stored item of the wanted
		// type.
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++)
				if (type.isInstance(a.getChild(g, c))) {
					// The group must be expanded before a child has a flat list position;
					// otherwise getFlatListPosition gives no usable row.
					list.expandGroup(g);
					settle();
					int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					list.performItemClick(null, pos, pos);
					// The row click only asks for a ParkingActivity, which Robolectric does not
					// launch, so the recorded intent is used to build and set one up here.
					Intent started = shadowOf(activity).getNextStartedActivity();
					ParkingActivity p = Robolectric.buildActivity(ParkingActivity.class, started).setup().get();
					settle();
					return p;
				}
		// Reached only when no archived child is of the given type.
		throw new AssertionError("no archived " + type.getSimpleName());
	}

	@Test
	public void parkingPermitBoughtAndArchived() {
		// Same merchant as the session test, but on its permits tab, reached by its label.
		logIn();
		openMerchant(6);
		clickText("Agevolazioni");
		// The plate picker fills in the single plate without a list, as the later check of the
		// plate text shows.
		click(R.id.buttonParkingNewBenefitTarga);
		click(R.id.buttonParkingNewBenefitComune);
		until(new Callable<Boolean>() { public Boolean call() { return "Torino".equals(text(R.id.txtBenefitComune)); } });
		click(R.id.buttonParkingNewBenefitZona);
		until(new Callable<Boolean>() { public Boolean call() { return ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null; } });
		pickItem("Zona Blu Centro");
		assertEquals("AB123CD", text(R.id.txtBenefitTarga));
		assertEquals("Zona Blu Centro", text(R.id.txtBenefitZona));
		click(R.id.buttonParkingNewBenefitTipo);
		// The permit types are loaded after the tap, so the wait lasts until the list dialog has
		// items.
		until(new Callable<Boolean>() { public Boolean call() { return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null; } });
		pickItem("Permesso giornaliero");
		click(R.id.buttonBenefitsPeriodo);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(new Callable<Boolean>() { public Boolean call() { return view(R.id.buttonBenefitsAcquista).isEnabled(); } });
		assertEquals(String.format("€ %.2f", 5.0), text(R.id.txtBenefitImporto));

		click(R.id.buttonBenefitsAcquista);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Buying charges 500, taking the balance from 5000 to 4500, and stores exactly one permit
		// locally; both must hold before the bought message is read.
		until(new Callable<Boolean>() { public Boolean call() { return server.balanceOf(PHONE) == 4500 && WbParkingBenefitItem.count(WbParkingBenefitItem.class, null, null) == 1; } });
		assertEquals(activity.getString(R.string.message_parking_benefits_validation_bought), alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		ParkingActivity archive = openArchived(WbParkingBenefitItem.class);
		assertTrue(archive.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ParkingBenefitsReportFragment);
		List<String> shown = new ArrayList<String>();
		collect(archive.getWindow().getDecorView(), shown);
		// The report must show the plate and the permit's description built from zone and
		// duration.
		assertTrue(shown.toString(), shown.contains("AB123CD") && shown.contains("Sosta libera in Zona Blu Centro per un giorno"));
	}

	/** Taps the named row of the list dialog showing. */
	private void pickItem(String name) {
		// indexOf looks for an exact match of the item text, so a label that differs in any
		// character is not found.
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		d.clickOnItem(Arrays.asList(d.getItems()).indexOf(name));
		settle();
	}

}
