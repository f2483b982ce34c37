/*
 * Checks that starting DashboardActivity uploads stored offline scans as one JSON array to
 * qr_code_array.php and clears them only when the reply has status 0. A status-1 reply or a 500
 * leaves both scans stored, and with no scans no request is sent. Each test queues its replies
 * with serve, then reads what reached the mock server.
 */
package com.quadevio.c2f_notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quadevio.c2f_notify.Services.OfflineQr;

import org.junit.Test;
import org.robolectric.Robolectric;

import okhttp3.mockwebserver.RecordedRequest;

public class UploadTest extends AppTestBase {

    /**
     * Logs in as jdoe and stores an IN and an OUT scan at the same door, the pair every upload
     * test sends.
     */
    private SessionHandler storeTwoScans() {
        SessionHandler session = login("jdoe");
        session.addSingleOfflineQr(new OfflineQr("jdoe", "DOOR-1", "IN", "2026-12-12 08:00:00"));
        session.addSingleOfflineQr(new OfflineQr("jdoe", "DOOR-1", "OUT", "2026-12-12 17:00:00"));
        return session;
    }

    @Test
    public void storedScansAreUploadedAndDeleted() throws Exception {
        serve("{\"status\":0,\"message\":\"2 of 2 scans saved\"}");
        SessionHandler session = storeTwoScans();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // The list turns null only after the reply is handled, so the test waits on it before
        // reading the request.
        waitFor(() -> session.getOfflineQrList() == null);

        RecordedRequest request = server.takeRequest();
        assertEquals("/php-server-api/qr_code_array.php", request.getPath());
        // The array keeps the order the scans were added, each with username, qr_code, in_out and
        // time.
        assertEquals("[{\"username\":\"jdoe\",\"qr_code\":\"DOOR-1\",\"in_out\":\"IN\",\"time\":\"2026-12-12 08:00:00\"},"
                + "{\"username\":\"jdoe\",\"qr_code\":\"DOOR-1\",\"in_out\":\"OUT\",\"time\":\"2026-12-12 17:00:00\"}]",
                request.getBody().readUtf8());
    }

    @Test
    public void storedScansAreKeptUnlessAccepted() throws Exception {
        serve("{\"status\":1,\"message\":\"0 of 2 scans saved\"}", "500");
        SessionHandler session = storeTwoScans();
        // Each start sends one request, answered first by the status-1 body and then by the 500;
        // both scans must survive each.
        for (int call = 0; call < 2; call++) {
            Robolectric.buildActivity(DashboardActivity.class).setup();
            server.takeRequest();
            settle();
            assertEquals(2, session.getOfflineQrList().size());
        }
    }

    @Test
    public void nothingIsSentWithoutStoredScans() throws Exception {
        serve();
        login("jdoe");
        Robolectric.buildActivity(DashboardActivity.class).setup();
        settle();
        // With nothing stored the dashboard must not contact the server, and the list stays null
        // rather than empty.
        assertEquals(0, server.getRequestCount());
        assertNull(new SessionHandler(app()).getOfflineQrList());
    }
}
