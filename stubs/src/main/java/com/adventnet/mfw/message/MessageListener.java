/*
 * Stand-in for the application-server framework's message listener (com.adventnet.mfw), which no
 * registry serves: what Messenger hands each message of a subscribed topic to.
 */
package com.adventnet.mfw.message;

public interface MessageListener {

    void onMessage(Object message);
}
