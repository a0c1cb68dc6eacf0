// A small replacement for the weberknecht websocket client's WebSocketMessage
// (de.roderick.weberknecht.WebSocketMessage): one text message.
package de.roderick.weberknecht;

public class WebSocketMessage {
	private String text;

	public WebSocketMessage(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
