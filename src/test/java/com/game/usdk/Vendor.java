package com.game.usdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.game.usdk.stubs.VendorServer;
import com.game.usdk.xutils.http.net.SDKNetworkApi;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the vendor stand-in, started once per test JVM on a free port with the SDK pointed
 * at it, and waiting on the paused main looper. Views and event extras come from the example
 * game's helpers.
 */
public final class Vendor {

    private static VendorServer server;
    public static File activities;

    public static VendorServer start() throws IOException {
        // Started once per JVM; later calls return the same server and keep the same activities
        // file.
        if (server == null) {
            activities = File.createTempFile("activities", ".json");
            // Port 0 lets the system choose a free port.
            server = new VendorServer(0, activities);
            server.start();
            System.setProperty(SDKNetworkApi.PROPERTY_SERVER, server.getAddress());
        }
        return server;
    }

    /** The next activity push answers with this data ("{server}" is the server's address). */
    public static void answer(String json) throws IOException {
        // Single quotes become double quotes, so tests write JSON inside Java strings without
        // escapes.
        Files.write(activities.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /** Whether the server took a request of this kind holding all the parts. */
    public static boolean got(String kind, String... parts) {
        for (String line : server.requests()) {
            // The kind must be followed by a space, so a kind never matches a longer kind that
            // starts with it.
            boolean all = line.startsWith(kind + " ");
            for (String part : parts) {
                all &= line.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** Runs what is due on the main looper, without moving its clock, until condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        // Up to 500 rounds 10ms apart, about five seconds, before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }
}
