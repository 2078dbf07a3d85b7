/*
 * Sends outbound OIDC HTTP requests in the background. fireAndForget queues a request and starts a
 * consumer thread if none has started yet. The thread takes items in order and posts each one.
 */
package com.adventnet.iam.internal;

import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.Transferer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OIDCOutBoundConnector extends Thread 
{
	static final Logger LOGGER = Logger.getLogger(OIDCOutBoundConnector.class.getName());
	/**
	 * Unbounded queue, so offer always accepts the request and never blocks the caller.
	 */
	static public LinkedBlockingQueue<OIDCOutBoundDispacher> queue = new LinkedBlockingQueue();
	static boolean started = false;
	private OIDCOutBoundConnector() {}
	@Override
	public void run() 
	{
		while(true)
		{
			try
			{
				// Set inside the loop, so fireAndForget may start another thread if it is called
				// before this line runs.
				started = true;
				OIDCOutBoundDispacher disp = queue.take();
				// Only POST is dispatched; an item with any other method is taken and dropped.
				switch(disp.cases.getMethod()) 
				{
					case POST:
						CSUtil.connectAndPost(disp.url,disp.params);
						break;
				}
			}
			catch(InterruptedException e)
			{
				// An interrupt is logged and the loop keeps running, so the thread never exits.
				LOGGER.log(Level.SEVERE,"Exception while processing request ",e);
			}
		}
	}
	
	public static void fireAndForget(String url,String params,OIDCOutBoundCases cases) {
		if(!started)
		{
			new OIDCOutBoundConnector().start();
		}
		queue.offer(new OIDCOutBoundDispacher(url, params, cases));
	}
	
	
	static public enum OIDCOutBoundCases
	{
		BACK_CHANNEL_LOGOUT(Transferer.Method.POST);
		Transferer.Method method =  null;
		
		OIDCOutBoundCases(Transferer.Method meth)
		{
			method = meth;
		}

		public Transferer.Method getMethod() 
		{
			return this.method;
		}
	}
	
	static public class OIDCOutBoundDispacher
	{
		String url;
		String params;
		OIDCOutBoundCases cases;

		public OIDCOutBoundDispacher(String url,String params,OIDCOutBoundCases cases)
		{
			this.url = url;
			this.params = params;
			this.cases = cases;
		}
		
		@Override
		public String toString()
		{
			return "url="+url+" params="+params+" case="+cases.name();
		}
	}
}
