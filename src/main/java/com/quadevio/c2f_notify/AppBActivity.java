/*
 * Secondary menu screen: it builds intents from fixed strings and the stored session, opening a
 * browser from the logo, a share chooser, and three CustomWebView screens whose address is a fixed
 * prefix plus the logged-in username. SessionHandler is created once in onCreate, and each list
 * button consults it at click time, so a login made after the screen opened is still seen. Nothing
 * comes back to this activity; every button hands off to another activity or shows a toast.
 */
package com.quadevio.c2f_notify;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.util.Objects;

public class AppBActivity extends AppCompatActivity {
    private final String webSiteUrl = "https://portal.example";
    /**
     * Each list prefix ends in the var_username query parameter, so the click handlers only append
     * the username to get a full address.
     */
    private final String AssetWebViewUrl = webSiteUrl + "/app_grid_asset/?var_username=";
    private final String DoneWebViewUrl = webSiteUrl + "/app_grid_done/?var_username=";
    private final String HereWebViewUrl = webSiteUrl + "/app_grid_here/?var_username=";
    private SessionHandler session;

    /**
     * Fixed text and subject for the share chooser; neither depends on the session, so sharing
     * works while logged out.
     */
    private final String shareBody = "Sharing this link with you: http://www.company.example";
    private final String shareSubject = "Most Cost Saving Apps";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bapp);

        // Upgrade Google Play Security Provider
        try {
            // Updates the device security provider before any network use; on failure the error is
            // only logged and the screen carries on with the existing provider.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            Log.d("SSL", Objects.requireNonNull(e.getMessage()));
        }

        session = new SessionHandler(getApplicationContext());

        ImageView imageViewLogo = findViewById(R.id.imageViewLogo);
        Button cardviewAsset = findViewById(R.id.cardviewAsset);
        Button cardviewHere = findViewById(R.id.cardviewHere);
        Button cardviewDone = findViewById(R.id.cardviewDone);
        Button cardviewShare = findViewById(R.id.cardviewShare);

        imageViewLogo.setOnClickListener(v -> {

            String urlString = "https://portal.example/login_admin";

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            // The intent is started from the application context rather than the activity, which
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.chrome");

            // Chrome is tried first; if that start throws, for example because Chrome is not
            // installed, the package restriction is cleared and the same intent goes to any app
            // that handles the address.
            try {
                getApplicationContext().startActivity(intent);
            } catch (Exception ex) {
                intent.setPackage(null);
                getApplicationContext().startActivity(intent);
            }
        });

        cardviewShare.setOnClickListener(v -> {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        });



        /* ASSETS*/
        cardviewAsset.setOnClickListener(v -> {
            // The session is read at click time; logged-out users get a toast and stay on this
            // screen rather than being sent to registration.
            if (session.isLoggedIn()) {
                Log.d("Joblist", AssetWebViewUrl + session.getUserDetails().getUsername());
                Intent i = new Intent(this, CustomWebView.class);
                // CustomWebView receives the full address and its title through the url and
                // activityTitle extras; with username user1 the url ends in var_username=user1.
                i.putExtra("url", AssetWebViewUrl + session.getUserDetails().getUsername());
                i.putExtra("activityTitle", "MyAsset List");
                startActivity(i);
            } else {
                Toast.makeText(this, "Please login or register first", Toast.LENGTH_LONG).show();
            }
        });

        /* DONE LIST */
        cardviewDone.setOnClickListener(v -> {
            if (session.isLoggedIn()) {
                Log.d("Not Done", DoneWebViewUrl + session.getUserDetails().getUsername());
                Intent i = new Intent(this, CustomWebView.class);
                i.putExtra("url", DoneWebViewUrl + session.getUserDetails().getUsername());
                i.putExtra("activityTitle", "DONE List");
                startActivity(i);
            } else {
                Toast.makeText(this, "Please login or register first", Toast.LENGTH_LONG).show();
            }
        });

        /* HERE LIST */
        cardviewHere.setOnClickListener(v -> {
            if (session.isLoggedIn()) {
                Log.d("Here", HereWebViewUrl + session.getUserDetails().getUsername());
                Intent i = new Intent(this, CustomWebView.class);
                i.putExtra("url", HereWebViewUrl + session.getUserDetails().getUsername());
                i.putExtra("activityTitle", "HERE List");
                startActivity(i);
            } else {
                Toast.makeText(this, "Please login or register first", Toast.LENGTH_LONG).show();
            }
        });

    }
}
