package com.zoho.instrument;

import com.adventnet.sas.security.filter.DBAssociator;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Records the request URL with DBAssociator and marks the current instrumentation request as having
 * crossed the security filter. With no current request, it only passes the call down the chain.
 */
public class InstrumentSFCheckFilter implements Filter {

	public void init(FilterConfig conf) throws ServletException {}
	
	public void doFilter(ServletRequest requests, ServletResponse responses, FilterChain chain) throws IOException, ServletException {
		Request req = null;
		try {
			req = InstrumentManager.getCurrentRequest();
			if(req != null){
				DBAssociator.setRequestURL((HttpServletRequest)requests);
				req.hasCrossedSF = true;
			}
			
			// Exceptions from the chain propagate unchanged.
			chain.doFilter(requests, responses);
		}
		catch (IOException excp) { throw excp; }
		catch (ServletException excp) { throw excp;  }
		catch (RuntimeException excp) { throw excp;  }
		catch (Error error) { throw error;  }
	}
	
	public void destroy() {}
}
