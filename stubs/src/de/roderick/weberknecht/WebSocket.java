// A small replacement for the weberknecht websocket client's WebSocket interface
// (de.roderick.weberknecht.WebSocket).
package de.roderick.weberknecht;

/**
 * Lacks weberknecht's send, so clients here only receive.
 */
public interface WebSocket {

	public void setEventHandler(WebSocketEventHandler eventHandler);

	public void connect() throws WebSocketException;

	public void close() throws WebSocketException;
}
