package com.calrotor.android.fragments;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.dialogs.SimpleProgressDialog;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbParkingItem;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.WolleyUtils;

/**
 * Base Fragment class to be extended for managing shared stuff
 */
public class BaseFragment extends Fragment {

    /**
     * Only stored here. Nothing in this class reads it, so subclasses decide when to honour it.
     */
    private boolean mReloadNeeded; // flag to signal if a fragment needs to be
                                   // reloaded
    protected SimpleProgressDialog mSimpleProgress;
    /**
     * Stays UNKNOWN until setActionBarMode() is called. Until then logo clicks do nothing.
     */
    protected ActonBarModes mCurrentActiobarMode = ActonBarModes.UNKNOWN; // current
                                                                          // mode
                                                                          // for
                                                                          // the
                                                                          // action
                                                                          // bar

    /**
     * @return the current actionbar mode
     */
    protected ActonBarModes getCurrentActiobarMode() {
        return mCurrentActiobarMode;
    }

    /**
     * Set the actionbar mode for the current fragment
     * 
     * @param currentActiobarMode
     *            SEE {@link ActonBarModes}
     */
    protected void setCurrentActiobarMode(ActonBarModes currentActiobarMode) {
        this.mCurrentActiobarMode = currentActiobarMode;
    }

    /**
     * @return the flag for the fragment to be reloaded at the next open
     */
    public boolean isReloadNeeded() {
        return mReloadNeeded;
    }

    /**
     * @param reloadNeeded
     *            flag for signal the need to reload fragment's content at the
     *            next open
     */
    public void setReloadNeeded(boolean reloadNeeded) {
        this.mReloadNeeded = reloadNeeded;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, menu item clicks are not delivered to onOptionsItemSelected.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Each resume resets the colour to the default. A subclass that sets its own colour
            // must do it after super.onResume().
            setActionBarDefaultColor(); // default color for actionbar
            // needData() is false by default, so getPageData() only runs in subclasses that
            // override both methods.
            if (needData()) {
                getPageData();
            }
        } catch (Exception e) {
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem
     * )
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The four shared items are always reported as handled. Every other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_qrcode:
                handleQRCode();
                break;
            case R.id.action_my_wallet:
                handleWallet();
                break;
            case R.id.action_archive:
                handleArchive();
                break;
            case R.id.action_reload:
                handleReloadData();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Set the logo for action bar
     */
    protected void handleActionBarCustomLogo(String imgUrl) {
        try {
            // The logo is cleared first, so the previous logo is not shown while the image loads
            // asynchronously.
            setActionBarNoLogo();
            if (WolleyUtils.isStringEmpty(imgUrl)) {
                // use the default one
                setActionBarLogoWolley();
            } else {
                // load it from URL
                Glide.with(getActivity()).load(imgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        try {
                            setActionBarLogo(resource);
                        } catch (Exception e) {
                            Log.e("BaseFragment", e.getMessage());
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        try {
                            // If the remote image fails to load, the bundled logo is shown instead
                            // of leaving the bar empty.
                            setActionBarLogoWolley(); // use the default
                        } catch (Exception ex) {
                            Log.e("BaseFragment", ex.getMessage());
                        }
                    }
                });

            }

        } catch (Exception e) {
            // Any synchronous failure leaves the bar with the empty placeholder image.
            setActionBarNoLogo();
            Log.e("MerchantFragment", e.getMessage());
        }
    }

    /**
     * Set no logo in the ActionBar
     */
    protected void setActionBarNoLogo() {
        try {
            ImageView imgLogo = new ImageView(getActivity());
            imgLogo.setImageResource(R.drawable.empty_image);
            getActionBar().setCustomView(imgLogo);
        } catch (Exception e) {
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /**
     * Set the logo of ActionBar using a bitmap
     * 
     * @param bmp
     */
    protected void setActionBarLogo(Bitmap bmp) {
        // A null bitmap, for example when a resource cannot be decoded, leaves the current custom
        // view unchanged.
        if (bmp != null) {
            try {
                ImageView imgLogo = new ImageView(getActivity());
                imgLogo.setImageBitmap(bmp);
                imgLogo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            handleActionBarCustomLogoClick();
                        } catch (Exception e) {
                            Log.e("BaseFragment", e.getMessage());
                        }
                    }
                });
                getActionBar().setCustomView(imgLogo);
            } catch (Exception e) {
                Log.e("BaseFragment", e.getMessage());
            }
        }
    }

    /**
     * Set the ActionBar logo using the wolley logo placed in resource folder
     */
    protected void setActionBarLogoWolley() {
        try {
            // BitmapFactory.decodeResource returns null if the resource cannot be decoded. In that
            // case the logo is not changed.
            Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_actionbar);
            setActionBarLogo(logoBitmap);
        } catch (Exception e) {
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /**
     * Set the type of ActionBar according to the type passed as parameter
     * 
     * @param mode
     *            SEE {@link ActonBarModes}
     */
    protected void setActionBarMode(ActonBarModes mode) {
        try {
            if (mode == ActonBarModes.NAVIGATION_BACK) {
                customizeActionBarNavigationBack();
            } else if (mode == ActonBarModes.NAVIGATION_DRAWER) {
                customizeActionBarNavigationDrawer();
            } else if (mode == ActonBarModes.NORMAL) {
                customizeActionBarNormal();
            }
            // The mode is recorded for every value, including UNKNOWN, which changes nothing on
            // the bar. The customize methods catch their own exceptions, so the mode is stored
            // even when they fail.
            setCurrentActiobarMode(mode);
        } catch (Exception e) {
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /**
     * Custom type of ActionBar
     */
    protected void customizeActionBar() {
        try {
            // Every mode change replaces the custom view with the resource logo. Call
            // setActionBarMode() before handleActionBarCustomLogo(), or the loaded logo is
            // overwritten.
            getActionBar().setDisplayShowHomeEnabled(false);
            ImageView imgLogo = new ImageView(getActivity());
            imgLogo.setImageResource(R.drawable.logo_actionbar);
            // if is the current fragment showing as navigation back set the
            // click of logo to perform back
            imgLogo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        handleActionBarCustomLogoClick();
                    } catch (Exception e) {
                        Log.e("BaseFragment", e.getMessage());
                    }
                }
            });
            // create a custom view with the logo and apply to the actionbar
            getActionBar().setCustomView(imgLogo);
        } catch (Exception e) {
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /**
     * Activate the Back-Navigation type of ActionBar
     */
    private void customizeActionBarNavigationBack() {
        try {
            customizeActionBar();
            // Only MainActivity has the drawer, so the drawer calls are skipped in standalone
            // activities.
            if (getActivity() == MainActivity.getInstance()) {
                // disable the drawer navigation
                MainActivity.getInstance().disableDrawerToggle();
                MainActivity.getInstance().disableNavigationDrawer();
            }
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /**
     * Activate the Drawer-Navigation type for the ActionBar
     */
    private void customizeActionBarNavigationDrawer() {
        try {
            // custom view
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayUseLogoEnabled(false);
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setIcon(null);
            // Here the custom logo view is applied after the display flags are set. The back mode
            // applies it first.
            customizeActionBar();
            if (getActivity() == MainActivity.getInstance()) {
                // enable the navigation drawer
                MainActivity.getInstance().enableDrawerToggle();
                MainActivity.getInstance().enableNavigationDrawer();
            }
        } catch (Exception e) {
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /**
     * Customize the BaseFragment with default no navigations type
     */
    @SuppressWarnings("deprecation")
    public void customizeActionBarNormal() {
        try {
            // The drawer is switched off before the flags change, so NORMAL mode never keeps a
            // drawer toggle from a previous mode.
            if (getActivity() == MainActivity.getInstance()) {
                // disable the drawer navigation
                MainActivity.getInstance().disableDrawerToggle();
                MainActivity.getInstance().disableNavigationDrawer();
            }
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setDisplayHomeAsUpEnabled(false);
            getActionBar().setDisplayUseLogoEnabled(false);
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setHomeButtonEnabled(false);
            getActionBar().setIcon(null);
            customizeActionBar();

        } catch (Exception e) {
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /**
     * @return the ActionBar of parent activity
     */
    protected ActionBar getActionBar() {
        // getActivity() is null once the fragment is detached. Callers wrap this call in try
        // blocks for that reason.
        return getActivity().getActionBar();
    }

    /**
     * Set the background color of ActionBar according to app default color
     */
    protected void setActionBarDefaultColor() {
        try {
            setActionBarColor(getResources().getColor(R.color.actionbar_background));
        } catch (Exception e) {
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /**
     * Set the actionbar background according to color passed as parameter
     * 
     * @param colorHEX
     *            hexadecimal code of color (ex: #ffffff)
     */
    protected void setActionBarDefaultColor(String colorHEX) {
        try {
            // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" (for example "#ff0000" gives
            // 0xFFFF0000) and some colour names. Anything else throws IllegalArgumentException,
            // which resets the bar to the default colour.
            setActionBarColor(Color.parseColor(colorHEX));
        } catch (Exception e) {
            setActionBarDefaultColor();
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /**
     * If the color HEX passed as parameter is empty set default color in the
     * ActionBar elsewhere set the color passed as parameter in ActionBar
     * 
     * @param colorHEX
     *            color for the ActionBar background
     */
    protected void handleActionBarColor(String colorHEX) {
        try {
            if (WolleyUtils.isStringEmpty(colorHEX)) {
                // default color
                setActionBarDefaultColor();
            } else {
                // color from color HEX
                setActionBarDefaultColor(colorHEX);
            }
        } catch (Exception e) {
            setActionBarDefaultColor();
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /**
     * If the color HEX passed as parameter is empty set the alternative
     * background color in the ActionBar elsewhere set the color passed as
     * parameter in ActionBar
     * 
     * @param colorHEX
     *            color for the ActionBar background
     * @param defaultColor
     *            the default color to apply to the ActionBar
     */
    protected void handleActionBarColor(String colorHEX, int defaultColor) {
        try {
            // defaultColor is used only for an empty string. A non-empty value that fails to parse
            // falls back to the app default colour from setActionBarDefaultColor(), not to
            // defaultColor.
            if (WolleyUtils.isStringEmpty(colorHEX)) {
                // default color
                setActionBarColor(defaultColor);
            } else {
                // color from color HEX
                setActionBarDefaultColor(colorHEX);
            }
        } catch (Exception e) {
            setActionBarDefaultColor();
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /**
     * Set the actionbar background according to an integer color
     * representation
     * 
     * @param color
     *            color for background
     */
    protected void setActionBarColor(int color) {
        try {
            getActionBar().setBackgroundDrawable(new ColorDrawable(color));
        } catch (Exception e) {
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /**
     * Hide the keyboard soft of device
     */
    public void hideKeyboard() {
        WolleyUtils.dismissKeyboard(getActivity(), getView());
    }

    public static void setDefaultAnimation(FragmentTransaction ft) {
        // Argument order: enter, exit, pop-enter, pop-exit. A pushed fragment slides in from one
        // side, and popping reverses it with the other pair.
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public static void setEnterFromBottomAnimation(FragmentTransaction ft) {
        // A zero means no animation. Only the entering fragment and its later removal by pop are
        // animated, from the bottom.
        ft.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom);
    }

    /**
     * Show a progress dialog inside the fragment
     */
    public void showProgress() {
        // The dialog is created lazily and cannot be cancelled by the user. Calling this while the
        // dialog is already showing does nothing.
        if (mSimpleProgress == null) {
            mSimpleProgress = new SimpleProgressDialog(getActivity());
            mSimpleProgress.setCancelable(false);
        }
        if (!mSimpleProgress.isShowing()) {
            mSimpleProgress.show();
        }
    }

    /**
     * hide a progress dialog in the fragment
     */
    public void hideProgress() {
        if ((mSimpleProgress != null) && (mSimpleProgress.isShowing())) {
            mSimpleProgress.dismiss();
            // The reference is cleared so the next showProgress() builds a new dialog for the
            // current activity. A dialog that is not showing is kept.
            mSimpleProgress = null;
        }
    }

    /**
     * Check if user can go back
     * 
     * @return boolean for process management
     */
    private boolean canGoBack() {
        return false;
    }

    /**
     * Back button pressed, a way to handle back everywhere
     */
    protected void goBack() {
        try {
            if (getActivity() == MainActivity.getInstance()) {
                // Inside MainActivity, back pops the container's back stack. Other activities are
                // closed through WolleyUtils.popActivity.
                getFragmentManager().popBackStack();
            } else {
                WolleyUtils.popActivity(getActivity());
            }
        } catch (Exception e) {
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /**
     * Handle the click on logo in the ActionBar
     */
    private void handleActionBarCustomLogoClick() {
        try {
            BaseFragment f;
            // The container fragment must be a BaseFragment. Any other type makes the cast throw,
            // and the click is only logged.
            if (getActivity() == MainActivity.getInstance()) {
                // for the MainActivity uses the navigation fragment area
                f = (BaseFragment) MainActivity.getInstance().getSupportFragmentManager().findFragmentById(R.id.container);
            } else {
                // for other standalone activity uses the getActivity
                f = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
            }
            if (f != null) {
                // check if is NAVIGATION_BACK and go back
                if (f.getCurrentActiobarMode() == ActonBarModes.NAVIGATION_BACK) {
                    goBack();
                } else if (f.getCurrentActiobarMode() == ActonBarModes.NAVIGATION_DRAWER) {
                    // open the navigation drawer
                    MainActivity.getInstance().toggleNavigationDVisibility();
                }
            }
        } catch (Exception e) {
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /**
     * Show a fragment inside the fragment navigation area of the main activity
     * 
     * @param f
     *            the fragment to open
     */
    public void pushNavigationFragment(Fragment f) {
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            setDefaultAnimation(ft); // set default animation
            ft.replace(R.id.container, f);
            // Adding to the back stack is what lets goBack()'s popBackStack() undo this replace
            // and bring back the previous fragment in the container.
            ft.addToBackStack(null);
            // Lets the transaction commit even after the activity saved its state, instead of
            // throwing IllegalStateException. The replacement can then be lost if the activity is
            // recreated from that saved state.
            ft.commitAllowingStateLoss(); // commit even after the state is saved
        } catch (Exception e) {
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /**
     * Set the icon for MenuItem
     * 
     * @param item
     *            MenuItem instance
     * @param favourite
     *            true or false for setting the correct icon
     */
    protected void setFavouriteMenuItemIcon(MenuItem item, boolean favourite) {
        if (item != null) {
            try {
                if (favourite) {
                    item.setIcon(R.drawable.ico_preferiti_p);
                } else {
                    item.setIcon(R.drawable.ico_preferiti);
                }
            } catch (Exception e) {
                Log.e("BaseFragment", e.getMessage());
            }
        }
    }

    /**
     * Check if the current fragment need data to be shown
     * 
     * @return boolean for process management
     */
    protected boolean needData() {
        return false;
    }

    /**
     * method to implement on subclasses to request the page data
     */
    protected void getPageData() {
        // override to call methods to get Data
    }

    /**
     * Show or hide the image for promotional area according to value passed as
     * parameter
     * 
     * @param img
     *            the img to show or hide
     * @param visibility
     *            the visible or gone property to set
     */
    protected void setVisibilityPromotionalArea(ImageView img, int visibility) {
        if (img != null) {
            try {
                // Hiding the parent also collapses the surrounding promotional layout. The image
                // itself is hidden only when it has no parent. A parent that is not a ViewGroup
                // makes the cast throw, and the change is skipped.
                ViewGroup parent = (ViewGroup) img.getParent();
                if (parent == null) {
                    img.setVisibility(visibility);
                } else {
                    parent.setVisibility(visibility);
                }
            } catch (Exception e) {
                Log.e("BaseFragment", e.getMessage());
            }
        }
    }

    /**
     * Default action for doing the reload of fragment
     */
    protected void handleReloadData() {
        // override to reload fragment
    }

    /**
     * Default action to start a search inside the fragment
     */
    protected void handleSearch() {
        // override to handle search for a fragment
    }

    /**
     * Show the wallet from each fragment
     */
    protected void handleWallet() {
        try {
            BorsellinoModalFragment f = new BorsellinoModalFragment();
            MainActivity.getInstance().pushNavigationFragment(f, false);
        } catch (Exception e) {
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /**
     * Default action for the archive menu item
     */
    protected void handleArchive() {
        // override to handle the archive
    }

    /**
     * Default action for the QR code menu item: open the manual check-in
     */
    protected void handleQRCode() {
        try {
            ManualCheckInFragment f = new ManualCheckInFragment();
            MainActivity.getInstance().pushNavigationFragment(f, false);
        } catch (Exception e) {
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /**
     * Show a parking from notification by repcode
     * 
     * @param repcode
     */
    public void showParkingFromNotification(String repcode) {
        try {
            WbParkingItem p = CalroTorDataSaver.findParkingByRepCode(repcode);
            // An unknown repcode opens nothing.
            if (p != null) {
                WbMerchantItem merchant = CalroTorDataSaver.findMerchantById(p.getMerchantID());
                // A finished parking opens its report with the stored item. An active one is
                // opened by repcode in the live parking screen.
                if (p.isParkingFinished()) {
                    // open parking report
                    ParkingReportFragment f = new ParkingReportFragment();
                    f.setCurrentParkingItem(p);
                    f.setCurrentMerchant(merchant);
                    MainActivity.getInstance().pushNavigationFragment(f, false);
                } else {
                    // open the active parking
                    ParkingNewFragment f = new ParkingNewFragment();
                    f.setCurrentMerchant(merchant);
                    f.setRepcode(repcode);
                    MainActivity.getInstance().pushNavigationFragment(f, false);
                }
            }

        } catch (Exception e) {
            Log.e("BaseFragment", e.getMessage());
        }
    }

    /**
     * Check if the user is logged in
     * 
     * @return boolean for the app logic
     */
    public boolean isActionAllowedForCurrentUser() {
        return isActionAllowedForCurrentUser(false);
    }

    /**
     * Check if the user is logged in with silent mode specificated in parameter
     * 
     * @param silent
     *            true or false for silent mode
     * @return boolean for the app logic
     */
    public boolean isActionAllowedForCurrentUser(boolean silent) {
        // Returns true only for a user who is logged in and activated. When the dialog is shown
        // the result is false, and login continues asynchronously, so callers must stop rather
        // than wait. An exception also yields false.
        boolean allowed = false;
        try {
            if (WolleyApplication.getInstance().isLoggedInAndActivated()) {
                allowed = true;
            } else if (!silent) {
                new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage(R.string.message_user_not_logged_in)
                        .setPositiveButton(R.string.button_dialog_login, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    MainActivity.getInstance().showLoginProcess();
                                } catch (Exception e) {
                                    Log.e("BaseFragment", e.getMessage());
                                } finally {
                                    // The dialog is dismissed even if starting the login throws.
                                    dialog.dismiss();
                                }
                            }
                        }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        } catch (Exception e) {
            Log.e("BaseFragment", e.getMessage());
        }
        return allowed;
    }

    /**
     * UNKNOWN is only the initial value. setActionBarMode() leaves the bar untouched for it.
     */
    public enum ActonBarModes {
        NORMAL, NAVIGATION_DRAWER, NAVIGATION_BACK, UNKNOWN
    }
}
