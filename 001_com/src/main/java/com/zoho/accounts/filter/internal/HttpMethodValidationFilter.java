/*
 * Blocks HTTP methods per service, using a restriction number from that service's configuration
 * turned into a BitSet. The method comes from X-HTTP-Method-Override when present, so the override
 * is checked instead of the actual verb. HEAD is not checked. Bit sets are cached in a static map
 * keyed by the request's service name, so configuration changes apply only after clearbitSetMap
 * replaces the map.
 */
package com.zoho.accounts.filter.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.InvokerUtil;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.AppConfiguration;

import java.io.IOException;
import java.util.BitSet;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class HttpMethodValidationFilter implements Filter
{
	private static final Logger LOGGER = Logger.getLogger(HttpMethodValidationFilter.class.getName());
	/**
	 * One cached BitSet per service name, replaced as a whole by clearbitSetMap rather than
	 * cleared in place.
	 */
	private static HashMap<String,BitSet> bitSetMap = new HashMap<String,BitSet>();

	public static void clearbitSetMap()
	{
		bitSetMap = new HashMap<String,BitSet>();
	}

	@Override
	public void destroy(){}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain fc) throws IOException, ServletException
	{
		try
		{
			String httpMethod = ((HttpServletRequest)request).getHeader("X-HTTP-Method-Override");
			if(httpMethod == null)
			{
				httpMethod = ((HttpServletRequest)request).getMethod();
			}

			if(!httpMethod.equalsIgnoreCase("HEAD"))
			{
				// An empty map or a missing entry triggers a fresh load from configuration.
				BitSet bitset = bitSetMap.isEmpty()?null:bitSetMap.get(InvokerUtil.getRequestServiceName());

				if(bitset==null)
				{
					// "7" is used when the service has no iam3.http.method.restriction setting.
					bitset = AccountsUtil.toBitSet(IAMUtil.getInt(AppConfiguration.getConfiguration(InvokerUtil.getRequestServiceName(),"iam3.http.method.restriction","7").toString()));
					bitSetMap.put(InvokerUtil.getRequestServiceName(), bitset);
				}
				// A set bit blocks a method: bit 0 POST, bit 1 PUT, bit 2 DELETE, bit 3 GET.
				// Matching is case-sensitive, so e.g. an override of "post" reaches default, is
				// logged and continues.
				switch(httpMethod){
						case "POST":{
							if(bitset.get(0))
							{
								throw new IOException ("Current Service Not allowed to access this http method");
							}
							break;
						}
						case "PUT":{
							if(bitset.get(1))
							{	
								throw new IOException ("Current Service Not allowed to access this http method");
							}
							break;
						}
						case "DELETE":{	
							if(bitset.get(2))
							{
								throw new IOException ("Current Service Not allowed to access this http method");
							}
							break;
						}
						case "GET":{
							if(bitset.get(3))
							{
								throw new IOException ("Current Service Not allowed to access this http method");
							}
							break;
						}	
						default:{
							LOGGER.log(Level.WARNING,"Unhadled http method : {0}",httpMethod);
						}
				}
			}	
			fc.doFilter(request, response);
		}
		catch(Exception e)
    	{
    		LOGGER.log(Level.WARNING,"Exception while validating http method",e);
    		
    		// A blocked method raises IOException, which is rethrown so the chain is not reached.
    		// Other exceptions are logged and the chain continues.
    		if(e instanceof IOException)
    		{
    			throw (IOException) e;
    		}
    		fc.doFilter(request, response);
    	}
	}

	@Override
	public void init(FilterConfig fc) throws ServletException{}
}
