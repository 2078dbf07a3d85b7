/*
 * UDPClient sends metrics as datagrams to one fixed address through a connected DatagramChannel.
 * sendDataToServer marshals the metrics to a map and writes it into a FragmentOutputStream that is
 * given this client, so that stream can reach getByteBuffer and send.
 */
package com.zoho.instrument.transport;

import com.zoho.instrument.Marshaller;
import com.zoho.instrument.StatsClient;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UDPClient implements StatsClient {
	private ByteBuffer          buffer;
	private DatagramChannel     channel;

	private static Logger logger = Logger.getLogger(UDPClient.class.getName());
	
	public void initialize(String remote_ip, int remote_port)  throws Exception {
        channel = DatagramChannel.open();
	    DatagramSocket sock = channel.socket();
        // Binding to null picks an ephemeral local port on any local address.
        sock.bind(null);
        channel.connect(new InetSocketAddress(remote_ip,remote_port));
        // A capacity of 65000 stays under the 65507-byte limit for an IPv4 UDP payload.
        buffer  = ByteBuffer.allocate(65000);
	}
   
    public void send() throws IOException {
        try{
			// flip turns the filled buffer into a readable one, so only bytes put since the last
			// clear are sent. The buffer is not cleared here. An IOException is logged, not
			// rethrown.
			buffer.flip();
            channel.write(buffer); 
		}catch(IOException exc) {
			logger.log(Level.INFO,"Exception while sending data" + exc.toString());
		}
	}

    public ByteBuffer getByteBuffer() {
        return buffer;
	}

	public void sendDataToServer(Object metrics) throws Exception {
		FragmentOutputStream out = new FragmentOutputStream(this);
		Map map = Marshaller.marshall(metrics);
		Marshaller.writeDataToOutputStream(map, out);
		out.close();
	}
}
