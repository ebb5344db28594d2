/*
 * Counts launches in the private "apprater" preferences and shows a rating dialog once there are
 * at least 10 launches and 7 days have passed since the first. app_launched must run before
 * showRateDialog because it sets the static inflater the dialog uses. Only the negative button
 * sets dontshowagain, after which app_launched returns at once. The other buttons change nothing,
 * so the dialog returns on every later launch.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

public class AppRater {
	private final static String APP_PNAME = "com.pelvirel.remeds";// Package
																	// Name
	private final static int DAYS_UNTIL_PROMPT = 7;// Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 10;// Min number of
														// launches
	static LayoutInflater inflater;

	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		System.out.println("First Launch: "
				+ prefs.getLong("date_firstlaunch", 0));

		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored zero means no first launch was recorded yet, so now is saved.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The product is int arithmetic: 7 days is 604,800,000 ms and fits, but more than 24
			// days would overflow int.
			if (System.currentTimeMillis() >= date_firstLaunch
					+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
			}
		}

		// Commits the launch count and first-launch time. The negative button later commits this
		// same editor again with dontshowagain.
		editor.commit();
	}

	/**
	 * Uses the inflater set by app_launched; before that call it is null.
	 */
	@SuppressLint("NewApi") public static void showRateDialog(final Context mContext,
			final SharedPreferences.Editor editor) {
		View layout = inflater.inflate(R.layout.calificar_app, null);

		AlertDialog.Builder dialogAlerta = new AlertDialog.Builder(mContext);
		dialogAlerta.setView(layout);

		dialogAlerta.setIcon(android.R.drawable.ic_dialog_alert);

		// Not cancelable, so the user has to pick one of the three buttons.
		dialogAlerta.setCancelable(false);
		dialogAlerta.setPositiveButton(
				mContext.getResources().getString(R.string.btnCalificar),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int boton) {

						mContext.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + APP_PNAME)));

						dialog.dismiss();
					}// listener de dialogAlerta
				});
		dialogAlerta.setNeutralButton(R.string.btnRecordar,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialogAlerta.setNegativeButton(R.string.btnNogracias,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (editor != null) {
							editor.putBoolean("dontshowagain", true);
							editor.commit();
						}

						dialog.dismiss();
					}
				});
		dialogAlerta.show();
	}
}
