/*
 * Builds the about dialog: an alert with the app name, the about text and an OK button with no
 * listener, which only dismisses it; prepare adjusts each showing.
 */
package com.mivorio.dev86290.app256799;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * The screens' common dialog (id 0): what the app is.
 */
final class DialogFactory {

	static Dialog create(Activity activity) {
		return new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.about_text)
				.setPositiveButton(R.string.ok, null).create();
	}

	/**
	 * Each showing can be dismissed by a touch outside.
	 */
	static void prepare(Dialog dialog) {
		dialog.setCanceledOnTouchOutside(true);
	}
}
