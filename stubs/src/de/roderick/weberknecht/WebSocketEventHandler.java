// A small replacement for the weberknecht websocket client's WebSocketEventHandler
// (de.roderick.weberknecht.WebSocketEventHandler). The calls come on the connection's own thread.
package de.roderick.weberknecht;

public interface WebSocketEventHandler {

	public void onOpen();

	public void onMessage(WebSocketMessage message);

	public void onClose();
}
