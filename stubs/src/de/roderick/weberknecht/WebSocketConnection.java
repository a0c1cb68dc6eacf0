// A small replacement for the weberknecht websocket client's WebSocketConnection
// (de.roderick.weberknecht.WebSocketConnection), written over Java-WebSocket's WebSocketClient.
// connect blocks until the connection is open, so it must not run on the main thread.
package de.roderick.weberknecht;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnection implements WebSocket {
	private URI url;
	private WebSocketEventHandler eventHandler;
	private WebSocketClient client;

	// Declared because the caller catches it; nothing here throws it before connect.
	public WebSocketConnection(URI url) throws WebSocketException {
		this.url = url;
	}

	public void setEventHandler(WebSocketEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	public void connect() throws WebSocketException {
		client = new WebSocketClient(url) {
			public void onOpen(ServerHandshake handshake) {
				eventHandler.onOpen();
			}

			public void onMessage(String message) {
				eventHandler.onMessage(new WebSocketMessage(message));
			}

			public void onClose(int code, String reason, boolean remote) {
				eventHandler.onClose();
			}

			public void onError(Exception e) {
				e.printStackTrace();
			}
		};
		try {
			if (!client.connectBlocking()) {
				throw new WebSocketException("could not connect to " + url);
			}
		} catch (InterruptedException e) {
			throw new WebSocketException("interrupted while connecting to " + url, e);
		}
	}

	// Blocks until the connection is closed; a connection never opened has nothing to close.
	public void close() throws WebSocketException {
		if (client == null) {
			return;
		}
		try {
			client.closeBlocking();
		} catch (InterruptedException e) {
			throw new WebSocketException("interrupted while closing " + url, e);
		}
	}
}
