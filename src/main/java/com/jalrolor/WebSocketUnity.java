/*
 * Bridges a WebSocket connection to Unity: each callback of the Java-WebSocket client is logged
 * and then relayed, on the Android main thread, as a UnitySendMessage call to the GameObject named
 * at construction. Text messages pass through as-is, binary data is sent as Base64 text, and close
 * and error events carry their reason or exception message.
 */
package com.jalrolor;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import com.unity3d.player.UnityPlayer;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

public class WebSocketUnity extends WebSocketClient {

    /**
     * Bound to the main Looper so relayed messages leave the socket's own callback thread; posted
     * tasks run in the order they were queued.
     */
    private Handler mainThreadHandler;
    /**
     * Every UnitySendMessage call below targets this name, invoking the listed method names on
     * that GameObject.
     */
    private String handlerGameObjectName;

    public WebSocketUnity(String serverUri, String gameObjectName) throws URISyntaxException {

        // The string is parsed here, so a malformed URI throws URISyntaxException out of the
        // constructor.
        super(new URI(serverUri));

        mainThreadHandler = new Handler(Looper.getMainLooper());

        try {

            new URI(serverUri);

        } catch (URISyntaxException e) {

            e.printStackTrace();
            Log.e("WebSocketUnity", "Error to create URI");
            UnityPlayer.UnitySendMessage(handlerGameObjectName, "OnError", "Error to create URI");
            return;
        }

        this.handlerGameObjectName = gameObjectName;
        Log.i("WebSocketUnity", "Handler GameObject name " + gameObjectName);
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {

        Log.i("WebSocketUnity", "connection is opened");

        runInMainThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage(handlerGameObjectName, "OnWebSocketUnityOpen", toString());
            }
        });
    }

    @Override
    public void onMessage(final String message) {

        Log.i("WebSocketUnity", "Received message " + message);

        runInMainThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage(handlerGameObjectName, "OnWebSocketUnityReceiveMessage", message);
            }
        });
    }

    @Override
    public void onMessage(ByteBuffer bytes) {

        Log.i("WebSocketUnity", "Received message " + bytes);

        // Unity's message channel carries only strings, so raw bytes are Base64 encoded; DEFAULT
        // mode also inserts line breaks into long output.
        final String encodedData = Base64.encodeToString(bytes.array(), Base64.DEFAULT);

        runInMainThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage(handlerGameObjectName, "OnWebSocketUnityReceiveDataOnMobile", encodedData);
            }
        });
    }

    @Override
    public void onClose(int code, final String reason, boolean remote) {
        Log.i("WebSocketUnity", "connection is closed " + reason);

        runInMainThread(new Runnable() {
            @Override
            public void run() {
                // Only the reason text reaches Unity; the close code and the remote flag are not
                // passed on.
                UnityPlayer.UnitySendMessage(handlerGameObjectName, "OnWebSocketUnityClose", reason);
            }
        });
    }

    @Override
    public void onError(final Exception e) {
        Log.e("WebSocketUnity", "Error " + e.getMessage());

        runInMainThread(new Runnable() {
            @Override
            public void run() {
                // getMessage() may return null for some exceptions, and that value is passed on
                // unchanged.
                UnityPlayer.UnitySendMessage(handlerGameObjectName, "OnWebSocketUnityError", e.getMessage());
            }
        });
    }

    private void runInMainThread(Runnable runnable) {
        // Queues the task rather than running it, so it runs later even when called from the main
        // thread.
        mainThreadHandler.post(runnable);
    }
}
