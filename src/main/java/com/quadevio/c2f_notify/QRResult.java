/*
 * Displays a scan result: the text passed in the qr_result extra and the stored user's trimmed
 * username. With no extras at all, both text views keep their layout content and the session is
 * not read for a user.
 */
package com.quadevio.c2f_notify;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class QRResult extends AppCompatActivity {
    SessionHandler sessionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrresult);
        setTitle("QR Scanning Result");

        sessionHandler = new SessionHandler(getApplicationContext());

        TextView textViewQRCode = findViewById(R.id.txtQRCode);
        TextView textViewUsername = findViewById(R.id.txtUsername);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            String qr_result = extras.getString("qr_result");
            textViewQRCode.setText(qr_result);

            User user = sessionHandler.getUserDetails();
            textViewUsername.setText(user.getUsername().trim());
        }
    }
}
