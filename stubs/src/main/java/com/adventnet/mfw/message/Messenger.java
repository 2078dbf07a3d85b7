/*
 * Stand-in for the application-server framework's in-process messenger (com.adventnet.mfw), which
 * no registry serves. Written from its callers: a listener subscribes to a topic, and each message
 * published on the topic afterwards reaches every listener of it. A listener that subscribes with
 * replayLast also gets the last message published before it subscribed, so a service that
 * subscribes to a one-time notification such as "startupNotification" gets it however the start
 * order falls.
 */
package com.adventnet.mfw.message;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Messenger {

    private static final Logger LOGGER = Logger.getLogger(Messenger.class.getName());

    private static final Map<String, List<Subscription>> SUBSCRIPTIONS = new ConcurrentHashMap<>();
    private static final Map<String, Object> LAST_MESSAGES = new ConcurrentHashMap<>();

    private static final class Subscription {
        private final MessageListener listener;
        private final Predicate<Object> filter;

        private Subscription(MessageListener listener, Predicate<Object> filter) {
            this.listener = listener;
            this.filter = filter;
        }

        private void deliver(String topic, Object message) {
            if (filter != null && !filter.test(message)) {
                return;
            }
            try {
                listener.onMessage(message);
            } catch (RuntimeException e) {
                LOGGER.log(Level.SEVERE, "Listener " + listener + " failed on a message of topic " + topic, e); //No I18N
            }
        }
    }

    /**
     * Subscribes the listener to the topic. A null filter takes every message, else only the
     * messages the filter accepts.
     */
    public static void subscribe(String topic, MessageListener listener, boolean replayLast, Predicate<Object> filter) {
        Subscription subscription = new Subscription(listener, filter);
        SUBSCRIPTIONS.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(subscription);
        Object last = LAST_MESSAGES.get(topic);
        if (replayLast && last != null) {
            subscription.deliver(topic, last);
        }
    }

    /**
     * Hands the message to each listener of the topic, in the order they subscribed, on the
     * calling thread.
     */
    public static void publish(String topic, Object message) {
        LAST_MESSAGES.put(topic, message);
        List<Subscription> subscriptions = SUBSCRIPTIONS.get(topic);
        if (subscriptions == null) {
            LOGGER.log(Level.FINE, "No listener for topic {0}", topic); //No I18N
            return;
        }
        for (Subscription subscription : subscriptions) {
            subscription.deliver(topic, message);
        }
    }
}
