/*
 * Keeps one StatsClient per MetricHolderType and hands it to MetricHolder through getClient. The
 * client is built either as a TCP client from a handshake or as a UDP client from an ip and port.
 * Registration keeps the first client for a type, so a later call for the same type builds and
 * initializes a client that is then not stored.
 */
package com.zoho.instrument;

import com.zoho.instrument.transport.HandShake;
import com.zoho.instrument.transport.TCPClient;
import com.zoho.instrument.transport.UDPClient;

import java.util.HashMap;
import java.util.Map;

public class MonitoringClient {
    private static Map<MetricHolder.MetricHolderType, StatsClient> clients = new HashMap<>();
    private static boolean isInitialized = false;

    public static synchronized void initialize() throws Exception {
        // Runs InstrumentManager.initialize at most once. If it throws, the flag stays false and a
        // later call tries again.
        if(!isInitialized) {
            InstrumentManager.initialize();
            isInitialized = true;
        }
    }

    public static synchronized void initializeTCPClient(HandShake handshake, MetricHolder.MetricHolderType type) throws Exception {
        initializeTCPClient(handshake, type, false);
    }
    public static synchronized void initializeTCPClient(HandShake handshake, MetricHolder.MetricHolderType type, boolean isNewFormat) throws Exception {
        TCPClient client = new TCPClient();
        client.setHandShake(handshake);
        client.setMetricType(type);
        client.setIsNewFormat(isNewFormat);
        client.initialize();
        setClient(type, client);
    }

    public static synchronized void initializeUDPClient(String ip, String port, MetricHolder.MetricHolderType type) throws Exception {
        UDPClient client = new UDPClient();
        // The port string is parsed here, so a non-numeric value throws NumberFormatException
        // before anything is registered.
        client.initialize(ip,new Integer(port));
        setClient(type, client);
    }
    public static synchronized void setClient(MetricHolder.MetricHolderType type, StatsClient statsClient){
        StatsClient client = clients.get(type);
        if(client == null) {
            clients.put(type, statsClient);
        }
    }

    public static StatsClient getClient(MetricHolder.MetricHolderType type) {
        return clients.get(type);
    }
}
