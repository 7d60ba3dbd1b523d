/*
 * Hosts the app's screens in one content container beside a navigation drawer, swapping sections
 * in as fragments. Startup binds the views, gets the NFC adapter, sends an asynchronous bootstrap
 * request answered through this activity's own callbacks, shows the dashboard and registers a
 * local receiver that rebuilds the drawer. Drawer sections replace the content without a back
 * stack, while pushed pages such as merchant screens join it. Each resume checks the intent for a
 * parking code, then an offer tag, then an NDEF payload, acts on the first it can handle and
 * strips what it reads. A static reference to the latest instance serves as a shared context.
 */
package com.calrotor.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.calrotor.android.R;
import com.calrotor.android.adapters.NavigationMenuAdapter;
import com.calrotor.android.adapters.NavigationMenuAdapter.MenuActions;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.fragments.BaseFragment;
import com.calrotor.android.fragments.BorsellinoFragment;
import com.calrotor.android.fragments.BorsellinoModalFragment;
import com.calrotor.android.fragments.ChiSiamoFragment;
import com.calrotor.android.fragments.DashboardFragment;
import com.calrotor.android.fragments.ImpostazioniFragment;
import com.calrotor.android.fragments.LandingFragment;
import com.calrotor.android.fragments.LoginNewFragment;
import com.calrotor.android.fragments.ManualCheckInFragment;
import com.calrotor.android.fragments.MerchantFragment;
import com.calrotor.android.fragments.MerchantsFragment;
import com.calrotor.android.fragments.NFCFragment;
import com.calrotor.android.fragments.ParkingFragment;
import com.calrotor.android.fragments.ParkingNewFragment;
import com.calrotor.android.fragments.PreferitiFragment;
import com.calrotor.android.fragments.SecurityFragment;
import com.calrotor.android.fragments.TargheFragment;
import com.calrotor.android.fragments.TokenizzazioneFragment;
import com.calrotor.android.fragments.TutorialsFragment;
import com.calrotor.android.fragments.VendingFragment;
import com.calrotor.android.fragments.WalletFragment;
import com.calrotor.android.models.UserItem;
import com.calrotor.android.models.WbBootStrapItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbResponseItem;
import com.calrotor.android.services.CalroTorRestClient;
import com.calrotor.android.utils.CalroTorModelsHelper;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class MainActivity extends BaseActivity implements CalroTorRestClient.ApiCallListener {

	/**
	 * These fields are package-visible so the view injector in the same package can assign them
	 * directly. They stay null until ButterKnife.inject runs in onCreate.
	 */
	@InjectView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
	@InjectView(R.id.left_drawer) ListView mDrawerList;
	@InjectView(R.id.container) FrameLayout container;
	
	private CharSequence mTitle;
	private ActionBarDrawerToggle mDrawerToggle;
	private NavigationMenuAdapter mMenuAdapter;
	/**
	 * Reset to the unknown action at creation and on login. handleItemClicked updates it only for
	 * actions that actually show a section, so logout, login and a refused Borsellino tap leave it
	 * unchanged.
	 */
	private MenuActions currentSection;

	private NfcAdapter mNFCAdapter;
	public static final String TAG = "NFC READING";
	/**
	 * Set in onCreate, so it points at the most recently created MainActivity and is null before
	 * that. Dialogs, logout, bootstrap and NFC handling use it as their context.
	 */
	private static MainActivity instance;

	/**
	 * Request code handed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private TextView mTxtUserFullName = null;
	private TextView mTxtUserEmail = null;

	// Rebuilds the navigation drawer when the tokenized card changes
	private BroadcastReceiver mTokenizzazioneChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The adapter and click listener are rebuilt first, then a fresh drawer toggle is
			// created and hooked to the layout.
			MainActivity.this.buildNavigationDrawer();
			MainActivity.this.initNavigationDrawer();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before ButterKnife.inject, because the injector looks the
		// views up in it. The static instance is set before startupOperations because
		// performBootStrap passes it to the connection check.
		setContentView(R.layout.activity_main);

		MainActivity.instance		= this;
		this.currentSection			= MenuActions.MenuActionUnknkown;
		ButterKnife.inject(this);

		getActionBar().show();
		
		this.startupOperations();
	}

	/**
	 * All four steps share one try block, so an exception in any of them skips the rest, including
	 * receiver registration. The bootstrap request is asynchronous, so showHome runs without
	 * waiting for it.
	 */
	private void startupOperations() {
		try {
			this.initNFCAdapter();
			this.performBootStrap();
			this.showHome();
			this.registerReceivers();
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}

	private void registerReceivers() {
		try {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
			// Only broadcasts sent through LocalBroadcastManager with exactly this action reach
			// the receiver. onDestroy unregisters it.
			IntentFilter tokenizzazioneFilter = new IntentFilter("local_token_carta_changed");
			localBroadcastManager.registerReceiver(mTokenizzazioneChangedReceiver, tokenizzazioneFilter);
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}

	/**
	 * Returns true only when the user is logged in and activated, the intent has a non-empty
	 * "repcode" extra and the container holds a BaseFragment to show it. When the user isn't
	 * logged in, intent stays null, so the finally block keeps the extra for a later resume.
	 * Otherwise the extra is removed even if it went unhandled.
	 */
	private boolean handleParkingFromNotification() {
		boolean handledParkingClick = false;
		Intent intent = null;
		try {
			WolleyApplication application = WolleyApplication.getInstance();
			if (application.isLoggedInAndActivated()) {
				intent = this.getIntent();
				if (intent != null) {
					if (intent.hasExtra("repcode")) {
						String parking_repcode = intent.getExtras().getString("repcode");
						boolean fromParkingNotification = (!WolleyUtils.isStringEmpty(parking_repcode));
						if (fromParkingNotification) {
							Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
							if (f instanceof BaseFragment) {
								((BaseFragment) f).showParkingFromNotification(parking_repcode);
								handledParkingClick = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		} finally {
			if (intent != null) {
				try {
					intent.removeExtra("repcode");
				} catch (Exception e) {
					Log.e("MainActivity", e.getMessage());
				}
			}
		}
		return handledParkingClick;
	}

	/**
	 * Follows the same rules as handleParkingFromNotification, but for the "pushtag" extra. The
	 * tag is passed to the application's NFC tag handler exactly as if it had been read from a
	 * tag.
	 */
	private boolean handleOffersNotification() {
		boolean handledOfferClick = false;
		Intent intent = null;
		try {
			WolleyApplication application = WolleyApplication.getInstance();
			if (application.isLoggedInAndActivated()) {
				intent = this.getIntent();
				if (intent != null) {
					if (intent.hasExtra("pushtag")) {
						String offer_tag = intent.getExtras().getString("pushtag");
						boolean fromOfferNotification = (!WolleyUtils.isStringEmpty(offer_tag));
						if (fromOfferNotification) {
							WolleyApplication.getInstance().handleReadNFCTag(offer_tag, MainActivity.getInstance());
							handledOfferClick = true;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		} finally {
			if (intent != null) {
				try {
					intent.removeExtra("pushtag");
				} catch (Exception e) {
					Log.e("MainActivity", e.getMessage());
				}
			}
		}
		return handledOfferClick;
	}

	private void initNFCAdapter() {
		try {
			// getDefaultAdapter returns null on devices without NFC, so mNFCAdapter may be null
			// afterwards.
			mNFCAdapter = NfcAdapter.getDefaultAdapter(this);
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}

	/**
	 * The login fragment goes on the back stack without animation. The section is reset because
	 * login is not a drawer section.
	 */
	public void showLoginProcess() {
		try {
			this.pushNavigationFragment(new LoginNewFragment(), false);
			this.currentSection = MenuActions.MenuActionUnknkown;
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}

	private void setupImageLoader() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle != null) {
			if (mDrawerToggle.onOptionsItemSelected(item)) {
				return true;
			}
		}
		// Handle your other action bar items...
		if (item.getItemId() == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * At most one of the three handlers acts per resume, since each later one runs only when the
	 * earlier returned false. For example, if an intent carries both "repcode" and "pushtag" and
	 * the parking code is handled, "pushtag" stays on the intent and is handled on the next
	 * resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!handleParkingFromNotification()) {
			if (!handleOffersNotification()) {
				this.handleNFCIntent(this.getIntent());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			// Pairs with the registration in registerReceivers. It runs before super.onDestroy.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mTokenizzazioneChangedReceiver);
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * The new intent is stored with setIntent, so onResume sees the "repcode" of a parking
	 * notification tapped while the activity runs.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		this.handleNFCIntent(intent);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Both overloads store the resolved text in mTitle, then push it to the action bar.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}
	
	@Override
	public void setTitle(int titleId) {
		mTitle = this.getString(titleId);
		getActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The toggle is null if startup failed before initNavigationDrawer, hence the check here
		// and in onConfigurationChanged.
		if (mDrawerToggle != null) mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null) mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
    public void onBackPressed() {
		// Order of handling: an open drawer is closed first. A VendingFragment then handles back
		// itself. A root section (canGoBack false) asks before ending the app. Anything else falls
		// to the default, which pops the back stack.
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			Fragment f = this.getSupportFragmentManager().findFragmentById(R.id.container);
			if (f instanceof VendingFragment) {
				((VendingFragment)f).handleGoBack();
			} else {
				if (!canGoBack(f)) {
					new AlertDialog.Builder(this)
							.setTitle(R.string.app_name)
			        		.setMessage(R.string.msg_confirm_close_app)
			        		.setPositiveButton(R.string.button_yes,
			                		new DialogInterface.OnClickListener() {
			                    @Override
								public void onClick(DialogInterface dialog,int which) {
			                		try {
			                			dialog.dismiss();
				                    	MainActivity.this.killApp();
			                		} catch (Exception e) {
										Log.e("MainActivity", e.getMessage());
			                		}
			                    }
			                })
			        		.setNegativeButton(R.string.button_no, 
			        				new DialogInterface.OnClickListener() {        
			                    @Override
								public void onClick(DialogInterface dialog, int which) {
			                    	try {
										dialog.dismiss();
			                    	} catch (Exception e) {
										Log.e("MainActivity", e.getMessage());
			                    	}
			                    }
			                })
							.show();
				} else {
					super.onBackPressed();
				}
			}
		}
    }

	/**
	 * Sends the task to the background and then ends the process, so fragments and in-memory state
	 * are dropped rather than restored.
	 */
	private void killApp() {
        try {
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        } catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
        }
    } 

	public static MainActivity getInstance() {
		return instance;
	}

	/**
	 * Returns false for the root sections listed, so back asks to close the app instead of
	 * popping. BorsellinoModalFragment is tested before BorsellinoFragment and yields true. Any
	 * fragment not listed, including null (which matches no instanceof), yields true.
	 */
	public boolean canGoBack(Fragment f) {
    	boolean canGoBack = true;

    	if (canGoBack) {
        	if (f instanceof LandingFragment) canGoBack = false;
        	else if (f instanceof DashboardFragment) canGoBack = false;
			else if (f instanceof MerchantsFragment) canGoBack = false;
			else if (f instanceof WalletFragment) canGoBack = false;
			else if (f instanceof PreferitiFragment) canGoBack = false;
			else if (f instanceof BorsellinoModalFragment) canGoBack = true;
			else if (f instanceof BorsellinoFragment) canGoBack = false;
			else if (f instanceof ImpostazioniFragment) canGoBack = false;
    	}
    	return canGoBack;
    }

	public void setCurrentUser(UserItem currentUser) {
		try {
			// Rebuilds the drawer adapter through buildNavigationDrawer and logs any failure.
			this.buildNavigationDrawer();
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}
	
	public void buildNavigationDrawer() {
		try {
			// A new adapter and click listener are installed on every call, replacing the previous
			// ones.
			mMenuAdapter = new NavigationMenuAdapter(MainActivity.this);
			mDrawerList.setAdapter(mMenuAdapter);
			mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					int index = position;
					// ListView positions count header views but adapter indexes do not. With a
					// header present, one is subtracted, so a tap at position 3 becomes adapter
					// index 2.
					if (mDrawerList.getHeaderViewsCount() > 0) {
						index = index - 1;
					}
					handleItemClicked(index);
				}
			});
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}

	public void initNavigationDrawer() {
		// Each call creates a new toggle that replaces the previous one as the drawer listener.
		// The home button is enabled so taps on it reach onOptionsItemSelected and the toggle.
		mDrawerToggle = new ActionBarDrawerToggle(this,
				mDrawerLayout,
				R.drawable.ic_drawer,
				R.string.drawer_open,
                R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View view) {

			}
			@Override
			public void onDrawerOpened(View drawerView) {

			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Posting defers syncState until the drawer layout has been laid out, so the indicator
		// matches the real drawer state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	public void enableNavigationDrawer() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	public void disableNavigationDrawer() {
		// LOCKED_CLOSED keeps the drawer shut and ignores swipes until enableNavigationDrawer
		// unlocks it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void enableDrawerToggle() {
		// The toggle exists only after initNavigationDrawer. Turning the indicator off shows the
		// up caret instead of the drawer icon.
		if (mDrawerToggle != null) {
			mDrawerToggle.setDrawerIndicatorEnabled(true);
		}
	}

	public void disableDrawerToggle() {
		if (mDrawerToggle != null) {
			mDrawerToggle.setDrawerIndicatorEnabled(false);
		}
	}

	/**
	 * Section actions show their fragment, record currentSection and then reach selectItem, which
	 * closes the drawer. Logout and login return before selectItem, so this method leaves the
	 * drawer open; a successful logout closes it in makeLogout. An action matching no branch still
	 * closes the drawer.
	 */
	private void handleItemClicked(int itemPosition) {
		try {
			// itemPosition is the header-adjusted index from the click listener. A null item is
			// ignored.
			com.calrotor.android.models.MenuItem item = this.mMenuAdapter.getItem(itemPosition);
			if (item != null) {
				if (item.getAction() == MenuActions.MenuActionDashboard) {
					this.showDashboard();
					currentSection = item.getAction();
				} else if (item.getAction() == MenuActions.MenuActionChiSiamo) {
					this.showChiSiamo();
					currentSection = item.getAction();
				} else if (item.getAction() == MenuActions.MenuActionImpostazioni) {
					this.showImpostazioni();
					currentSection = item.getAction();
				} else if (item.getAction() == MenuActions.MenuActionSicurezza) {
					this.showSecurity();
					currentSection = item.getAction();
				} else if (item.getAction() == MenuActions.MenuActionNFC) {
					this.showNFC();
					currentSection = item.getAction();
				} else if (item.getAction() == MenuActions.MenuActionBorsellino) {
					// When Borsellino isn't enabled for the user, the tap only closes the drawer
					// and the current screen stays.
					if (!WolleyApplication.getInstance().isBorsellinoEnabledForCurrentUser()) {
						this.closeNavigationDrawer();
						return;
					} else {
						this.showBorsellino();
						currentSection = item.getAction();
					}
				} else if (item.getAction() == MenuActions.MenuActionTokenizzazione) {
					this.showTokenizzazione();
					currentSection = item.getAction();
				} else if (item.getAction() == MenuActions.MenuActionTarghe) {
					this.showTarghe();
					currentSection = item.getAction();
				} else if (item.getAction() == MenuActions.MenuActionQRCode) {
					this.showQRCode();
					currentSection = item.getAction();
				} else if (item.getAction() == MenuActions.MenuActionTutorial) {
					this.showTutorial();
					currentSection = item.getAction();
				} else if (item.getAction() == MenuActions.MenuActionLogout) {
					this.askForLogout();
					return;
				} else if (item.getAction() ==  MenuActions.MenuActionLogin) {
					this.showLoginProcess();
					return;
				}
				this.selectItem(itemPosition);
			}
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}

	private void selectItem(int itemPosition) {
		// The guard matters only when views were never bound; closeNavigationDrawer also checks
		// both views.
		if (mDrawerLayout != null) {
			closeNavigationDrawer();
		}
	}

	public void openNavigationDrawer() {
		try {
			// Open, close and query all guard against unbound views. Open and close act only when
			// the drawer is not already in the target state. isNavigationDrawerOpen reports false
			// when views are unbound or the call throws.
			if (mDrawerList != null && mDrawerLayout != null) {
				if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
					mDrawerLayout.openDrawer(mDrawerList);
				}
			}
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}

	public void closeNavigationDrawer() {
		try {
			if (mDrawerList != null && mDrawerLayout != null) {
				if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
					mDrawerLayout.closeDrawer(mDrawerList);
				}
			}
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}

	public boolean isNavigationDrawerOpen() {
		try {
			if (mDrawerList != null && mDrawerLayout != null) {
				return mDrawerLayout.isDrawerOpen(mDrawerList);
			}
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
		return false;
	}

	public void toggleNavigationDVisibility() {
		try {
			if (this.isNavigationDrawerOpen()) {
				this.closeNavigationDrawer();
			} else {
				this.openNavigationDrawer();
			}
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}

	public void askForLogout() {
		try {
			// The static instance is the dialog's context. Cancel has no listener, so it just
			// dismisses, and makeLogout runs only on yes.
			new AlertDialog.Builder(MainActivity.getInstance())
					  .setTitle(R.string.app_name)
					  .setMessage(R.string.msg_confirm_logout)
					  .setPositiveButton(R.string.button_yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											makeLogout();
										}
									})
					  .setNegativeButton(R.string.button_cancel, null)
					  .show();
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}
	
	/**
	 * After a connection check, shows progress and sends an authenticated GET to the logout URL. A
	 * successful operation closes the drawer and logs out in the application; any other parsed
	 * result goes to the service error handler. Every callback path hides the progress in a
	 * finally block, even the early return on an empty response. The outer catch hides it if
	 * sending the request throws.
	 */
	private void makeLogout() {
		try {
			boolean connected = WolleyApplication.getInstance().checkDataConnection(instance, true);
			if (!connected) {
				WolleyUtils.showAlert(instance, R.string.error_no_connection_available);
			} else {
				this.showFragmentProgress();
				WolleyApplication.getInstance().getRestClient().doGetRequestAuth(new CalroTorRestClient.ApiCallListener() {
					@Override
					public void onError(int errorCode) {
						try {
							WolleyUtils.handleServiceError(MainActivity.getInstance(), null);
						} catch (Exception e) {
							Log.e("ActivationFragment", e.getMessage());
						} finally {
							MainActivity.this.hideFragmentProgress();
						}
					}
					@Override
					public void onCallCompleted(String response) {
						try {
							if (WolleyUtils.isStringEmpty(response)) return;
							WbResponseItem item = CalroTorModelsHelper.getObjectFromJSON(response, WbResponseItem.class);
							if (item != null && item.operationSuccessful()) {
								// This calls the drawer directly, without the null checks
								// closeNavigationDrawer applies.
								MainActivity.this.mDrawerLayout.closeDrawer(MainActivity.this.mDrawerList);
								WolleyApplication.getInstance().performLogout();
							} else {
								WolleyUtils.handleServiceError(MainActivity.getInstance(), item);
							}
						} catch (Exception e) {
							Log.e("ActivationFragment", e.getMessage());
						} finally {
							MainActivity.this.hideFragmentProgress();
						}
					}
				}, CalroTorURLManager.getLogoutURL());
			}

		} catch (Exception e) {
			this.hideFragmentProgress();
			Log.e("MainActivity", e.getMessage());
		}
	}


	public void showBeamActivity(String messageData) {
		try {
			Intent i = new Intent(getBaseContext(), BeamActivity.class);
			// BeamActivity reads the message back under this exact extra key.
			i.putExtra("NFC_BEAM_MSG_PARAMETER_NAME", messageData);
			startActivity(i);
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}

	protected void removeAllFragments() {
		try {
			FragmentManager fm = getSupportFragmentManager();
			// The support FragmentManager may return null here, so both null and empty lists
			// return before a transaction is begun.
			if (fm.getFragments() == null) return;
			if (fm.getFragments().size() == 0) return;
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : fm.getFragments()) ft.remove(f);
			// Every fragment is removed in one transaction. Allowing state loss avoids the
			// exception a plain commit throws after the state has been saved.
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}

	public void showHome() {
		// The adapter is built before the toggle is created. The dashboard then replaces the
		// content and the drawer is unlocked for swiping.
		this.buildNavigationDrawer();
		this.initNavigationDrawer();

		this.showDashboard();
		this.enableNavigationDrawer();
	}

	/**
	 * This and the other section methods below replace the container content without touching the
	 * back stack, so back from a section doesn't return to the one before it.
	 * commitAllowingStateLoss lets them run after state is saved without throwing.
	 */
	public void showDashboard() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, new DashboardFragment());
		ft.commitAllowingStateLoss();
	}

	public void showSecurity() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, new SecurityFragment());
		ft.commitAllowingStateLoss();
	}

	/**
	 * Reached only after handleItemClicked has confirmed Borsellino is enabled for the user.
	 */
	private void showBorsellino() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		BorsellinoFragment f = new BorsellinoFragment();
		ft.replace(R.id.container, f);
		ft.commitAllowingStateLoss();
	}

	public void showTokenizzazione() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, new TokenizzazioneFragment());
		ft.commitAllowingStateLoss();
	}

	public void showTutorial() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, new TutorialsFragment());
		ft.commitAllowingStateLoss();
	}

	/**
	 * The QR code menu action opens ManualCheckInFragment.
	 */
	public void showQRCode() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, new ManualCheckInFragment());
		ft.commitAllowingStateLoss();
	}

	public void showTarghe() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, new TargheFragment());
		ft.commitAllowingStateLoss();
	}

	public void showImpostazioni() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, new ImpostazioniFragment());
		ft.commitAllowingStateLoss();
	}

	public void showChiSiamo() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, new ChiSiamoFragment());
		ft.commitAllowingStateLoss();
	}

	/**
	 * Unlike showParkingPage, the ParkingFragment here gets no merchant and is not added to the
	 * back stack.
	 */
	public void showParking() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, new ParkingFragment());
		ft.commitAllowingStateLoss();
	}

	public void showNFC() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, new NFCFragment());
		ft.commitAllowingStateLoss();
	}

	public void showLanding() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, new LandingFragment());
		ft.commitAllowingStateLoss();
	}

	public void showNewLogin() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, new LoginNewFragment());
		ft.commitAllowingStateLoss();
	}
	
	public void showMerchantPage(WbMerchantItem merchant) {
		// This overload defaults to no animation, unlike pushNavigationFragment(Fragment), which
		// animates.
		this.showMerchantPage(merchant, false);
	}

	public void showMerchantPage(WbMerchantItem merchant, boolean animated) {
		// A null merchant is ignored. Otherwise the page is pushed on the back stack, so back
		// returns to the previous screen.
		if (merchant == null) return;
		MerchantFragment fm = new MerchantFragment();
		fm.setCurrentMerchant(merchant);
		this.pushNavigationFragment(fm, animated);
	}

	public void showMerchantPageAfterCheckIn(WbMerchantItem merchant) {
		if (merchant == null) return;
		MerchantFragment fm = new MerchantFragment();
		// Opens the merchant on its voucher section and flags it as reached from a check-in,
		// without animation.
		fm.setSection(MerchantFragment.MerchantSection.VOUCHER);
		fm.setFromCheckIn(true);
		fm.setCurrentMerchant(merchant);
		this.pushNavigationFragment(fm, false);
	}

	public void showVendingPageAfterCheckIn(WbMerchantItem merchant) {
		if (merchant == null) return;
		// onBackPressed gives a VendingFragment its own handleGoBack instead of the default pop.
		VendingFragment fm = new VendingFragment();
		fm.setCurrentMerchant(merchant);
		this.pushNavigationFragment(fm, false);
	}

	public void showParkingPage(WbMerchantItem merchant) {
		if (merchant == null) return;
		ParkingFragment fm = new ParkingFragment();
		fm.setCurrentMerchant(merchant);
		this.pushNavigationFragment(fm, false);
	}

	public void showParkingNewPage(WbMerchantItem merchant) {
		if (merchant == null) return;
		ParkingNewFragment fm = new ParkingNewFragment();
		fm.setCurrentMerchant(merchant);
		this.pushNavigationFragment(fm, false);
	}

	public void pushNavigationFragment(Fragment f) {
		// Defaults to the sliding animation.
		this.pushNavigationFragment(f, true);
	}

	public void pushNavigationFragment(Fragment f, boolean animated) {
		try {
			FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			if (animated) {
				// The four resources are the enter, exit, pop-enter and pop-exit animations. The
				// pop pair plays when back undoes this transaction.
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
			}
			ft.replace(R.id.container, f);
			ft.addToBackStack(null);
			// Unlike the section methods, this uses a plain commit. Called after state is saved,
			// it throws IllegalStateException, which the catch logs, and the fragment is not
			// shown.
			ft.commit();
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}
    

	public void addNavigationFragment(Fragment f, boolean animated) {
		try {
			FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			if (animated) {
				BaseFragment.setDefaultAnimation(ft);
			}
			// add keeps the current fragment in the container under the new one. Back removes only
			// the added fragment.
			ft.add(R.id.container, f);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}

	public void showUnauthorizedMessageOnBaseFragment() {
		try {
			// A fragment that is not a BaseFragment makes this cast throw; the catch logs it.
			BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
			if (currentFragment != null) {
				currentFragment.isActionAllowedForCurrentUser();
			}
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}

	
	/**
	 * Without a connection nothing is sent. Otherwise the asynchronous GET reports back to this
	 * activity's onCallCompleted or onError.
	 */
	public void performBootStrap() {
		try {
			boolean connected = WolleyApplication.getInstance().checkDataConnection(instance, true);
			if (connected) { 
				WolleyApplication.getInstance().getRestClient().doGetRequest(MainActivity.this, CalroTorURLManager.getBootstrapURL());
			}
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}

	@Override
	public void onError(int errorCode) {
		try {
			// A bootstrap failure is only logged with its code; no stored bootstrap is changed.
			Log.e("Error boostrap", String.format("%d", errorCode));
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}

	@Override
	public void onCallCompleted(String response) {
		try {
			// An empty response leaves everything as it was. The raw JSON is saved to preferences
			// and the parsed item handed to the application only when parsing gives a non-null
			// item.
			if (WolleyUtils.isStringEmpty(response)) return;
			WbBootStrapItem item = CalroTorModelsHelper.getObjectFromJSON(response, WbBootStrapItem.class);
			if (item != null) {
				CalroTorPreferencesHelper.setBootstrap(response);
				WolleyApplication.getInstance().setBootstrapItem(item);
			}
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}
	
	private void handleNFCIntent(Intent intent) {
		try {
			// Tags are skipped while the application is still processing one. Only the first
			// record of the first message is read.
			if (!WolleyApplication.getInstance().isProcessingTAG()) {
				if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
					Parcelable[] rawMsgs = this.getNdefMessages(intent);
					// Read once: the onResume after onNewIntent, and any later resume, skip it.
					intent.setAction(null);
					NdefMessage msg = (NdefMessage) rawMsgs[0];
					NdefRecord[] record = msg.getRecords();
					byte[] payload = record[0].getPayload();

					// The whole payload is decoded with the platform default charset. Unlike
					// readText, no status byte or language code is skipped. When the intent had no
					// NDEF extra, getNdefMessages supplies an empty placeholder record, so the
					// text is empty and nothing is passed on.
					String inputTagText = new String(payload);
					if (!WolleyUtils.isStringEmpty(inputTagText)) {
						WolleyApplication.getInstance().handleReadNFCTag(inputTagText, MainActivity.getInstance());
					}
				}
			}
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}
	
	/**
	 * An NDEF intent must carry the app's own MIME type. A tech intent must list Ndef among the
	 * tag's technologies. Either way the tag is read off the main thread by NdefReaderTask.
	 */
	private void handleIntent(Intent intent) {
		try {
			String action = intent.getAction();
			 
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)){
				String type = intent.getType();
				if ("application/vnd.calrotor.tags".equals(type)) {
					Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					new NdefReaderTask().execute(tag);
				} else {
					Log.d(TAG, "Wrong mime type: " + type);
				}
			} else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
				Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
	 
				String[] techList = tag.getTechList();
				String searchedTech = Ndef.class.getName();
	 
				for (String tech : techList) {
					if (searchedTech.equals(tech)) {
						new NdefReaderTask().execute(tag);
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}
	
	/**
	 * The pending intent targets the same activity class with SINGLE_TOP, so a tag scanned while
	 * this activity is on top arrives through onNewIntent of the running instance. Only
	 * NDEF_DISCOVERED intents of the app's MIME type match, and the empty tech list adds no tech
	 * filters. The platform expects this to be called while the activity is resumed.
	 */
	public static void setupForegroundDispatch(final Activity activity, NfcAdapter adapter) {
		try {
			final Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 
			final PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, 0);
			final IntentFilter[] filters = new IntentFilter[1];
			final String[][] techList = new String[][] {};
			 
			filters[0] = new IntentFilter();
			filters[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
			filters[0].addCategory(Intent.CATEGORY_DEFAULT);
			try {
				filters[0].addDataType("application/vnd.calrotor.tags");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				// The RuntimeException is caught by the outer catch below and only logged.
				throw new RuntimeException("Check your mime type.");
			}
			adapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}

	public static void stopForegroundDispatch(final Activity activity, NfcAdapter adapter) {
		try {
			// Counterpart of setupForegroundDispatch. The platform expects it before the activity
			// finishes pausing.
			adapter.disableForegroundDispatch(activity);
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}
	

	/**
	 * doInBackground reads the tag's text away from the main thread. onPostExecute then hands the
	 * result to the application on the main thread; the result is null when the tag has no NDEF
	 * support or no text record.
	 */
	private class NdefReaderTask extends AsyncTask<Tag, Void, String> {
	 
		@Override
		protected String doInBackground(Tag... params) {
			Tag tag = params[0];
	 
			Ndef ndef = Ndef.get(tag);
			if (ndef == null) {
				// NDEF is not supported by this Tag.
				return null;
			}
			// The cached message is the one read when the tag was discovered, so no tag I/O
			// happens here.
			NdefMessage ndefMessage = ndef.getCachedNdefMessage();
	 
			NdefRecord[] records = ndefMessage.getRecords();
			// The first well-known text record that decodes wins. A record with an unsupported
			// encoding is logged and the next is tried.
			for (NdefRecord ndefRecord : records) {
				if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN
						&& Arrays.equals(ndefRecord.getType(),
								NdefRecord.RTD_TEXT)) {
					try {
						return readText(ndefRecord);
					} catch (UnsupportedEncodingException e) {
						Log.e(TAG, "Unsupported Encoding", e);
					}
				}
			}
	 
			return null;
		}
	 
		/**
		 * For example, a status byte 0x02 has bit 7 clear, so the text is UTF-8, and bits 5..0
		 * give a language code length of 2. With payload 0x02 'e' 'n' 'H' 'i', the text starts at
		 * offset 3 and is 5 - 2 - 1 = 2 bytes long, giving "Hi".
		 */
		private String readText(NdefRecord record)
				throws UnsupportedEncodingException {
			/*
			 * Text record status byte:
			 * bit_7 defines encoding bit_6 reserved for future use, must be 0
			 * bit_5..0 length of IANA language code
			 */
	 
			byte[] payload = record.getPayload();
	 
			// Get the Text Encoding
			String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
	 
			// Get the Language Code
			int languageCodeLength = payload[0] & 0x3F;
	 
			// Get the Text
			return new String(payload, languageCodeLength + 1, payload.length
					- languageCodeLength - 1, textEncoding);
		}
	 
		@Override
		protected void onPostExecute(String result) {
			// The result may be null, and it is passed on unchanged.
			WolleyApplication.getInstance().handleReadNFCTag(result, MainActivity.getInstance());
		}
	}
	
	/**
	 * Returns true only when Play Services reports SUCCESS. A recoverable error shows the
	 * platform's error dialog; an unrecoverable one finishes the activity. Both failure cases
	 * return false.
	 */
	private boolean checkPlayServices() {
		boolean status = false;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("checkPlayServices", "This device is not supported.");
				finish();
			}
		} else {
			status = true;
		}
		return status;
	}

	/**
	 * Handles TAG_DISCOVERED and NDEF_DISCOVERED intents. If the intent has no NDEF messages
	 * extra, it returns one message holding one TNF_UNKNOWN record with an empty type, id and
	 * payload. Any other action returns null.
	 */
	NdefMessage[] getNdefMessages(Intent intent) {
		// Parse the intent
		NdefMessage[] msgs = null;
		String action = intent.getAction();
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (rawMsgs != null) {
				msgs = new NdefMessage[rawMsgs.length];
				for (int i = 0; i < rawMsgs.length; i++) {
					msgs[i] = (NdefMessage) rawMsgs[i];
				}
			} else {
				// Unknown tag type
				byte[] empty = new byte[] {};
				NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
				NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
				msgs = new NdefMessage[] { msg };
			}
		} else {
			Log.d(TAG, "Unknown intent.");
		}
		return msgs;
	}
}
