/*
 * Provides a base for federated sign-in actions, each implemented by a subclass. The nested
 * FederatedActionsImpls enum names each subclass by class name and a numeric id. getInstance
 * creates a fresh instance by reflection and binds it through init to the request, either the
 * servlet response or an IAMResponse, and the provider name. initiateFSRequest asks the provider's
 * consumer for a redirect URL and stores the token details through the subclass. handleFSResponse
 * later reads those details back, calls the consumer, turns the returned user details into a map,
 * and hands that map to the subclass's own handleFSResponse(Map). init must run before these
 * methods, because every bound field is null until it does.
 */
package com.zoho.accounts.actions.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.fs.FSConsumerInterface;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.oidc.OIDCHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public abstract class FederatedActions
{
	public static final Logger LOGGER = Logger.getLogger(FederatedActions.class.getName());
	/**
	 * Set only by handleFSResponse(), from the consumer's returned string.
	 */
	private String userDetails;
	private HttpServletRequest request;
	private HttpServletResponse response;
	private IAMResponse iamResponse;
	private String provider;
	
	public void init(HttpServletRequest request, HttpServletResponse response,IAMResponse iamResponse,String provider)
	{
		this.request=request;
		this.response=response;
		this.iamResponse=iamResponse;
		this.provider=provider;
	}
	public String getUserDetails()
	{
		return userDetails;
	}

	public HttpServletRequest getRequest()
	{
		return request;
	}

	public HttpServletResponse getResponse()
	{
		return response;
	}

	public IAMResponse getIAMResponse()
	{
		return iamResponse;
	}

	public String getProvider()
	{
		return provider;
	}

	/**
	 * Both overloads return null for a null action and otherwise build a new instance each call.
	 * This overload binds the servlet response and leaves the IAMResponse null; the next one does
	 * the reverse.
	 */
	public static FederatedActions getInstance(FederatedActionsImpls fscation, HttpServletRequest request, HttpServletResponse response, String provider) throws InstantiationException, IllegalAccessException, ClassNotFoundException
	{
		if(fscation != null)
		{
			FederatedActions fsc = fscation.getImplementationClass();
			fsc.init(request, response, null, provider);
			return fsc;
		}
		return null;
	}
	
	public static FederatedActions getInstance(FederatedActionsImpls oidcAction, HttpServletRequest request, IAMResponse iamResponse, String provider) throws InstantiationException, IllegalAccessException, ClassNotFoundException
	{
		if(oidcAction != null)
		{
			FederatedActions fsc = oidcAction.getImplementationClass();
			fsc.init(request, null, iamResponse, provider);
			return fsc;
		}
		return null;
	}
	
	public enum FSConstansts
	{
		FS_HandlerClass,
		FS_HandlerID;
	}

	/**
	 * SIGNUP and ORG_INVITATION share the action string "new", so isInvitation is what tells them
	 * apart.
	 */
	public enum GadgetsFSActions
	{
		SIGNUP("new"),
		ASSOCIATE("associate"),
		SIGNIN("signin"),
		ORG_INVITATION("new");

		private String fsActionType;
		
		GadgetsFSActions(String fsActionType)
		{
			this.fsActionType = fsActionType;
		}
		public String getFsAction()
		{
			return fsActionType;
		}
		public boolean isInvitation()
		{
			return this == GadgetsFSActions.ORG_INVITATION;
		}
	}

	/**
	 * Ids 0 to 4 are unique here, so getByClassID returns at most one match.
	 */
	public enum FederatedActionsImpls
	{
		REAUTH_MOBILE_SCOPE_ENHANACEMENT(MobileScopeEnhancement.class.getName(),0),
		FEDERATED_REAUTH_ENHANCEMENT(FederatedReauthEnhancement.class.getName(),1),
		LINKED_ACCOUNT(LinkedAccounts.class.getName(),2),
		SIGNIN(FederatedSignIn.class.getName(),3),
		ORG_INVITATION(OrgInvitation.class.getName(),4);

		private String implementationClassName;

		private int classID;

		FederatedActionsImpls(String className,int classID)
		{
			try
			{
				this.implementationClassName = className;
				this.classID=classID;
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception while getting initializing class conf", e);
			}
		}
		public int getClassId()
		{
			return classID;
		}
		public FederatedActions getImplementationClass() throws InstantiationException, IllegalAccessException, ClassNotFoundException
		{
			// Instantiates by name through the no-argument constructor and returns a new object on
			// every call, so state such as userDetails is never shared between requests.
			FederatedActions impl =  (FederatedActions) Class.forName(implementationClassName).newInstance();
			return impl;
		}

		public static FederatedActionsImpls getByClassID(int classID)
		{
			// A negative id returns null without searching; an id with no match also returns null.
			if(classID>(-1))
			{
				for (FederatedActionsImpls type : FederatedActionsImpls.values())
	            {
	                if (type.getClassId() == classID)
	                {
	                    return type;
	                }
	            }
			}
			return null;
		}
		/**
		 * Enum valueOf throws for an unknown name and for null; both cases return null here.
		 */
		public static FederatedActionsImpls getByname(String name)
		{
			try
			{
				return valueOf(name);
			}
			catch(Exception e)
			{
				return null;
			}
		}
	}
	
	public abstract void handleFSResponse(Map<String, String> map);
	public abstract void setTokenDetails(JSONObject fsDetails);
	public abstract JSONObject getTokenDetails();
	public abstract FederatedActions.FederatedActionsImpls  getFSActionImpl();
	
	public String initiateFSRequest(JSONObject fsDetails) throws IAMException {
		// Lowercases the provider name before resolving it to the OAuthProvider constant; for
		// example, "Google" is resolved as "google".
		AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.valueOf(this.provider.toLowerCase());
		FSConsumerInterface oAuthConsumerImpl = FSConsumerUtil.getFSConsumerImpl(oauthProvider);
		// Token details are stored only after the consumer returns the URL, so any changes the
		// consumer makes to fsDetails are included in what is stored.
		String destUrl = oAuthConsumerImpl.handleRequest(this.request, this.getResponse(), this.getFSActionImpl(), fsDetails);
		this.setTokenDetails(fsDetails);
		return destUrl;
	}

	/**
	 * Final, so subclasses customise only the map handler and token storage. Missing token details
	 * raise Z113 before any provider call.
	 */
	public final void handleFSResponse() throws IAMException
	{
		JSONObject fsdetails = this.getTokenDetails();
		if (fsdetails == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z113);
		}
		AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.valueOf(this.provider);
		FSConsumerInterface oAuthConsumerImpl = FSConsumerUtil.getFSConsumerImpl(oauthProvider);
		try
		{
			this.userDetails = oAuthConsumerImpl.handleResponse(this.request, this.getResponse(), fsdetails);
		}
		catch(Exception e)
		{
			// On a consumer failure, error codes OA100, OA101, OA103 and OA104 set ERROR_CODE to
			// 7. The idp and a failure status are set for the linked-accounts status page, and the
			// method returns after the forward. If forwarding fails, execution falls through to
			// the null check below.
			if(e instanceof IAMException)
			{
				IAMException iex =(IAMException)e;
				if(IAMException.IAMErrorCode.OA100 == iex.getErrorCodeObj() || IAMException.IAMErrorCode.OA104 == iex.getErrorCodeObj() || IAMException.IAMErrorCode.OA101 == iex.getErrorCodeObj() || IAMException.IAMErrorCode.OA103==iex.getErrorCodeObj())
				{
					request.setAttribute("ERROR_CODE", 7);
				}
			}
			request.setAttribute("idp", oauthProvider.getProvider());
			request.setAttribute("status", "failure");
			try
			{
				request.getRequestDispatcher("/linkedaccounts/status").forward(request, getResponse());
				return;
			}
			catch (Exception e1)
			{
				LOGGER.log(Level.SEVERE, "Exception while proceeding the signin request forward ", e1);
			}
		}
		// Raises Z117 when the consumer returned no user details.
		if (this.userDetails == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z117);
		}
		// The consumer parses its own details string into the key-value map that subclasses read.
		Map<String, String> dataMap = oAuthConsumerImpl.getDataMap(this.userDetails);
		handleFSResponse(dataMap);
	}
	
	/**
	 * Ignores the OIDC-specific arguments, delegates to the map handler, and returns null, the
	 * same value FederatedReauthEnhancement returns on success.
	 */
	public IAMStatusCode.StatusCode handleOIDCResponse(Map<String, String> userDataMap, JSONObject oidcDetails, OIDCHandler oidcHandler, AgentResourceProto.ZAID.ZUID.SystemOpenId systemOpenId) throws Exception {
		this.handleFSResponse(userDataMap);
		return null;
	}
}
