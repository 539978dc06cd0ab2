// Stands in for the app's IM server (WebSocket, ws://im.example:9099): a connection logs in with
// {type:login, uid}, and each {type:send, fid, tid, ...} is relayed as it came to the connection logged in as tid.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ImServer extends WebSocketServer {
    private final Map<String, WebSocket> online = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failed;

    private ImServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts on this loopback port (0: a free one) and returns once it listens. */
    public static ImServer start(int port) {
        ImServer s = new ImServer(port);
        s.start();
        try {
            if (!s.started.await(10, TimeUnit.SECONDS) || s.failed != null) {
                throw new IllegalStateException("IM stand-in did not start", s.failed);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return s;
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 9099).url());
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    /** The uids logged in now. */
    public Set<String> online() {
        return online.keySet();
    }

    public void shutdown() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject m;
        try {
            m = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String type = UserApi.str(m, "type");
        if (type.equals("login") && !UserApi.str(m, "uid").isEmpty()) {
            online.put(UserApi.str(m, "uid"), conn);
        } else if (type.equals("send")) {
            WebSocket to = online.get(UserApi.str(m, "tid"));
            if (to != null && to.isOpen()) to.send(message);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        online.values().remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failed = ex;
            started.countDown();
        }
    }
}
