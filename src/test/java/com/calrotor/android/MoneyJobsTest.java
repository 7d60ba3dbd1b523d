/*
 * Drives MainActivity's wallet and card screens against the stub server's money state: balance
 * display, card and one-click top-ups, Sisal card data, and saving and deleting a payment card.
 * The server's payments switch decides whether a payment succeeds. It is off in the tests that
 * expect a refusal, and saveCard turns it on before storing a card. The results are checked with
 * waitForText and waitForAlert, which poll because each screen updates only after its server
 * reply.
 */
package com.calrotor.android;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.calrotor.android.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14, J14b, J15: balance and top-ups, Sisal card data, saved payment card, from MainActivity's drawer. */
public class MoneyJobsTest extends AppTest {

	@Test
	public void walletActionAndDrawerShowBalance() {
		logIn();
		// Changes the stub balance after login. The wallet must show it after the menu action and
		// again from the drawer, each time only the leading euro digits checked, such as 1234
		// giving "Saldo € 12".
		server.setBalance(PHONE, 1234);
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_my_wallet));
		waitForText(R.id.txtSaldo, "Saldo € 12");
		server.setBalance(PHONE, 5000);
		drawer(R.string.menu_borsellino);
		waitForText(R.id.txtSaldo, "Saldo € 50");
	}

	@Test
	public void cardTopUpIsDeclinedByDefault() {
		logIn();
		drawer(R.string.menu_borsellino);
		click(R.id.buttonBorsellinoRicarica);
		// The top-up screen preselects 10 €. With payments left unpaid the card payment is
		// refused, and the stub balance stays at 5000.
		assertEquals("10 €", ((TextView) view(R.id.txtCartaSaldoValue)).getText().toString());
		enterCard();
		click(R.id.buttonTokenAssocia);
		waitForAlert("Pagamento rifiutato");
		assertEquals(5000, server.balanceOf(PHONE));
	}

	@Test
	public void oneClickTopUpNeedsSavedCardThenRaisesBalance() {
		logIn();
		server.setPaymentsPaid(true);
		drawer(R.string.menu_borsellino);
		click(R.id.buttonBorsellinoRicaricaOneClick);
		// One-click top-up first demands a saved card. Once saveCard stores one, confirming raises
		// the stub balance from 5000 to 6000.
		waitForAlert(activity.getString(R.string.error_missing_tokenizzazione));
		dismissAlert();

		saveCard();
		drawer(R.string.menu_borsellino);
		click(R.id.buttonBorsellinoRicaricaOneClick);
		waitForAlert("Vuoi procedere alla ricarica del borsellino?");
		clickText("Confermo");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.balanceOf(PHONE) == 6000;
			}
		});
		waitForText(R.id.txtSaldo, "Saldo € 10");	// the app shows the charge's realAmount
	}

	@Test
	public void sisalShowsUserData() {
		logIn();
		drawer(R.string.menu_borsellino);
		click(R.id.buttonBorsellinoSisal);
		waitForText(R.id.txtSisalUserCF, "RSSMRA80A01L219M");
		assertEquals("6299000000000017", ((TextView) view(R.id.txtSisalUserFCard)).getText().toString());
	}

	@Test
	public void savedCardIsDeclinedThenStoredShownAndDeleted() {
		logIn();
		drawer(R.string.menu_tokenizzazione);
		waitForText(R.id.txtCartaAssociata, activity.getString(R.string.associa_carta_associazione_none));

		click(R.id.buttonTokenInfo);
		WebView web = view(R.id.webViewContent);
		assertEquals("file:///android_asset/token.htm", shadowOf(web).getLastLoadedUrl());
		click(R.id.buttonTokenInfoClose);

		click(R.id.buttonTokenAssocia);
		enterCard();
		// Without the paid switch, saving the card must end in the generic service error and leave
		// no card on the stub. After saveCard, the screen and the stub both show only the card's
		// last four digits.
		click(R.id.buttonTokenAssocia);
		clickText(activity.getString(R.string.button_yes));
		waitForAlert(activity.getString(R.string.error_service_generic));
		dismissAlert();
		assertNull(server.cardOf(PHONE));

		saveCard();
		waitForText(R.id.txtCartaAssociata, "Carta: **** **** **** 1111");
		assertEquals("**** **** **** 1111", server.cardOf(PHONE));

		click(R.id.buttonTokenDelete);
		clickText(activity.getString(R.string.button_yes));
		waitForText(R.id.txtCartaAssociata, activity.getString(R.string.associa_carta_associazione_none));
		assertNull(server.cardOf(PHONE));
	}

	/** Drawer Tokenizzazione, associate a card, confirm; with the paid switch the card is stored. */
	private void saveCard() {
		server.setPaymentsPaid(true);
		drawer(R.string.menu_tokenizzazione);
		click(R.id.buttonTokenAssocia);
		enterCard();
		click(R.id.buttonTokenAssocia);
		clickText(activity.getString(R.string.button_yes));
		waitForAlert(activity.getString(R.string.message_carta_associazione_done));
		clickText(activity.getString(R.string.button_continue));
	}

	/**
	 * Fills the card form with a fixed card, owner and e-mail. The last four digits, 1111, are
	 * what the saved-card checks expect to see.
	 */
	private void enterCard() {
		type(R.id.txtCreditCard, "4111111111111111");
		type(R.id.txtExpM, "12");
		type(R.id.txtExpY, "30");
		type(R.id.txtCvv, "123");
		type(R.id.txtOwner, "Mario Rossi");
		type(R.id.txtEmail, "mario.rossi@example.it");
	}

	private void waitForText(final int id, final String start) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView t = view(id);
				// Waits until the field is on screen and visible, because the view may not exist
				// yet while its screen loads.
				return t != null && t.isShown() && t.getText().toString().startsWith(start);
			}
		});
	}

	private void waitForAlert(final String message) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Only a dialog that is still showing counts, so an alert from an earlier step
				// cannot satisfy the wait.
				return d != null && d.isShowing() && message.contentEquals(shadowOf(d).getMessage());
			}
		});
	}

	/**
	 * Dismisses the latest alert without pressing any of its buttons, then settles so the next
	 * step starts from the screen behind it.
	 */
	private void dismissAlert() {
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		settle();
	}
}
