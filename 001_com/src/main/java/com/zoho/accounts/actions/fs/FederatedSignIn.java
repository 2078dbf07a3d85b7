/*
 * Handles federated sign-in. Flow details are written to a digest through FSConsumerUtil and read
 * back from a thread-local. On return, the raw provider response is added under fsresponse and the
 * details are written again with the flag set to true. The map and details then go to
 * FederatedSigninConsumer.FSProcessDecider. On failure the digest is cleared and the request
 * forwards to fsError.jsp.
 */
package com.zoho.accounts.actions.fs;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.actions.unauth.FederatedSigninConsumer;
import com.zoho.accounts.internal.fs.FSConsumerInterface;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;

import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

public class FederatedSignIn extends FederatedActions{

	@Override
	public void setTokenDetails(JSONObject fsDetails) {
		FSConsumerUtil.setDataInDigest(fsDetails.toString(), getRequest(), getResponse(),false);
	}
	@Override
	public JSONObject getTokenDetails() {
		return FSConsumerUtil.getTempAuthTokenDataFromThreadLocal();
	}
	
	@Override
	public FederatedActionsImpls getFSActionImpl() {
		return FederatedActionsImpls.SIGNIN;
	}

	@Override
	public void handleFSResponse(Map<String, String> userDetails) {
		JSONObject details = getTokenDetails();
		String udetails = getUserDetails();
		// getUserDetails holds the raw response string that the base class stored before calling
		// this method.
		details.put("fsresponse", udetails);
		FSConsumerUtil.setDataInDigest(details.toString(), getRequest(), getResponse(),true);
		AccountsInternalConst.OAuthProvider provider2 = AccountsInternalConst.OAuthProvider.valueOf(getProvider());
		FSConsumerInterface impl = FSConsumerUtil.getFSConsumerImpl(provider2);
			try {
				FederatedSigninConsumer.FSProcessDecider(getRequest(), getResponse(), userDetails, impl,details,false);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception while proceeding the signin request", e);
				FSConsumerUtil.clearDataFromDigest(getRequest(), getResponse());
				if (e instanceof IAMException) {
					IAMException iex = (IAMException) e;
					if(IAMException.IAMErrorCode.OA100 == iex.getErrorCodeObj()|| IAMException.IAMErrorCode.OA104 == iex.getErrorCodeObj() || IAMException.IAMErrorCode.OA101==iex.getErrorCodeObj() ||IAMException.IAMErrorCode.OA103==iex.getErrorCodeObj()) {
						getRequest().setAttribute("ERROR_CODE", 7);
					}
				} 
				// Uses the stored provider name, whereas the base class sets idp from the
				// OAuthProvider's getProvider().
				getRequest().setAttribute("idp", getProvider());
				try {
					getRequest().getRequestDispatcher("/accounts/jsp/fsError.jsp").forward(getRequest(), getResponse());
					
				} catch (Exception e1) {
					LOGGER.log(Level.SEVERE,"Exception while proceeding the signin request forward ", e1);

				}
			}
	}
	
	
}
