package com.jalnotra.magMaker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.brabedex.config.CommonStateParams;
import com.brabedex.googleinappv3.IabHelper;

import java.io.File;
import java.util.concurrent.Callable;

import magazineserver.MagazineServer;

import org.junit.rules.ExternalResource;

/**
 * Starts the magazine server stand-in on this machine for a test, points the app at it, and
 * leaves the app's shared state and the stores' test hooks as a new start finds them.
 */
public class ServerRule extends ExternalResource {

	public MagazineServer server;
	public String baseUrl;
	private final File dataDir;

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
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("magazine.server");
		PurchasingManager.setPurchasesSucceedAs(null);
		IabHelper.setPurchasesSucceed(false);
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
