/*
 * Starts LibraryActivity under Robolectric against the server from ServerRule and prints the
 * visible view tree, any showing dialog and the latest toast. After setup it waits until the list
 * has rows or an alert appears, then prints. When the tap property is set, it clicks that row,
 * waits, prints again, and if the tap started an activity, builds IssueActivity from that intent
 * and prints it.
 */
package com.jalnotra.magMaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as its users start it: the library screen against the magazine server stand-in,
 * printing what the screen shows. With -Dtap=N it then taps row N and prints what follows.
 * Run with: mvn -q test -Dtest=AppRun [-Dtap=2]
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Rule
	public ServerRule serverRule = new ServerRule();

	@Test
	public void run() throws Exception {
		final LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		// The list is found by type inside the content view.
		final ListView list = (ListView) ServerRule.find(library.findViewById(android.R.id.content), ListView.class);
		// Either rows arrive or an alert appears, for example one about the server or the app id.
		ServerRule.waitFor(() -> list.getCount() > 0 || ShadowAlertDialog.getLatestAlertDialog() != null);
		print("Library", library);
		final String tap = System.getProperty("tap");
		if (tap != null) {
			// A tap value that is not a number makes parseInt throw.
			shadowOf(list).performItemClick(Integer.parseInt(tap));
			// Gives background work started by the tap, such as a download task, time to run
			// before printing.
			Thread.sleep(500);
			ServerRule.waitFor(() -> true);
			print("After tapping row " + tap, library);
			// Null when the tap started no activity, as with a purchase.
			final Intent next = shadowOf(library).getNextStartedActivity();
			if (next != null) {
				final Activity reader = Robolectric.buildActivity(IssueActivity.class, next).setup().get();
				print("Reader", reader);
			}
		}
	}

	private static void print(String title, Activity activity) {
		System.out.println("=== " + title + " ===");
		dump(activity.findViewById(android.R.id.content), "");
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may already be dismissed, so it is printed only while showing.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("[dialog] " + shadowOf(dialog).getMessage());
		}
		// The latest toast is kept across prints, so the same toast may be printed twice.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void dump(View view, String indent) {
		// Invisible and gone views are skipped with their whole subtree, such as the hidden
		// progress bar.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			line += " image " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x" + ((ImageView) view).getDrawable().getIntrinsicHeight();
		}
		if (view.getLayoutParams() != null) {
			// Sizes print as layout params, where -1 is match_parent and -2 is wrap_content.
			line += " " + view.getLayoutParams().width + "x" + view.getLayoutParams().height;
		}
		System.out.println(line);
		// List rows are read from the adapter, so rows off screen print too; a list's child views
		// are not descended into.
		if (view instanceof ListView) {
			for (int i = 0; i < ((ListView) view).getCount(); i++) {
				System.out.println(indent + "  row " + i + ": " + ((ListView) view).getItemAtPosition(i));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				dump(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
