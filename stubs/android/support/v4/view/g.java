// Stand-in for the support library's shrunk menu item helper (g), which no registry serves: it
// expands and collapses the action view that the menu resource gives an item.
package android.support.v4.view;

import android.view.MenuItem;

public final class g {
	/**
	 * Hides the item's action view.
	 */
	public static boolean a(MenuItem item) {
		return item.collapseActionView();
	}

	/**
	 * Shows the item's action view.
	 */
	public static boolean b(MenuItem item) {
		return item.expandActionView();
	}
}
