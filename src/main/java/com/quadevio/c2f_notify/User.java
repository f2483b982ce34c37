/*
 * Mutable holder for a username and password with plain getters and setters; each field stays null
 * until its setter is called.
 */
package com.quadevio.c2f_notify;

/**
 * The logged-in user as SessionHandler stores it.
 */
public class User {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
