/*
 * Interface that a connection owner calls on connect, on disconnect and for each received message.
 */
package net.drarimex.nationalgrid.client;

import h.a.a.d_2;
import h.a.a.g.b_2;

public interface CometHandler {
	void onConnect();

	void onDisconnect();

	void onMessage(b_2 stompFrame, d_2 message);
}
