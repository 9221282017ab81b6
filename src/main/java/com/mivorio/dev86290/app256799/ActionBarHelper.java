/*
 * Maps each screen to its index in the activity_classes array, whose entries are class names
 * relative to the app's package, and uses that index for both the action bar title and the screen
 * menu. findScreenIndex turns the running activity into an index, getTitle turns an index into the
 * activity's manifest label, and handleMenuItem turns a chosen menu item back into an index and
 * starts that activity. Each item's order number is used directly as the array index, so the menu
 * resource's item order must follow the array's order.
 */
package com.mivorio.dev86290.app256799;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The app's screens, listed in R.array.activity_classes, and what every screen's action bar
 * shares: the screen's title and the menu items that open the other screens or go home.
 */
final class ActionBarHelper {

	/**
	 * The activity's index in activity_classes; -1 when it is not listed.
	 */
	static int findScreenIndex(Activity activity) {
		String[] classNames = activity.getResources().getStringArray(R.array.activity_classes);
		for (int i = 0; i < classNames.length; i++) {
			// The full name is the app's package name, a dot and the entry, so an entry for a
			// class in a sub-package must include it: "ui.Main" matches <package>.ui.Main.
			if (activity.getClass().getName().equals(activity.getPackageName() + "." + classNames[i])) return i;
		}
		return -1;
	}

	/**
	 * The label of the screen at index, or the app's name when the index is -1.
	 */
	static String getTitle(Context context, int index) {
		String[] classNames = context.getResources().getStringArray(R.array.activity_classes);
		if (index >= 0 && index < classNames.length) {
			try {
				ComponentName name = new ComponentName(context, context.getPackageName() + "." + classNames[index]);
				// loadLabel gives the activity's manifest label, or the application's label when
				// the activity declares none.
				return context.getPackageManager().getActivityInfo(name, 0).loadLabel(context.getPackageManager()).toString();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Reached for -1, for any index outside the array and for a class the manifest does not
		// declare, so the bar always gets some title.
		return context.getString(R.string.app_name);
	}

	/**
	 * Shows the title of the screen at index.
	 */
	static void showScreenTitle(ActionBar bar, int index) {
		// Given the -1 from findScreenIndex for an unlisted activity, this shows app_name.
		bar.setTitle(getTitle(bar.getThemedContext(), index));
	}

	static void setHomeEnabled(ActionBar bar, boolean enabled) {
		bar.setHomeButtonEnabled(enabled);
	}

	static void setDisplayHomeAsUp(ActionBar bar, boolean up) {
		bar.setDisplayHomeAsUpEnabled(up);
	}

	static void setTitle(ActionBar bar, String title) {
		bar.setTitle(title);
	}

	/**
	 * Adds an item for each screen; its order is the screen's index in activity_classes.
	 */
	static void addMenuItems(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.app_screens_menu, menu);
	}

	/**
	 * Opens the chosen screen; Home goes back to the first screen. False for other items.
	 */
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		int index;
		// The home arrow always goes to index 0, so the first array entry must be the home screen.
		if (item.getItemId() == android.R.id.home) index = 0;
		else if (item.getGroupId() == R.id.app_screens) index = item.getOrder();
		else return false;
		String[] classNames = activity.getResources().getStringArray(R.array.activity_classes);
		Intent intent = new Intent().setClassName(activity, activity.getPackageName() + "." + classNames[index]);
		// CLEAR_TOP finishes the activities above the target when it is already in the task, so
		// moving between screens does not pile up copies.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		return true;
	}
}
