/*
 * Checks that each call of Api's service reaches its own path under /php-server-api/ with the
 * expected HTTP method and body. The mock server gets one canned JSON answer per call, and each
 * answer's message repeats the path, so the checks also prove that calls and answers pair up in
 * order.
 */
package com.quadevio.c2f_notify;

import static org.junit.Assert.assertEquals;

import com.quadevio.c2f_notify.Services.Api;
import com.quadevio.c2f_notify.Services.Login;
import com.quadevio.c2f_notify.Services.OfflineQr;

import org.junit.Test;

import java.util.Collections;

import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Call;

public class ApiTest extends AppTestBase {

    /**
     * Executes the call synchronously and then takes the next recorded request; because each call
     * finishes before the next begins, the recorded requests come back in call order.
     */
    private void assertReaches(Call<String> call, String method, String path, String body) throws Exception {
        assertEquals("{\"status\":0,\"message\":\"" + path + "\"}", call.execute().body());
        RecordedRequest request = server.takeRequest();
        assertEquals(method + " /php-server-api/" + path, request.getMethod() + " " + request.getPath());
        assertEquals(body, request.getBody().readUtf8());
    }

    @Test
    public void eachCallReachesItsEndpoint() throws Exception {
        String[] paths = {"login.php", "qr_clock_reg_verify.php", "reset_notification.php", "qr_code_array.php", "notify.php"};
        String[] answers = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            answers[i] = "{\"status\":0,\"message\":\"" + paths[i] + "\"}";
        }
        serve(answers);
        Api.ApiInterface api = Api.getService();
        assertReaches(api.login(new Login("jdoe", "secret")), "POST", "login.php", "{\"username\":\"jdoe\",\"password\":\"secret\"}");
        assertReaches(api.qrClockRegVerify("DOOR-1"), "POST", "qr_clock_reg_verify.php", "DOOR-1");
        // The reset call is a GET, so its recorded body is empty.
        assertReaches(api.resetNotificationTable(), "GET", "reset_notification.php", "");
        assertReaches(api.sendOfflineQrList(Collections.singletonList(new OfflineQr("jdoe", "DOOR-1", "IN", "2026-12-12 08:00:00"))),
                "POST", "qr_code_array.php", "[{\"username\":\"jdoe\",\"qr_code\":\"DOOR-1\",\"in_out\":\"IN\",\"time\":\"2026-12-12 08:00:00\"}]");
        assertReaches(api.sendNotification(Collections.singletonMap("title", "Shift")), "POST", "notify.php", "{\"title\":\"Shift\"}");
    }
}
