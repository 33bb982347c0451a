/*
 * Holds one BackendServer for the whole JVM, started lazily on the express.port system property or
 * 18085, and offers waitFor to poll for results that arrive on other threads.
 */
package com.jalvator.express;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/** The backend stand-in for tests: started once on the port that the pom gives URL.web. */
public final class TestBackend {
    private static BackendServer server;

    /**
     * synchronized so concurrent first calls start just one server; nothing here stops it.
     */
    public static synchronized BackendServer get() {
        if (server == null) {
            server = BackendServer.start(Integer.parseInt(System.getProperty("express.port", "18085")));
        }
        return server;
    }

    /** Runs the main looper until the condition holds; OkHttp answers on its own threads. */
    public static void waitFor(BooleanSupplier done) {
        // Ten-second deadline; each round drains the main looper so callbacks posted from OkHttp
        // threads run, then sleeps 20 ms so those threads can progress. An interrupt also fails
        // the test.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
