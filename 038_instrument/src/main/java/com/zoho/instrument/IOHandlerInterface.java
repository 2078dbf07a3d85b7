/*
 * Callback that receives the raw traffic map on each IO analytics timer run.
 */
package com.zoho.instrument;

import java.util.EventListener;
import java.util.concurrent.ConcurrentHashMap;

public interface IOHandlerInterface extends EventListener {

    void handleTrafficStats(ConcurrentHashMap map);
}
