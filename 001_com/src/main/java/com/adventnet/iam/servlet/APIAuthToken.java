/*
 * Issues and deletes API auth tokens (ISC tickets) for requests under the /apiauthtoken paths.
 * doPost sends the create path straight to generate, and doGet dispatches every other path by URI
 * to create, nb/create or delete. generate serves a user who is already signed in, or one
 * recovered from a token-pair API header. generateForNonBrowserAuthentication instead checks an
 * EMAIL_ID and PASSWORD itself. Both collect either a ticket or a cause string, then write the
 * result as Java Properties text or as a JSON object, chosen by the accept-type-override header
 * and, in generate, also by whether the call is an API request.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.util.RESTConstants;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class APIAuthToken extends HttpServlet
{
    private static final long serialVersionUID = -6157532300839361306L;
	
    static final Logger LOGGER= Logger.getLogger(APIAuthToken.class.getName());

    public APIAuthToken() {}
    
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
    }
    
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
    	// A POST to create goes directly to generate without the branch in doGet. generate
    	// recomputes the private-IP and ticket test on its own, and uses it only to choose the
    	// form of the cause and the output format.
    	if (req.getRequestURI().equals(req.getContextPath() + "/apiauthtoken/create")) {
    		generate(req, res);
    	}
    	else {
    		// Other POST paths, including nb/create and delete, get the same URI dispatch as GET.
    		doGet(req,res);
    	}
	}
    
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        HttpServletRequest request = req;  HttpServletResponse response = res;
        String uri = request.getRequestURI();
        String path = req.getContextPath();
        
        LOGGER.log(Level.FINE, "APIAuthToken URI {0}", uri);
        
        if(uri.equals(path + "/apiauthtoken/create")) 
        {
            // A GET of create counts as an API call only when it comes from a private IP and its
            // ticket parameter equals the current ticket; any other GET is shown the JSP page and
            // gets no token.
            boolean isAPIRequest = (IAMUtil.isPrivateIP(request) && IAMUtil.getCurrentTicket().equals(request.getParameter("ticket")));
            
        	if (isAPIRequest) {
                APIAuthToken.generate(request, response);
            }
        	else {
        		req.getServletContext().getRequestDispatcher("/ui/unauth/createauthtoken.jsp").forward(request, response);	
        	}
        	return;
        }
        if(uri.equals(path + "/apiauthtoken/nb/create")) 
        {
        	generateForNonBrowserAuthentication(request, response);
        	return;
        }
        else if(uri.equals(path + "/apiauthtoken/delete")) 
        {
            // A response body is written only when AUTHTOKEN passes Util.isValid; otherwise the
            // response is left empty.
            String authToken = req.getParameter("AUTHTOKEN");
            if(Util.isValid(authToken))
            {
                Properties prop = new Properties();            
                try 
                {
                    Util.AUTHAPI.deleteISCTicket(authToken);
                    prop.setProperty("RESULT", "TRUE");  
                }
                catch(IAMException ie)
                {
                    // A failed delete is logged and reported as RESULT=FALSE rather than rethrown.
                    LOGGER.log(Level.WARNING, "", ie);
                    prop.setProperty("RESULT", "FALSE");
                }
                prop.store(res.getOutputStream(), "");
            }
            
            return;
                
        }
        
    }
    
    /**
     * Serves the current user, or, when nobody is signed in, a user loaded from a token-pair API
     * header. If no user results from either, handleLogin takes over the response and no token is
     * made.
     */
    public static void generate(HttpServletRequest req,HttpServletResponse res) throws ServletException, IOException
    {
    	User user = IAMUtil.getCurrentUser();
    	// isAPIRequest sets the form of the cause (a fixed code such as USER_NOT_ACTIVE versus a
    	// localized message) and helps pick the output format below.
    	boolean isAPIRequest = (IAMUtil.isPrivateIP(req) && IAMUtil.getCurrentTicket().equals(req.getParameter("ticket")));
        
        if(user == null) {
            AuthHeader header = AuthHeaderManager.initAPITicketAuthHeader(req);
            
            // Only a TokenPairAuthHeader whose token AccountsUtil accepts as a token-pair API
            // token loads a user; any other header leaves user null.
            if ((header instanceof TokenPairManager.TokenPairAuthHeader) && AccountsUtil.isTokenPairAPI(header.getAuthtoken())) {
            	user = TicketManager.loadTicket(header.getAuthtoken(), Util.getIAMServiceName(), req, null, IAMProxy.getAPITicketDomain());
            }
        }
        if(user != null) 
        {
            String[] scopes = req.getParameterValues("SCOPE");
            String displayName = req.getParameter("DISPLAY_NAME");
            String apiTicket = null;
            String cause = null;
            
            try
            {
            	
            	LOGGER.log(Level.FINE, "The user is {0}", user);
            	
                // At least one SCOPE value is required; with none, the cause is set to the
                // invalid-scope value and no ticket is generated.
                if (scopes != null && scopes.length >=1) 
                {
                	// Example: a single SCOPE value with no "/" uses the short generateISCTicket
                	// overload. Two values, or one value containing "/" such as "a/b", use the
                	// overload that also takes DISPLAY_NAME, User-Agent and referer.
                	if(scopes.length == 1 && !scopes[0].contains("/") )
	                    {
	                	 apiTicket = CSPersistenceAPIImpl.generateISCTicket(user.getZUID(), scopes[0], false, req.getRemoteAddr());
	                }
	                else {
	                	apiTicket = CSPersistenceAPIImpl.generateISCTicket(user.getZUID(), scopes,displayName, false, req.getRemoteAddr(), req.getHeader("User-Agent"),req.getHeader("referer"));
	                }
                }
                else
                {
                	cause = isAPIRequest ? "INVALID_API_AUTHTOKEN_SCOPE" : Util.getI18NMsg(req, "IAM.AUTHTOKEN.INVALID.API.TOKEN"); 
                }
                
                LOGGER.log(Level.FINE, "The apiTicket is generated : {0}", IAMUtil.isValid(apiTicket));
            }
            catch(IAMException ie)
            {
            	// Each IAMException maps to a cause: first by error code (U121, U120), then by
            	// error description (INVALID_SCOPE, EXCEEDS_ISCTICKETS_THRESHOLD), then OA107.
            	// Anything unmatched becomes a server error.
            	if(IAMErrorCode.U121 == ie.getErrorCodeObj())
            	{
            		cause = isAPIRequest ? "ACCOUNT_REGISTRATION_NOT_CONFIRMED" : Util.getI18NMsg(req, "IAM.AUTHTOKEN.UNCONFIRMED.USER");
            	}
            	else if(IAMErrorCode.U120 == ie.getErrorCodeObj())
            	{
            		cause = isAPIRequest ? "USER_NOT_ACTIVE" : Util.getI18NMsg(req, "IAM.ERROR.ACCOUNT_NOT_ACTIVE");
            	}
            	else if(ie.getErrorDescription().equals("INVALID_SCOPE")) {
                	cause = isAPIRequest ? "INVALID_API_AUTHTOKEN_SCOPE" : Util.getI18NMsg(req, "IAM.AUTHTOKEN.INVALID.API.TOKEN"); 
                }
                else if(ie.getErrorDescription().equals("EXCEEDS_ISCTICKETS_THRESHOLD")) {
                	cause = isAPIRequest ? "EXCEEDED_MAXIMUM_ALLOWED_AUTHTOKENS" : Util.getI18NMsg(req, "IAM.AUTHTOKEN.EXCEEDED");
                }
                else if(ie.getErrorCodeObj() == IAMErrorCode.OA107) {
                	// OA107 gives a localized deprecation message in both modes, filled with a
                	// link read from configuration.
                	cause =  Util.getI18NMsg(req, "IAM.AUTHTOKEN.DEPRECATED", AccountsConfiguration.getConfiguration("AUTHTOKEN.DEPRECATED.URL", "https://help.example/portal/community/topic/v1-0-auth-token-deprecation"));
                }
            	else
            	{
            		cause = isAPIRequest ? "REMOTE_SERVER_ERROR" : Util.getI18NMsg(req, "IAM.ERROR.SERVER.ERROR.OCCURED");
            	}
            	// The threshold case is logged without a stack trace; every other failure is
            	// logged with the exception and the chosen cause.
            	List<String> scopeList = scopes!=null ? Arrays.asList(scopes) : null;
            	 if(ie.getErrorDescription().equals("EXCEEDS_ISCTICKETS_THRESHOLD")) {
                 	LOGGER.log(Level.WARNING, "DEBUGGG_EXCEEDS_AUTHTOKEN_THRESHOLD_BROWSER_MODE - Threshold limit exceeded. ZUID : {0} , scope : {1}",new Object[] {user.getZUID(),scopeList});
            	 }
                 else {
                	 LOGGER.log(Level.WARNING, "Exception in generating NB API Access Token User : "+user+" scope : "+scopeList+" CAUSE : "+cause, ie);
                 }
            }
            
            // Properties output is used only for API requests that lack an accept-type override of
            // "json" (matched case-insensitively). Browser requests and requests with the json
            // override get {status, token} or {status, error} as JSON.
            if(isAPIRequest && ((req.getHeader(RESTConstants.HTTPHeader.ACCEPT_TYPE_OVERRIDE.getName()) == null)|| !req.getHeader(RESTConstants.HTTPHeader.ACCEPT_TYPE_OVERRIDE.getName()).equalsIgnoreCase("json"))) {
            	Properties prop = new Properties();
                if(IAMUtil.isValid(apiTicket))
                {
                	prop.setProperty("RESULT", "TRUE"); 
                	prop.setProperty("AUTHTOKEN", apiTicket);
                }
                else
                {
                    prop.setProperty("RESULT", "FALSE");
                    // When no ticket exists and no cause was set, "" + cause writes the text
                    // "null" instead of failing.
                    prop.setProperty("CAUSE", "" + cause);
                }
                // Properties.store writes a comment line and a date line before the key=value
                // pairs.
                prop.store(res.getOutputStream(), "");
            }
            else {
            	JSONObject response =  new JSONObject();
            	try {
            		if(IAMUtil.isValid(apiTicket))
                    {
            			response.put("status", true);
            			response.put("token", apiTicket);
                    }
                    else
                    {
                    	response.put("status", false);
                    	response.put("error", cause);
                    }
            		// JSON is written as UTF-8 bytes; any failure while building or writing it is
            		// only logged.
            		res.getOutputStream().write(response.toString().getBytes("UTF-8"));
            	}
            	catch(Exception e) {
            		LOGGER.log(Level.WARNING, "Exception  during generating json response for auth token zuid :"+user.getZUID(), e);
            	}
            }
        }
        else {
        	IAMUtil.handleLogin(req, res);
        }
    }
    
    /**
     * Authenticates from EMAIL_ID and PASSWORD request parameters rather than a session. Every
     * outcome ends in the same response block: a ticket on success, otherwise a cause string.
     */
    public static void generateForNonBrowserAuthentication(HttpServletRequest req,HttpServletResponse res) throws ServletException, IOException
    {
    	String emailId = req.getParameter("EMAIL_ID");
    	String password = req.getParameter("PASSWORD");
    	if(password != null) {
    		// Leading and trailing spaces are trimmed before the password is checked; the email is
    		// lower-cased before lookup.
    		password = password.trim();
    	}
        String[] scopes = req.getParameterValues("SCOPE");
        String displayName = req.getParameter("DISPLAY_NAME");
        String ipaddress = IAMUtil.getRemoteUserIPAddress(req);
        // zuid stays -1 until a user is found and is also used in the log lines of the catch
        // block.
        long zuid = -1;
        String cause = null;
        String apiTicket = null;
        // Set only by the GeoDC lookup; when non-null, a failed JSON reply carries this location's
        // details.
        SystemResourceProto.DCLocation location = null;
        try
        {
        	// With disable.authtoken.getmethod set to "true", any non-POST request is refused. If
        	// EMAIL_ID or PASSWORD is not valid, nothing runs and cause stays null, so the reply
        	// is RESULT=FALSE with CAUSE=null.
        	if("true".equals(AccountsConfiguration.getConfiguration("disable.authtoken.getmethod", "false")) && !"post".equalsIgnoreCase(req.getMethod())) {
        		cause = "GET_METHOD_NOT_ALLOWED";
        	}
        	else if (Util.isValid(emailId) && Util.isValid(password))
	        {
        		emailId = emailId.toLowerCase();
        		UserEmail ue = Util.USERAPI.getEmail(emailId);
        		User user = ue != null ? Util.USERAPI.getUser(ue.getZUID()) : null;
        		zuid = user != null ? user.getZUID(): -1;
        		// Throws OA107, which becomes DEPRECATED_AUTHTOKEN_SCOPE, when no user was found
        		// (zuid -1) or the user meets neither allowance. The allowances are: the ZUID is
        		// on the AUTHTOKEN_DEPRECATED_ENABLED_USERS list, or enable.imeet.authtoken is on
        		// and the email matches the configured meeting domain.
        		if(zuid==-1 ||
        				!(AccountsConfiguration.AUTHTOKEN_DEPRECATED_ENABLED_USERS.checkCommaSpearatedList(String.valueOf(zuid), false) ||
        			(AccountsConfiguration.getConfigurationTyped("enable.imeet.authtoken", false) && ue.getEmailId().contains("@space.live.meetings.example"))  		
        				)
        			) {
        			throw new IAMException(IAMErrorCode.OA107);
        		}
	            if (ue!=null && user!=null)
	            {
	            	// With two-factor authentication on, only an app password is checked, and only
	            	// while Util.isReturnTicketForAPIBlocked is false; otherwise isPasswordValid
	            	// stays false.
	            	boolean isTFAEnabled = Util.isTFAEnabled(user);
	            	boolean isPasswordValid = false;
	            	if(isTFAEnabled)
	            	{
	            		if(!Util.isReturnTicketForAPIBlocked())
	            		{
	            			isPasswordValid = CSPersistenceAPIImpl.verifyAppPassword(user, password);
	            		}
	            	}
	            	else
	            	{
            			isPasswordValid = CSPersistenceAPIImpl.verifyPassword(user, password);
        			}
	                if (!isPasswordValid)
	                {
	                	// When two-factor authentication is on and the app-password check fails, a
	                	// match on the normal account password yields WEB_LOGIN_REQUIRED instead
	                	// of a credential error.
	                	if(isTFAEnabled)
	                	{
	                		if(CSPersistenceAPIImpl.verifyPassword(user, password)) {
	                			cause = "WEB_LOGIN_REQUIRED";
	                		}
	                		else {
	                			// canShowUsernameEnumerationError chooses between the specific
	                			// INVALID_PASSWORD and the generic INVALID_CREDENTIALS.
	                			cause = canShowUsernameEnumerationError() ? "INVALID_PASSWORD" : "INVALID_CREDENTIALS";
	                		}
	                	}
	                	else
	                	{
	                		cause = canShowUsernameEnumerationError() ? "INVALID_PASSWORD" : "INVALID_CREDENTIALS";
	                	}
	                }
	                else if(!IAMUtil.isIPAllowed(user, ipaddress)) {
                		cause = "IP_NOT_ALLOWED";
                	}
	                else if(!user.isActive()) {
	                	cause =  "USER_NOT_ACTIVE";
	                }
	                else if (scopes != null && scopes.length >=1) 
	                {
	                	LOGGER.log(Level.FINE, "The user is {0}", user);
						if(cause == null) {
							// The user's ZUID and ZOID are placed in LogsThreadLocal before the
							// ticket is generated.
							LogsThreadLocal.encryptAndSetUserInfo(null, user.getZuid(), String.valueOf(user.getZOID()));
							// The scope rule that chooses the overload matches generate, but the
							// IP passed here comes from getRemoteUserIPAddress rather than
							// getRemoteAddr.
							if(scopes.length == 1 && !scopes[0].contains("/") ) {
		                    	apiTicket = CSPersistenceAPIImpl.generateISCTicket(user.getZUID(), scopes[0], false, ipaddress);
		                    }
		                    else {
		                    	apiTicket = CSPersistenceAPIImpl.generateISCTicket(user.getZUID(), scopes,displayName, false, ipaddress, req.getHeader("User-Agent"),req.getHeader("referer"));
		                	}
						}
	                	LOGGER.log(Level.FINE, "The apiTicket is generated : {0}", IAMUtil.isValid(apiTicket));
	                }
	                else
	                {
	                	cause = "INVALID_API_AUTHTOKEN_SCOPE";
	                }
	            } 
	            else 
	            {   
	            	if(GeoDCHandler.isGeoDCHandlerEnabled()) {
	            		location = GeoDCHandler.getUserLocation(emailId);
		            	if(location != null && !DCLUtil.getLocation().equals(location.getLocation())) {
		              		DCLUtil.setDCLCookies(res, location);
		            	}
	            	}
	            	cause = canShowUsernameEnumerationError() ? "NO_SUCH_USER" : "INVALID_CREDENTIALS";
	            }
	        }
        }
        catch(IAMException ie)
        {
        	// Only unmatched errors, which map to REMOTE_SERVER_ERROR, also get their stack trace
        	// logged.
        	boolean isTraceRequired = false;
        	if(IAMErrorCode.U121 == ie.getErrorCodeObj())
        	{
        		cause = "ACCOUNT_REGISTRATION_NOT_CONFIRMED";
        	}
        	else if(IAMErrorCode.U120 == ie.getErrorCodeObj())
        	{
        		cause = "USER_NOT_ACTIVE";
        	}
            else if(ie.getErrorDescription().equals("INVALID_SCOPE")) {
            	cause = "INVALID_API_AUTHTOKEN_SCOPE";
            }
            else if(ie.getErrorDescription().equals("EXCEEDS_ISCTICKETS_THRESHOLD")) {
            	cause = "EXCEEDED_MAXIMUM_ALLOWED_AUTHTOKENS";
            }
            else if(IAMErrorCode.OA107 == ie.getErrorCodeObj()) {
            	// This path always returns fixed codes, so OA107 becomes
            	// DEPRECATED_AUTHTOKEN_SCOPE rather than a localized message.
            	cause = "DEPRECATED_AUTHTOKEN_SCOPE";
            }           
        	else
        	{
        		cause = "REMOTE_SERVER_ERROR";
        		isTraceRequired = true;
        	}
        	List<String> scopeList = scopes!=null ? Arrays.asList(scopes) : null;
        	 if("EXCEEDS_ISCTICKETS_THRESHOLD".equalsIgnoreCase(ie.getErrorDescription())) {
                 LOGGER.log(Level.WARNING, "DEBUGGG_EXCEEDS_AUTHTOKEN_THRESHOLD_API_MODE - Threshold limit exceeded. ZUID : {0} , emailId : {1} , scope : {2}",new Object[] {zuid,emailId,scopeList});
             }
             else {
            	 LOGGER.log(Level.WARNING,"NB API Access Token generation denied. zuid : "+zuid+" emailId :"+emailId+" scope : "+scopeList+" CAUSE : "+cause); 
             }
        	if(isTraceRequired) {
        		LOGGER.log(Level.WARNING, "Exception  Trace :", ie);
        	}
        }
        
        // The format here depends only on the override header: JSON when it equals "json",
        // otherwise Properties.
        if( (req.getHeader(RESTConstants.HTTPHeader.ACCEPT_TYPE_OVERRIDE.getName()) != null) && req.getHeader(RESTConstants.HTTPHeader.ACCEPT_TYPE_OVERRIDE.getName()).equalsIgnoreCase("json")) {
        	JSONObject response =  new JSONObject();
        	try {
        		// A successful JSON reply adds the current location, base domain and prefix flag
        		// from DCLUtil. A failure with a GeoDC location reports that location's values
        		// instead.
        		if(IAMUtil.isValid(apiTicket))
                {
        			response.put("status", true);
        			response.put("token", apiTicket);
        			response.put("location", DCLUtil.getLocation());
        			response.put("basedomain", DCLUtil.getPresentLocation().getBasedomain());
        			response.put("is_prefix", DCLUtil.getPresentLocation().getIsPrefixed());
                }
        		else if(location != null) {
        			response.put("status", false);
                	response.put("error", cause);
                	response.put("location", location.getLocation());
        			response.put("basedomain", location.getBasedomain());
        			response.put("is_prefix", location.getIsPrefixed());
        		}
        		else {
        			response.put("status", false);
                	response.put("error", cause);
        		}
        		res.getOutputStream().write(response.toString().getBytes("UTF-8"));
        	}
        	catch(Exception e) {
        		LOGGER.log(Level.WARNING, "Exception  during generating json response for auth token zuid :"+zuid, e);
        	}
        }
        else {
        	Properties prop = new Properties();
        	if(IAMUtil.isValid(apiTicket))
            {
            	prop.setProperty("RESULT", "TRUE"); 
            	prop.setProperty("AUTHTOKEN", apiTicket);
            }
            else
            {
                prop.setProperty("RESULT", "FALSE");
                prop.setProperty("CAUSE", "" + cause);
            }
            prop.store(res.getOutputStream(), "");
        }
    }

	/**
	 * Reads show.authtoken.uname.enumeration.errorcode, which defaults to "true" when unset; any
	 * other value makes the failure causes generic.
	 */
	private static boolean canShowUsernameEnumerationError() {
		return "true".equals(AccountsConfiguration.getConfiguration("show.authtoken.uname.enumeration.errorcode","true"));
	}

}
