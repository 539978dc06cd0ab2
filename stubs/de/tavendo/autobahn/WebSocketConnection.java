// Stand-in for Autobahn Android's WebSocketConnection (not served by any registry): hands on to
// org.java-websocket's client and calls the handler back on the main thread. With System property
// motherandbaby.im set (e.g. ws://127.0.0.1:9099), that scheme, host and port replace the ones the URL names.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

public class WebSocketConnection {
    private WebSocketClient client;

    public void connect(String wsUri, final WebSocketConnectionHandler handler) throws WebSocketException {
        if (client != null && !client.isClosed()) {
            throw new WebSocketException("already connected");
        }
        URI uri;
        try {
            uri = new URI(rewrite(wsUri));
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSockets URI");
        }
        final Handler main = new Handler(Looper.getMainLooper());
        client = new WebSocketClient(uri) {
            private boolean opened;

            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                main.post(handler::onOpen);
            }

            @Override
            public void onMessage(String message) {
                main.post(() -> handler.onTextMessage(message));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Only codes 1, 2 and 3 ever come out of this stub, while Autobahn also reports
                // codes 4 to 7 (protocol, internal and server errors, reconnect); here any close
                // the server starts after opening counts as 3.
                int why = !opened ? 2 : remote ? 3 : 1;
                main.post(() -> handler.onClose(why, reason));
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        client.connect();
    }

    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    public void sendTextMessage(String payload) {
        if (isConnected()) {
            client.send(payload);
        }
    }

    public void disconnect() {
        if (client != null) {
            client.close();
        }
    }

    private static String rewrite(String url) {
        String im = System.getProperty("motherandbaby.im");
        if (im == null || im.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int rest = url.indexOf('/', hostStart);
        String origin = im.endsWith("/") ? im.substring(0, im.length() - 1) : im;
        return rest < 0 ? origin : origin + url.substring(rest);
    }
}
