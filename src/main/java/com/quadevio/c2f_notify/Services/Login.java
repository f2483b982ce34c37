package com.quadevio.c2f_notify.Services;

/**
 * Body of login.php, sent by Gson as {"username", "password"}.
 */
public class Login {
    private final String username;
    private final String password;

    public Login(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
