package com.zoho.instrument;

import java.nio.ByteBuffer;

/**
 * Sends the metrics of one MetricHolder to the monitoring server.
 */
public interface StatsClient {

	void initialize(String remoteIp, int port) throws Exception;

	void sendDataToServer(Object metrics) throws Exception;

	void send() throws Exception;

	ByteBuffer getByteBuffer();
}
