package com.jalnotra.magMaker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.brabedex.config.CommonStateParams;
import com.brabedex.db.DBKeys;
import com.brabedex.db.InAppDBSaveManager;
import com.brabedex.googleinappv3.IabHelper;

import java.io.File;
import java.util.concurrent.Callable;

import magazineserver.MagazineServer;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the magazine server stand-in on this machine for a test, points the app at it, and
 * leaves the app's shared state and the stores' test hooks as a new start finds them.
 */
public class ServerRule extends ExternalResource {

	public MagazineServer server;
	public String baseUrl;
	private final File dataDir;
	private String manufacturer;

	public ServerRule() {
		this(new File("stubs/server-data"));
	}

	public ServerRule(File dataDir) {
		this.dataDir = dataDir;
	}

	@Override
	protected void before() throws Throwable {
		server = new MagazineServer(dataDir);
		baseUrl = server.start(0);
		System.setProperty("magazine.server", baseUrl);
		CommonStateParams.mag = null;
		CommonStateParams.slideShowInfo = null;
		CommonStateParams.mapImageViews.clear();
		BaseActivity.mHelper = null;
		manufacturer = Build.MANUFACTURER;
	}

	/** Makes the device one whose maker is Amazon, so that the app targets the Amazon market. */
	public void useAmazonDevice() {
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("magazine.server");
		PurchasingManager.setPurchasesSucceedAs(null);
		IabHelper.setPurchasesSucceed(false);
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
	}

	/** Signs the reader in to DES as the server stand-in's user, with that password. */
	public static void signInToDes(String password) {
		signInToDes("reader@example.com", password);
	}

	/** Signs the reader in to DES with that email and password. */
	public static void signInToDes(String email, String password) {
		InAppDBSaveManager.saveBoolean(DBKeys.DES_SIGNED_IN, true);
		InAppDBSaveManager.saveString(DBKeys.DES_SIGN_IN_INFO, "{\"users\":[{\"key\":\"email\",\"value\":\"" + email + "\",\"type\":\"Email\"},"
				+ "{\"key\":\"password\",\"value\":\"" + password + "\",\"type\":\"Password\"}],"
				+ "\"downloads\":[{\"key\":\"issueId\",\"value\":\"\",\"type\":\"IssueId\"}]}");
	}

	/** The first view of that type in the tree. */
	public static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}
}
