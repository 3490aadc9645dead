package com.torvifen.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the content server replacement for one test and points the app's plain-http requests at
 * it through the JVM's proxy settings.
 */
public class ServerRule extends ExternalResource {

    public ContentServer server;
    private HttpServer fixedServer;

    @Override
    public void before() throws Exception {
        start(Paths.get(ContentServer.DEFAULT_DATA));
    }

    public void start(Path data) throws Exception {
        after();
        server = new ContentServer(0, data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
    }

    @Override
    public void after() {
        if (server != null) {
            server.stop();
        }
        if (fixedServer != null) {
            fixedServer.stop(0);
            fixedServer = null;
        }
    }

    /**
     * Answers every request with this body in place of the API's JSON.
     */
    public void answer(String body) throws Exception {
        after();
        fixedServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixedServer.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        fixedServer.start();
        System.setProperty("http.proxyPort", String.valueOf(fixedServer.getAddress().getPort()));
    }

    /**
     * Stops the server and points the proxy at a closed port, so that connections are refused.
     */
    public void refuse() throws Exception {
        after();
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
    }

    /**
     * Runs the step while connections are taken but not answered, then drops them and gives their
     * errors a second to arrive.
     */
    public void dropConnectionsAfter(Runnable step) throws Exception {
        after();
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            step.run();
        }
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Waits for the no-connection dialog that a screen opens on a connection error.
     */
    public static AlertDialog noConnectionDialog(Activity activity) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()
                .equals(activity.getString(R.string.no_connection_message)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks the view and lets the screen lay itself out again, as before a person's next tap.
     */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, as the answers come from Volley's threads.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
