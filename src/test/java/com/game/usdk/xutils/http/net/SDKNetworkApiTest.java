/*
 * Checks how SDKNetworkApi routes the outcome of an activity push request to its callback: a
 * server answer with code -1 is expected at onError with that code and message, and an unreachable
 * server at onNetError with the exception text. The post helper records whichever callback fires
 * as a prefixed string and waits for it. Each assertion then compares that first result.
 */
package com.game.usdk.xutils.http.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.usdk.UrlConfig;
import com.game.usdk.Vendor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKNetworkApiTest {

    @BeforeClass
    public static void startVendor() throws IOException {
        Vendor.start();
    }

    @Test
    public void anotherCodeGoesToOnErrorAndAFailedRequestToOnNetError() {
        // Deleting the activities file should make the local server answer the push with code -1
        // and a message naming the file, so the expected text is built from the file's name. The
        // assertTrue also requires the file to exist before this test runs.
        assertTrue(Vendor.activities.delete());
        assertEquals("error -1 no activities file " + Vendor.activities.getName(), post());

        String server = System.getProperty(SDKNetworkApi.PROPERTY_SERVER);
        // Port 1 on the loopback address is expected to refuse the connection, so the request
        // fails before any answer arrives. The finally block puts the previous address back even
        // when the assertion fails.
        System.setProperty(SDKNetworkApi.PROPERTY_SERVER, "http://127.0.0.1:1");
        try {
            assertTrue(post().startsWith("net java.net.ConnectException"));
        } finally {
            System.setProperty(SDKNetworkApi.PROPERTY_SERVER, server);
        }
    }

    private static String post() {
        final List<String> results = new ArrayList<>();
        new SDKNetworkApi(RuntimeEnvironment.getApplication(), false).postRequest(UrlConfig.URL_ACTIVITIES_PUSH, new HashMap<String, String>(), new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                results.add("success " + code + " " + msg);
            }

            @Override
            public void onError(int code, String msg, String data) {
                results.add("error " + code + " " + msg);
            }

            @Override
            public void onNetError(String msg) {
                results.add("net " + msg);
            }
        });
        // The callback may fire after postRequest returns, so this waits until one result has been
        // added before reading it.
        Vendor.idleUntil(() -> !results.isEmpty());
        return results.get(0);
    }
}
