/*
 * Dispatches REST authorization by resource name and resolves virtual node identifiers for the
 * current user. authorize runs only when the resource metadata defines access control data for the
 * method. It upper-cases the resource name, looks it up in IAMResourceAuth, instantiates the
 * mapped class by reflection and delegates to it. getNodeIdentifier calls a static
 * DynamicResourceIdentifier method whose name is getCurrentUser followed by the identifier.
 */
package com.zoho.accounts.apiconsole.authorization;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.webclient.authorization.DynamicResourceIdentifier;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.ICRESTUriHandler;
import com.zoho.iam.rest.authorization.AccessControlData;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ICRESTUriHandlerImpl extends ICRESTUriHandler {
	
	private static final Logger LOGGER = Logger.getLogger(ICRESTUriHandlerImpl.class.getName());

	/**
	 * Maps each upper-cased resource name to the class that authorizes it; several names share
	 * IAMOAuthResourceAuthorization or IAMSelfClientAuthorization.
	 */
	public enum IAMResourceAuth
	{
		OAUTHCLIENT(IAMOAuthResourceAuthorization.class.getName()),
		MULTIDC(IAMOAuthResourceAuthorization.class.getName()),
		PROPERTIES(IAMOAuthResourceAuthorization.class.getName()),
		MULTIORGPROMPT(IAMOAuthResourceAuthorization.class.getName()),
		SELFCLIENT(IAMSelfClientAuthorization.class.getName()),
		GRANTTOKEN(IAMSelfClientAuthorization.class.getName()),
		CLIENTS(IAMClientsResourceAuthorization.class.getName());
		
		
		private String className = null;
		private IAMResourceAuth(String className)
		{
			this.className = className;
		}
		/**
		 * The provider is the constant's name, which is the upper-cased resource name.
		 */
		public String getProvider()
		{
			return name();
		}
		public String getImplementationClass()
		{
			return className;
		}
	}

	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
		
		// Methods without access control data skip authorization entirely.
		AccessControlData acd = restUri.getRMD().getAccessControlData(method);
		
		if(acd != null)
		{
			String resourceName = restUri.getRMD().getResourceName();
			if(null!= resourceName)
			{
				// valueOf throws IllegalArgumentException for a name with no constant; it sits
				// outside the try, so that error is not wrapped as GENERAL_ERROR.
				IAMResourceAuth aut = IAMResourceAuth.valueOf(resourceName.toUpperCase());
				try {
					// A new instance is created on every request, so no state carries over between
					// requests; reflection or cast failures become GENERAL_ERROR below.
					IAMResourceAuthorization impl = (IAMResourceAuthorization)Class.forName(aut.getImplementationClass()).newInstance();
					impl.authorize(restUri, method, rr);
				}
				catch (ICRESTException e) {
					// Denials from the delegate are rethrown unchanged.
					throw e;
				}
				catch (Exception e)
				{
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR,e);
				}
				
			}
		}
	}
	
	public String getNodeIdentifier(String identfier)
	{
		User user = IAMUtil.getCurrentUser();
		String result=null;
		try
		{
			// For identifier "X" this looks up getCurrentUserX(User); it is invoked with a null
			// target, so it must be static.
			Method method = DynamicResourceIdentifier.class.getDeclaredMethod("getCurrentUser"+identfier, User.class);
			if(method != null)
			{
				result = (String) method.invoke(null, user);
			}
			return result;
		}
		catch(Exception e)
		{
			// Any lookup or invocation failure is logged, and null is returned.
			LOGGER.log(Level.WARNING,"Error while obtaining virtual identifier, exeption-: {0}",e);
		}
		return null;
		
	}
	

}
