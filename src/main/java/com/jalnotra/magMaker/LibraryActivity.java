/*
 * Builds the library screen: one row per available issue, labelled with a state word, then one row
 * per subscription SKU. A tap buys, downloads, updates or opens, depending on that word. onCreate
 * picks the store from the device maker and registers for push and message broadcasts. It then
 * starts the issue fetch, whose results come back through the IGetIssueAvailableService methods
 * below and redraw the list. mIssues and mSubscriptions hold the rows in adapter order, so a row
 * position indexes the issues first and the subscriptions after them. Update checks fill mUpdates
 * from background threads, which turns an issue's word from read to update.
 */
package com.jalnotra.magMaker;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.brabedex.common.CommonUtil;
import com.brabedex.common.FileSystemUtility;
import com.brabedex.config.CommonStateParams;
import com.brabedex.config.ConfigurationParams;
import com.brabedex.config.RequestURL;
import com.brabedex.db.AppIdDAO;
import com.brabedex.db.DesDBManager;
import com.brabedex.db.GeneralDAO;
import com.brabedex.db.InAppDAO;
import com.brabedex.db.IssueDAO;
import com.brabedex.gcm.CommonUtilities;
import com.brabedex.googleinappv3.IabHelper;
import com.brabedex.googleinappv3.IabResult;
import com.brabedex.googleinappv3.Purchase;
import com.brabedex.model.Issue;
import com.brabedex.model.MySubscriptionTransactionInfo;
import com.brabedex.model.UpdateList;
import com.brabedex.parser.MyIssueUpdateCheckThread;
import com.brabedex.parser.PcdDESTrackDownloadedIssue;
import com.magmakeredition.cocinaaldia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The library, the app's start: the available issues, each with a word for its state (buy,
 * download, update or read), and the subscriptions. A tap does what the state allows.
 */
public class LibraryActivity extends BaseActivity implements BaseActivity.IGetIssueAvailableService {

	/**
	 * Request code handed to mHelper.launchPurchaseFlow for the purchase screen it starts.
	 */
	private static final int REQUEST_CODE_PURCHASE = 10001;

	/**
	 * Shown while issues are fetched or a package downloads. Any call to updateLibraryScreen hides
	 * it.
	 */
	private ProgressBar mProgressBar;
	/**
	 * Row strings: each issue's title with its state word, followed by the subscription offers.
	 */
	private ArrayAdapter<String> mAdapter;
	/**
	 * Issues in the order of the adapter's first rows; updateLibraryScreen rebuilds it together
	 * with the adapter.
	 */
	private final Vector<Issue> mIssues = new Vector<Issue>();
	/**
	 * Subscription SKUs in the order of the rows that follow the issues; a row position minus
	 * mIssues.size() indexes here.
	 */
	private final ArrayList<String> mSubscriptions = new ArrayList<String>();
	/**
	 * Keyed by issue id. An entry means the server has a newer version, and it holds that version
	 * and its package URL. Update-check threads write it while the UI thread reads it, which a
	 * ConcurrentHashMap allows. A successful download removes the entry.
	 */
	private final ConcurrentHashMap<String, UpdateList> mUpdates = new ConcurrentHashMap<String, UpdateList>();
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private MyMessageUpdateReceiver mMessageUpdateReceiver;

	/** Gets the MSG_* codes of the issue list's processing. */
	private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Both progress codes go to one call: true only for SHOW, false for DISMISS.
			if (msg.what == MSG_LIB_TOP_PB_SHOW || msg.what == MSG_LIB_TOP_PB_DISMISS) {
				showAllAvailableIssueProgressBar(msg.what == MSG_LIB_TOP_PB_SHOW);
			} else if (msg.what == MSG_INVALID_APPID_FOR_APP_SETTING_SIGNIN) {
				// The alert names the app id that is currently stored.
				showAlert(getString(R.string.invalid_app_id, AppIdDAO.getCurrentAppId("YOUR_APP_ID")));
			} else if (msg.what == MSG_ON_SUCCESSFUL_APP_SIGNIN) {
				// A successful sign-in is the point where the downloaded issues are checked
				// against the server.
				checkDownloadedIssuesForUpdates();
			}
			// Returning true marks the message handled, so the Handler does not pass it on to its
			// own handleMessage.
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The maker is compared ignoring case. Every other maker counts as the GOOGLE market.
		InAppDAO.setCurrentDeviceManufacturerIsAmazon("Amazon".equalsIgnoreCase(Build.MANUFACTURER));
		// buy() reads this global to choose the store.
		ConfigurationParams.MARKET_TARGETTED = InAppDAO.getIsCurrentDeviceManufacturerIsAmazon()
				? ConfigurationParams.MARKET.AMAZON : ConfigurationParams.MARKET.GOOGLE;

		// The layout is built in code: a title, the progress bar and the issue list, stacked
		// vertically.
		final LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final TextView title = new TextView(this);
		title.setText(R.string.library_title);
		title.setTextSize(22);
		root.addView(title);
		mProgressBar = new ProgressBar(this);
		root.addView(mProgressBar);
		final ListView issueList = new ListView(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		issueList.setAdapter(mAdapter);
		issueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position below mIssues.size() is an issue; any higher position is a
				// subscription.
				onRowTapped(position);
			}
		});
		root.addView(issueList);
		setContentView(root);

		// Passes this activity as context and as the IGetIssueAvailableService callbacks before
		// the fetch below starts.
		setHomeActivityCallbackListener(this, this);
		initializeAmazonInAppPurchase(this);
		initPushNotificationRegistration();
		mMessageUpdateReceiver = new MyMessageUpdateReceiver();
		// The receiver is registered as not exported, so other apps cannot deliver this action to
		// it.
		registerReceiver(mMessageUpdateReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION), RECEIVER_NOT_EXPORTED);
		// The same handler is passed for both message sources; handleMessage tells them apart by
		// msg.what.
		fetchAndProcessAvailableIssuesWith(AppIdDAO.getCurrentAppId("YOUR_APP_ID"), mHandler, mHandler);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate. Unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		unregisterReceiver(mMessageUpdateReceiver);
		super.onDestroy();
	}

	private boolean isPurchased(Issue issue) {
		// An issue with no purchase id counts as free. Per CommonUtilTest, null and
		// whitespace-only ids both count as empty.
		return CommonUtil.isEmptyString(issue.purchaseid) || InAppDAO.getIsIssueSkuPurchased(issue.purchaseid);
	}

	/** The word for the issue's state, which names what a tap does. */
	private int getStateWord(Issue issue) {
		// A stored version means the issue is on the device. It reads as update if a newer version
		// was found, otherwise as read.
		if (IssueDAO.getIssueVersion(issue.id) != null) {
			return mUpdates.containsKey(issue.id) ? R.string.state_update : R.string.state_read;
		}
		// Not on the device: download when free or already bought, otherwise buy.
		return isPurchased(issue) ? R.string.state_download : R.string.state_buy;
	}

	private void onRowTapped(int position) {
		// Example: with 3 issues, position 4 buys mSubscriptions.get(1).
		if (position >= mIssues.size()) {
			buy(mSubscriptions.get(position - mIssues.size()));
			return;
		}
		final Issue issue = mIssues.get(position);
		// The state is worked out again at tap time, so purchases, downloads and update results
		// since the last redraw count.
		final int state = getStateWord(issue);
		if (state == R.string.state_read) {
			openIssue(issue.id);
		} else if (state == R.string.state_update) {
			// The entry carries the newer package's URL and version for downloadIssue.
			final UpdateList update = mUpdates.get(issue.id);
			downloadIssue(issue.id, update.updateDownload, update.version);
		} else if (state == R.string.state_download) {
			startDownloadingNewIssue(issue.id);
		} else {
			// The only remaining word is buy.
			buy(issue.purchaseid);
		}
	}

	private void openIssue(String issueId) {
		startActivity(new Intent(this, IssueActivity.class).putExtra(IssueActivity.EXTRA_ISSUE_ID, issueId));
	}

	/** Asks the store of the targeted market to sell the item. */
	private void buy(String sku) {
		// Amazon path: the request id returned by initiatePurchaseRequest is kept with its SKU in
		// the shared requestIds map. This method does not handle the purchase result itself.
		if (ConfigurationParams.MARKET.AMAZON.equals(ConfigurationParams.MARKET_TARGETTED)) {
			requestIds.put(PurchasingManager.initiatePurchaseRequest(sku), sku);
		} else if (mHelper == null) {
			Toast.makeText(this, R.string.store_not_ready, Toast.LENGTH_SHORT).show();
		} else {
			mHelper.launchPurchaseFlow(this, sku, REQUEST_CODE_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener() {
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
					// On failure the store's message is shown and nothing is recorded.
					if (result.isFailure()) {
						Toast.makeText(LibraryActivity.this, getString(R.string.purchase_failed, result.getMessage()), Toast.LENGTH_LONG).show();
						return;
					}
					// A subscription purchase is also saved as a transaction, with the purchase
					// token as its id. Per InAppDAOTest, the id is cleaned on save and a known id
					// overwrites its earlier entry.
					if (InAppDAO.getIsSubscriptionPurchaseId(purchase.getSku())) {
						final MySubscriptionTransactionInfo transactionInfo = new MySubscriptionTransactionInfo();
						transactionInfo.subscriptionSku = purchase.getSku();
						transactionInfo.transactionId = purchase.getToken();
						InAppDAO.saveSubscriptionTransactionInfo(transactionInfo);
					}
					update(purchase.getSku());
				}
			});
		}
	}

	private void checkDownloadedIssuesForUpdates() {
		// Only issues with a stored version, meaning downloaded ones, are checked.
		for (final Issue issue : CommonStateParams.mag.issues.vIssue) {
			if (IssueDAO.getIssueVersion(issue.id) != null) {
				// One thread per downloaded issue. Per ServerCallsTest, the callback fires only
				// when the server has a newer version, and it runs on that thread.
				new MyIssueUpdateCheckThread(issue.id, new MyIssueUpdateCheckThread.IIssueUpdateCheckCallbacks() {
					@Override
					public void onIssueUpdateCheckComplete(UpdateList updateList) {
						// The entry is stored before the redraw so the row shows update.
						// refreshAvailableIssueUI moves the redraw onto the UI thread.
						mUpdates.put(issue.id, updateList);
						refreshAvailableIssueUI();
					}
				}).start();
			}
		}
	}

	/**
	 * Fetches the issue's package into its folder and records its version; the issue then opens.
	 */
	private void downloadIssue(final String issueId, final String packageUrl, final String version) {
		// onPreExecute and onPostExecute run on the UI thread; doInBackground runs on a worker
		// thread.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				showAllAvailableIssueProgressBar(true);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				final File folder = new File(FileSystemUtility.getFilePath(issueId));
				folder.mkdirs();
				try {
					// The package is unzipped straight from the network stream, without a
					// temporary file.
					final ZipInputStream zip = new ZipInputStream(new URL(packageUrl).openStream());
					final byte[] buffer = new byte[8192];
					for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
						// Only the last path component of each entry is kept, so every file lands
						// directly in the issue folder. Example: pages/page11.png becomes
						// folder/page11.png.
						final OutputStream out = new FileOutputStream(new File(folder, new File(entry.getName()).getName()));
						// read returns -1 at the end of each entry, which ends the loop.
						for (int read = zip.read(buffer); read > 0; read = zip.read(buffer)) {
							out.write(buffer, 0, read);
						}
						out.close();
					}
					zip.close();
					// The version is stored only after every entry is written. Until then
					// getStateWord still says download or update.
					IssueDAO.setIssueVersion(issueId, version);
					return true;
				} catch (IOException e) {
					// The version stays unset, so the row keeps its previous word and the user can
					// tap again.
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean downloaded) {
				showAllAvailableIssueProgressBar(false);
				if (!downloaded) {
					Toast.makeText(LibraryActivity.this, R.string.download_failed, Toast.LENGTH_LONG).show();
					return;
				}
				// Clears the update entry so the word becomes read.
				mUpdates.remove(issueId);
				// The download is reported to the DES server only when the user is signed in
				// there.
				if (DesDBManager.getIsUserSignedInToDES()) {
					new PcdDESTrackDownloadedIssue().execute(issueId);
				}
				// The list is redrawn before the reader opens, so returning to the library shows
				// read.
				updateLibraryScreen();
				openIssue(issueId);
			}
		}.execute();
	}

	private void showAlert(String message) {
		// A null listener on the OK button only dismisses the dialog.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	@Override
	public void updateLibraryScreen() {
		mProgressBar.setVisibility(View.GONE);
		// All three are cleared together so row positions stay aligned with mIssues and
		// mSubscriptions.
		mAdapter.clear();
		mIssues.clear();
		mSubscriptions.clear();
		// Before the first fetch, mag is null: there are no issue rows, but the subscription rows
		// are still listed.
		if (CommonStateParams.mag != null) {
			mIssues.addAll(CommonStateParams.mag.issues.vIssue);
		}
		for (Issue issue : mIssues) {
			// Row text is the title, a dash and the state word, for example "Title — Read".
			mAdapter.add(issue.title + " — " + getString(getStateWord(issue)));
		}
		// A null list of subscription ids gives no subscription rows.
		final ArrayList<String> subscriptions = InAppDAO.getSubscriptionPurchaseIds();
		if (subscriptions != null) {
			mSubscriptions.addAll(subscriptions);
		}
		for (String subscription : mSubscriptions) {
			mAdapter.add(getString(R.string.subscribe, subscription, InAppDAO.getSubscriptionDurationInMonths(subscription, 1)));
		}
	}

	@Override
	public void refreshAvailableIssueUI() {
		// Called from update-check threads, so the redraw is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateLibraryScreen();
			}
		});
	}

	@Override
	public void startDownloadingNewIssue(String issueId) {
		// version stays null when no issue has this id; with duplicate ids, the last match wins.
		String version = null;
		for (Issue issue : CommonStateParams.mag.issues.vIssue) {
			if (issue.id.equals(issueId)) {
				version = issue.version;
			}
		}
		// formatMessage fills the {n} placeholders in order, as CommonUtilTest shows. Example:
		// issue 101 gives
		// <server>/mobile.do?op=downloadIssue&issueID=101&platform=<platform>&udid=<device id>.
		downloadIssue(issueId, CommonUtil.formatMessage("{0}/mobile.do?op=downloadIssue&issueID={1}&platform={2}&udid={3}",
				RequestURL.getServer(), issueId, RequestURL.PLATFORM(GeneralDAO.getIsTablet()), CommonStateParams.macAddr), version);
	}

	@Override
	public void showAllAvailableIssueProgressBar(final Boolean flag) {
		// May be called from background threads, so the visibility change is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void showServerMaintenanceAlert() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAlert(getString(R.string.server_unavailable));
			}
		});
	}

	@Override
	public void showProgressBar() {
		showAllAvailableIssueProgressBar(true);
	}

	@Override
	public void complainInAppProblems(final int responseCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The store's response code is shown inside the alert text.
				showAlert(getString(R.string.store_problem, responseCode));
			}
		});
	}
}
