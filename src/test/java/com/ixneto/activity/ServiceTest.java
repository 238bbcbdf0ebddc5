/*
 * Covers push and the update check. A started LocalService polls with the device id and posts a
 * notification whose intent leads through the logo screen and the home screen to the reader on the
 * pushed news. The boot receiver starts the service only while the push setting is on. Starting
 * home compares the app's version with the server's and offers to download a newer one.
 */
package com.ixneto.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixneto.receiver.LocalReceiver;
import com.ixneto.service.LocalService;
import com.ixneto.utils.SaveUserMsg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ServiceTest extends AppTestBase {

	@Test
	public void pushNotifiesNewsNotYetPushedAndOpensTheReaderOnTheNewsItNames() {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// startCommand with flags 0 and start id 1 runs one start of the service, as the system
		// would.
		Robolectric.buildService(LocalService.class).create().startCommand(0, 1);
		// one poll finds news 122, 127 and 130; each notification replaces the one before
		waitFor("a notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
		// The poll must identify the device by DEVICE_ID.
		assertEquals(DEVICE_ID, server.lastRequest("getPushInfo.php").optString("dev_id"));
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		String shown = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		// The notification's text must be news 130's title.
		assertEquals(ReaderTest.TITLES[0], shown);
		// The content intent opens the logo screen with the news id in "tuisong_id". The logo
		// screen passes the id to home, which opens the reader on that single id.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ShowLogoActivity.class.getName(), opened.getComponent().getClassName());
		String tid = opened.getStringExtra("tuisong_id");

		ShowLogoActivity logo = Robolectric.buildActivity(ShowLogoActivity.class, opened).setup().get();
		logo.findViewById(R.id.logo_buju).performClick();
		Intent main = nextStarted(logo);
		assertEquals(tid, main.getStringExtra("tuisong_id"));
		MainActivity home = open(MainActivity.class, main);
		Intent reader = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsInfoActivity.class.getName(), reader.getComponent().getClassName());
		assertArrayEquals(new String[] {tid}, reader.getStringArrayExtra("tid"));
		NewsInfoActivity news = open(NewsInfoActivity.class, reader);
		// The reader must show the page whose title is the text the notification showed.
		waitFor("the notified news", () -> ReaderTest.page(news, shown) != null);
	}

	@Test
	public void bootStartsThePushServiceOnlyWhilePushIsOn() {
		Context app = RuntimeEnvironment.getApplication();
		// A first boot with default settings must start LocalService. After "tuisong" is saved as
		// false, another boot starts nothing.
		new LocalReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(LocalService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
		new SaveUserMsg(app).save("tuisong", false);
		new LocalReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void aHigherVersionOnTheServerOffersTheUpdate() {
		// Server version 2, named "2.0", must make home show the update question.
		server.setVersion(2, "2.0");
		MainActivity main = startHome();
		assertEquals("发现新版本 2.0，是否更新？", dialogMessage());
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		// Accepting starts a view intent for an Android package, whose path must point to a
		// non-empty downloaded file.
		Intent install = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void theSameVersionOffersNothing() {
		startHome();
		waitFor("the version check", () -> server.lastRequest("auto_update_api.php") != null);
		// Settling after the check gives a late dialog time to appear before the test asserts that
		// none was shown.
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
