/*
 * Covers the path of a push message: PushNotificationService stores the title and body in
 * SessionHandler and posts a system notification, and a dashboard shows the stored text in a
 * dialog. The positive button sends the reset call, closes the loader once the answer or failure
 * returns and opens the coming list, while the negative button only closes the dialog. The last
 * two tests check the topic subscription toasts for logged-in and logged-out users.
 */
package com.quadevio.c2f_notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import com.google.firebase.messaging.RemoteMessage;
import com.quadevio.c2f_notify.Services.PushNotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class NotificationTest extends AppTestBase {

    /**
     * Builds the data payload a RemoteMessage carries and hands it straight to the service, with
     * no messaging backend involved.
     */
    private void push(String title, String body) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("body", body);
        Robolectric.setupService(PushNotificationService.class).onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void pushIsStoredAndNotified() {
        push("Shift change", "Come at 9");
        assertEquals("Shift change", new SessionHandler(app()).getNotificationData().get("ntitle"));
        assertEquals("Come at 9", new SessionHandler(app()).getNotificationData().get("nbody"));
        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Shift change", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come at 9", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // While the screen counts as on, no wake lock is taken; turning it off below makes the
        // next push acquire and hold one.
        assertNull(ShadowPowerManager.getLatestWakeLock());

        shadowOf(app().getSystemService(PowerManager.class)).setIsScreenOn(false);
        push("Shift change", "Come at 10");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void storedNotificationIsShownOnceAndAcknowledged() throws Exception {
        serve("{\"status\":0,\"message\":\"1 notifications reset\"}");
        // The notification is saved before the dashboard is built, so the dialog must come from
        // the dashboard's setup.
        login("jdoe").saveNotificationData(true, "Shift change", "Come at 9");
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Shift change\n\nCome at 9", shadowOf(dialog).getMessage().toString());
        // Pausing and resuming must not stack a second dialog: the latest dialog is still the same
        // object.
        dashboard.pause().resume();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // The positive button is expected to show a loading dialog, call reset_notification.php,
        // toast the server's message and then open the coming list.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        AlertDialog loader = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Acknowledging.. Please wait...", shadowOf(loader).getMessage().toString());
        waitFor(() -> "1 notifications reset".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("/php-server-api/reset_notification.php", server.takeRequest().getPath());
        assertFalse(loader.isShowing());
        CustomWebView coming = open(CustomWebView.class);
        assertEquals("Coming List", coming.getTitle());
        assertEquals("https://portal.example/grid_coming4apps/?var_username=jdoe", coming.getIntent().getStringExtra("url"));
    }

    @Test
    public void failedAcknowledgeClosesLoader() throws Exception {
        // There is no serve call here, so nothing listens on the server port and the reset call
        // fails; the loader must still close.
        login("jdoe").saveNotificationData(true, "Shift change", "Come at 9");
        Robolectric.buildActivity(DashboardActivity.class).setup();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog loader = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> !loader.isShowing());
    }

    @Test
    public void noDialogWithoutNotificationAndCancelCloses() throws Exception {
        // The server runs with no answers, so a stray reset call would show up in the request
        // count.
        serve();
        SessionHandler session = login("jdoe");
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A notification saved after the dashboard was created is expected to appear once the
        // dashboard resumes.
        session.saveNotificationData(true, "Shift change", "Come at 9");
        dashboard.pause().resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // Cancel must close the dialog without sending any request to the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void loggedInDashboardSubscribesToTopics() {
        login("jdoe");
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // Runs main-looper work queued during setup, so any subscription toasts have been shown
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Subscription to topic all"));
        assertTrue(ShadowToast.showedToast("Subscription to topic jdoe"));
    }

    @Test
    public void loggedOutDashboardDoesNotSubscribe() {
        Robolectric.buildActivity(DashboardActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one toast, the login prompt, proves that no subscription toast was shown.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Please login or register first", ShadowToast.getTextOfLatestToast());
    }
}
