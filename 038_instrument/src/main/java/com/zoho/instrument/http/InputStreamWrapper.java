/*
 * Passes stream operations through to the wrapped InputStream while feeding the HTTPCall. Bytes
 * read go to its receive count, and a normal close completes it. An IOException from a delegated
 * call first reads the response code, then completes the call with that exception and rethrows it.
 * Reading the status before completing lets HTTPCall.complete(Throwable) apply its ignore rules
 * with a real status.
 */
package com.zoho.instrument.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Wrapper class for {@link java.io.InputStream}.
 * This wrapper is used to capture bytes read for HTTP request.
 * {@link HTTPCall#complete()} is called internally when the stream is closed.
 * {@link HttpURLConnection } object is used to get the response status, if it is available.
 * 
 */
public class InputStreamWrapper extends InputStream
{


	/**
	 * Without a connection the response status is never read.
	 */
	public InputStreamWrapper(InputStream stream,HTTPCall metric)
	{
		this.stream=stream;
		this.metric=metric;
	}
	
	public InputStreamWrapper(InputStream stream,HTTPCall metric,HttpURLConnection httpCon)
	{
		this.stream=stream;
		this.httpCon=httpCon;
		this.metric=metric;
	}
	

	private InputStream stream;
	private HTTPCall metric;
	private HttpURLConnection httpCon=null;
	

	
	public int available() throws IOException 
	{
		try
		{
		 int result=stream.available();
		 return result;
		}
		catch(IOException exc)
		{
			checkAndSetResponse();
			metric.complete(exc);
			throw exc;
		}
	}

	public void close() throws IOException
	{
		try
		{
			stream.close();
			checkAndSetResponse();
			metric.complete();
		}
		catch(IOException exc)
		{
			checkAndSetResponse();
			metric.complete(exc);
			throw exc;
		}
		
	}
	/**
	 * A failure to read the response code is swallowed so the caller's original exception is the
	 * one that propagates; the status then stays as it was.
	 */
	private void checkAndSetResponse()
	{
		try
		{
			if(httpCon==null)
			{
				return;
			}
			int status=httpCon.getResponseCode();
			metric.setStatus(status);
		}
		catch(IOException exc1)
		{
			
		}
	}
	/**
	 * Equality and hash code follow the wrapped stream, not the wrapper.
	 */
	public boolean equals(Object obj) 
	{
		return stream.equals(obj);
		
	}

	public int hashCode()
	{
		return stream.hashCode();
	}

	public void mark(int readLimit) 
	{
		stream.mark(readLimit);
	}

	public boolean markSupported() 
	{
		return stream.markSupported();
	}

	/**
	 * At end of stream read returns -1, which is counted as 0 bytes.
	 */
	public int read(byte[] b, int off, int len) throws IOException 
	{
		try
		{
			int count=stream.read(b,off,len);
			metric.addRx(count>0?count:0L);
			return count;
		}
		catch(IOException exc)
		{
			checkAndSetResponse();
			metric.complete(exc);
			throw exc;
		}
		
	}

	public int read(byte[] b) throws IOException 
	{
		try
		{
			int count = stream.read(b);
			metric.addRx(count>0?count:0L);
			return count;
		}
		catch(IOException exc)
		{
			checkAndSetResponse();
			metric.complete(exc);
			throw exc;
		}
	}

	public void reset() throws IOException 
	{
		try
		{
			stream.reset();
		}
		catch(IOException exc)
		{
			checkAndSetResponse();
			metric.complete(exc);
			throw exc;
		}
		
	}

	/**
	 * Skipped bytes are not added to the receive count.
	 */
	public long skip(long n) throws IOException 
	{
		try
		{
			long result=stream.skip(n);
			return result;
		}
		catch(IOException exc)
		{
			checkAndSetResponse();
			metric.complete(exc);
			throw exc;
		}
	}

	public String toString() 
	{
		return stream.toString();
	}

	public int read() throws IOException 
	{
		try
		{
		 int count=stream.read();
		 // read() returns the byte value, so one byte is counted unless at end of stream
		 metric.addRx(count>=0?1L:0L);
		 return count;
		}
		catch(IOException exc)
		{
			checkAndSetResponse();
			metric.complete(exc);
			throw exc;
		}
	}
}
