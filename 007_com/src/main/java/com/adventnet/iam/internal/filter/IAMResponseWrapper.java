/*
 * Copies everything a servlet writes into the response so the body can be inspected after the
 * request is handled. The first call to getOutputStream or getWriter wraps the real stream or
 * writer in a tee. Each write goes to the client and is also appended to one shared in-memory
 * buffer. getMonitoredResponse decodes that buffer, turns it into JSON through Util.convertToJson
 * and reduces it to a status flag and result code.
 */
package com.adventnet.iam.internal.filter;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityResponseWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 *
 *   Response wrapper that keeps a copy of the response body for monitoring.
 *
 */
public class IAMResponseWrapper extends SecurityResponseWrapper {

	private static final Logger LOGGER = Logger.getLogger(IAMResponseWrapper.class.getName());
	
	/**
	 * Shared by the stream tee and the writer tee, so bytes from both paths land in one buffer in
	 * write order.
	 */
	private final ByteArrayOutputStream contentBuffer;
	private IAMServletOutputStream teeStream;
	private PrintWriter teeWriter;
	
	public IAMResponseWrapper(HttpServletResponse response) 
	{
		super(response);
		contentBuffer = new ByteArrayOutputStream();
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException 
	{
		// Built once and cached, so every caller gets the same tee and no write bypasses the copy.
		if(teeStream == null)
		{
			teeStream = new IAMServletOutputStream(super.getOutputStream(), contentBuffer);
		}
		
		return teeStream;
	}

	@Override
	public PrintWriter getWriter() throws IOException 
	{
		if(teeWriter == null)
		{
			// Auto-flush is on, so println, printf and format push through IAMWriter to the real
			// writer.
			teeWriter = new PrintWriter(new IAMWriter(super.getWriter(), contentBuffer),true);
		}
		
		return teeWriter;
	}
	
	public MonitoredResponse getMonitoredResponse()
	{
		try 
		{
			flushAllBuffer();
			
			byte[] content = contentBuffer.toByteArray();
			
			if(content == null)
			{
				return null;
			}
			
			// Falls back to UTF-8 when no charset has been set on the response.
			String encoding = getCharacterEncoding();
			if(encoding == null)
			{
				encoding = StandardCharsets.UTF_8.name();
			}
			
			// Any failure here, such as bad JSON or an unknown charset, is caught below, logged at
			// INFO and returned as null, so callers must handle null.
			return new MonitoredResponse(Util.convertToJson(new String(content,encoding)), getStatus());
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.INFO,"@@@Tracking UI Action : Failed to Capture Response",e);
			return null;
		}
	}
	
	private class IAMServletOutputStream extends ServletOutputStream
	{
		private final ServletOutputStream originalStream;
		private final OutputStream copyStream;
		
		public IAMServletOutputStream(ServletOutputStream originalStream , OutputStream copyStream) 
		{
			this.originalStream = originalStream;
			this.copyStream = copyStream;
		}
		
		@Override
		public void write(int b) throws IOException
		{
			originalStream.write(b);
			copyStream.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			// The client write comes first; if it throws, the copy is skipped, so the buffer holds
			// only bytes the real stream accepted.
			originalStream.write(b, off, len);
			copyStream.write(b, off, len);
		}

		@Override
		public boolean isReady() 
		{
			// Readiness and write listeners follow the real stream, so non-blocking output is
			// driven by the client connection.
			return originalStream.isReady();
		}

		@Override
		public void setWriteListener(WriteListener writeListener) 
		{
			originalStream.setWriteListener(writeListener);
		}
		
	} 
	
	private class IAMWriter extends Writer
	{
		private final Writer orginalWriter;
		private final OutputStream copyStream;

		public IAMWriter(Writer orginalWriter, OutputStream copyStream) 
		{
			this.orginalWriter = orginalWriter;
			this.copyStream = copyStream;
		}
		
		@Override
		public void write(char[] cBuf, int off, int len) throws IOException
		{
			orginalWriter.write(cBuf, off, len);
			// Copied characters are stored as UTF-8 bytes; for example "é" adds two bytes to the
			// buffer.
			copyStream.write(new String(cBuf, off, len).getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public void flush() throws IOException 
		{
			orginalWriter.flush();
		}

		@Override
		public void close() throws IOException 
		{
			orginalWriter.close();
		}
	}
	
	/**
	 * Each close is tried on its own, logged at FINE and swallowed, so one failure neither stops
	 * the other nor reaches the caller.
	 */
	public void closeBuffer()
	{
		try 
		{
			if(contentBuffer != null)
			{
				contentBuffer.close();
			}
		} 
		catch (IOException ioe) 
		{
			LOGGER.log(Level.FINE, null, ioe);
		}
		
		try 
		{
			if(teeStream != null)
			{
				teeStream.close();
			}
		} 
		catch (IOException ioe) 
		{
			LOGGER.log(Level.FINE, null, ioe);
		}
	}
	
	private void flushAllBuffer() throws IOException
	{
		try 
		{
			if(contentBuffer != null)
			{
				contentBuffer.flush();
			}
		} 
		catch (IOException ioe) 
		{
			LOGGER.log(Level.FINE, null, ioe);
		}
		
		try 
		{
			if(teeStream != null)
			{
				teeStream.flush();
			}
		} 
		catch (IOException ioe) 
		{
			LOGGER.log(Level.FINE, null, ioe);
		}
	}
	
	public class MonitoredResponse
	{
		private int responseStatus;
		private String responseCode;
		
		public MonitoredResponse(JSONObject monitoredResponse , int status) 
		{
			if(IAMUtil.isValid(monitoredResponse))
			{
				monitoredResponse = monitoredResponse == null ?  new JSONObject() : monitoredResponse;
				setResponseStatus(monitoredResponse.has("errors") ? 0 : 1);
				// Status is 0 when the body has an "errors" key and 1 otherwise. The code comes
				// from a top-level "code" first. Failing that, an error body uses the first
				// "errors" entry, defaulting to GENERAL_ERROR, and any other body uses the HTTP
				// status. For example, {"errors":[{"code":"X"}]} gives status 0 and code X. An
				// empty object with HTTP 404 gives status 1 and GENERAL_ERROR, and with HTTP 200
				// it gives OPERATION_SUCCESS.
				setResponseCode(monitoredResponse.has("code") ? monitoredResponse.optString("code") : getResponseStatus() == 0 ? monitoredResponse.optJSONArray("errors").optJSONObject(0).optString("code",IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()) : status >= 400 ? IAMStatusCode.StatusCode.GENERAL_ERROR.getCode() : IAMStatusCode.StatusCode.OPERATION_SUCCESS.getCode());
			}				
		}

		private void setResponseCode(String responseCode) {
			this.responseCode = responseCode;
		}

		private void setResponseStatus(int responseStatus) {
			this.responseStatus = responseStatus;
		}

		public String getResponseCode() {
			return responseCode;
		}

		public int getResponseStatus() {
			return responseStatus;
		}	
	}
}
