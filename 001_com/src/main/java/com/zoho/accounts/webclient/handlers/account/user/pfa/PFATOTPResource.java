/*
 * Handles TOTP as a password-free sign-in factor by handing create, update and delete to a fresh
 * EnforcedPFATOTPResource on each call. Update alone adds a JSON response with a formatted
 * creation time and the session termination tokens.
 */
package com.zoho.accounts.webclient.handlers.account.user.pfa;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.handlers.announcement.pfa.EnforcedPFATOTPResource;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class PFATOTPResource extends ICRESTResourceHandler  {

	private static final Logger LOGGER = Logger.getLogger(PFATOTPResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		
		// There is no try/catch here, so any ICRESTException from the delegate reaches the caller
		// unlogged.
		ICRESTResourceHandler resourceHandler = new EnforcedPFATOTPResource();
		return resourceHandler.create(restURI, resourceObject);
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String encryptedSecretKey, ResourceObject resourceObject) throws ICRESTException {
		
		HttpServletRequest request = IAMUtil.getCurrentRequest();
	    User user = IAMUtil.getCurrentUser();

	    try {
	    	
			ICRESTResourceHandler resourceHandler = new EnforcedPFATOTPResource() ;
	        // If the delegate throws, no response is built, and the error is logged and converted
	        // in the catch below.
	        WriteResourceObject wro = resourceHandler.update(restURI, encryptedSecretKey, resourceObject);

	      
	        // Unlike the MFA handler, this uses the time the response is built, not a stored key's
	        // creation time.
	        JSONObject totp = new JSONObject().put("created_time", System.currentTimeMillis());
	        totp.put("sess_term_tokens", CSPersistenceAPIImpl.getSessionTerminationTokenList(user));

	        // This overload takes the user and request instead of a ready formatter.
	        WebClientUtil.includeFormatedTimeInJson(user, request, totp, "created_time");
	        wro.setResourceObject(new DefaultResourceObject(totp));

		return wro;

	    } catch(Exception e) {
	      LOGGER.log(Level.SEVERE, "@@@@Exception during TOTP registration: ", e);
	      throw Util.getICRESTException(e);
	    }
	}

	@Override
	public boolean deleteAll(ICRESTUri uri) throws ICRESTException {
		
		// Delete errors reach the caller straight from the delegate, without logging here.
		ICRESTResourceHandler resourceHandler = new EnforcedPFATOTPResource();
		return resourceHandler.deleteAll(uri);	    
	}

}
