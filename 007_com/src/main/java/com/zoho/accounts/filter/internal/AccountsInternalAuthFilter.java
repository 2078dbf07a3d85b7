/*
 * A servlet filter for internal API calls that rejects any caller whose address is not a private
 * IP. For allowed callers, it sets up thread-local context before passing the request down the
 * chain. That context covers the remote IP, the calling service and an optional switch service,
 * remote request details, and the ticket user's app account and service org. It also writes an
 * optional audit record, log user info and OAuth org info. The calling service must be set first,
 * because handleMultiService and the org-type fallbacks read it. Setup errors other than
 * IOException are logged, and the chain still runs.
 */
package com.zoho.accounts.filter.internal;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AuditSuccess;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.cache.AgentAuditUpdater;
import com.zoho.accounts.cache.IAMAuditLimiterUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.iam2.rest.OAuthSuperToken;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.RemoteRequest;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTConstants;
import com.zoho.resource.util.logs.LogsRequestThreadlocal;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class AccountsInternalAuthFilter implements Filter{
	
	private static final Logger LOGGER = Logger.getLogger(AccountsInternalAuthFilter.class.getName());
	public void destroy() {
		
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain fc) throws IOException, ServletException {
		
		HttpServletRequest req = (HttpServletRequest) request;
		// A SecurityRequestWrapper supplies the remote address itself; any other request is
		// resolved through URI.getRemoteIP.
		String ipaddress = req instanceof SecurityRequestWrapper ? ((SecurityRequestWrapper) req).getRemoteAddr() : URI.getRemoteIP((HttpServletRequest) request);
		 // Rejection happens before any thread-local is set, and the IOException means the chain
		 // never runs.
		 if(!IAMUtil.isPrivateIP(ipaddress))
	     {
			 LOGGER.log(Level.WARNING, "IP {0} not allowed for the invocation {1}", new Object[]{ipaddress, req.getRequestURI()});
			 throw new IOException("IP not allowed for this invocation.");
	     }
		 try
		 {
			InvokerUtil.setCurrentRemoteIp(ipaddress);
			String userIp = IAMUtil.getRemoteUserIPAddress(req);
			// Stored as a request attribute so that later code in the chain can read the end
			// user's IP.
			request.setAttribute("X_USER_IP", userIp); 
			// Proxy calls are paths under the context path plus "/invoker/"; with context
			// "/accounts", the URI "/accounts/invoker/x" matches.
			boolean isProxyApi = req.getRequestURI().startsWith(req.getContextPath() + "/invoker/");
			
			// Read from a request attribute, not a parameter; when it is absent, no current
			// service is set and handleMultiService returns at once.
			String remoteService = (String) request.getAttribute("remoteService"); // service
			
			String zaaid = request.getParameter("zaaid");
			String zsoid = request.getParameter("zsoid");

			AuthHeader header = (AuthHeader) request.getAttribute("authheader");
			Ticket t = (Ticket) IAMUtil.getCurrentUser();
			
			if(isProxyApi)
			{
				// The system-call flag is true only when the parameter is exactly "true".
				InvokerUtil.setCurrentRequestIsSystemCall("true".equals(request.getParameter("systemcall")));
				String mid = request.getParameter("mid");
				if(mid!=null)
				{
					InvokerUtil.setCurrentRequestAPI(mid);
				}
			}
			
			Service service = null; // to mock the service thread local
			// Must run before handleMultiService and before the "ot"/"sot" fallbacks below, which
			// read the current service set here.
			if(remoteService!=null)
			{
				service = Util.SERVICEAPI.getService(remoteService); // get Service from remote service
				Util.setCurrentService(service);
			}

			handleMultiService(req, service);
			
			// When the REMOTE_DATA header is present, the caller's context comes from it.
			// Otherwise it is built from this request, with "AaaServer" as the service name when
			// no remote service was given.
			if(req.getHeader(RESTConstants.HTTPHeader.REMOTE_DATA.getName()) != null)
			{
				// getting the context information from header
				AuthHeader.setRemoteRequest(new RemoteRequest(req.getHeader(RESTConstants.HTTPHeader.REMOTE_DATA.getName())));
			}
			else
			{
				// setting the context information for internal API request in THREADLOCAL
				String remoteIpAddress = Util.isValid(ipaddress) ? ipaddress : null; // client ip
				String remoteUserAgent = (req != null && req.getHeader("User-Agent") != null) ? req.getHeader("User-Agent") : null;
				String remoteServiceName = service != null ? service.getServiceName() : "AaaServer";
				AuthHeader.setRemoteRequest(new RemoteRequest(remoteServiceName, remoteIpAddress, remoteUserAgent));
			}
			
			// App account, service org, audit and log user info are set only when a ticket is
			// present.
			if(t!=null)
			{
				if(!ClientPortalUtil.isClientServer())
				{
					if(zaaid != null)
					{
						try
						{
							// When "ot" yields -1, the app account type falls back to the one
							// configured for the current service.
							int type = IAMUtil.getInt(request.getParameter("ot"));
							if(type == -1)
							{
								// fall back to the app account type of the current service
								type = IAMUtil.getAppAccountTypeByServiceName(Util.getCurrentService().getServiceName()); 
							}
							
							AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(type, IAMUtil.getLong(zaaid));
							// Membership is looked up for the ticket's own zuid in the requested
							// app account.
							AccountMember accountMember =  Util.appAccountVOAPI.getMember(type, IAMUtil.getLong(zaaid), IAMUtil.getLong(t.getZuid()));
						
							IAMUtil.setCurrentAppAccount(appAccount, accountMember);
						}
						catch(Exception e)
						{
							LOGGER.log(Level.INFO, "Exception while setting current appaccount", e);
						}
					}
					if(zsoid != null)
					{
						try
						{
							// Same pattern as the app account block, using "sot" and zsoid to set
							// the current service org and the user's membership in it.
							int type = IAMUtil.getInt(request.getParameter("sot"));
							if(type == -1)
							{
								// fall back to the service org type of the current service
								type = IAMUtil.getServiceOrgType(Util.getCurrentService().getServiceName()); 
							}
							
							ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(type, IAMUtil.getLong(zsoid));
							ServiceOrgMember member =  Util.serviceOrgAPI.getMember(type, IAMUtil.getLong(zsoid), IAMUtil.getLong(t.getZuid()));
						
							IAMUtil.setCurrentServiceOrg(sorg, member);
						}
						catch(Exception e)
						{
							LOGGER.log(Level.INFO, "Exception while setting current appaccount", e);
						}
					}
				}
				if(header != null) 
				{
					User currentUser = IAMUtil.getCurrentActualUser();
					if(currentUser != null) 
					{
						switch ( header.getScheme() ) 
						{
							case ticket:
								// The audit runs only for ticket-scheme headers, when
								// appservice.audit.enabled is "true", the user is not a client
								// portal user and a current ticket exists.
								if(t!= null && Boolean.parseBoolean(IAMProxy.getProperty("appservice.audit.enabled", "false")) && !currentUser.isClientPortalUser() && IAMUtil.getCurrentTicket() != null) {

									AppService currentAppService = IAMUtil.getCurrentAppService();
									int currentServiceID = -1;
									
									currentServiceID = IAMProxy.getCurrentServiceId();
									long validatedTime = System.currentTimeMillis();
									String appServiceID = currentAppService != null ? currentAppService.getZid() : null;
									String userAgent = IAMUtil.getUserAgent(req);
									boolean isClientPortal = false;
									// The limiter decides from the ticket's audit digest, service,
									// app service, IP, user agent and time whether this validation
									// is recorded now.
									boolean canAudit = IAMAuditLimiterUtil.canAuditForUserAppServiceOrgAudit(t.getAuditDigest(), currentServiceID, appServiceID, userIp, userAgent, validatedTime, null);
									
									if(canAudit)
									{ 
										IAMUtil.TokenType currentTokenType = IAMUtil.getCurrentTokenType();
										String remoteIp = IAMUtil.getRemoteIPAddress((HttpServletRequest) request);
										String serverIp = IAMUtil.getLocalHost();
										String requestId = LogsRequestThreadlocal.getRequestID();
										String pageURL = AgentAuditUpdater.trimURLForAudit(((HttpServletRequest) request).getRequestURL().toString());
										String referer = req.getHeader("Referer");
										boolean isIAMRoleURL = false;
										// Without an app service, the request is cast to
										// SecurityRequestWrapper to read its URL action rule. The
										// request is marked as an IAM role URL only when
										// authentication is required and the rule lists roles.
										if(currentAppService == null)
										{
										    SecurityRequestWrapper sReq = (SecurityRequestWrapper) request;
										    ActionRule actionRule = sReq.getURLActionRule();
										    if(actionRule.isAuthenticationRequired()) {		
                                              isIAMRoleURL = IAMUtil.isValidArray(actionRule.getRoles());
										    }

										}
	                                    AuditSuccess successAudit = new AuditSuccess();
										successAudit.addBasicAuditParams(validatedTime, currentTokenType, isIAMRoleURL, t, false, remoteIp, userIp, 
											userAgent, pageURL, referer, currentServiceID, currentAppService, isClientPortal, serverIp, requestId);
								        
								        successAudit.setMDMToken(t.getValidMDMToken());
								        IAMProxy._getIAMInstance().getAuditAPI().auditUserAppServiceValidateAudit(successAudit);
									}

								}		
								break;
							default:
								break;
						}
					}
				}
				// Attaches the ticket, zuid and zoid to the logging thread-local for later log
				// lines.
				LogsThreadLocal.setUserInfo(t.getTicket(), t.getZuid(), t.getZoid());
			}
			
			// The current OAuth token is treated as an OAuthSuperToken and recorded with the
			// remote service name.
			if(AccountsUtil.getCurrentOAuthToken() != null)
			{				
				OAuthSuperToken suToken = (OAuthSuperToken) AccountsUtil.getCurrentOAuthToken();				
				InvokerUtil.setRemoteServiceOrgInfo(remoteService, suToken);
			}
			
			fc.doFilter(request, response);
		 }
		 catch(Exception e)
		 {
			 LOGGER.log(Level.WARNING, "Exception while setting auth", e);
			 // IOExceptions propagate to the container; any other setup exception is logged and
			 // the chain is still invoked.
			 if(e instanceof IOException) {
				 throw (IOException)e;
			 }
			 fc.doFilter(request, response);
		 }
	}

	@Override
	public void init(FilterConfig fc) throws ServletException { }
	
	/**
	 * Sets a switch service when the calling service has a configured list of multi-service org
	 * types. The list is split on commas and compared as raw strings, so spaces are kept. The org
	 * type comes from "ot", or from "sot" when "ot" is invalid. With the list "5,7", type "7" sets
	 * the service mapped to type 7, while "9" or a missing type returns with nothing set.
	 */
	private void handleMultiService(HttpServletRequest request, Service service) {
		if(service == null) 
		{
			return;
		}
		
		try {
			String multiServiceTypes = (String)AccountsInternalConst.ServiceSpecificConfigurations.MULTISERVICE_CONFIGURED_ORGTYPES.getValue(service.getServiceName());
            if(!IAMUtil.isValid(multiServiceTypes)) {
                return;
            } 
            List<String> allowedOrgTypes = Arrays.asList(multiServiceTypes.split(","));
        
            String type = request.getParameter("ot");
            
            if(!IAMUtil.isValid(type)) {
            	type = request.getParameter("sot");
            }
            
            if( !(IAMUtil.isValid(type) && allowedOrgTypes.contains(type)) ) {
            	LOGGER.log(Level.FINE, "Invalid/Not configured orgType::{0} passed", new Object[] {type});
            	return;
            }
            
            // An invalid service name for the type returns without setting a switch service.
            String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(IAMUtil.getInt(type), true, true);
            if(!IAMUtil.isValid(serviceName)) {
            	return;
            }
            
            Util.setCurrentSwitchService(Util.SERVICEAPI.getService(serviceName));
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while handling Multi Service", e);
		}
	}
}
