/*
 * Base class for federated actions that share one two-leg exchange with an external identity
 * provider. getInstance takes a FederatedActionsImpls constant, instantiates its class by
 * reflection and binds the request, response and provider name. initiateFSRequest gets a
 * destination URL from the provider's FSConsumerInterface, then lets the subclass store the flow
 * details. On the return leg, handleFSResponse reads those details back through getTokenDetails,
 * fetches the user details and converts them to a map. It passes the map to the subclass's
 * handleFSResponse(Map); each subclass decides where the details live between the two legs.
 */
package com.zoho.accounts.actions.fs;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.internal.fs.FSConsumerInterface;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public abstract class FederatedActions {
	
	public static final Logger LOGGER = Logger.getLogger(FederatedActions.class.getName());
	
	private String userDetails;
	private HttpServletRequest request;
	private HttpServletResponse response;
	private String provider;

	public void init(HttpServletRequest request,HttpServletResponse response,String provider){
		this.request = request;
		this.response = response;
		this.provider = provider;
	}
	
	public String getUserDetails() {
		return userDetails;
	}
	
	public HttpServletRequest getRequest() {
		return request;
	}
	
	public HttpServletResponse getResponse() {
		return response;
	}
	
	public String getProvider() {
		return provider;
	}
	
	/**
	 * Returns null for a null constant. Each call creates a fresh instance, so request-bound state
	 * is not shared between calls.
	 */
	public static FederatedActions getInstance(FederatedActionsImpls fsImpl,HttpServletRequest request,HttpServletResponse response,String provider)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		if(fsImpl != null) {
			FederatedActions fsc = fsImpl.getImplementationClass();
			fsc.init(request, response, provider);
			return fsc;
		}
		return null;
	}
	
	public enum FSConstansts{
		FS_HandlerClass,
		FS_HandlerID
	}

	/**
	 * Pairs each action with an implementation class name and a numeric id. getByClassID scans the
	 * values in order, e.g. 3 gives SIGNIN and 9 gives null.
	 */
	public enum FederatedActionsImpls {
		
		REAUTH_MOBILE_SCOPE_ENHANACEMENT(MobileScopeEnhancement.class.getName(),0),
		FEDERATED_REAUTH_ENHANCEMENT(FederatedReauthEnhancement.class.getName(),1),
		LINKED_ACCOUNT(LinkedAccounts.class.getName(),2),
		SIGNIN(FederatedSignIn.class.getName(),3),
		ORG_INVITATION(OrgInvitation.class.getName(),4);

		private String implementationClassName;
		private int classID;
		FederatedActionsImpls(String className, int classID) {
			try {
				this.implementationClassName = className;
				this.classID = classID;
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while getting initializing class conf", e);
			}
		}
		public int getClassId() {
			return this.classID;
		}
		public FederatedActions getImplementationClass() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		
			// The named class needs a no-argument constructor reachable by reflection and must
			// extend FederatedActions, or the cast throws ClassCastException.
			FederatedActions impl = ((FederatedActions) Class.forName(implementationClassName).newInstance());
			return impl;
		}
		
		public static FederatedActionsImpls getByClassID(int classID) {
	        for (FederatedActionsImpls type : values()) {
	            if (type.getClassId() == classID) {
	                return type;
	            }
	        }
	        return null;
	    }
		
		/**
		 * valueOf matches case-sensitively. An unknown or null name yields null instead of an
		 * exception.
		 */
		public static FederatedActionsImpls getByname(String name) {
	        try {
				return valueOf(name);
			} catch (Exception e) {
				return null;
			}
	    }
	}
	
	 public String initiateFSRequest(JSONObject fsDetails) throws IAMException{
			
			// The provider name is lower-cased before the enum lookup; a name with no matching
			// constant throws IllegalArgumentException.
			AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.valueOf(provider.toLowerCase());
			FSConsumerInterface oAuthConsumerImpl = FSConsumerUtil.getFSConsumerImpl(oauthProvider);
		
			// Details are stored only after the consumer returns the destination URL, so an
			// exception from handleRequest leaves nothing stored.
			String destUrl = oAuthConsumerImpl.handleRequest(request, response, getFSActionImpl(), fsDetails);
			setTokenDetails(fsDetails);
			return destUrl;
		
	}
	 
	 /**
	  * Final, so subclasses cannot reorder the read, fetch and dispatch steps. With no stored
	  * details the call fails with Z113.
	  */
	 public final void handleFSResponse() throws IAMException{
			
			JSONObject fsdetails = getTokenDetails();
			
			if(fsdetails == null) {
				throw new IAMException(IAMException.IAMErrorCode.Z113);
			}
			// Here the provider name is used as stored; valueOf throws IllegalArgumentException
			// when nothing matches.
			AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.valueOf(provider);
			FSConsumerInterface oAuthConsumerImpl = FSConsumerUtil.getFSConsumerImpl(oauthProvider);
		try {
			userDetails = oAuthConsumerImpl.handleResponse(request, response, fsdetails);
			
		} catch (Exception e) {
			if (e instanceof IAMException) {
				IAMException iex = (IAMException) e;
				// These four OAuth error codes set ERROR_CODE 7 for the error page. Every failure
				// forwards to fsError.jsp with idp and returns. If that forward itself fails,
				// execution falls through; userDetails is still unset on a fresh instance, so Z117
				// follows.
				if(IAMException.IAMErrorCode.OA100 == iex.getErrorCodeObj()|| IAMException.IAMErrorCode.OA104 == iex.getErrorCodeObj() || IAMException.IAMErrorCode.OA101==iex.getErrorCodeObj() ||IAMException.IAMErrorCode.OA103==iex.getErrorCodeObj()) {
					request.setAttribute("ERROR_CODE", 7);
				}
			} 
			request.setAttribute("idp", oauthProvider.getProvider());
			try {
				request.getRequestDispatcher("/accounts/jsp/fsError.jsp").forward(request, response);
				return;
			} catch (Exception e1) {
				LOGGER.log(Level.SEVERE,"Exception while proceeding the signin request forward ", e1);

			}
		}
			// Reached with null when the consumer's handleResponse returned null.
			if (userDetails == null) {
				throw new IAMException(IAMException.IAMErrorCode.Z117);
			}
			Map<String, String> dataMap = oAuthConsumerImpl.getDataMap(userDetails);
			handleFSResponse(dataMap);
	}

	 	/**
	 	 * Receives the map form; the raw string stays available through getUserDetails.
	 	 */
	 	public abstract void handleFSResponse(Map<String, String> userDetails);

		public abstract void setTokenDetails(JSONObject fsDetails);

		public abstract JSONObject getTokenDetails();
			
		public abstract FederatedActionsImpls getFSActionImpl();

}
