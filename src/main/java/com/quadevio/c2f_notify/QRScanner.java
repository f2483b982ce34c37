/*
 * Scans a QR code with the camera and reports it to the server for the current user and door
 * status, with a local offline queue as the fallback. onCreate sets up the scanner, and its decode
 * callback checks connectivity. With a connection, sendQrCode posts the code. Without one, the
 * scan is stored through SessionHandler as an OfflineQr after the user presses OK on a dialog, and
 * a failed request is queued the same way. The preview starts in onResume and the camera resources
 * are freed in onPause.
 */
package com.quadevio.c2f_notify;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quadevio.c2f_notify.Services.InternetCheck;
import com.quadevio.c2f_notify.Services.OfflineQr;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class QRScanner extends AppCompatActivity {
    private CodeScanner mCodeScanner;
    SessionHandler session;
    /**
     * Created once in onCreate and reused: displayLoader shows it before each request, and both
     * the success and error handlers of sendQrCode dismiss it.
     */
    private ProgressDialog pDialog;
    Button btnCancel;
    private final static String KEY_MESSAGE = "message";
    /**
     * Field of the JSON response read in sendQrCode, where 0 marks an accepted scan.
     */
    private final static String KEY_STATUS = "status";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscanner);
        setTitle("Scanning QR Code...");
        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        session = new SessionHandler(getApplicationContext());
        mCodeScanner = new CodeScanner(this, scannerView);
        btnCancel = findViewById(R.id.btnCancel);
        pDialog = new ProgressDialog(this);
        TextView textViewTitle =findViewById(R.id.textviewTitle);
        TextView textViewDetails =findViewById(R.id.textviewDetails);

        btnCancel.setOnClickListener(v -> finish());

        // The door status is captured here for the details text and the no-connection dialog text,
        // but the stored OfflineQr reads SessionHandler.DOOR_IN_OUT_STATUS again when OK is
        // pressed, so if it changes in between, one value is shown and the other is stored.
        String door= SessionHandler.DOOR_IN_OUT_STATUS;
        textViewTitle.setText("SCAN QRcode");
        String username=session.getUserDetails().getUsername();
        // This timestamp is only displayed and has a bar between date and time; queued and dialog
        // timestamps use the same pattern without the bar.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd | HH:mm:ss");
        String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
        String textStatusDetails="Username:"+username+"\nStatus: "+door+"\n"+currentDateTimeString;
        textViewDetails.setText(textStatusDetails);
        // runOnUiThread moves the handling of each decoded result onto the UI thread, where the
        // dialogs, toasts and progress dialog below are created.
        mCodeScanner.setDecodeCallback(result -> runOnUiThread(() -> {
            new InternetCheck(internet -> {
                // The check gives a nullable Boolean, so null is handled the same as no
                // connection.
                if (internet!=null && internet){
                    //Send single code
                    sendQrCode(session.getUserDetails().getUsername(),result.getText(),SessionHandler.DOOR_IN_OUT_STATUS);
                }else{
                    // No connection: store the scan locally once the user confirms
                    Toast.makeText(getApplicationContext(),"Internet Disconnected", Toast.LENGTH_LONG).show();
                    // This one value is both shown in the dialog and stored in the OfflineQr, so
                    // the queued entry records the moment of the scan.
                    String currentTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
                    // The scan is queued and the activity closes only once OK is pressed; the
                    // dialog cannot be cancelled, so back does not dismiss it without saving.
                    showMessageOKCancel( "-UNSUCCESSFUL "+door+" SCAN-\nmake sure you have INTERNET access soon.\n\n Login-ID: "+session.getUserDetails().getUsername()+"\n Time: "+currentTimeString, (dialog, which) -> {
                     session.addSingleOfflineQr(new OfflineQr(session.getUserDetails().getUsername(),result.getText(),SessionHandler.DOOR_IN_OUT_STATUS,currentTimeString));
                     finish();
                    });
                }
            });

        }));
        // Tapping the scanner view restarts the camera preview by hand, with a short toast.
        scannerView.setOnClickListener(view -> {
            mCodeScanner.startPreview();
            Toast.makeText(QRScanner.this,"Start Preview Method", Toast.LENGTH_SHORT).show();
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        mCodeScanner.startPreview();
    }
    @Override
    protected void onPause() {
        // The camera is released before super.onPause while the activity leaves the foreground,
        // and onResume starts the preview again.
        mCodeScanner.releaseResources();
        super.onPause();
    }
    //Server Calls

    private void sendQrCode(String username,String qr_code,String in_out) {
        displayLoader();

        final JSONObject request = new JSONObject();
        try {
            String KEY_USERNAME="username";
            request.put(KEY_USERNAME, username);
            String KEY_QRCODE="qr_code";
            request.put(KEY_QRCODE, qr_code);
            String KEY_IN_OUT="in_out";
            request.put(KEY_IN_OUT, in_out);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String qr_code_url=  SessionHandler.BASE_URL+"/php-server-api/qr_code_v4.php";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, qr_code_url, request,
                response -> {
                    pDialog.dismiss();
                    try {
                        Log.d("TEST3", response.toString());
                        int status=response.getInt(KEY_STATUS);
                        // A non-zero status is a rejection from the server and is not queued
                        // offline, unlike the error branch below.
                        if (status==0) {
                            System.out.println("qr:"+request);
                            String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
                            showMessageOKCancel( "-SUCCESSFUL SCAN-\n\n QRCode: "+qr_code+"\n"+response.getString("message")+"\n Time: "+currentDateTimeString,
                                    (dialog, which) -> finish());
                        }else{
                            Toast.makeText(getApplicationContext(),response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("TEST3", "Issue-" + e.getMessage());
                        Toast.makeText(getApplicationContext(),e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }, error -> {
            pDialog.dismiss();
            Log.d("TEST3", "Issue-" + error.getLocalizedMessage());
            String door= SessionHandler.DOOR_IN_OUT_STATUS;
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            // Offline entries take the time of the error as the scan time, in the same pattern as
            // the no-connection path.
            String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
            showMessageOKCancel( "-UNSUCCESSFUL "+door+" SCAN-\nmake sure you have internet access soonest.\n\n QRCode: "+qr_code+"\nTime: "+currentDateTimeString, (dialog, which) -> {
                session.addSingleOfflineQr(new OfflineQr(username,qr_code,in_out,currentDateTimeString));
                finish();
            });
        });
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }
    private void displayLoader() {
        pDialog.setMessage("Sending QR Code to Server.. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }
    /**
     * Shows a dialog with only an OK button that cannot be cancelled, so the given listener is the
     * only way out; the success and offline paths both rely on it to finish the activity.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(QRScanner.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setCancelable(false)
                .create()
                .show();
    }
}
