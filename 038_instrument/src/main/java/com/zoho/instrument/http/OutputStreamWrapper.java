package com.zoho.instrument.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Wrapper class for {@link java.io.OutputStream}.
 * This wrapper is used to capture bytes written for HTTP request.
 * {@link HTTPCall#complete(Throwable)} is called internally when a write, flush or close fails.
 * {@link HttpURLConnection } object is used to get the response status, if it is available.
 * 
 */
public class OutputStreamWrapper  extends OutputStream
{

	private OutputStream out;
	private HTTPCall metric;
	private HttpURLConnection httpCon=null;

	public OutputStreamWrapper(OutputStream out,HTTPCall metric)
	{
		this.out=out;
		this.metric=metric;
	}
	
	public OutputStreamWrapper(OutputStream out,HTTPCall metric,HttpURLConnection httpConn)
	{
		this.out=out;
		this.metric=metric;
		this.httpCon=httpConn;
	}
	/**
	 * The byte is counted before the write, so a write that fails is still included in tx.
	 */
	public void write(int b) throws IOException
	{
		try
		{
			metric.addTx(1L);
			out.write(b);
		}
		catch(IOException exc)
		{
			checkAndSetResponse();
			metric.complete(exc);
			throw exc;
		}
	}
	/**
	 * A failing getResponseCode is ignored, so the status keeps its previous value and completion
	 * still happens.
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
	public int hashCode()
	{
		return out.hashCode();
	}

	public void write(byte[] b) throws IOException
	{
		try
		{
			metric.addTx(b.length);
			out.write(b);
		}
		catch(IOException exc)
		{
			checkAndSetResponse();
			metric.complete(exc);
			throw exc;
		}
	}

	/**
	 * Counts len, not b.length, so only the written slice is added.
	 */
	public void write(byte[] b, int off, int len) throws IOException
	{
		try
		{
			metric.addTx(len);
			out.write(b,off,len);
		}
		catch(IOException exc)
		{
			checkAndSetResponse();
			metric.complete(exc);
			throw exc;
		}
	}

	/**
	 * Equality and hash code come from the wrapped stream.
	 */
	public boolean equals(Object obj) 
	{
		return out.equals(obj);
		
	}

	public void flush() throws IOException 
	{
		try
		{
			out.flush();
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
			out.close();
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
		return out.toString();
	}
}
