/*
 * Exercises the scan flow from the dashboard to QRScanner: each scan control opens the scanner for
 * its own status, a synthetic camera frame carrying a QR code is fed to the scanner view, and the
 * mock server decides the outcome. An accepted scan is posted to qr_code_v4.php and confirmed in a
 * dialog, and a refused one toasts the server message. An unreachable server or an HTTP error
 * stores the scan in the offline list. The last test walks the camera permission being denied,
 * asked again and granted.
 */
package com.quadevio.c2f_notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import okhttp3.mockwebserver.RecordedRequest;

public class ScanTest extends AppTestBase {
    /**
     * CONTROLS and DOORS are parallel arrays: the control at index i must put the status at index
     * i into the scanner's details.
     */
    private static final int[] CONTROLS = {R.id.cardviewCall, R.id.cardviewHere, R.id.cardviewDone,
            R.id.cardviewCheckIN, R.id.cardviewCheckOUT};
    private static final String[] DOORS = {"CALL", "HERE", "DONE", "IN", "OUT"};

    private DashboardActivity dashboard() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** Opens the scanner from the Check in button, the camera allowed. */
    private QRScanner openScanner() {
        login("jdoe");
        // Granting the camera up front lets the click open the scanner without a permission
        // request.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        dashboard().findViewById(R.id.cardviewCheckIN).performClick();
        return open(QRScanner.class);
    }

    /** Hands the scanner a camera frame (NV21) showing a QR code. */
    private void showCode(QRScanner scanner, String code) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        // An NV21 frame of 240 by 240 holds 57600 luma bytes followed by 28800 chroma bytes, 86400
        // in all; filling with 128 makes the chroma neutral gray.
        byte[] frame = new byte[240 * 240 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Only the luma plane is drawn: dark modules become 0 and light ones 255, so the
                // decoder sees black on white.
                frame[y * 240 + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        ((CodeScannerView) scanner.findViewById(R.id.scanner_view)).previewFrame(frame, 240, 240);
    }

    private AlertDialog dialogSaying(String start) throws Exception {
        // Waits for a dialog whose message starts with the given heading, since the scan answer
        // arrives on a background thread.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(start));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void eachScanControlOpensScannerForItsDoor() {
        login("jdoe");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        DashboardActivity dashboard = dashboard();
        for (int i = 0; i < CONTROLS.length; i++) {
            dashboard.findViewById(CONTROLS[i]).performClick();
            QRScanner scanner = open(QRScanner.class);
            String details = ((TextView) scanner.findViewById(R.id.textviewDetails)).getText().toString();
            // The details text is expected to begin with the username line and then the status
            // line for the clicked control.
            assertTrue(details, details.startsWith("Username:jdoe\nStatus: " + DOORS[i] + "\n"));
        }
    }

    @Test
    public void onlineScanIsSentAndConfirmed() throws Exception {
        serve("{\"status\":0,\"message\":\"IN recorded for jdoe\"}");
        QRScanner scanner = openScanner();
        showCode(scanner, "DOOR-1");
        AlertDialog dialog = dialogSaying("-SUCCESSFUL SCAN-");

        RecordedRequest request = server.takeRequest();
        assertEquals("/php-server-api/qr_code_v4.php", request.getPath());
        assertEquals("{\"username\":\"jdoe\",\"qr_code\":\"DOOR-1\",\"in_out\":\"IN\"}", request.getBody().readUtf8());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("QRCode: DOOR-1\nIN recorded for jdoe"));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void refusedScanToastsServerMessage() throws Exception {
        serve("{\"status\":1,\"message\":\"QR code DOOR-9 is not a registered clock\"}");
        QRScanner scanner = openScanner();
        showCode(scanner, "DOOR-9");
        waitFor(() -> "QR code DOOR-9 is not a registered clock".equals(ShadowToast.getTextOfLatestToast()));
        // A refused scan is not kept for later: the offline list stays null, not empty.
        assertNull(new SessionHandler(app()).getOfflineQrList());
    }

    @Test
    public void scanIsStoredWhenServerIsDown() throws Exception {
        // Without serve nothing listens on the port, so the scan is expected to end in the
        // unsuccessful dialog and the disconnect toast.
        QRScanner scanner = openScanner();
        showCode(scanner, "DOOR-1");
        AlertDialog dialog = dialogSaying("-UNSUCCESSFUL IN SCAN-");
        assertEquals("Internet Disconnected", ShadowToast.getTextOfLatestToast());
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertTrue(scanner.isFinishing());
        String stored = new Gson().toJson(new SessionHandler(app()).getOfflineQrList());
        // The time is not fixed, so only its shape is matched: digits and dashes, a space, then
        // digits and colons.
        assertTrue(stored, stored.matches("\\[\\{\"username\":\"jdoe\",\"qr_code\":\"DOOR-1\",\"in_out\":\"IN\",\"time\":\"[-0-9]+ [:0-9]+\"}]"));
    }

    @Test
    public void scanIsStoredWhenServerAnswersAnError() throws Exception {
        // A 500 answer has no JSON body, yet it must end the same way as an unreachable server,
        // with the scan stored.
        serve("500");
        QRScanner scanner = openScanner();
        showCode(scanner, "DOOR-1");
        press(dialogSaying("-UNSUCCESSFUL IN SCAN-"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(scanner.isFinishing());
        assertEquals(1, new SessionHandler(app()).getOfflineQrList().size());
    }

    /** Answers the permission request that the dashboard started, as the system does. */
    private void answerCameraRequest(DashboardActivity dashboard, int result) {
        // Without the camera granted, the click is expected to start the system permission
        // request, which the test answers by hand.
        Intent request = shadowOf(app()).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        shadowOf(dashboard).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    @Test
    public void cameraPermissionIsAskedAgainWhenDenied() {
        login("jdoe");
        DashboardActivity dashboard = dashboard();
        dashboard.findViewById(R.id.cardviewHere).performClick();
        answerCameraRequest(dashboard, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to allow access permissions", shadowOf(dialog).getMessage().toString());

        // The dialog's positive button is expected to ask for the permission again, giving a
        // second request to answer.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        answerCameraRequest(dashboard, PackageManager.PERMISSION_GRANTED);
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        open(QRScanner.class);
    }
}
