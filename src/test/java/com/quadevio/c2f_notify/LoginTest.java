/*
 * Drives the login screen as a user would: the dashboard's scan control sends a logged-out user to
 * RegisterActivity, credentials are typed and the button pressed, and the mock server answers
 * login.php. The tests cover a right login, a refused one and empty fields.
 */
package com.quadevio.c2f_notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

public class LoginTest extends AppTestBase {

    /**
     * A fresh, logged-out dashboard is expected to toast and start the login screen when a scan
     * control is clicked.
     */
    private RegisterActivity openLoginFromScanControl() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.cardviewCall).performClick();
        assertEquals("Please login or register first", ShadowToast.getTextOfLatestToast());
        return open(RegisterActivity.class);
    }

    private void enter(RegisterActivity register, String username, String password) {
        ((EditText) register.findViewById(R.id.etUsername)).setText(username);
        ((EditText) register.findViewById(R.id.etPassword)).setText(password);
        register.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void rightLoginIsStoredAndReturnsToDashboard() throws Exception {
        serve("{\"status\":0,\"message\":\"Login successful\"}");
        RegisterActivity register = openLoginFromScanControl();
        enter(register, "jdoe", "secret");
        SessionHandler session = new SessionHandler(app());
        // The login call answers on a background thread, so the test pumps the main looper until
        // the session reports a login.
        waitFor(session::isLoggedIn);

        RecordedRequest request = server.takeRequest();
        assertEquals("/php-server-api/login.php", request.getPath());
        assertEquals("{\"username\":\"jdoe\",\"password\":\"secret\"}", request.getBody().readUtf8());
        assertEquals("jdoe", session.getUserDetails().getUsername());
        // The stored preferences must not hold the password as a plain value, even though
        // loginUser is given it.
        assertFalse(app().getSharedPreferences("UserSession", 0).getAll().containsValue("secret"));
        assertTrue(register.isFinishing());
        // open fails unless the next started activity is the dashboard.
        open(DashboardActivity.class);
    }

    @Test
    public void wrongLoginShowsServerMessage() throws Exception {
        serve("{\"status\":1,\"message\":\"Invalid username or password\"}");
        RegisterActivity register = openLoginFromScanControl();
        enter(register, "jdoe", "wrong");
        waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new SessionHandler(app()).isLoggedIn());
        assertFalse(register.isFinishing());
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        // serve with no answers still starts the server, so any request sent would be counted.
        serve();
        RegisterActivity register = openLoginFromScanControl();
        enter(register, "jdoe", "");
        assertEquals("Password cannot be empty", ((EditText) register.findViewById(R.id.etPassword)).getError().toString());
        enter(register, "", "secret");
        assertEquals("Username cannot be empty", ((EditText) register.findViewById(R.id.etUsername)).getError().toString());
        // settle gives a stray background call time to arrive before the count is checked.
        settle();
        assertEquals(0, server.getRequestCount());
    }
}
