package com.adventnet.iam;

import java.util.List;

/**
 * The events of the accounts server that a service subscribes to and receives.
 */
public interface EventAPI {

    boolean registerListener(Listener listener_id) throws IAMException;
    List<Event> getEvents(String listener_id) throws IAMException;
    boolean updateListener(String listener_id, String statement) throws IAMException;
    boolean deletelistener(String listener_id) throws IAMException;
}
