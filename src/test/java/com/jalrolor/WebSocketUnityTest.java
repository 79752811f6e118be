/*
 * Checks which GameObject callbacks a WebSocketUnity session triggers by capturing System.out,
 * where the UnityPlayer stub prints each message. The cases are callback order against the echo
 * server, an error on a refused connection, and an exception for a malformed URL.
 */
package com.jalrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.EchoServer;

@RunWith(RobolectricTestRunner.class)
public class WebSocketUnityTest {

    /**
     * Swaps System.out for a buffer around one session and returns everything printed during it.
     */
    private static String reachedGame(String url) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        WebSocketUnityExample.session(url, "Hello");
        System.setOut(stdout);
        return out.toString();
    }

    @Test
    public void echoSessionReachesTheGameObjectInOrder() throws Exception {
        EchoServer server = EchoServer.listen();
        String out = reachedGame(server.address());
        server.stop();
        // The four callbacks must appear on consecutive lines in this order, with any argument for
        // Open. The binary echo's argument is captured as group 1.
        Matcher m = Pattern.compile("Network.OnWebSocketUnityOpen.*\nNetwork.OnWebSocketUnityReceiveMessage\\(Hello\\)\n"
                + "Network.OnWebSocketUnityReceiveDataOnMobile\\(([^)]*)\\)\nNetwork.OnWebSocketUnityClose").matcher(out);
        assertTrue(out, m.find());
        // The binary echo arrives as Base64. Decoding it must give back the bytes of Hello, and
        // the MIME decoder ignores any line breaks.
        assertEquals("Hello", new String(Base64.getMimeDecoder().decode(m.group(1))));
    }

    @Test
    public void refusedConnectionReportsAnError() throws Exception {
        EchoServer server = EchoServer.listen();
        // Stopping right after listening frees the port, so connecting to that address is refused.
        server.stop();
        String out = reachedGame(server.address());
        assertTrue(out, out.contains("Network.OnWebSocketUnityError(Connection refused)"));
    }

    @Test(expected = URISyntaxException.class)
    public void malformedUrlThrows() throws Exception {
        // The space makes the host invalid, so the constructor throws before any connection.
        new WebSocketUnity("ws://bad host", "Network");
    }
}
