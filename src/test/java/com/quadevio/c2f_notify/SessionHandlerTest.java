/*
 * Checks that a fresh SessionHandler reports no user and no offline scans as null, that stored
 * scans and notification data read back, and that deleting either makes its getter return null
 * again.
 */
package com.quadevio.c2f_notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quadevio.c2f_notify.Services.OfflineQr;

import org.junit.Test;

public class SessionHandlerTest extends AppTestBase {

    @Test
    public void storedScansNotificationsAndUser() {
        SessionHandler session = new SessionHandler(app());
        assertNull(session.getUserDetails());
        assertNull(session.getOfflineQrList());

        session.addSingleOfflineQr(new OfflineQr("jdoe", "DOOR-1", "IN", "2026-12-12 08:00:00"));
        session.addSingleOfflineQr(new OfflineQr("jdoe", "DOOR-1", "OUT", "2026-12-12 17:00:00"));
        assertEquals(2, session.getOfflineQrList().size());
        session.deleteOfflineQr();
        assertNull(session.getOfflineQrList());

        session.saveNotificationData(true, "Shift change", "Come at 9");
        // The notification body is read back under the key nbody; the flag and title passed
        // alongside it are not checked.
        assertEquals("Come at 9", session.getNotificationData().get("nbody"));
        session.deleteNotificationData();
        assertNull(session.getNotificationData());
    }
}
