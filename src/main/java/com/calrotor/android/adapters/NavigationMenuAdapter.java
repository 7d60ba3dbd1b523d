/*
 * Builds the navigation drawer list: a header row for the signed-in user, then fixed menu entries,
 * then one login or logout entry chosen once at construction from the application's login state.
 * getItemViewType keeps header and item rows apart so each layout is recycled only for its own
 * kind. getView reads the application singleton every time it draws the header and the Borsellino
 * entry, so those follow the current state. The list of entries itself stays fixed until a new
 * adapter is built. MenuActions gives each entry its action and a numeric code.
 */
package com.calrotor.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotor.android.R;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.MenuItem;
import com.calrotor.android.models.UserItem;
import com.calrotor.android.utils.CalroTorModelsHelper;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.WolleyUtils;

import java.util.ArrayList;
import java.util.List;

public class NavigationMenuAdapter extends BaseAdapter {

    /**
     * Action tags for menu entries. getValue exposes the numeric code, while the rows here compare
     * the enum constants themselves.
     */
    public static enum MenuActions {

        /**
         * Fallback used when a row has no MenuItem. It is not the header, so getView draws that
         * row with the item layout.
         */
        MenuActionUnknkown(-1),
        MenuActionHeader(0),
        MenuActionDashboard(10),
        MenuActionParking(15),
        MenuActionChiSiamo(20),

        MenuActionBorsellino(30),
        MenuActionTokenizzazione(35),
        MenuActionTarghe(40),

        MenuActionImpostazioni(50),
        MenuActionTutorial(55),
        MenuActionSicurezza(60),

        MenuActionNFC(70),
        MenuActionQRCode(80),

        MenuActionLogin(800),
        MenuActionLogout(900);

        private int value;

        MenuActions(int v) {
            value = v;
        }

        public int getValue()        {
            return value;
        }

    };

    private Context mContext;
    private List<MenuItem> mSections;

    /**
     * The order of additions is the row order. Normally there are seven rows: the header at index
     * 0, five fixed entries, then login or logout at index 6.
     */
    public NavigationMenuAdapter( Context c ) {
        try {
            mContext = c;

            mSections = new ArrayList<MenuItem>();

            // The header entry has empty text because getView fills the header from the current
            // user instead.
            mSections.add(new MenuItem("", MenuActions.MenuActionHeader));
            mSections.add(new MenuItem(mContext.getString(R.string.menu_dashboard), MenuActions.MenuActionDashboard));

            mSections.add(new MenuItem(mContext.getString(R.string.menu_borsellino), MenuActions.MenuActionBorsellino));

            mSections.add(new MenuItem(mContext.getString(R.string.menu_tokenizzazione), MenuActions.MenuActionTokenizzazione));

            mSections.add(new MenuItem(mContext.getString(R.string.menu_settings), MenuActions.MenuActionImpostazioni));

            mSections.add(new MenuItem(mContext.getString(R.string.menu_tutorial), MenuActions.MenuActionTutorial));

            // Login state is read only here, so the last entry stays login or logout as it was
            // until the adapter is recreated.
            if (WolleyApplication.getInstance().isLoggedInAndActivated()) {
                mSections.add(new MenuItem(mContext.getString(R.string.menu_logout), MenuActions.MenuActionLogout));
            } else {
                mSections.add(new MenuItem(mContext.getString(R.string.menu_login), MenuActions.MenuActionLogin));
            }

            //Controllo come partenza
            String strUser = CalroTorPreferencesHelper.getUser();
            if (!WolleyUtils.isStringEmpty(strUser)) {
                // Parses the stored user JSON into a UserItem. A parse failure goes to the catch
                // and is logged, after the entries are already in place.
                UserItem user = CalroTorModelsHelper.getObjectFromJSON(strUser, UserItem.class);

            }

        } catch (Exception ex) {
            Log.e("NavigationMenuAdapter", ex.getMessage());
        }
    }

    @Override
    public int getCount() {
        return mSections.size();
    }

    @Override
    public MenuItem getItem(int i) {
        return mSections.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    // The header and the item rows use different layouts, so the list recycles each kind apart.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        // The header row reports type 0. Every other row, including a null entry, reports type 1,
        // matching the layout getView picks.
        MenuItem mi = mSections.get(i);
        return ( mi != null && mi.getAction() == MenuActions.MenuActionHeader ) ? 0 : 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            // Unknown is the default, so a null entry still gets the item layout.
            MenuActions action = MenuActions.MenuActionUnknkown;

            MenuItem mi = mSections.get(i);
            if( mi != null ) {
                action = mi.getAction();
            }


            //Creazione view
            if( view == null) {
                // The layout is chosen by action only for a new view. A recycled view already has
                // the right layout because the view types keep the two kinds apart.
                if( action == MenuActions.MenuActionHeader ) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.menu_header_view, viewGroup, false);
                } else {
                    view = LayoutInflater.from(mContext).inflate(R.layout.menu_item_view, viewGroup, false);
                }
            }

            if( action == MenuActions.MenuActionHeader ) {

                TextView mTxtUserFullName = (TextView) view.findViewById(R.id.txtMenuUserFullName);
                TextView mTxtUserEmail = (TextView) view.findViewById(R.id.txtMenuUserEmail);

                // Cleared and made visible first, so a recycled header keeps no old text and no
                // hidden email line.
                mTxtUserFullName.setText("");
                mTxtUserEmail.setText("");
                mTxtUserEmail.setVisibility(View.VISIBLE);

                // Name and email show only when the user is logged in and a current user object
                // exists. Otherwise the not-logged-in text shows and the email line is removed
                // from the layout with GONE.
                if( WolleyApplication.getInstance().isLoggedInAndActivated() ) {

                    if( WolleyApplication.getInstance().getCurrentUser() != null ) {

                        mTxtUserFullName.setText(WolleyUtils.getSafeString(WolleyApplication.getInstance().getCurrentUser().getFullName()));
                        mTxtUserEmail.setText(WolleyUtils.getSafeString(WolleyApplication.getInstance().getCurrentUser().getEmail()));
                    } else {
                        mTxtUserFullName.setText(R.string.menu_header_user_not_logged_in);
                        mTxtUserEmail.setVisibility(View.GONE);
                    }

                } else {
                    mTxtUserFullName.setText(R.string.menu_header_user_not_logged_in);
                    mTxtUserEmail.setVisibility(View.GONE);
                }

            } else {
                TextView text1 = (TextView) view.findViewById(R.id.txtMenuItem);
                ImageView img1 = (ImageView) view.findViewById(R.id.imgMenuItem);

                text1.setText("");
                // INVISIBLE keeps the icon's space, so a row without an entry stays aligned with
                // the others.
                img1.setVisibility(View.INVISIBLE);

                if( mi != null ) {
                    // The normal color is set every time because the Borsellino check below may
                    // have grayed this recycled view on an earlier row.
                    text1.setTextColor(mContext.getResources().getColor(R.color.menu_button_text));
                    text1.setText(mi.getText());
                    img1.setImageResource(mi.getIconForMenu());
                    img1.setVisibility(View.VISIBLE);
                }

                // The Borsellino entry's text is grayed when the application reports it disabled
                // for the current user. Only the text color changes here, and the row stays in the
                // list.
                if( action == MenuActions.MenuActionBorsellino ) {
                    //Check se il borsellino è disabilitato
                    if( !WolleyApplication.getInstance().isBorsellinoEnabledForCurrentUser() ) {
                        text1.setTextColor(mContext.getResources().getColor(R.color.gray_light_color));
                    } else {
                        text1.setTextColor(mContext.getResources().getColor(R.color.menu_button_text));
                    }

                }

            }

        } catch (Exception ex) {
            // Failures are logged and the view, possibly partly filled, is returned.
            Log.e("NavigationMenuAdapter", ex.getMessage());
        }

        return view;
    }



}
