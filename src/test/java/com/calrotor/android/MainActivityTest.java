/*
 * Checks MainActivity's first screen after launch: the action bar, the merchants tab with its
 * catalog, the drawer rows in order, and the tab pager. The drawer's order is read from each row's
 * MenuItem action, not from its text. Tapping the wallet button must switch the pager from page 0
 * to page 1 and mark the button selected.
 */
package com.calrotor.android;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.calrotor.android.adapters.NavigationMenuAdapter.MenuActions;
import com.calrotor.android.models.MenuItem;
import com.calrotor.android.testing.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: the home screen with its action bar, the merchants tab, the drawer and the tabs. */
public class MainActivityTest extends AppTest {

	@Test
	public void startsOnTheDashboard() {
		launch();
		assertTrue(activity.getActionBar().isShowing());
		assertTrue(texts().containsAll(Arrays.asList("Esercenti", "Bar Centrale", "Sosta Torino")));

		ListView drawer = view(R.id.left_drawer);
		List<MenuActions> rows = new ArrayList<MenuActions>();
		// The seven expected actions end with Login, which shows that the drawer is built for a
		// user who is not logged in.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) rows.add(((MenuItem) drawer.getAdapter().getItem(i)).getAction());
		assertEquals(Arrays.asList(MenuActions.MenuActionHeader, MenuActions.MenuActionDashboard, MenuActions.MenuActionBorsellino,
				MenuActions.MenuActionTokenizzazione, MenuActions.MenuActionImpostazioni, MenuActions.MenuActionTutorial,
				MenuActions.MenuActionLogin), rows);

		ViewPager pager = view(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		click(R.id.buttonWallet);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(view(R.id.buttonWallet).isSelected());
	}
}
