package com.ixneto.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.ixneto.common.Common;
import com.ixneto.utils.FileUtils;
import com.sun.net.httpserver.HttpServer;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the stand-in news server (reached through the proxy setting), gives the app the
 * install-time grants its target SDK has, and puts Common's static settings back after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String DEVICE_ID = "dev-test-1";
	protected NewsServer server;
	/** Holds back the answers of serverAnswers until a test counts it down. */
	protected final CountDownLatch gate = new CountDownLatch(1);
	private HttpServer answers;

	@Before
	public void startServer() throws IOException {
		server = NewsServer.start();
		server.reset();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		FileUtils.deleteFile(Common.PATH);
		FileUtils.initFile();
	}

	@After
	public void stopAnswers() {
		gate.countDown();
		if (answers != null) {
			answers.stop(0);
		}
		AuthHelper.clientInstalled = false;
	}

	@After
	public void resetCommon() {
		Common.isYejian = false;
		Common.isDazihao = false;
		Common.isAutodownload = false;
		Common.isYaoyiyao = false;
		Common.isTuisong = false;
		Common.isShare = false;
		Common.isNoImg = false;
		Common.isFirstLogin = false;
		Common.isSinaLogin = false;
		Common.isTecentLogin = false;
		Common.isLockyaoyiyao = false;
		Common.isSelectCountry = false;
		Common.countryId = "";
		Common.current_page = 0;
		Common.result_values = null;
		MainActivity.page = 0;
	}

	/** Points the app's proxy setting at a closed port, as if the server were down. */
	protected static void serverDown() throws IOException {
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		socket.close();
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
	}

	/** Points the app's proxy setting at a server that answers every request with body once gate opens. */
	protected void serverAnswers(String body) throws IOException {
		answers = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		answers.createContext("/", exchange -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		answers.start();
		System.setProperty("http.proxyPort", String.valueOf(answers.getAddress().getPort()));
	}

	/** Runs the main looper until the worker threads' answers make cond true. */
	protected static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for a short while, for answers that are expected to change nothing. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 300;
		waitFor("a short while", () -> System.currentTimeMillis() > end);
	}

	/** The intent the activity starts next, once its worker thread has started it. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The splash, tapped, on to the home screen with page 0 shown. */
	protected MainActivity startHome() {
		ShowLogoActivity logo = Robolectric.setupActivity(ShowLogoActivity.class);
		logo.findViewById(R.id.logo_buju).performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(logo)).setup().get();
		waitFor("the home list", () -> HomeFragment.mainpage.mAdapter.getCount() > 0);
		return main;
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The message of the newest dialog other than a progress dialog, once one shows. */
	protected static String dialogMessage() {
		waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		return message != null && message.getText().length() > 0 ? message.getText().toString()
				: shadowOf(dialog).getTitle().toString();
	}

	/** Presses a button of the newest dialog. */
	protected static void pressDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
