/*
 * Calls the app's server requests under Robolectric against the server that ServerRule runs for
 * each test. Each test checks the returned result and also what the server recorded or the app
 * saved. It covers the access-token request, the update-check thread, the DES download tracker,
 * and the DES purchase request, whose result arrives as a Handler message.
 */
package com.brabedex.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.brabedex.db.DBKeys;
import com.brabedex.db.DesDBManager;
import com.brabedex.db.InAppDBSaveManager;
import com.brabedex.db.IssueDAO;
import com.brabedex.manager.DESRequestResponseManager;
import com.brabedex.model.UpdateList;
import com.jalnotra.magMaker.ServerRule;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's public calls to the magazine server, each with a right and a wrong input.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

	@Rule
	public ServerRule serverRule = new ServerRule();

	@Test
	public void accessTokenIsGivenAndSavedForTheRightSecretOnly() {
		// A wrong secret gives null and saves no token.
		assertNull(MctAccessTokenParser.requestAccessToken("YOUR_APP_ID", "wrong-secret"));
		assertNull(InAppDBSaveManager.fetchString(DBKeys.MCT_ACCESS_TOKEN, null));

		final String token = MctAccessTokenParser.requestAccessToken("YOUR_APP_ID", "s3cret-cocina");

		// The server lists every token it issued; a single entry shows the failed call issued
		// none.
		assertEquals(Arrays.asList(token), serverRule.server.getIssuedTokens());
		assertEquals(token, InAppDBSaveManager.fetchString(DBKeys.MCT_ACCESS_TOKEN, null));
	}

	@Test
	public void updateCheckCallsBackOnlyWhenTheServerHasANewerVersion() throws Exception {
		final List<UpdateList> updates = new Vector<UpdateList>();
		IssueDAO.setIssueVersion("101", "2");
		// updates::add is the callback. Joining the thread before asserting makes sure any
		// callback has run.
		final MyIssueUpdateCheckThread current = new MyIssueUpdateCheckThread("101", updates::add);
		current.start();
		current.join();
		// The stored version equals the server's, so no callback comes.
		assertTrue(updates.isEmpty());

		IssueDAO.setIssueVersion("101", "1");
		final MyIssueUpdateCheckThread old = new MyIssueUpdateCheckThread("101", updates::add);
		old.start();
		old.join();

		// Stored version 1 is older than the server's 2, so one update arrives with the newer
		// version and its download URL.
		assertEquals("2", updates.get(0).version);
		assertTrue(updates.get(0).updateDownload.endsWith("op=downloadIssue&issueID=101"));
	}

	@Test
	public void downloadIsRegisteredWithDesOnlyWithSignInInfo() {
		// doInBackground is called directly, so it runs synchronously on the test thread.
		new PcdDESTrackDownloadedIssue().doInBackground("101");
		// Without sign-in information nothing reaches the server.
		assertTrue(serverRule.server.getDesRecords().isEmpty());

		ServerRule.signInToDes("pcd-1234");
		new PcdDESTrackDownloadedIssue().doInBackground("101");

		assertEquals(Arrays.asList("entitlementIssueDownloaded|101|reader@example.com"), serverRule.server.getDesRecords());
		// A successful report sets the per-issue downloaded flag.
		assertTrue(InAppDBSaveManager.fetchBoolean(DBKeys.getKeyForDesIssueDownloaded("101")));

		// Signing in with an email containing + and a password with & and spaces: the new record
		// carries the email unchanged.
		ServerRule.signInToDes("ana+tapas@example.com", "sal & pimienta");
		new PcdDESTrackDownloadedIssue().doInBackground("101");
		assertEquals(Arrays.asList("entitlementIssueDownloaded|101|reader@example.com", "entitlementIssueDownloaded|101|ana+tapas@example.com"),
				serverRule.server.getDesRecords());
	}

	@Test
	public void issuePurchaseIsRegisteredWithDesOnlyForTheRightCredentials() throws Exception {
		final List<Integer> results = new Vector<Integer>();
		// The handler runs on the main looper and collects each result's msg.what.
		final Handler resultHandler = new Handler(Looper.getMainLooper(), msg -> results.add(msg.what));
		ServerRule.signInToDes("wrong-password");
		DESRequestResponseManager.makeDESRequest(RuntimeEnvironment.getApplication(),
				DESRequestResponseManager.DES_REQUEST_TYPE.ISSUE_PURCHASED, "101", resultHandler);
		ServerRule.waitFor(() -> results.size() == 1);
		// 0 means the credentials were rejected, and the purchase stays unregistered.
		assertEquals(0, (int) results.get(0));
		assertFalse(DesDBManager.getIsIssuePurchasedStateRegisteredWithDESServer("101"));

		ServerRule.signInToDes("pcd-1234");
		DESRequestResponseManager.makeDESRequest(RuntimeEnvironment.getApplication(),
				DESRequestResponseManager.DES_REQUEST_TYPE.ISSUE_PURCHASED, "101", resultHandler);
		ServerRule.waitFor(() -> results.size() == 2);

		// 1 means success, and the issue is then marked as registered with the DES server.
		assertEquals(1, (int) results.get(1));
		assertTrue(DesDBManager.getIsIssuePurchasedStateRegisteredWithDESServer("101"));
	}
}
