/*
 * Exercises InAppDAO's subscription records under Robolectric. It covers how transactions are
 * stored per SKU, how their ids are cleaned and matched, and whether a moment falls within a saved
 * or DES subscription period. Before each test, setUp declares one subscription SKU and a maximum
 * of one subscription.
 */
package com.brabedex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brabedex.model.MySubscriptionTransactionInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppDAOTest {

	private static final String SKU = "cocina.subscription.monthly";

	@Before
	public void setUp() {
		InAppDAO.setSubscriptionPurchaseIds(new ArrayList<String>(Arrays.asList(SKU)));
		InAppDAO.setMaxSubsriptionsAvailable(1);
	}

	/**
	 * Builds and saves one transaction with the given times, which are in milliseconds.
	 */
	private static void save(String sku, String transactionId, long startMillis, long endMillis) {
		final MySubscriptionTransactionInfo transaction = new MySubscriptionTransactionInfo();
		transaction.subscriptionSku = sku;
		transaction.transactionId = transactionId;
		transaction.startingTimeStamp = startMillis;
		transaction.endingTimeStamp = endMillis;
		InAppDAO.saveSubscriptionTransactionInfo(transaction);
	}

	@Test
	public void newTransactionsAreAppendedAndAKnownOneIsOverwrittenInItsSlot() {
		save(SKU, "t1", 1000, 2000);
		save(SKU, "t2", 3000, 4000);
		// T1 replaces t1 in the first slot, so ids match ignoring case and the count stays 2.
		save(SKU, "T1", 5000, 6000);

		final ArrayList<MySubscriptionTransactionInfo> transactions = InAppDAO.getAllTransactionsOfSubscriptionWithSku(SKU);
		assertEquals(2, InAppDAO.getTotalNoOfTransactionsOfSubscription(SKU));
		assertEquals("T1", transactions.get(0).transactionId);
		assertEquals(5000, transactions.get(0).startingTimeStamp);
		assertEquals("t2", transactions.get(1).transactionId);
		assertEquals(4000, transactions.get(1).endingTimeStamp);
	}

	@Test
	public void idsAreTrimmedAndStrippedAndEmptyOnesIgnored() {
		// The ends are trimmed and the inner newline, tab and carriage return are removed: "
		// ab\n\tc\r " is stored as "abc".
		save(SKU, " ab\n\tc\r ", 0, 0);
		// A blank id, an empty SKU and a null transaction each store nothing.
		save(SKU, "  ", 0, 0);
		save("", "x", 0, 0);
		InAppDAO.saveSubscriptionTransactionInfo(null);

		final ArrayList<MySubscriptionTransactionInfo> transactions = InAppDAO.getAllTransactionsOfSubscriptionWithSku(SKU);
		assertEquals(1, transactions.size());
		assertEquals("abc", transactions.get(0).transactionId);
		// An empty SKU gives null, not an empty list.
		assertNull(InAppDAO.getAllTransactionsOfSubscriptionWithSku(""));
	}

	@Test
	public void subscriptionTimesIncludeTheEndSecondAndIgnoreUndatedTransactions() {
		save(SKU, "undated", 0, 0);
		// Transactions whose times are both 0 never count.
		assertFalse(InAppDAO.getIsWithInAnySubscriptionTransactionTimeStamp(0));
		assertFalse(InAppDAO.getIsAnySubscriptionActiveNow());

		// Saved in milliseconds but queried in seconds: 100000 ms is 100 s and 200999 ms is 200 s.
		// So 100 and 200 are inside, 99 and 201 outside, and the end second counts.
		save(SKU, "dated", 100000, 200999);
		assertFalse(InAppDAO.getIsWithInAnySubscriptionTransactionTimeStamp(99));
		assertTrue(InAppDAO.getIsWithInAnySubscriptionTransactionTimeStamp(100));
		assertTrue(InAppDAO.getIsWithInAnySubscriptionTransactionTimeStamp(200));
		assertFalse(InAppDAO.getIsWithInAnySubscriptionTransactionTimeStamp(201));
		// That period ended long ago, so no subscription is active now.
		assertFalse(InAppDAO.getIsAnySubscriptionActiveNow());

		// An end one minute ahead makes a subscription active now.
		save(SKU, "current", 100000, System.currentTimeMillis() + 60000);
		assertTrue(InAppDAO.getIsAnySubscriptionActiveNow());
	}

	@Test
	public void desSubscriptionCountsOnlyWhenSignedIn() {
		// The DES period is stored in seconds: it starts at 100 and ends one minute from now.
		InAppDBSaveManager.saveLong(DBKeys.DES_SUBSCRIPTION_START, 100);
		InAppDBSaveManager.saveLong(DBKeys.DES_SUBSCRIPTION_END, System.currentTimeMillis() / 1000 + 60);
		// The DES period is ignored until the signed-in flag is set.
		assertFalse(InAppDAO.getIsWithInAnySubscriptionTransactionTimeStamp(150));
		assertFalse(InAppDAO.getIsAnySubscriptionActiveNow());

		InAppDBSaveManager.saveBoolean(DBKeys.DES_SIGNED_IN, true);

		// Once signed in, 150 lies in the DES period from 100 to the end, and 99 lies before it.
		assertTrue(InAppDAO.getIsWithInAnySubscriptionTransactionTimeStamp(150));
		assertFalse(InAppDAO.getIsWithInAnySubscriptionTransactionTimeStamp(99));
		assertTrue(InAppDAO.getIsAnySubscriptionActiveNow());
	}
}
