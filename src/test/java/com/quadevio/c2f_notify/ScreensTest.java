/*
 * Checks the screens that lead out of the app. Five list controls, two on the dashboard and three
 * on the More options screen, open CustomWebView with a fixed title and a portal path carrying the
 * username, or toast a login prompt when nobody is logged in. The tests also check the share
 * chooser, the two logo links and how the QR result screen handles its extra and the stored
 * username.
 */
package com.quadevio.c2f_notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTestBase {
    /**
     * LIST_CONTROLS, TITLES and PATHS are read by the same index; the first two controls live on
     * the dashboard and the rest on the More options screen, which is what i < 2 selects.
     */
    private static final int[] LIST_CONTROLS = {R.id.cardviewFault, R.id.cardviewComing,
            R.id.cardviewAsset, R.id.cardviewDone, R.id.cardviewHere};
    private static final String[] TITLES = {"Input Fault Parts", "Coming List", "MyAsset List", "DONE List", "HERE List"};
    private static final String[] PATHS = {"app_grid_tickets", "grid_coming4apps", "app_grid_asset", "app_grid_done", "app_grid_here"};

    /** The two list screens, the dashboard and the More options screen opened from it. */
    private Activity[] screens() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.cardviewMoreOption).performClick();
        // Index 0 is the dashboard and index 1 the screen its More option opens; that click must
        // work with nobody logged in.
        return new Activity[]{dashboard, open(AppBActivity.class)};
    }

    @Test
    public void webListsOpenForTheUser() {
        login("jdoe");
        Activity[] screens = screens();
        for (int i = 0; i < LIST_CONTROLS.length; i++) {
            screens[i < 2 ? 0 : 1].findViewById(LIST_CONTROLS[i]).performClick();
            CustomWebView list = open(CustomWebView.class);
            assertEquals(TITLES[i], list.getTitle());
            assertEquals("https://portal.example/" + PATHS[i] + "/?var_username=jdoe",
                    shadowOf((WebView) list.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void webListsNeedLoginAndMoreOptionsDoesNot() {
        Activity[] screens = screens();
        for (int i = 0; i < LIST_CONTROLS.length; i++) {
            // Each round starts with no toasts, so the prompt is proven for this control and not
            // left over from the last one.
            ShadowToast.reset();
            screens[i < 2 ? 0 : 1].findViewById(LIST_CONTROLS[i]).performClick();
            assertEquals("Please login or register first", ShadowToast.getTextOfLatestToast());
            // No activity may be started for a logged-out user.
            assertNull(shadowOf(app()).getNextStartedActivity());
        }
    }

    @Test
    public void shareOffersTheLink() {
        screens()[1].findViewById(R.id.cardviewShare).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Most Cost Saving Apps", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Sharing this link with you: http://www.company.example", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logosOpenTheSiteInChromeOrAnyBrowser() {
        Activity[] screens = screens();
        screens[0].findViewById(R.id.imageViewLogo).performClick();
        Intent chrome = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chrome.getAction());
        assertEquals("https://portal.example", chrome.getDataString());
        // The dashboard logo is expected to target one browser package directly and to start in a
        // new task.
        assertEquals("com.android.chrome", chrome.getPackage());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, chrome.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, filter);
        // With activity checks on, a start succeeds only if an installed activity matches, so the
        // fake browser registered above is needed for the More options logo.
        shadowOf(app()).checkActivities(true);
        screens[1].findViewById(R.id.imageViewLogo).performClick();
        Intent any = shadowOf(app()).getNextStartedActivity();
        assertEquals("https://portal.example/login_admin", any.getDataString());
        // That logo's intent names no package, so any matching browser can handle it.
        assertNull(any.getPackage());
    }

    @Test
    public void qrResultShowsCodeAndTrimmedUser() {
        // The username is stored with spaces around it to show that the result screen trims it.
        new SessionHandler(app()).loginUser(" jdoe ", "secret");
        Intent intent = new Intent(app(), QRResult.class).putExtra("qr_result", "DOOR-1");
        QRResult result = Robolectric.buildActivity(QRResult.class, intent).setup().get();
        assertEquals("DOOR-1", ((TextView) result.findViewById(R.id.txtQRCode)).getText().toString());
        assertEquals("jdoe", ((TextView) result.findViewById(R.id.txtUsername)).getText().toString());

        // With no intent extra and the same session still logged in, both fields are expected to
        // fall back to fixed texts rather than the stored user.
        result = Robolectric.buildActivity(QRResult.class).setup().get();
        assertEquals("QR code", ((TextView) result.findViewById(R.id.txtQRCode)).getText().toString());
        assertEquals("Username", ((TextView) result.findViewById(R.id.txtUsername)).getText().toString());
    }
}
