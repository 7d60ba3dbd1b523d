/*
 * Drives MainActivity through the shopping flows against the test server. These cover buying and
 * topping up, redeeming vouchers and coupons after a check-in, the wallet and its archive, a
 * vending key, and checking in by QR, NFC and push. Screens are reached by tapping rows found
 * through rows, findList and clickRow, which walk the shown view tree for list views and rebuild
 * each adapter row to read its texts. Check-ins come from scanQR, which hands back a scanner
 * result, and from touchNfc, which delivers an NDEF intent to the running activity. Assertions
 * read the server's balance and shelf quantities, toasts, dialog texts and the fragment on screen.
 */
package com.calrotor.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.AbsListView;

import com.calrotor.android.activities.BeamActivity;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.activities.TOSMerchantActivity;
import com.calrotor.android.activities.WalletProductActivity;
import com.calrotor.android.fragments.ProductFragment;
import com.calrotor.android.fragments.ProductMobileFragment;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.fragments.CouponFragment;
import com.calrotor.android.fragments.DashboardFragment;
import com.calrotor.android.fragments.ManualCheckInFragment;
import com.calrotor.android.fragments.MerchantFragment;
import com.calrotor.android.fragments.MobileRechargeReceiptFragment;
import com.calrotor.android.fragments.VendingFragment;
import com.calrotor.android.fragments.WalletProductQRCodeFragment;
import com.calrotor.android.testing.AppTest;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.WolleyUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shopping jobs from MainActivity's start: check in, buy, top up, vouchers, coupons, wallet, vending. */
public class ShoppingJobsTest extends AppTest {

	/**
	 * Unlike the parking tests' helper of the same name, this returns a string resource, not the
	 * text of a view.
	 */
	private String text(int id) {
		return activity.getString(id);
	}

	/**
	 * Merchant row first, then a wait for the merchant screen, because the product row only exists
	 * there.
	 */
	private void openProduct(String merchant, String product) {
		clickRow(merchant);
		waitForScreen(MerchantFragment.class);
		clickRow(product);
	}

	/** Buy, then yes to the confirmation. */
	private void buy() {
		click(R.id.buttonProductBuy);
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	/** The merchant's terms screen opened on the first purchase: the page loads, the box is ticked, Accept. */
	private void acceptMerchantTerms() {
		// The purchase is not made while terms are pending. The recorded start must be the terms
		// screen, and the test later buys again to complete it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TOSMerchantActivity.class.getName(), intent.getComponent().getClassName());
		TOSMerchantActivity tos = Robolectric.buildActivity(TOSMerchantActivity.class, intent).setup().get();
		settle();
		WebView page = (WebView) tos.findViewById(R.id.webViewContent);
		// The page-finished callback is called by hand, so the screen acts as if its page had
		// loaded before the box and button are used.
		shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
		((CheckBox) tos.findViewById(R.id.checkboxTos)).setChecked(true);
		tos.findViewById(R.id.buttonAccept).performClick();
		settle();
	}

	/** Taps the row of a shown list whose view holds the given text, scrolled into view or not. */
	private void clickRow(String text) {
		clickRow(AbsListView.class, text);
	}

	/** The texts of the rows of the shown lists of a type. */
	private List<String> rows(Class<?> type) {
		// Each row view is built fresh from the adapter with no recycled view, so rows scrolled
		// off screen are read too.
		List<AbsListView> lists = new ArrayList<AbsListView>();
		lists(root(), lists);
		List<String> t = new ArrayList<String>();
		for (AbsListView list : lists)
			if (type.isInstance(list))
				for (int i = 0; i < list.getAdapter().getCount(); i++) collectAll(list.getAdapter().getView(i, null, list), t);
		return t;
	}

	private AbsListView findList(Class<?> type) {
		List<AbsListView> lists = new ArrayList<AbsListView>();
		lists(root(), lists);
		// The first shown list of the type in tree order, or null when none is shown.
		for (AbsListView list : lists) if (type.isInstance(list)) return list;
		return null;
	}

	private void clickRow(Class<?> type, String text) {
		List<AbsListView> lists = new ArrayList<AbsListView>();
		lists(root(), lists);
		for (AbsListView list : lists) {
			if (!type.isInstance(list)) continue;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Rows are matched on any text in them, and the first match across all lists of
				// the type wins.
				View row = list.getAdapter().getView(i, null, list);
				List<String> t = new ArrayList<String>();
				row.measure(0, 0);
				collectAll(row, t);
				if (t.contains(text)) {
					// The click passes the adapter's own id, since listeners may read it rather
					// than the position.
					list.performItemClick(row, i, list.getAdapter().getItemId(i));
					settle();
					return;
				}
			}
		}
		// The failure lists every text on screen to show what was there instead.
		throw new AssertionError("no row " + text + " in " + texts());
	}

	private static void lists(View v, List<AbsListView> out) {
		// Hidden subtrees are skipped, so lists on fragments that are not showing are never
		// matched.
		if (!v.isShown()) return;
		// Descent stops at a list that has an adapter, so a list nested inside another list's rows
		// is not collected.
		if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null) out.add((AbsListView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
	}

	private static void collectAll(View v, List<String> out) {
		// Unlike lists, this does not check visibility, so hidden texts inside a row still count.
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectAll(((ViewGroup) v).getChildAt(i), out);
	}

	/** Dashboard's QR button, the scan button, then the scanner app's result handed back. */
	private void scanQR(String contents) {
		shadowOf(activity).clickMenuItem(R.id.action_qrcode);
		settle();
		waitForScreen(ManualCheckInFragment.class);
		click(R.id.buttonMakeCheckIn);
		// The scan button starts the scanner for a result; its intent is kept so the result can be
		// matched to that request.
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent result = new Intent().putExtra("SCAN_RESULT", contents);
		// The result is delivered between a pause and a resume, as when the scanner app returns to
		// the activity.
		controller.pause();
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, result);
		controller.resume();
		settle();
	}

	/** A tag with the app's MIME record touched while MainActivity runs: paused, new intent, resumed. */
	private void touchNfc(String tag) {
		// The tag text becomes the payload of a MIME record of the app's own type. getBytes uses
		// the platform's default charset.
		NdefRecord record = NdefRecord.createMime("application/vnd.calrotor.tags", tag.getBytes());
		// The discovered-tag intent reaches MainActivity as a new intent while it runs, not as a
		// fresh launch.
		controller.pause().newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
				new Parcelable[] { new NdefMessage(record) })).resume();
		settle();
	}

	@Test
	public void buyProduct() {
		logIn();
		refreshWallet();
		openProduct("Bar Centrale", "Caffe' espresso");
		waitForScreen(ProductFragment.class);
		buy();
		acceptMerchantTerms();
		buy();
		// The second buy, after the terms are accepted, charges 100, taking the balance from 5000
		// to 4900; the purchase toast is read only after that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.balanceOf(PHONE) == 4900;
			}
		});
		assertEquals(text(R.string.message_product_purchased), ShadowToast.getTextOfLatestToast());
		// The server now counts 3 of product 101 on the user's shelf.
		assertEquals(3, server.shelfQty(PHONE, 101));
		activity.onBackPressed();
		activity.onBackPressed();
		settle();
		// a merchant's products are dropped when its catalog no longer lists them
		CalroTorDataSaver.deleteProducts(3);
		refreshWallet();
		List<String> wallet = rows(ListView.class);
		// The wallet still lists the coffee with its quantity of 3 after the catalog change and a
		// refresh.
		assertTrue(wallet.toString(), wallet.contains("Caffe' espresso") && wallet.contains("3"));
	}

	@Test
	public void buyIsRefusedWithoutBalanceOrWithWrongPin() {
		logIn();
		// With a zero balance, the buy only leads to a dialog asking to top up first, which is
		// declined.
		server.setBalance(PHONE, 0);
		openProduct("Bar Centrale", "Caffe' espresso");
		waitForScreen(ProductFragment.class);
		buy();
		assertTrue(texts().contains(text(R.string.message_load_borsellino_before_purchase)));
		answer(DialogInterface.BUTTON_NEGATIVE);

		server.setBalance(PHONE, 5000);
		// The PIN is stored hashed, so the wrong 54321 fails the check, nothing is charged, and
		// the balance stays 5000.
		CalroTorPreferencesHelper.setOperativePIN(WolleyUtils.getHashedString("12345"));
		buy();
		acceptMerchantTerms();
		buy();
		type(R.id.txtAlertPINInsert, "54321");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(texts().contains(text(R.string.error_invalid_confirm_purchase_pin)));
		assertEquals(5000, server.balanceOf(PHONE));
	}

	@Test
	public void topUpMobilePhone() {
		logIn();
		openProduct("Tabaccheria Rossi", "Ricarica telefonica 10 euro");
		waitForScreen(ProductMobileFragment.class);
		// Recharging with an empty number must raise the required-number alert before any
		// confirmation.
		type(R.id.txtMobilePhoneNumber, "");
		click(R.id.buttonRecharge);
		assertTrue(texts().contains(text(R.string.error_phone_number_required)));
		answer(DialogInterface.BUTTON_POSITIVE);

		type(R.id.txtMobilePhoneNumber, "3339876543");
		click(R.id.buttonRecharge);
		// This first confirmed recharge opens the merchant's terms instead of paying, so the
		// recharge is confirmed again after accepting.
		answer(DialogInterface.BUTTON_POSITIVE);
		acceptMerchantTerms();
		click(R.id.buttonRecharge);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForScreen(MobileRechargeReceiptFragment.class);
		assertTrue(texts().containsAll(Arrays.asList("3339876543", "Importo: € 10.00")));
		// A 10-euro top-up takes the balance from 5000 to 4000.
		assertEquals(4000, server.balanceOf(PHONE));
		activity.onBackPressed();
		activity.onBackPressed();
		// Three backs return from the receipt to the dashboard, where the wallet tabs are reached.
		activity.onBackPressed();
		settle();
		clickText("Wallet");
		clickText("Archivio");
		assertTrue(rows(ExpandableListView.class).contains("Tabaccheria Rossi"));
	}

	/** Checked in at Bar Centrale, one of the user's Caffe' espresso vouchers is redeemed. */
	private void redeemCoffeeCheckedIn() {
		// The wallet is refreshed after login so the user's vouchers are known before the
		// check-in.
		logIn();
		refreshWallet();
		redeemCoffee();
	}

	private void redeemCoffee() {
		// The NFC check-in opens the merchant screen, where the voucher row is tapped. The first
		// item of the list dialog it opens is chosen.
		touchNfc(StubServer.checkInTag("1001", "BARCEN01"));
		waitForScreen(MerchantFragment.class);
		clickRow("Caffe' espresso");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
	}

	@Test
	public void redeemVoucherAndCouponWhenCheckedIn() {
		redeemCoffeeCheckedIn();
		assertEquals(text(R.string.message_redeem_done), ShadowToast.getTextOfLatestToast());
		// After the redeem the server counts 1 of product 101 on the shelf.
		assertEquals(1, server.shelfQty(PHONE, 101));

		clickText("Coupon");
		clickRow("Colazione scontata");
		waitForScreen(CouponFragment.class);
		click(R.id.buttonUseCoupon);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForScreen(MerchantFragment.class);
		List<String> coupons = rows(AbsListView.class);
		// After use, the coupon is gone from the merchant's list while another coupon of that
		// merchant remains.
		assertTrue(!coupons.contains("Colazione scontata") && coupons.contains("Secondo caffe' in omaggio"));
		activity.onBackPressed();
		settle();
		clickText("Wallet");
		clickText("Archivio");
		assertTrue(rows(ExpandableListView.class).contains("Bar Centrale"));
	}

	@Test
	public void redeemingNeedsCheckInAtTheMerchant() {
		logIn();
		refreshWallet();
		clickText("Esercenti");
		clickRow("Bar Centrale");
		clickText("Voucher");
		clickRow("Caffe' espresso");
		// Without a check-in, tapping a voucher only shows the invalid check-in toast and moves to
		// the manual check-in screen.
		assertEquals(text(R.string.error_invalid_checkin), ShadowToast.getTextOfLatestToast());
		waitForScreen(ManualCheckInFragment.class);

		touchNfc(StubServer.checkInTag("1001", "BARCEN01"));
		// A second check-in at another merchant follows the first, so the later one is in force
		// when the coupon is tried below.
		touchNfc(StubServer.checkInTag("1005", "LIBDAN02"));
		// Pops every fragment on the back stack to return to the dashboard before opening the
		// wallet.
		activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		settle();
		clickText("Wallet");
		clickText("Coupon");
		clickRow("Colazione scontata");
		click(R.id.buttonUseCoupon);
		// The coupon is refused with the coupon check-in error while the check-in in force is at
		// the other merchant.
		assertEquals(text(R.string.error_invalid_checkin_coupon), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void walletShowsVouchersCouponsAndArchive() {
		redeemCoffeeCheckedIn();
		activity.onBackPressed();
		settle();
		clickText("Wallet");
		assertTrue(rows(ListView.class).contains("Caffe' espresso"));
		clickText("Coupon");
		assertTrue(rows(ListView.class).contains("Colazione scontata"));
		WalletProductActivity product = openLastRedeemed();
		ImageView qr = (ImageView) product.findViewById(R.id.imgQRCode);
		// The QR image must be shown and drawn as a bitmap.
		assertTrue(qr.isShown() && qr.getDrawable() instanceof BitmapDrawable);
		for (int id : new int[] { R.id.viewVerifyColor1, R.id.viewVerifyColor2 })
			assertTrue(((ColorDrawable) product.findViewById(id).getBackground()).getColor() != 0);

		// Tapping the QR opens the full-size QR fragment inside the same WalletProductActivity.
		qr.performClick();
		settle();
		assertTrue(product.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WalletProductQRCodeFragment);
	}

	/** Wallet, Archivio: the first redeemed voucher opens in WalletProductActivity. */
	private WalletProductActivity openLastRedeemed() {
		clickText("Archivio");
		ExpandableListView archive = (ExpandableListView) findList(ExpandableListView.class);
		// Group 0 is expanded so its first child sits at flat position 1, right after the group
		// header at 0.
		archive.expandGroup(0);
		View child = archive.getExpandableListAdapter().getChildView(0, 0, false, null, archive);
		archive.performItemClick(child, 1, archive.getExpandableListAdapter().getChildId(0, 0));
		// The product screen is only requested, so it is built from the recorded intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		WalletProductActivity product = Robolectric.buildActivity(WalletProductActivity.class, intent).setup().get();
		settle();
		return product;
	}

	/** J12: a redeemed voucher meant for the till's NFC reader is beamed with its redeem data. */
	@Test
	public void redeemedVoucherIsBeamed() {
		// NFC must count as present in both the shadow adapter and the package manager, or the app
		// takes no NFC path.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		logIn();
		// The default adapter is looked up through the activity, so this runs after logIn has
		// created it.
		shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
		refreshWallet();
		touchNfc(StubServer.checkInTag("1005", "TABROS03"));
		waitForScreen(MerchantFragment.class);
		clickRow("Ricarica 5 euro in cassa");
		// This voucher is redeemed through its dialog, not the list of the coffee voucher.
		answer(DialogInterface.BUTTON_POSITIVE);
		activity.onBackPressed();
		settle();
		clickText("Wallet");
		WalletProductActivity product = openLastRedeemed();
		product.findViewById(R.id.buttonNFC).performClick();
		// Confirming the beam starts BeamActivity with the redeem data as a string extra.
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent beam = shadowOf(activity).getNextStartedActivity();
		assertEquals(BeamActivity.class.getName(), beam.getComponent().getClassName());
		String message = beam.getStringExtra("NFC_BEAM_MSG_PARAMETER_NAME");
		assertTrue(message, message.contains("\"productid\":304"));
		BeamActivity beaming = Robolectric.buildActivity(BeamActivity.class, beam).setup().get();
		// The first record of the NDEF message BeamActivity builds must carry the same redeem
		// data.
		assertTrue(new String(beaming.createNdefMessage(null).getRecords()[0].getPayload()).contains(message));

		// a newer redeem whose product the catalog has since dropped leaves the older one listed
		redeemCoffee();
		CalroTorDataSaver.deleteProducts(1);
		activity.onBackPressed();
		settle();
		clickText("Wallet");
		clickText("Archivio");
		// The archive still lists the earlier top-up merchant after the newer redeem's product is
		// dropped.
		assertTrue(rows(ExpandableListView.class).contains("Tabaccheria Rossi"));
	}

	@Test
	public void vendingInsertThenRetrieveKey() {
		logIn();
		touchNfc(StubServer.checkInTag("1004", "VENCAF04"));
		waitForScreen(VendingFragment.class);
		// Inserting the key charges 300 at once, taking the balance from 5000 to 4700.
		click(R.id.buttonVendingInsert);
		assertEquals(4700, server.balanceOf(PHONE));
		activity.onBackPressed();
		settle();
		assertTrue(texts().contains(text(R.string.error_vending_back)));
		// Back while the key is inserted warns the user; the neutral button keeps the vending
		// screen.
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(shown() instanceof VendingFragment);
		click(R.id.buttonVendingRetrieve);
		// Retrieving the key returns the 300, and back then reaches the dashboard with no warning.
		assertEquals(5000, server.balanceOf(PHONE));
		activity.onBackPressed();
		settle();
		assertTrue(shown() instanceof DashboardFragment);
	}

	@Test
	public void checkInByQrNfcAndPush() throws Exception {
		logIn();
		// Back stack depth on the dashboard, kept to check that the check-in pushes exactly one
		// screen.
		int home = activity.getSupportFragmentManager().getBackStackEntryCount();
		touchNfc(StubServer.checkInTag("1004", "VENCAF04"));
		waitForScreen(VendingFragment.class);
		assertTrue(WolleyApplication.getInstance().isLastCheckInVending());
		controller.pause().resume();
		settle();
		// A pause and resume must not handle the same NFC intent again, so the depth stays one
		// above home.
		assertEquals(home + 1, activity.getSupportFragmentManager().getBackStackEntryCount());

		String shop = StubServer.checkInTag("1005", "BARCEN01");
		scanQR(shop);
		waitForScreen(MerchantFragment.class);
		// The stored tag is the part of the scanned text after its first 27 characters.
		assertEquals(shop.substring(27), WolleyApplication.getInstance().getLastCheckInTAG());

		String coupons = StubServer.checkInTag("1001", "LIBDAN02");
		// The activity is destroyed, so the push has to start a new MainActivity.
		controller.pause().stop().destroy();
		// The push opened, through the receiver the manifest names. Parse starts the activity with
		// a TaskStackBuilder, which the host does not record, so the start is caught here.
		final List<Intent> started = new ArrayList<Intent>();
		// Captures the intents started with startActivitiesAsUser, returning 0 without launching
		// anything.
		Context context = new ContextWrapper(activity.getApplication()) {
			@Override
			public int startActivitiesAsUser(Intent[] intents, Bundle options, UserHandle user) {
				started.addAll(Arrays.asList(intents));
				return 0;
			}
		};
		// The open action, addressed to this package and carrying the push data as JSON with the
		// tag, is what the receivers are offered.
		Intent open = new Intent("com.parse.push.intent.OPEN").setPackage(activity.getPackageName())
				.putExtra("com.parse.Data", new JSONObject().put("alert", "Offerte").put("pushtag", coupons).toString());
		// Every receiver the application registers for this intent gets it with the capturing
		// context; the last intent started is taken as the push's target.
		for (BroadcastReceiver receiver : shadowOf(activity.getApplication()).getReceiversForIntent(open)) receiver.onReceive(context, open);
		Intent push = started.get(started.size() - 1);
		assertEquals(MainActivity.class.getName(), push.getComponent().getClassName());
		// The new MainActivity is built from the push intent and replaces the controller and
		// activity used by the helpers.
		controller = Robolectric.buildActivity(MainActivity.class, push).setup();
		activity = controller.get();
		waitForScreen(MerchantFragment.class);
		assertEquals(coupons.substring(27), WolleyApplication.getInstance().getLastCheckInTAG());
	}

	@Test
	public void checkInIgnoresInvalidTagAndAsksLoggedOutUserToLogIn() {
		// Started without logging in, so the NFC check-in only yields the not-logged-in alert.
		launch();
		touchNfc(StubServer.checkInTag("1005", "BARCEN01"));
		assertTrue(texts().contains(text(R.string.message_user_not_logged_in)));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		logIn();
		// Same tag with a changed last code; neither the QR nor the NFC path accepts it.
		String bad = StubServer.checkInTag("1005", "BARCEN01").replace("BARCEN01", "BARCEN02");
		scanQR(bad);
		touchNfc(bad);
		assertTrue(shown() instanceof ManualCheckInFragment);
		// The manual check-in screen stays, and no tag is recorded as the last check-in.
		assertEquals("", WolleyApplication.getInstance().getLastCheckInTAG());
	}
}
