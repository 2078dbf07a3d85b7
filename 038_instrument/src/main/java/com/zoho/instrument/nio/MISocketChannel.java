/*
 * Wraps an existing SocketChannel and passes each call on to it. For every read and write, it
 * reports the byte count to MIIOAnalytics with the remote address and port given to connect on
 * this wrapper. Closing and blocking-mode changes reach the wrapped channel through reflective
 * calls to its protected AbstractSelectableChannel hooks. Java access rules prevent calling those
 * hooks directly on a channel of another class from this package.
 */
package com.zoho.instrument.nio;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.MIIOAnalytics;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketOption;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

class MISocketChannel extends SocketChannel
{
	private SocketChannel channel;
	private SocketAddress remoteAddress;
	private static Method implConfigureBlocking_meth;
	private static Method implCloseSelectableChannel_meth;
	private static Logger logger = Logger.getLogger(MISocketChannel.class.getName());
	
	/**
	 * The provider goes to the superclass for the wrapper's own selectable-channel state; all I/O
	 * goes to channel.
	 */
	public MISocketChannel(SelectorProvider provider,SocketChannel channel) {
		super(provider);
		this.channel = channel;
	}
	
	/**
	 * AbstractSelectableChannel routes close() here. The Method is looked up once and cached in a
	 * static field, and invoking it runs the wrapped channel's own implementation. Any reflection
	 * failure, including an exception thrown by the hook, surfaces as IOException.
	 */
	protected void implCloseSelectableChannel() throws IOException {
		try {
			logger.info("implCloseSelectable called ...");
			if (implCloseSelectableChannel_meth == null) {
				Class clazz = AbstractSelectableChannel.class;
				implCloseSelectableChannel_meth = clazz.getDeclaredMethod("implCloseSelectableChannel",
										new Class[] {});
				implCloseSelectableChannel_meth.setAccessible(true);
			}
			implCloseSelectableChannel_meth.invoke(channel,new Object[] {});

		}
		catch(Exception excp) {
			throw new IOException(excp);
		}
	}
	
	/**
	 * configureBlocking on this wrapper arrives here, and the flag is forwarded to the wrapped
	 * channel the same way close is.
	 */
	protected void implConfigureBlocking(boolean block) throws IOException {
		try {
			logger.info("implConfigureBlocking called ...");
			if(implConfigureBlocking_meth == null) {
				Class clazz = AbstractSelectableChannel.class;
				implConfigureBlocking_meth = clazz.getDeclaredMethod("implConfigureBlocking",
											new Class[] {Boolean.TYPE});
				implConfigureBlocking_meth.setAccessible(true);
			}
			implConfigureBlocking_meth.invoke(channel, new Object[] {Boolean.valueOf(block)});
		}
		catch (Exception excp) {
			throw new IOException (excp);
		}
	}
	
	public boolean connect(SocketAddress remote) throws IOException
	{
		// Kept for the analytics calls; if the channel was connected some other way, it stays
		// null, and each report throws and is only logged.
		this.remoteAddress = remote;
		return channel.connect(remote);
	}
	
	public int read(ByteBuffer dst) throws IOException { 
			// The count is reported unchanged, including 0 or -1 at end of stream; a reporting
			// failure is logged and never changes the returned value.
			int bytes = channel.read(dst);
			recordReadSocketActivity(bytes,remoteAddress);
		return bytes;
	}
	
	public long read(ByteBuffer[] dsts, int offset, int length) throws IOException { 
		long bytes=channel.read(dsts, offset, length);
		recordReadSocketActivity(bytes, remoteAddress);
		return bytes;
	}
	
	public int write(ByteBuffer src) throws IOException { 
		  	int bytes=channel.write(src);
		  	recordWriteSocketActivity(bytes,remoteAddress);
		return bytes;
	}

	public long write(ByteBuffer[] srcs, int offset, int length) throws IOException { 
		long bytes = channel.write(srcs,offset,length);
		recordWriteSocketActivity(bytes, remoteAddress);
		return bytes;
	}

	private static  void recordReadSocketActivity(long bytes, SocketAddress remote) {
			try {
				// A remote address that is not an InetSocketAddress throws ClassCastException
				// here, which the catch below logs.
				InetSocketAddress address = (InetSocketAddress)remote;
				MIIOAnalytics.addRX(address.getAddress(), bytes, address.getPort());
			}
			catch(Exception excp) {
				logger.log(Level.SEVERE,"Exception while adding rx to IOAnalytics",excp);
			}
	}
	
	private static void recordWriteSocketActivity(long bytes, SocketAddress remote) {
		try {
			InetSocketAddress address = (InetSocketAddress)remote;
			MIIOAnalytics.addTX(address.getAddress(), bytes, address.getPort());
		}
		catch(Exception excp) {
			logger.log(Level.SEVERE,"Exception while adding tx to IOAnalytics",excp);
		}
	}
	

	/**
	 * Hashing, equality, text, options, binding, shutdown, socket and connection state all
	 * delegate straight to the wrapped channel.
	 */
	public int hashCode() { return channel.hashCode() ; }
	public boolean equals(Object obj) { return channel.equals(obj); }
	public <T>T getOption(SocketOption<T> name) throws IOException { return channel.getOption(name); }
	public Set<SocketOption<?>> supportedOptions() { return channel.supportedOptions(); }
	public SocketChannel bind(SocketAddress local) throws IOException { return channel.bind(local); }
	public <T>SocketChannel setOption(SocketOption<T> name,T value) throws IOException 
			{ return channel.setOption(name,value); }
	public SocketChannel shutdownInput() throws IOException {  return channel.shutdownInput(); }
	public String toString() { return channel.toString(); }
	public SocketChannel shutdownOutput() throws IOException { return channel.shutdownOutput(); }
	public Socket socket() { return channel.socket(); }
	public boolean isConnected() { return channel.isConnected(); }
	public boolean isConnectionPending() { return channel.isConnectionPending(); }
	public boolean finishConnect() throws IOException { return channel.finishConnect(); }
	public SocketAddress getRemoteAddress() throws IOException { return channel.getRemoteAddress(); }
	public SocketAddress getLocalAddress() throws IOException { return channel.getLocalAddress(); }
	

}
