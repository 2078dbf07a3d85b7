package com.zoho.instrument.transport;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffers one message and, on pushLastChunk, writes it as chunks of an int length and the bytes,
 * ended by a chunk of length 0, so the reader can tell where each message ends.
 */
public class ChunkedOutputStream extends FilterOutputStream {

	static final int CHUNK_SIZE = 8192;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private DataOutputStream dout;

	public ChunkedOutputStream(OutputStream out) {
		super(out);
		dout = new DataOutputStream(out);
	}

	@Override
	public void write(int b) {
		buffer.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		buffer.write(b, off, len);
	}

	public void pushLastChunk() throws IOException {
		byte[] data = buffer.toByteArray();
		buffer.reset();
		for (int off = 0; off < data.length; off += CHUNK_SIZE) {
			int len = Math.min(CHUNK_SIZE, data.length - off);
			dout.writeInt(len);
			dout.write(data, off, len);
		}
		dout.writeInt(0);
		dout.flush();
	}
}
