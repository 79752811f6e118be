/*
 * Runs one WebSocketUnity session for the GameObject named Network: it connects, sends a message
 * as text and as UTF-8 bytes, then closes.
 */
package com.jalrolor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.EchoServer;

/** Plays a Unity script's part; see README. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketUnityExample {

    @Test
    public void run() throws Exception {
        EchoServer server = EchoServer.listen();
        // The url and message system properties override the local echo server's address and the
        // default text.
        session(System.getProperty("url", server.address()), System.getProperty("message", "Hello, Unity"));
        server.stop();
    }

    static void session(String url, String message) throws Exception {
        WebSocketUnity socket = new WebSocketUnity(url, "Network");
        // If the connection fails, nothing is sent and no close is attempted.
        if (socket.connectBlocking()) {
            socket.send(message);
            socket.send(message.getBytes("UTF-8"));
            // Pausing lets both echoes arrive before the close.
            Thread.sleep(1000);
            socket.closeBlocking();
        }
        // Runs tasks queued on Robolectric's main looper before returning, so their output exists
        // when callers read it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
