/*
 * Serves files over HTTP on the port of the consent screen's vendor list address and polls for
 * results. Each request path is answered with the file of the same path under stubs/vendorlist,
 * relative to the working directory. Missing files get a 404. waitFor polls a condition while
 * draining the main looper, because the download's result only runs there when the looper is
 * idled.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Serves stubs/vendorlist at the address the consent screen downloads from, as the README's
 * http.server does, and waits on the main looper for the download's result.
 */
final class VendorlistServer {

    private VendorlistServer() {
    }

    static HttpServer start(final Context context) throws IOException {
        // Only the port is taken from the address. The server listens on every interface, and the
        // request path picks the file.
        final int port = new URL(context.getString(R.string.aatkit_cmp_vendorlist_address)).getPort();
        final HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            final File file = new File("stubs/vendorlist", exchange.getRequestURI().getPath());
            final byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 tells HttpExchange there is no body, whereas 0 would mean a chunked
            // body.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static void waitFor(final BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about five seconds). Each round idles the main
        // looper so posted results run on the test thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(condition.getAsBoolean());
    }
}
