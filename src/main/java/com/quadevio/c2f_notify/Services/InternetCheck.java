package com.quadevio.c2f_notify.Services;

import android.os.AsyncTask;

import com.quadevio.c2f_notify.SessionHandler;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Tells whether the scan server can be reached: opens a socket to the host and port of
 * SessionHandler.BASE_URL off the main thread, then hands the answer to the consumer on it.
 */
public class InternetCheck extends AsyncTask<Void, Void, Boolean> {
    private final Consumer mConsumer;

    public interface Consumer {
        void accept(Boolean internet);
    }

    public InternetCheck(Consumer consumer) {
        mConsumer = consumer;
        execute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try (Socket socket = new Socket()) {
            URI uri = URI.create(SessionHandler.BASE_URL);
            int port = uri.getPort() != -1 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
            socket.connect(new InetSocketAddress(uri.getHost(), port), 1500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean internet) {
        mConsumer.accept(internet);
    }
}
