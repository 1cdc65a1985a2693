/*
 * Drives LibraryActivity through Robolectric against the local magazine server that ServerRule
 * starts and resets for each test. It checks the issue list, the error alerts, downloads, store
 * purchases and push registration. Helpers build the activity, run the main looper until a
 * condition holds, read rows as strings of the form "title — action" from the first ListView under
 * the content view, and tap rows by position. Tests share static state with the app
 * (CommonStateParams.mag, BaseActivity.mHelper, the DAOs and the store hooks), so they set that
 * state before start() and read it back afterwards.
 */
package com.jalnotra.magMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.amazon.device.messaging.ADM;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.brabedex.adm.ADMSampleMD5ChecksumCalculator;
import com.brabedex.common.FileSystemUtility;
import com.brabedex.config.CommonStateParams;
import com.brabedex.config.ConfigurationParams;
import com.brabedex.db.AppIdDAO;
import com.brabedex.db.DesDBManager;
import com.brabedex.db.InAppDAO;
import com.brabedex.db.IssueDAO;
import com.brabedex.googleinappv3.IabHelper;
import com.brabedex.model.MySubscriptionTransactionInfo;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The library screen, started as the launcher against the magazine server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

	/**
	 * The rule runs before each test, so the server is up and the system property naming it is set
	 * before any activity is built; tests also use serverRule.server to stop it or to read what it
	 * recorded.
	 */
	@Rule
	public ServerRule serverRule = new ServerRule();

	/**
	 * Builds and sets up a new activity, then waits until its list has at least one row, which
	 * happens once the issue fetch has come back; two calls give two separate activities over the
	 * same shared static state.
	 */
	private static LibraryActivity start() throws Exception {
		final LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		ServerRule.waitFor(() -> list(activity).getCount() > 0);
		return activity;
	}

	private static ListView list(LibraryActivity activity) {
		// The list is the first ListView found depth first under the content view.
		return (ListView) ServerRule.find(activity.findViewById(android.R.id.content), ListView.class);
	}

	private static String row(LibraryActivity activity, int position) {
		// Rows are plain strings such as "Especial Tapas (gratis) — Download", so tests read the
		// action from the text after the last dash.
		return (String) list(activity).getItemAtPosition(position);
	}

	private static void tap(LibraryActivity activity, int position) {
		shadowOf(list(activity)).performItemClick(position);
	}

	private static String startAndWaitForAlert() throws Exception {
		// Remembers the alert that was already showing, so a dialog left by an earlier start in
		// the same test isn't taken for the new one.
		final AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		Robolectric.buildActivity(LibraryActivity.class).setup();
		ServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static Intent waitForStartedActivity(LibraryActivity activity) throws Exception {
		// Peeking leaves the intent queued; getNextStartedActivity then removes it, so a later
		// wait sees only newer starts.
		ServerRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startShowsTheIssuesAndKeepsTheSubscriptions() throws Exception {
		final LibraryActivity activity = start();

		// As the later taps bear out, rows 0 to 2 are issues 101 to 103 and rows 3 and 4 are the
		// monthly and yearly subscriptions, so row positions are not indexes into vIssue beyond
		// the issues.
		assertEquals(3, CommonStateParams.mag.issues.vIssue.size());
		assertEquals("Dulces de Temporada — Febrero 2026 — Buy", row(activity, 1));
		assertEquals("Especial Tapas (gratis) — Download", row(activity, 2));
		assertEquals("Subscribe: cocina.subscription.yearly (12 months)", row(activity, 4));
		// Start also saves the subscription ids and their durations in InAppDAO, not only on
		// screen.
		assertEquals(Arrays.asList("cocina.subscription.monthly", "cocina.subscription.yearly"), InAppDAO.getSubscriptionPurchaseIds());
		assertEquals(12, InAppDAO.getSubscriptionDurationInMonths("cocina.subscription.yearly", 0));
	}

	@Test
	public void unknownAppMaintenanceAndServerDownShowTheirMessage() throws Exception {
		// Each start reads the current app id, so changing it between starts picks which server
		// answer is tested; the three cases run one after another in one test.
		AppIdDAO.setCurrentAppId("UNKNOWN_APP");
		assertEquals("The app id UNKNOWN_APP is not known to the magazine server.", startAndWaitForAlert());

		AppIdDAO.setCurrentAppId("MAINT_APP");
		assertTrue(startAndWaitForAlert().contains("under maintenance"));

		AppIdDAO.setCurrentAppId("YOUR_APP_ID");
		// With the server stopped the fetch fails; the rule's after() calls stop again on the same
		// server.
		serverRule.server.stop();
		assertTrue(startAndWaitForAlert().contains("can't be reached"));
		// A failed fetch leaves CommonStateParams.mag as before() left it, null.
		assertNull(CommonStateParams.mag);
	}

	@Test
	public void downloadFetchesThePackageRecordsItsVersionAndOpensTheIssue() throws Exception {
		final LibraryActivity activity = start();

		// Row 2 is the free issue 103, whose action is Download, so this tap fetches it without a
		// purchase.
		tap(activity, 2);

		assertEquals("103", waitForStartedActivity(activity).getStringExtra(IssueActivity.EXTRA_ISSUE_ID));
		assertEquals("1", IssueDAO.getIssueVersion("103"));
		assertTrue(new File(FileSystemUtility.getFilePath("103"), "issue.xml").exists());
		assertEquals("Especial Tapas (gratis) — Read", row(activity, 2));
	}

	@Test
	public void updateOfADownloadedIssueIsDownloadedAndRegisteredWithDes() throws Exception {
		// Recording version 1 for issue 101 marks it as downloaded; the server's version is 2, so
		// row 0 turns to Update once the versions are compared.
		IssueDAO.setIssueVersion("101", "1");
		ServerRule.signInToDes("pcd-1234");
		final LibraryActivity activity = start();
		// Update can appear after the list first fills, so it gets its own wait beyond start().
		ServerRule.waitFor(() -> row(activity, 0).endsWith("— Update"));

		tap(activity, 0);

		assertEquals("101", waitForStartedActivity(activity).getStringExtra(IssueActivity.EXTRA_ISSUE_ID));
		assertEquals("2", IssueDAO.getIssueVersion("101"));
		// The server records each DES call as "action|issueId|email"; the email is the signInToDes
		// default.
		ServerRule.waitFor(() -> serverRule.server.getDesRecords().contains("entitlementIssueDownloaded|101|reader@example.com"));
	}

	@Test
	public void googlePurchaseFailsUnpaidAndSucceedsWhenTheStoreSells() throws Exception {
		ServerRule.signInToDes("pcd-1234");
		final LibraryActivity activity = start();
		// Google purchases go through the static BaseActivity.mHelper, which is set up after the
		// activity starts, so the test waits for it before tapping.
		ServerRule.waitFor(() -> BaseActivity.mHelper != null);

		// Store purchases fail unless enabled, and after() turns them off again, so this first tap
		// gives a "Purchase failed" toast and the row stays Buy.
		tap(activity, 0);
		ServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase failed"));
		assertTrue(row(activity, 0).endsWith("— Buy"));

		// With purchases enabled the same tap buys issue 101: the row turns to Download and the
		// purchase is registered with DES.
		IabHelper.setPurchasesSucceed(true);
		tap(activity, 0);
		ServerRule.waitFor(() -> row(activity, 0).endsWith("— Download"));
		ServerRule.waitFor(() -> DesDBManager.getIsIssuePurchasedStateRegisteredWithDESServer("101"));
		assertTrue(serverRule.server.getDesRecords().contains("entitlementIssuePurchased|101|reader@example.com"));
	}

	@Test
	public void amazonPurchaseFailsUnpaidThenSucceedsAndIsRestored() throws Exception {
		// Setting the maker to Amazon before start makes the app target the Amazon market, as the
		// next assertion checks.
		serverRule.useAmazonDevice();
		final LibraryActivity activity = start();
		assertEquals(ConfigurationParams.MARKET.AMAZON, ConfigurationParams.MARKET_TARGETTED);
		// The Amazon user id arrives after start, so the first tap waits until it is stored.
		ServerRule.waitFor(() -> InAppDAO.getCurrentAppstoreUserId() != null);

		tap(activity, 0);
		ServerRule.waitFor(() -> "Purchase failed!".equals(ShadowToast.getTextOfLatestToast()));
		// Each Amazon purchase request keeps its request id in activity.requestIds; one failed
		// request leaves exactly one.
		assertEquals(1, activity.requestIds.size());

		PurchasingManager.setPurchasesSucceedAs(Item.ItemType.ENTITLED);
		tap(activity, 0);
		ServerRule.waitFor(() -> row(activity, 0).endsWith("— Download"));

		// the app forgets the purchase, the store keeps it: the next start restores it
		InAppDAO.setIssueSkuAsPurchased("cocina.issue.101", false);
		final LibraryActivity restarted = start();
		ServerRule.waitFor(() -> row(restarted, 0).endsWith("— Download"));
	}

	@Test
	public void subscriptionGetsItsDatesAndTheIssuesWithinItArePurchased() throws Exception {
		final LibraryActivity activity = start();
		ServerRule.waitFor(() -> BaseActivity.mHelper != null);
		final long now = System.currentTimeMillis();
		// Gives issue 102 a date one day (86400 seconds) after now, in seconds, so it falls inside
		// a subscription that starts now, while issue 101 keeps its server date and stays Buy.
		CommonStateParams.mag.issues.vIssue.get(1).date = now / 1000 + 86400;

		IabHelper.setPurchasesSucceed(true);
		// Row 3 is the monthly subscription.
		tap(activity, 3);

		ServerRule.waitFor(() -> row(activity, 1).endsWith("— Download"));
		final MySubscriptionTransactionInfo transaction = InAppDAO.getAllTransactionsOfSubscriptionWithSku("cocina.subscription.monthly").get(0);
		assertTrue(transaction.startingTimeStamp >= now);
		// The span in milliseconds divided by 86400000 gives whole days; one month lands between
		// 28 and 31 days, e.g. 30 for a month of 30 days.
		final long days = (transaction.endingTimeStamp - transaction.startingTimeStamp) / 86400000L;
		assertTrue(days >= 28 && days <= 31);
		assertTrue(row(activity, 0).endsWith("— Buy"));
	}

	@Test
	public void googleRestoreMarksTheOwnedIssuesPurchased() throws Exception {
		// Buys issue 102 through a separate IabHelper before the app starts and then turns
		// purchases off, so the app can only learn of it from the store's owned items at start.
		final IabHelper store = new IabHelper(RuntimeEnvironment.getApplication(), "key");
		store.startSetup(null);
		IabHelper.setPurchasesSucceed(true);
		store.launchPurchaseFlow(null, "cocina.issue.102", 1, null);
		IabHelper.setPurchasesSucceed(false);

		final LibraryActivity activity = start();

		ServerRule.waitFor(() -> row(activity, 1).endsWith("— Download"));
		assertTrue(row(activity, 0).endsWith("— Buy"));
	}

	@Test
	public void admMessageIsShownAndItsYesFetchesTheIssuesAgain() throws Exception {
		start();
		// The extras are these entries plus an md5 checksum computed over the same map, which the
		// service receives under "adm_message_md5".
		final Map<String, String> data = new HashMap<String, String>();
		data.put("message", "Nuevo número disponible");
		data.put("timeStamp", "1765000000");
		final Intent message = new Intent(ADM.INTENT_ACTION_RECEIVE);
		for (Map.Entry<String, String> entry : data.entrySet()) {
			message.putExtra(entry.getKey(), entry.getValue());
		}
		message.putExtra("adm_message_md5", new ADMSampleMD5ChecksumCalculator().calculateChecksum(data));

		// Delivers the message by running the service's start command directly.
		Robolectric.buildService(ADMMessageService.class, message).create().startCommand(0, 1);

		ServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Nuevo número disponible", shadowOf(dialog).getMessage().toString());
		final Application app = RuntimeEnvironment.getApplication();
		// Besides the dialog, exactly one notification is posted.
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		// Clearing mag means the wait below ends only once the positive button's fetch has stored
		// the issues again.
		CommonStateParams.mag = null;
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.waitFor(() -> CommonStateParams.mag != null);
	}

	@Test
	public void gcmRegistrationIdReachesTheServerOnTheNextStart() throws Exception {
		start();
		// The first start saves a registration id beginning with "gcm-".
		final String regId = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
		assertTrue(regId.startsWith("gcm-"));

		// The second start sends that id; the server keeps it as one string "appId|gcm|...|regId".
		start();

		ServerRule.waitFor(() -> serverRule.server.getPushRegistrations().size() == 1);
		assertTrue(serverRule.server.getPushRegistrations().get(0).matches("YOUR_APP_ID\\|gcm\\|.*\\|" + regId));
	}

	@Test
	public void admRegistrationReachesTheServerThroughTheMessageService() throws Exception {
		serverRule.useAmazonDevice();
		start();
		// On an Amazon device start launches a registration service; the test takes that intent
		// and hands it to ADMMessageService, which sends an "appId|adm|..." registration to the
		// server.
		final Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();

		Robolectric.buildService(ADMMessageService.class, registration).create().startCommand(0, 1);

		ServerRule.waitFor(() -> serverRule.server.getPushRegistrations().size() == 1);
		assertTrue(serverRule.server.getPushRegistrations().get(0).startsWith("YOUR_APP_ID|adm|"));
	}
}
