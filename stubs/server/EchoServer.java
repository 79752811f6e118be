// Stand-in for a game's server: listens on 127.0.0.1 on a free port and sends every message back to its sender.
package server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

public class EchoServer extends WebSocketServer {

    private final CountDownLatch started = new CountDownLatch(1);

    private EchoServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
    }

    public static EchoServer listen() throws InterruptedException {
        EchoServer server = new EchoServer();
        server.start();
        server.started.await();
        return server;
    }

    public String address() {
        return "ws://127.0.0.1:" + getPort();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        conn.send(message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        conn.send(message);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {}

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {}

    @Override
    public void onError(WebSocket conn, Exception e) {}
}
