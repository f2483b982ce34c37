package com.quadevio.c2f_notify;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Shared by the job tests: the scan server on the port that scanpoint.url names, and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MockWebServer server;

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected SessionHandler login(String username) {
        SessionHandler session = new SessionHandler(app());
        session.loginUser(username, "secret");
        return session;
    }

    /** Starts the scan server with these answers, one per request: a JSON body or an HTTP status code. */
    protected void serve(String... answers) throws Exception {
        server = new MockWebServer();
        for (String answer : answers) {
            server.enqueue(answer.startsWith("{") ? new MockResponse().setBody(answer)
                    : new MockResponse().setResponseCode(Integer.parseInt(answer)));
        }
        server.start(URI.create(System.getProperty("scanpoint.url")).getPort());
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    /** Runs main-looper work until the condition holds, as background calls come back. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Runs main-looper work for a while, for a call whose answer changes nothing. */
    protected void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Presses a dialog button and runs what it posts. */
    protected void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the next activity that the app asked for, as Android would. */
    protected <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
