/*
 * TCPClient sends metrics over TCP to the address that HandShake reports for its metric type.
 * setHandShake, setMetricType and setIsNewFormat must be called before initialize, which blocks
 * until a connection succeeds. Each new connection first sends a properties handshake. Every
 * sendDataToServer then writes one payload as chunks, ended with pushLastChunk. A failed write
 * reconnects and resends the same prepared object.
 */
package com.zoho.instrument.transport;

import com.zoho.instrument.MarshallerV1;
import com.zoho.instrument.MetricHolder;
import com.zoho.instrument.StatsClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TCPClient implements StatsClient{

	private Socket socket;

	private OutputStream out;

	private HandShake handShake;

	private MetricHolder.MetricHolderType type;
       
    private int timeout = 5000;
	
	private boolean isNewFormat;

	private TransmitType transmitType;

	private static Logger logger  = Logger.getLogger(TCPClient.class.getName());

	/**
	 * Does nothing: the address comes from HandShake, not from these arguments.
	 */
	@Override
    public void initialize(String remote_ip,int port) throws Exception{ }

	public void initialize() throws Exception{
		retryConnect(timeout);
	}
  
    /**
     * A null remote-ip raises MINotInInventoryException carrying the server's excp text, and a
     * null or non-numeric port raises NumberFormatException. Any failure closes the partly opened
     * stream and socket before rethrowing. isNewFormat picks Streamer; otherwise MsgPack is used.
     */
    public void connect (int timeout) throws Exception {
		try {
			Map<String , String> prop = handShake.getIpPortConf(type);
			String ip = prop.get("remote-ip");
			if(ip == null) {
				throw new MINotInInventoryException(prop.get("excp"));
			}else{
				int port = Integer.parseInt(prop.get("remote-port"));
				socket = new Socket();
				SocketAddress address = new InetSocketAddress(ip, port);
				socket.connect(address, timeout);
				out = new ChunkedOutputStream(socket.getOutputStream());
				transmitType =  isNewFormat ? new Streamer(out) : new MsgPack(out);
				sendHandShakeProp();
			}
	  	}catch(Exception e){
			safeClose();
			throw e;
		}
   }

   private void safeClose() throws IOException{
	   if(out != null){
		   out.close();
	    }
	   if(socket != null){
		   socket.close();
	  }
  }
	
    public void setHandShake (HandShake hs) {
	    handShake = hs;
    }
	
	public void setMetricType (MetricHolder.MetricHolderType type) {
	   this.type = type;
    }

	public void setIsNewFormat(boolean isNewFormat){
		this.isNewFormat=isNewFormat;
	}
	
	 /**
	  * Sends version, clientport and format as UTF-8 properties text, then ends it with
	  * pushLastChunk so it forms its own chunk sequence ahead of any metrics.
	  */
	 private void sendHandShakeProp() throws Exception{
		try{
				Properties prop = new Properties();
				prop.put("version","1");
				prop.put("clientport",""+MarshallerV1.getClientPort());
				prop.put("format", "" + isNewFormat);

				 byte[] src = TransportPropUtil.getPropertyAsString(prop, logger).getBytes("utf8");
				out.write(src);
			((ChunkedOutputStream)out).pushLastChunk();
			logger.info("HandShake is complete");
		} catch(Exception e){
		    logger.log(Level.SEVERE, "Exception during sending handshake prop object to MI Server", e);
			throw e;
		}
	 }
	 
	/**
	 * Loops until connect succeeds. A "not in inventory" answer waits 300000 ms (5 minutes); any
	 * other failure waits sleepTime, which is 5000 from initialize. Only an InterruptedException
	 * from sleep escapes.
	 */
	public void retryConnect(int sleepTime) throws Exception {
		while (true) {
			try {
				connect(timeout);
				break;
			}catch (MINotInInventoryException e) 
				 {
					logger.info("Connection to MI server failed :" + e.getMessage());
					Thread.sleep(300000L);
				} catch (Exception e) {
					logger.log(Level.INFO,"Connection to MI server refused" + e.getMessage());
					Thread.sleep(sleepTime);
				}
			}
	}

	public OutputStream getOutputStream() {
		return out;
    }

	@Override
	public void sendDataToServer(Object metrics) {
		try{
			Object obj = transmitType.prepareObjToSend(metrics);
			while (true) {
				try {
					transmitType.write(obj);
					((ChunkedOutputStream) out).pushLastChunk();
					break;
				}catch (Exception e) {
					safeClose();
					logger.log(Level.INFO, "Retrying to establish connection to MI Server" + e.getMessage());
					retryConnect(timeout);
				}
			}
		}catch (Exception e) {
				logger.log(Level.SEVERE, "Exception while sending metrics data to server", e);
		}
	}

	/**
	 * Unused for TCP: send does nothing and getByteBuffer returns null, since no buffer is kept.
	 */
	@Override
	public void send() throws Exception{ }

	@Override
    public ByteBuffer getByteBuffer(){ return null; }
}
