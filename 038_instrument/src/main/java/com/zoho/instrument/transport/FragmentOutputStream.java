/*
 * Streams bytes into the StatsClient's ByteBuffer and calls client.send each time the buffer is
 * full, then once more on close for any bytes left. The constructor clears the buffer first, so
 * writing starts at position zero.
 */
package com.zoho.instrument.transport;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import com.zoho.instrument.StatsClient;

/**
 * Fills the client's datagram buffer and sends it each time it is full, and the rest on close.
 */
public class FragmentOutputStream extends OutputStream {

	private final StatsClient client;
	private final ByteBuffer buffer;

	public FragmentOutputStream(StatsClient client) {
		this.client = client;
		this.buffer = client.getByteBuffer();
		buffer.clear();
	}

	@Override
	public void write(int b) throws IOException {
		if (!buffer.hasRemaining()) {
			sendBuffer();
		}
		buffer.put((byte) b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			if (!buffer.hasRemaining()) {
				sendBuffer();
			}
			// Copies only what fits. For example, with len 100 and 40 bytes remaining, it puts 40,
			// then the next pass sends the buffer and puts the other 60.
			int n = Math.min(len, buffer.remaining());
			buffer.put(b, off, n);
			off += n;
			len -= n;
		}
	}

	private void sendBuffer() throws IOException {
		try {
			client.send();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		buffer.clear();
	}

	@Override
	public void close() throws IOException {
		if (buffer.position() > 0) {
			sendBuffer();
		}
	}
}
