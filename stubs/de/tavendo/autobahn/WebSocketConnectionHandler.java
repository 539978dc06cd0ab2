// Stand-in for Autobahn Android's WebSocketConnectionHandler (not served by any registry): the callbacks
// of a WebSocketConnection, called on the main thread; each does nothing unless overridden.
package de.tavendo.autobahn;

public class WebSocketConnectionHandler {

    public void onOpen() {
    }

    /** code: 1 closed normally, 2 could not connect, 3 connection lost. */
    public void onClose(int code, String reason) {
    }

    public void onTextMessage(String payload) {
    }
}
