// A small replacement for the weberknecht websocket client's WebSocketException
// (de.roderick.weberknecht.WebSocketException).
package de.roderick.weberknecht;

public class WebSocketException extends Exception {

	public WebSocketException(String message) {
		super(message);
	}

	public WebSocketException(String message, Throwable cause) {
		super(message, cause);
	}
}
