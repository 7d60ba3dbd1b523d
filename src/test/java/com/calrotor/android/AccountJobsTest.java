/*
 * Drives MainActivity under Robolectric through the account flows against the stub `server`:
 * registering and activating, logging in and out, a second device, password reset and change, and
 * the operative PIN. Each test starts the activity itself with launch() or logIn(), moves between
 * screens through the drawer, and waits for the expected fragment before typing into its fields.
 * The private helpers wrap the steps several tests repeat, so a change to a form's ids or a
 * dialog's buttons is made in one place. Outcomes are checked in the UI, in the preference and
 * data-saver stores, and on the stub server.
 */
package com.calrotor.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.fragments.ChangePasswordFragment;
import com.calrotor.android.fragments.DashboardFragment;
import com.calrotor.android.fragments.ForgetPasswordFragment;
import com.calrotor.android.fragments.LoginNewFragment;
import com.calrotor.android.fragments.RegistrationFragment;
import com.calrotor.android.fragments.RegistrationNewDeviceFragment;
import com.calrotor.android.fragments.SecurityFragment;
import com.calrotor.android.testing.AppTest;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs from MainActivity's start: register, activate, log in, new device, reset, log out, password, PIN. */
public class AccountJobsTest extends AppTest {

	/**
	 * Reads the inline error set on a text field. It returns null when the field has no error, so
	 * a caller can tell a failed validation apart from one that never ran.
	 */
	private String error(int id) {
		CharSequence e = ((TextView) view(id)).getError();
		return e == null ? null : e.toString();
	}

	/**
	 * Opens the login screen from the drawer and submits the form. It does not wait for the reply,
	 * so each caller checks the outcome itself, either with an alert or by waiting for
	 * DashboardFragment.
	 */
	private void login(String phone, String password) {
		drawer(R.string.menu_login);
		waitForScreen(LoginNewFragment.class);
		type(R.id.txtPhoneNumber, phone);
		type(R.id.txtPassword, password);
		click(R.id.buttonLogin);
	}

	/**
	 * Confirms the logout dialog with its positive button. It then polls until the drawer offers
	 * the login row again, so the steps that follow run against the logged-out state.
	 */
	private void logOut() {
		drawer(R.string.menu_logout);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Logout finishes asynchronously, so the drawer's login row is the signal that it is
		// complete.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return drawerRows().contains(activity.getString(R.string.menu_login));
			}
		});
	}

	/**
	 * Sends a raw POST to the stub server, bypassing the app, and returns the whole reply body.
	 * The "\\A" delimiter makes the Scanner read the stream as a single token. An empty body makes
	 * next() throw.
	 */
	private static String post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/**
	 * Fills every registration field from fixed values, with only the tax code and the three
	 * confirmation fields taken as arguments. Each validation case can then break exactly one
	 * field while the others stay valid. The license box is always ticked, so that rule is never
	 * the one that fails.
	 */
	private void fillRegistration(String cf, String email2, String pwd2, String phone2) {
		type(R.id.txtName, "Laura");
		type(R.id.txtSurname, "Bianchi");
		type(R.id.txtCF, cf);
		type(R.id.txtEmail, "laura.bianchi@example.it");
		type(R.id.txtEmailConfirm, email2);
		type(R.id.txtPassword, "Segreta123");
		type(R.id.txtPasswordConfirm, pwd2);
		type(R.id.txtPhoneNumber, "3479876543");
		type(R.id.txtPhoneNumberConfirm, phone2);
		((CheckBox) view(R.id.checkbox_license)).setChecked(true);
		click(R.id.buttonRegistration);
	}

	/**
	 * Goes from a fresh start to the registration screen. The route passes through the login
	 * screen's register button.
	 */
	private void openRegistration() {
		launch();
		drawer(R.string.menu_login);
		waitForScreen(LoginNewFragment.class);
		click(R.id.buttonRegistration);
		waitForScreen(RegistrationFragment.class);
	}

	@Test
	public void registerLeadsToActivation() {
		openRegistration();
		// Italia +39 must be the preselected country code, because the form itself never touches
		// the spinner.
		assertEquals("Italia +39", ((Spinner) view(R.id.spinnerCodes)).getSelectedItem());
		fillRegistration("BNCLRA85M41F205Z", "laura.bianchi@example.it", "Segreta123", "3479876543");
		assertEquals(activity.getString(R.string.registration_success_message), alertMessage());
		// The stub server already holds an activation code for the new number, which proves the
		// registration reached it before activation is attempted.
		assertEquals("876543", server.activationCodeOf("3479876543"));
		answer(DialogInterface.BUTTON_POSITIVE);
		activate("3479876543", "Segreta123", "876543");
		assertTrue(WolleyApplication.getInstance().isLoggedInAndActivated());
		assertEquals("laura.bianchi@example.it", WolleyApplication.getInstance().getCurrentUser().getEmail());
	}

	/**
	 * Each fillRegistration call repairs the field broken by the previous call and breaks the next
	 * one. The first tax code has 14 characters against the 16 of the valid one, and the e-mail,
	 * password and phone confirmations each differ from the field they confirm. Each case must
	 * show its own field error.
	 */
	@Test
	public void registrationValidationErrorsSendNothing() {
		openRegistration();
		fillRegistration("BNCLRA85M41F20", "laura.bianchi@example.it", "Segreta123", "3479876543");
		assertEquals(activity.getString(R.string.error_invalid_cf), error(R.id.txtCF));
		fillRegistration("BNCLRA85M41F205Z", "laura@example.it", "Segreta123", "3479876543");
		assertEquals(activity.getString(R.string.error_invalid_confirm_email), error(R.id.txtEmailConfirm));
		fillRegistration("BNCLRA85M41F205Z", "laura.bianchi@example.it", "Segreta124", "3479876543");
		assertEquals(activity.getString(R.string.error_invalid_confirm_password), error(R.id.txtPasswordConfirm));
		fillRegistration("BNCLRA85M41F205Z", "laura.bianchi@example.it", "Segreta123", "3479876544");
		assertEquals(activity.getString(R.string.error_invalid_confirm_phone_number), error(R.id.txtPhoneNumberConfirm));
		assertTrue(shown() instanceof RegistrationFragment);
		assertNull(alertMessage());
		// The stub throws IllegalArgumentException for a number it has never seen. Reaching the
		// catch is therefore the proof that no registration request was sent.
		try {
			server.activationCodeOf("3479876543");
			throw new AssertionError("registration was sent");
		} catch (IllegalArgumentException expected) {
		}
	}

	/**
	 * Logs in as the fixture user, then activates with the code the stub holds for that phone. The
	 * test then expects activation to have stored an API id with the "dev-" prefix, a 32-character
	 * key, the user record with its e-mail, and at least one unused OTP, and to have switched the
	 * drawer to its logout row.
	 */
	@Test
	public void activateStoresCredentialsUserAndCodes() {
		launch();
		login(PHONE, PASSWORD);
		activate(PHONE, PASSWORD, server.activationCodeOf(PHONE));
		assertTrue(CalroTorPreferencesHelper.getXAPIID().startsWith("dev-"));
		assertEquals(32, CalroTorPreferencesHelper.getXAPIKEY().length());
		assertTrue(CalroTorPreferencesHelper.getUser().contains("mario.rossi@example.it"));
		assertTrue(CalroTorDataSaver.getUnusedOTPNumber() > 0);
		assertTrue(drawerRows().contains(activity.getString(R.string.menu_logout)));
	}

	/**
	 * logIn() then logOut() leaves the app logged out but activated on this device. An empty
	 * password is then rejected on the form with a required-field error. A wrong one reaches the
	 * server, whose message is shown verbatim in an alert. The correct one, typed into the same
	 * screen, opens the dashboard.
	 */
	@Test
	public void logInChecksFieldsAndShowsServerMessage() {
		logIn();
		logOut();
		login(PHONE, "");
		assertEquals(activity.getString(R.string.error_field_required), error(R.id.txtPassword));
		type(R.id.txtPassword, "Sbagliata1");
		click(R.id.buttonLogin);
		assertEquals("Numero di telefono o password non corretti", alertMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		type(R.id.txtPassword, PASSWORD);
		click(R.id.buttonLogin);
		waitForScreen(DashboardFragment.class);
		assertTrue(WolleyApplication.getInstance().isLoggedInAndActivated());
		assertTrue(drawerRows().contains(activity.getString(R.string.menu_logout)));
	}

	@Test
	public void newDeviceLeadsToActivation() throws Exception {
		// The activation code is read before the direct POST activates the account with a
		// different Code value. The same code is later used to activate this app after the
		// new-device registration.
		String code = server.activationCodeOf(PHONE);
		post(server.getBaseUrl() + "activation", "{\"Login\":\"" + PHONE + "\",\"Pwd\":\"" + PASSWORD
				+ "\",\"Mcc\":\"" + code + "\",\"Code\":\"another-phone\"}");
		launch();
		login(PHONE, PASSWORD);
		// Because the account is now activated with another Code, this login must be answered with
		// the new-device message instead of the dashboard.
		assertEquals(activity.getString(R.string.login_new_device_message), alertMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForScreen(RegistrationNewDeviceFragment.class);
		type(R.id.txtEmail, "mario.rossi@example.it");
		type(R.id.txtPassword, PASSWORD);
		type(R.id.txtPhoneNumber, PHONE);
		type(R.id.txtPhoneNumberConfirm, PHONE);
		click(R.id.buttonRegistration);
		assertEquals(activity.getString(R.string.registration_new_device_success_message), alertMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		activate(PHONE, PASSWORD, code);
		assertTrue(WolleyApplication.getInstance().isLoggedInAndActivated());
	}

	/**
	 * The reset link must open ForgetPasswordFragment. Its WebView must have loaded exactly the
	 * URL that CalroTorURLManager builds for password reset.
	 */
	@Test
	public void resetPasswordLinkOpensResetPage() {
		launch();
		drawer(R.string.menu_login);
		waitForScreen(LoginNewFragment.class);
		click(R.id.txtResetPasswordLink);
		waitForScreen(ForgetPasswordFragment.class);
		WebView web = (WebView) shown().getView().findViewById(R.id.webViewContent);
		assertEquals(CalroTorURLManager.getResetPasswordURL(), shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * refreshWallet fills the OTP and shelf stores first, so their emptiness after logout proves
	 * logout cleared them. Logout must also empty the coupons, remove the logout row, and reset
	 * the API id and user preferences to "". The current user must become null.
	 */
	@Test
	public void logOutShowsLoginAndForgetsLoginData() {
		logIn();
		refreshWallet();
		assertFalse(CalroTorDataSaver.loadAllOTP().isEmpty());
		assertFalse(CalroTorDataSaver.loadShelf().isEmpty());
		logOut();
		assertTrue(CalroTorDataSaver.loadAllOTP().isEmpty());
		assertTrue(CalroTorDataSaver.loadShelf().isEmpty());
		assertTrue(CalroTorDataSaver.loadAllCoupons().isEmpty());
		assertFalse(drawerRows().contains(activity.getString(R.string.menu_logout)));
		assertFalse(WolleyApplication.getInstance().isLoggedInAndActivated());
		assertEquals("", CalroTorPreferencesHelper.getXAPIID());
		assertEquals("", CalroTorPreferencesHelper.getUser());
		assertNull(WolleyApplication.getInstance().getCurrentUser());
	}

	@Test
	public void logInWorksAfterANetworkChange() {
		launch();
		// The connectivity broadcast reaches the app's receiver only during settle(). After it,
		// the connection check must still pass and a full login must still work.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertTrue(WolleyApplication.getInstance().checkDataConnection(activity, true));
		logIn();
	}

	/**
	 * Opens Settings, taps the PIN/security row, then taps the given row on the screen that
	 * follows.
	 */
	private void openSecurity(int row) {
		drawer(R.string.menu_settings);
		click(R.id.layoutPIN);
		click(row);
	}

	@Test
	public void changedPasswordWorksAtNextLogin() {
		logIn();
		openSecurity(R.id.layoutChangePassword);
		waitForScreen(ChangePasswordFragment.class);
		type(R.id.txtPassword, PASSWORD);
		type(R.id.txtPasswordNew, "NuovaPass9");
		// The confirmation differs from the new password only in letter case. The mismatch error
		// below shows that the comparison is case-sensitive.
		type(R.id.txtPasswordConfirm, "nuovapass9");
		click(R.id.buttonChangePassword);
		assertEquals(activity.getString(R.string.error_invalid_confirm_password), error(R.id.txtPasswordConfirm));
		type(R.id.txtPasswordConfirm, "NuovaPass9");
		click(R.id.buttonChangePassword);
		settle();
		logOut();
		// After logout, the old password must be refused with the server's message. The new one,
		// typed into the same form, must reach the dashboard.
		login(PHONE, PASSWORD);
		assertEquals("Numero di telefono o password non corretti", alertMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		type(R.id.txtPassword, "NuovaPass9");
		click(R.id.buttonLogin);
		waitForScreen(DashboardFragment.class);
		assertTrue(WolleyApplication.getInstance().isLoggedInAndActivated());
	}

	/**
	 * Sets 1234 as the PIN, changes it to 5678, then deletes it. Setting and changing each end on
	 * a confirmation dialog. The change shows a second dialog answered with its neutral button.
	 */
	@Test
	public void pinSetChangeDelete() {
		logIn();
		openSecurity(R.id.layoutPIN);
		waitForScreen(SecurityFragment.class);
		click(R.id.buttonNewPIN);
		type(R.id.txtPIN, "1234");
		type(R.id.txtPINConfirm, "1234");
		click(R.id.buttonConfirm);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForScreen(SecurityFragment.class);
		// The PIN only counts as set after the confirmation dialog is answered and
		// SecurityFragment is back.
		assertTrue(CalroTorPreferencesHelper.isOperativePINSet());

		click(R.id.buttonChangePIN);
		type(R.id.txtOldPIN, "1234");
		type(R.id.txtPIN, "5678");
		type(R.id.txtPINConfirm, "5678");
		click(R.id.buttonConfirm);
		answer(DialogInterface.BUTTON_POSITIVE);
		answer(DialogInterface.BUTTON_NEUTRAL);
		waitForScreen(SecurityFragment.class);
		// the check a purchase makes on its PIN prompt (ProductFragment.checkBeforeBuy)
		assertEquals(0, WolleyUtils.getHashedString("5678").compareToIgnoreCase(CalroTorPreferencesHelper.getOperativePIN()));

		click(R.id.buttonDeletePIN);
		// The old PIN 1234 must be refused for deletion with a field error. Only the current PIN
		// 5678, confirmed in the dialog, clears the stored PIN.
		type(R.id.txtPIN, "1234");
		click(R.id.buttonConfirm);
		assertEquals(activity.getString(R.string.error_invalid_confirm_delete_pin), error(R.id.txtPIN));
		type(R.id.txtPIN, "5678");
		click(R.id.buttonConfirm);
		answer(DialogInterface.BUTTON_POSITIVE);
		settle();
		assertFalse(CalroTorPreferencesHelper.isOperativePINSet());
	}
}
