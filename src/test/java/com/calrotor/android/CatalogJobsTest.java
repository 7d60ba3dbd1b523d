/*
 * Drives MainActivity under Robolectric through the catalog and information screens: bootstrap,
 * the merchant list and its promo, merchant pages, favourites, push channels, NFC state, the
 * Settings web pages and mail, the tutorial, and the vending amount. Tests find rows by the text a
 * list's adapter renders rather than by position. tapRow, rows and rowsOf all build row views
 * through rowTexts and all, which gather every non-empty TextView in a row. Pulls to refresh, the
 * favourites pages nested inside the dashboard, and the Parse server address are reached through
 * reflection or the child fragment manager, because the UI offers no direct handle to them.
 */
package com.calrotor.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;
import com.calrotor.android.activities.TutorialActivity;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.fragments.MerchantFragment;
import com.calrotor.android.fragments.PreferitiFragment;
import com.calrotor.android.fragments.ProductFragment;
import com.calrotor.android.models.WbBootStrapItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbPromoItem;
import com.calrotor.android.testing.AppTest;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorModelsHelper;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.CalroTorURLManager;

import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Catalog and information jobs, each driven from MainActivity's start.
 */
public class CatalogJobsTest extends AppTest {

	/** J1: on a first run only the bootstrap service is known; its reply is stored and its bases used. */
	@Test
	public void startStoresBootstrapAndUsesItsBases() throws Exception {
		// Seeds the stored bootstrap with nothing but BOOTSTRAP_URL pointing at the stub. On start
		// the app must then fetch the full bootstrap reply, which is detected by CATALOGS_URL
		// appearing in the stored JSON.
		CalroTorPreferencesHelper.setBootstrap("{\"BOOTSTRAP_URL\":\"" + server.getBaseUrl() + "\"}");
		launch();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CalroTorPreferencesHelper.getBootstrap().contains("CATALOGS_URL");
			}
		});
		WbBootStrapItem stored = CalroTorModelsHelper.getObjectFromJSON(CalroTorPreferencesHelper.getBootstrap(), WbBootStrapItem.class);
		// With stub base B, the stored catalogs base is B + "cat/". The contract URL is built
		// under it as B + "cat/policies/contract".
		assertEquals(server.getBaseUrl() + "cat/", stored.getCATALOGS_URL());
		assertEquals(server.getBaseUrl() + "cat/policies/contract", CalroTorURLManager.getContractURL());
		drawer(R.string.menu_dashboard);
		waitFor(shows("Bar Centrale"));
	}

	/** J2: the merchants tab lists the catalog and the home promo; a later start only checks, a pull reloads. */
	@Test
	public void merchantsTabListsCatalogAndReloadsOnPull() throws Exception {
		launch();
		// A row's text is the list of its non-empty TextView texts, in view order, as produced by
		// rowTexts, so this row holds the merchant name followed by its description.
		assertTrue(rows(R.id.listMerchantsShopping).contains("[Bar Centrale, Colazioni, pranzi e aperitivi in piazza Castello]"));
		assertEquals(View.VISIBLE, view(R.id.imgAreaMerchants).getVisibility());
		// The name is changed only in the local store. With the reload flag set, returning to the
		// dashboard must show "Bar Vecchio", read from that store. Only the pull, which fetches
		// from the server, restores "Bar Centrale".
		rename("Bar Centrale", "Bar Vecchio");
		WolleyApplication.getInstance().setShoppingReloadNeeded(true);
		drawer(R.string.menu_dashboard);
		assertTrue(rows(R.id.listMerchantsShopping).toString().contains("Bar Vecchio"));
		pull(((HeaderListView) view(R.id.listMerchants)).getSwipeRefresh());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(R.id.listMerchantsShopping).toString().contains("Bar Centrale");
			}
		});
		view(R.id.imgAreaMerchants).performClick();
		settle();
		assertTrue(shown() instanceof ProductFragment);
		assertTrue(texts().contains("Pranzo completo"));
	}

	/** J2 promo branch: a home promo that names only a merchant opens that merchant (flat adapter position). */
	@Test
	public void homePromoWithOnlyAMerchantOpensIt() throws Exception {
		launch();
		// Clearing the product id with pid 0 on every stored first-page promo leaves each promo
		// naming only its merchant, so the tap must open MerchantFragment.
		for (WbPromoItem p : CalroTorDataSaver.loadFirstPagePromos()) {
			p.setPid(0);
			p.save();
		}
		view(R.id.imgAreaMerchants).performClick();
		settle();
		assertEquals("Bar Centrale", ((MerchantFragment) shown()).getCurrentMerchant().getName());
	}

	/** J3: a row opens the merchant with its promo and its products, vouchers and coupons tabs; the star adds it. */
	@Test
	public void merchantRowOpensMerchantPage() throws Exception {
		// The first tab is checked without waiting. The vouchers tab follows a pull, so the test
		// polls until its list is filled. A vouchers row ends with a count where a product row
		// repeats the product name.
		logIn();
		tapRow(R.id.listMerchantsShopping, "Bar Centrale");
		assertEquals("Bar Centrale", ((MerchantFragment) shown()).getCurrentMerchant().getName());
		assertTrue(rows(R.id.listMerchantProducts).contains("[Caffe' espresso, Caffe' espresso, € 1.00]"));
		pull(((HeaderListView) view(R.id.listMerchantItems)).getSwipeRefresh());
		click(R.id.buttonTabBar2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(R.id.listMerchantProducts).toString().contains("Caffe' espresso");
			}
		});
		assertTrue(rows(R.id.listMerchantProducts).contains("[Caffe' espresso, Bar Centrale, € 1.00, 2]"));
		click(R.id.buttonTabBar3);
		assertTrue(rows(R.id.listMerchantProducts).toString().contains("Seleziona un coupon"));
		// The star menu item must add exactly one merchant favourite and announce it with a toast.
		// Returning to the first tab must show the merchant's promo image again, and tapping it
		// must open its product text.
		shadowOf(activity).clickMenuItem(R.id.action_favourite);
		assertEquals(activity.getString(R.string.message_merchant_favourite_added), ShadowToast.getTextOfLatestToast());
		assertEquals(1, CalroTorDataSaver.loadAllMerchantFavourites().size());
		click(R.id.buttonTabBar1);
		assertEquals(View.VISIBLE, view(R.id.imgAreaMerchants).getVisibility());
		view(R.id.imgAreaMerchants).performClick();
		settle();
		assertTrue(texts().contains("Cappuccino e brioche"));
	}

	/** J13: the favourites tab lists favourite merchants and products; a long press removes one. */
	@Test
	public void favouritesTabListsAndLongPressRemoves() throws Exception {
		// Favourites a merchant and one of its products. The two back presses return from the
		// product and merchant pages to the dashboard, whose favourites tab holds
		// PreferitiFragment.
		launch();
		tapRow(R.id.listMerchantsShopping, "Bar Centrale");
		shadowOf(activity).clickMenuItem(R.id.action_favourite);
		tapRow(R.id.listMerchantProducts, "Pranzo completo");
		shadowOf(activity).clickMenuItem(R.id.action_favourite);
		activity.onBackPressed();
		activity.onBackPressed();
		settle();
		click(R.id.buttonPreferiti);
		View page = page(PreferitiFragment.class);
		ListView list = (ListView) page.findViewById(R.id.listFavourites);
		// The favourites page opens on products. Its first tab switches the same ListView to
		// merchants.
		assertTrue(rowsOf(list).toString(), rowsOf(list).toString().contains("Pranzo completo"));
		page.findViewById(R.id.buttonTabBar1).performClick();
		settle();
		assertTrue(rowsOf(list).toString().contains("Bar Centrale"));
		// The long-press listener is called directly for position 0 with a null view. It must ask
		// for confirmation, and the positive button removes the only merchant favourite.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(0, CalroTorDataSaver.loadAllMerchantFavourites().size());
		assertTrue(texts().contains(activity.getString(R.string.message_no_merchant_favourite)));
	}

	/** J24: Settings, Notifiche lists the channels; a switch subscribes and unsubscribes on the push server. */
	@Test
	public void pushChannelsSubscribeOnTheServer() throws Exception {
		// Must run before logIn(), so every Parse request made from then on goes to the stub
		// server.
		pointParseAtStubServer();
		logIn();
		drawer(R.string.menu_settings);
		click(R.id.layoutNotifiche);
		ListView list = view(R.id.listMerchantsNotifiche);
		assertTrue(rowsOf(list).contains("[Parcheggi Moncalieri, News, Offerte]"));
		// The channel state is read from the stub by this installation id. Ticking News on the
		// first row must add the channel, and unticking it must leave the installation with no
		// channels at all.
		final String id = ParseInstallation.getCurrentInstallation().getInstallationId();
		((CheckBox) list.getChildAt(0).findViewById(R.id.ckNews)).setChecked(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.channelsOf(id).contains("channel_7_news");
			}
		});
		((CheckBox) list.getChildAt(0).findViewById(R.id.ckNews)).setChecked(false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.channelsOf(id).isEmpty();
			}
		});
	}

	/** J25: Settings, NFC shows whether the device has NFC and whether it is on. */
	@Test
	public void nfcPageShowsPresenceAndState() throws Exception {
		// NFC hardware and the system feature are declared before launch, so the page must not
		// report NFC as missing. The adapter is switched off after launch.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		launch();
		shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(false);
		drawer(R.string.menu_settings);
		click(R.id.layoutNFC);
		assertFalse(texts().contains(activity.getString(R.string.error_nfc_not_available)));
		assertTrue(texts().contains(activity.getString(R.string.nfc_status_disabled)));
		shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
		// Pausing and resuming the activity makes the page read the adapter state again, so it
		// must then show NFC as enabled.
		controller.pause().resume();
		settle();
		assertTrue(texts().contains(activity.getString(R.string.nfc_status_enabled)));
	}

	/** J26: Settings opens the contract and privacy pages from the server, and the support mail. */
	@Test
	public void contractPrivacyAndSupport() throws Exception {
		launch();
		drawer(R.string.menu_settings);
		click(R.id.layoutContract);
		// The contract page must load from the catalogs base, and get() must fetch its body from
		// the stub. Back returns to Settings before the next row is tapped.
		String contract = shadowOf((WebView) view(R.id.webViewContent)).getLastLoadedUrl();
		assertEquals(server.getBaseUrl() + "cat/policies/contract", contract);
		assertTrue(get(contract).contains("Contratto di servizio"));
		activity.onBackPressed();
		settle();
		click(R.id.layoutPrivacy);
		String privacy = shadowOf((WebView) view(R.id.webViewContent)).getLastLoadedUrl();
		assertTrue(get(privacy).contains("Informativa sulla privacy"));
		activity.onBackPressed();
		settle();
		click(R.id.layoutAbout);
		// About does not open a screen. It starts a send intent whose first recipient is the
		// support address.
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@buyapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/** J27: drawer Tutorial opens the tutorial activity with its pages and indicator; closing returns. */
	@Test
	public void tutorialOpensPagesAndCloses() throws Exception {
		launch();
		drawer(R.string.menu_tutorial);
		click(R.id.layoutTutorial);
		// The tutorial is started by intent. It is built as a Robolectric activity so its pages
		// can be inspected.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
		settle();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pagerTutorial);
		assertEquals(6, pager.getAdapter().getCount());
		assertTrue(tutorial.findViewById(R.id.indicator).isShown());
		// Moves to the last of the six pages. The pager keeps only some pages as child views, so
		// the loop finds the child whose close layout is visible, and tapping it must finish the
		// activity.
		pager.setCurrentItem(5);
		settle();
		View last = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).findViewById(R.id.layoutClose).getVisibility() == View.VISIBLE) last = pager.getChildAt(i);
		last.findViewById(R.id.layoutClose).performClick();
		assertTrue(tutorial.isFinishing());
	}

	/** J9b: Settings, vending stores the default amount, which the vending screen then offers. */
	@Test
	public void vendingSettingsAmountIsOffered() throws Exception {
		launch();
		drawer(R.string.menu_settings);
		click(R.id.layoutVendingMachine);
		click(R.id.buttonVendingDefault);
		// Picking item index 3 in the list dialog must store 5 as the vending amount. The vending
		// merchant's screen must then show a credit ending in " 5.00".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		settle();
		assertEquals(5, CalroTorPreferencesHelper.getVendingAmount());
		drawer(R.string.menu_dashboard);
		tapRow(R.id.listMerchantsShopping, "Caffe' Espresso Ateneo");
		assertTrue(((TextView) view(R.id.txtVendingCredit)).getText().toString().endsWith(" 5.00"));
	}

	// ---------------------------------------------------------------------------------------------

	/** A pull on a swipe-refresh list: what the layout calls once the pull passes its trigger. */
	private static void pull(SwipeRefreshLayout swipe) throws Exception {
		// Reads SwipeRefreshLayout's private listener field and calls onRefresh directly. This is
		// the same call a finished pull makes, without simulating the gesture. settle() then lets
		// the reload run.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
		settle();
	}

	/** The view of the dashboard page of this class. */
	private View page(Class<?> type) {
		// Searches the child fragments of the shown fragment for the first one of the given type.
		// It fails the test when none is attached.
		for (Fragment f : shown().getChildFragmentManager().getFragments())
			if (type.isInstance(f)) return f.getView();
		throw new AssertionError("no page " + type);
	}

	/**
	 * The app initialises Parse in WolleyApplication.onCreate from its setting (bootstrap_base_url +
	 * "parse/"), before the test's stub server has a port; the server address that initialisation
	 * sets is pointed at the stub server instead.
	 */
	private void pointParseAtStubServer() throws Exception {
		// The address is held in a static field of ParseRESTCommand, so it is set with a null
		// target.
		Field f = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
		f.setAccessible(true);
		f.set(null, new URL(server.getBaseUrl() + "parse/"));
	}

	/**
	 * Builds a poll for waitFor that is true once the given text appears among the texts on
	 * screen.
	 */
	private Callable<Boolean> shows(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return texts().contains(text);
			}
		};
	}

	/**
	 * Renames every stored merchant with that name, and saves each one, so that only the local
	 * store differs from the server.
	 */
	private static void rename(String name, String newName) {
		for (WbMerchantItem m : WbMerchantItem.listAll(WbMerchantItem.class))
			if (name.equals(m.getName())) {
				m.setName(newName);
				m.save();
			}
	}

	/** Taps the row of a list that shows this text. */
	private void tapRow(int listId, String text) {
		// Clicks only the first row whose texts include the given text. The click passes a null
		// view and the adapter's id for that position. On failure the error lists every row.
		ListView list = view(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (rowTexts(list, i).contains(text)) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				settle();
				return;
			}
		throw new AssertionError("no row " + text + " in " + rows(listId));
	}

	/** The texts of every row of a list, through its adapter, header rows included. */
	private List<String> rows(int listId) {
		return rowsOf((ListView) view(listId));
	}

	/**
	 * Walks every adapter position, not just the visible children, so rows scrolled off screen are
	 * included too.
	 */
	private static List<String> rowsOf(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(rowTexts(list, i).toString());
		return out;
	}

	private static List<String> rowTexts(ListView list, int i) {
		List<String> t = new ArrayList<String>();
		// Asks the adapter for a fresh view with no recycled view. The texts therefore reflect the
		// adapter's data even for rows not laid out on screen.
		all(list.getAdapter().getView(i, null, list), t);
		return t;
	}

	/**
	 * Collects texts depth-first, in child order. TextViews with empty text are skipped, so absent
	 * fields leave no blank entries in a row.
	 */
	private static void all(View v, List<String> out) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), out);
	}
}
