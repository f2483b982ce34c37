/*
 * Main screen after login: on creation it updates the security provider, tries to upload QR scans
 * stored while offline and subscribes the user to push topics, then wires cards that start the QR
 * scanner, open web lists or open the secondary menu. Every scan button first writes its mode into
 * the static SessionHandler.DOOR_IN_OUT_STATUS, then goes through loadQrScanner, which starts
 * QRScanner only when camera permission is held and otherwise asks for it;
 * onRequestPermissionsResult resumes that path. Each onResume checks the session for a stored
 * notification and shows it once; acknowledging it shows pDialog and calls resetNotificationTable,
 * whose callback dismisses the dialog and opens the Coming list.
 */
package com.quadevio.c2f_notify;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quadevio.c2f_notify.Services.Api;
import com.quadevio.c2f_notify.Services.InternetCheck;
import com.quadevio.c2f_notify.Services.OfflineQr;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardActivity extends AppCompatActivity {

    /**
     * JSON keys read from both server responses; a status of 0 is treated as success.
     */
    private final String KEY_STATUS = "status";
    private final String KEY_MESSAGE = "message";
    private final String webSiteUrl = "https://portal.example";
    /**
     * Prefixes for the Coming and Fault web lists; the logged-in username is appended to form the
     * full address.
     */
    private final String ComingWebViewUrl = webSiteUrl + "/grid_coming4apps/?var_username=";
    private final String FaultWebViewUrl = webSiteUrl + "/app_grid_tickets/?var_username=";
    private ProgressDialog pDialog;
    private SessionHandler session;
    /**
     * Last notification dialog shown, kept so a new one can dismiss it first and only one is on
     * screen.
     */
    private AlertDialog alertDialog;


    /**
     * Tags the camera permission request so onRequestPermissionsResult can pick out its answer.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // Upgrade Google Play Security Provider
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            Log.d("SSL", Objects.requireNonNull(e.getMessage()));
        }

        session = new SessionHandler(getApplicationContext());

        // Called after the session is built since both methods read it; the upload runs only when
        // a stored list exists and a connection is reported.
        uploadOfflineQrToServer();
        subscribeNotification();

        ImageView imageViewLogo = findViewById(R.id.imageViewLogo);
        CardView cardviewCall = findViewById(R.id.cardviewCall);
        CardView cardviewHere = findViewById(R.id.cardviewHere);
        CardView cardviewDone = findViewById(R.id.cardviewDone);
        CardView cardviewMoreOption = findViewById(R.id.cardviewMoreOption);
        CardView cardviewFault = findViewById(R.id.cardviewFault);
        CardView cardviewComing = findViewById(R.id.cardviewComing);

        Button cardviewCheckIN = findViewById(R.id.cardviewCheckIN);
        Button cardviewCheckOUT = findViewById(R.id.cardviewCheckOUT);

        /* Initialize Progress Dialog */
        pDialog = new ProgressDialog(this);

        imageViewLogo.setOnClickListener(v -> {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webSiteUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.chrome");

            // Chrome is preferred; if starting it throws, the package is cleared and any browser
            // may open the address.
            try {
                getApplicationContext().startActivity(intent);
            } catch (Exception ex) {
                intent.setPackage(null);
                getApplicationContext().startActivity(intent);
            }
        });


        /* Scan QR CALL */
        cardviewCall.setOnClickListener(v -> {
            // The mode is stored in a static field before the login check, so it is set even when
            // the user is sent to registration; unlike the web list cards, logged-out users here
            // are also taken to RegisterActivity.
            SessionHandler.DOOR_IN_OUT_STATUS = "CALL";
            if (session.isLoggedIn()) {
                loadQrScanner();
            } else {
                Toast.makeText(this, "Please login or register first", Toast.LENGTH_LONG).show();

                Intent i = new Intent(this, RegisterActivity.class);
                startActivity(i);
            }
        });

        /* Scan QR HERE */
        cardviewHere.setOnClickListener(v -> {
            SessionHandler.DOOR_IN_OUT_STATUS = "HERE";
            if (session.isLoggedIn()) {
                loadQrScanner();
            } else {
                Toast.makeText(this, "Please login or register first", Toast.LENGTH_LONG).show();

                Intent i = new Intent(this, RegisterActivity.class);
                startActivity(i);
            }
        });

        /* Scan QR DONE */
        cardviewDone.setOnClickListener(v -> {
            SessionHandler.DOOR_IN_OUT_STATUS = "DONE";
            if (session.isLoggedIn()) {
                loadQrScanner();
            } else {
                Toast.makeText(this, "Please login or register first", Toast.LENGTH_LONG).show();

                Intent i = new Intent(this, RegisterActivity.class);
                startActivity(i);
            }
        });

        /*More OPTIONS*/
        cardviewMoreOption.setOnClickListener(v -> {

            // Opens AppBActivity without a login check; that screen checks the session per button
            // itself.
            Intent i = new Intent(this, AppBActivity.class);
            startActivity(i);

        });

        /*FAULT*/
        cardviewFault.setOnClickListener(v -> {
            if (session.isLoggedIn()) {
                Log.d("User", FaultWebViewUrl + session.getUserDetails().getUsername());
                Intent i = new Intent(this, CustomWebView.class);
                // With username user1 the url extra ends in var_username=user1.
                i.putExtra("url", FaultWebViewUrl + session.getUserDetails().getUsername());
                i.putExtra("activityTitle", "Input Fault Parts");
                startActivity(i);
            } else {
                Toast.makeText(this, "Please login or register first", Toast.LENGTH_LONG).show();
            }
        });

        /*COMING*/
        cardviewComing.setOnClickListener(v -> {
            if (session.isLoggedIn()) {
                Log.d("Coming", ComingWebViewUrl + session.getUserDetails().getUsername());
                Intent i = new Intent(this, CustomWebView.class);
                i.putExtra("url", ComingWebViewUrl + session.getUserDetails().getUsername());
                i.putExtra("activityTitle", "Coming List");
                startActivity(i);
            } else {
                Toast.makeText(this, "Please login or register first", Toast.LENGTH_LONG).show();
            }
        });

        /* Scan QR CHECK IN */
        cardviewCheckIN.setOnClickListener(v -> {
            SessionHandler.DOOR_IN_OUT_STATUS = "IN";
            if (session.isLoggedIn()) {
                loadQrScanner();
            } else {
                Toast.makeText(this, "Please login or register first", Toast.LENGTH_LONG).show();

                Intent i = new Intent(this, RegisterActivity.class);
                startActivity(i);
            }
        });

        /* Scan QR CHECK OUT */
        cardviewCheckOUT.setOnClickListener(v -> {
            SessionHandler.DOOR_IN_OUT_STATUS = "OUT";
            if (session.isLoggedIn()) {
                loadQrScanner();
            } else {
                Toast.makeText(this, "Please login or register first", Toast.LENGTH_LONG).show();

                Intent i = new Intent(this, RegisterActivity.class);
                startActivity(i);
            }
        });

    }

    /**
     * Single entry to the scanner for all five scan buttons; if permission is missing it only
     * asks, and the grant callback calls back here to start the scanner.
     */
    private void loadQrScanner() {
        if (checkPermission()) {
            Intent i = new Intent(this, QRScanner.class);
            startActivity(i);
        } else {
            requestPermission();
        }
    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array, as when the request is interrupted, is handled as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Permission Granted", Toast.LENGTH_SHORT).show();
                    // Re-enters loadQrScanner, which re-checks the permission before starting
                    // QRScanner.
                    loadQrScanner();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    // Runtime permissions exist only from Android M, so the explanation dialog is
                    // offered only there; pressing OK requests again and its answer returns to
                    // this method, so the user can repeat until they grant or cancel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            showMessageOKCancel((dialog, which) -> requestPermission());
                        }
                    }
                }
                break;
        }
    }

    private void showMessageOKCancel(DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(DashboardActivity.this)
                .setMessage("You need to allow access permissions")
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /* Upload offline QR to Server */
    public void uploadOfflineQrToServer() {
        Log.d("TEST2", "Before Deleting:");
        // Nothing is attempted when no offline list is stored.
        if (session.getOfflineQrList() != null) {
            new InternetCheck(internet -> {
                if (internet != null && internet) {
                    // The list is read again inside the callback, so it reflects the session at
                    // the moment a connection is confirmed; a null or false answer leaves it
                    // stored for the next onCreate.
                    sendOfflineQrList(session.getOfflineQrList());
                }
            });
        }
    }

    /* Send Offline QR to Server */
    private void sendOfflineQrList(final List<OfflineQr> offlineQrList) {
        // Sends the whole stored list in one call; the body is parsed as a JSON object carrying
        // status and message.
        Call<String> response = Api.getService().sendOfflineQrList(offlineQrList);
        response.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    assert response.body() != null;
                    Log.d("TEST3", response.body());
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObjectgson = parser.parse(response.body()).getAsJsonObject();
                    Log.d("TEST3-", jsonObjectgson.get(KEY_MESSAGE).getAsString());
                    // Only status 0 clears the stored scans; any other status, a parse error or a
                    // network failure keeps them to be sent again on a later upload.
                    if (jsonObjectgson.get(KEY_STATUS).getAsInt() == 0) {
                        Log.d("TEST3-", jsonObjectgson.get(KEY_STATUS).getAsString());
                        session.deleteOfflineQr();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.d("TEST4", Objects.requireNonNull(ex.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(DashboardActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                Log.d("TEST5", Objects.requireNonNull(t.getMessage()));
            }
        });
    }


    public void subscribeNotification() {
        if (session.isLoggedIn()) {
            String all = "all";
            // Two independent subscriptions, the shared all topic and a topic named after the
            // username, so the server can address everyone or one user; only success is listened
            // for, so a failed subscription shows nothing.
            FirebaseMessaging.getInstance().subscribeToTopic(all)

                    .addOnSuccessListener(aVoid -> {
                        Log.d("TEST", "Subscription to topic " + all + " Successful");
                        Toast.makeText(getApplicationContext(), "Subscription to topic " + all, Toast.LENGTH_LONG).show();

                    });
            String username = session.getUserDetails().getUsername();
            FirebaseMessaging.getInstance().subscribeToTopic(username)

                    .addOnSuccessListener(aVoid -> {
                        Log.d("TEST", "Subscription to topic " + username + " Successful");
                        Toast.makeText(getApplicationContext(), "Subscription to topic " + username, Toast.LENGTH_LONG).show();
                    });
        } else {
            Toast.makeText(this, "Please login or register first", Toast.LENGTH_LONG).show();
        }

    }

    /* Reset Notification Table */
    public void resetNotificationTable() {
        Call<String> response = Api.getService().resetNotificationTable();
        response.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // The loader is dismissed first so it closes whether the body parses or not.
                    pDialog.dismiss();

                    // Navigation to the Coming list happens before the body is parsed, so it still
                    // opens if parsing throws.
                    if (session.isLoggedIn()) {
                        Log.d("Coming", ComingWebViewUrl + session.getUserDetails().getUsername());
                        Intent i = new Intent(DashboardActivity.this, CustomWebView.class);
                        i.putExtra("url", ComingWebViewUrl + session.getUserDetails().getUsername());
                        i.putExtra("activityTitle", "Coming List");
                        startActivity(i);
                    } else {
                        Toast.makeText(DashboardActivity.this, "Please login or register first", Toast.LENGTH_SHORT).show();
                    }

                    assert response.body() != null;
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObjectgson = parser.parse(response.body()).getAsJsonObject();
                    Log.d("TEST-RESET NOTIFICATION", jsonObjectgson.get(KEY_MESSAGE).getAsString());
                    // A status of 0 shows the server message as a toast; other statuses are only
                    // logged.
                    if (jsonObjectgson.get(KEY_STATUS).getAsInt() == 0) {
                        Log.d("TEST-RESET NOTIFICATION", jsonObjectgson.get(KEY_STATUS).getAsString());
                        Toast.makeText(DashboardActivity.this, jsonObjectgson.get(KEY_MESSAGE).getAsString(), Toast.LENGTH_LONG).show();

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.d("TEST4", Objects.requireNonNull(ex.getMessage()));

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Dismissed on failure as well, since displayLoader made it non-cancelable and
                // nothing else here would close it.
                pDialog.dismiss();
                Toast.makeText(DashboardActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Shown non-cancelable so the user waits for resetNotificationTable; both of that call's
     * callbacks dismiss it.
     */
    private void displayLoader() {
        pDialog.setMessage("Acknowledging.. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void showNotificationDialog() {

        // With no notification data stored in the session, nothing is shown.
        if (session.getNotificationData() != null) {
            Map<String, String> notification = session.getNotificationData();
            String title = notification.get("ntitle");
            String body = notification.get("nbody");

            assert title != null;
            Log.d("TEST", "Title and Body " + title + " : " + body);
            // Deleted before showing, so the same notification does not reappear on the next
            // onResume even if the user cancels.
            session.deleteNotificationData();

            if (alertDialog != null)
                alertDialog.dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(title + "\n\n" + body);
            // Acknowledge shows the loader then calls the server; Cancel just closes, and the
            // stored data is already gone either way.
            builder.setPositiveButton("Acknowledge", (dialog, which) -> {
                displayLoader();
                resetNotificationTable();
            });

            builder.setNegativeButton("Cancel", null);

            builder.create();
            // builder.show() creates and shows its own dialog; that one is kept in alertDialog so
            // the next call can dismiss it.
            alertDialog = builder.show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume lets a notification stored while the screen was in the
        // background appear when the user returns.
        showNotificationDialog();
    }
}
