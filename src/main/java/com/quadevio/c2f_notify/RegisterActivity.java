/*
 * Reads a username and password, refuses to send either one empty, and posts them to the login
 * endpoint through Api's Retrofit service. The answer body is parsed as JSON: status 0 stores the
 * user via SessionHandler and replaces the task with a new dashboard, while any other status
 * toasts the server's message. A body that cannot be parsed or lacks these keys ends in a toast
 * with the HTTP code, and a transport failure toasts the exception message.
 */
package com.quadevio.c2f_notify;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quadevio.c2f_notify.Services.Api;
import com.quadevio.c2f_notify.Services.Login;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login screen opened by the dashboard for a logged-out user; a right login is stored in the
 * session and a fresh dashboard is opened for it.
 */
public class RegisterActivity extends AppCompatActivity {
    private final String KEY_STATUS = "status";
    private final String KEY_MESSAGE = "message";
    private SessionHandler session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitle("Login");
        session = new SessionHandler(getApplicationContext());

        EditText etUsername = findViewById(R.id.etUsername);
        EditText etPassword = findViewById(R.id.etPassword);
        Button btnLogin = findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(v -> {
            // The username is trimmed but the password is sent exactly as typed, so spaces in or
            // around it count.
            String username = etUsername.getText().toString().trim();
            String password = etPassword.getText().toString();
            // The username is checked first, so with both fields empty only its field shows an
            // error and nothing is sent.
            if (username.isEmpty()) {
                etUsername.setError("Username cannot be empty");
            } else if (password.isEmpty()) {
                etPassword.setError("Password cannot be empty");
            } else {
                login(username, password);
            }
        });
    }

    private void login(String username, String password) {
        Api.getService().login(new Login(username, password)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JsonParser parser = new JsonParser();
                    // A null body, as on an HTTP error answer, or a body that is not a JSON object
                    // throws here and lands in the catch below.
                    JsonObject jsonObjectgson = parser.parse(response.body()).getAsJsonObject();
                    if (jsonObjectgson.get(KEY_STATUS).getAsInt() == 0) {
                        session.loginUser(username, password);
                        Intent i = new Intent(RegisterActivity.this, DashboardActivity.class);
                        // A new dashboard runs its creation-time work for the user now logged in.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(RegisterActivity.this, jsonObjectgson.get(KEY_MESSAGE).getAsString(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(RegisterActivity.this, "Login failed: " + response.code(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached when no HTTP answer arrived at all, such as a refused connection; the
                // toast shows the exception text.
                Toast.makeText(RegisterActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
