/*
 * Builds one sign-in factor for each federated identity (OpenId record) linked to the user whose
 * provider is in the manager's list, and renders each as JSON with the provider name and a
 * redirect URL. getAuthFactors queries the records, wraps each with the manager's user and
 * request, and updates the manager's enforced modes and presence flag. toJson reads the wrapped
 * record and the request stored by the constructor.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.RESTUtil;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class FederatedAuthFactor extends AuthFactor{

	private AccountsProto.Account.User.OpenId openid = null;
	private HttpServletRequest request;

	public FederatedAuthFactor(AccountsProto.Account.User.OpenId op, User user, HttpServletRequest request) {
		super(null, user, request);
		this.openid = op;
		this.request = request;
		
	}
	public FederatedAuthFactor() {
	}

	public AuthFactor[] getAuthFactors(AuthModesManager modesManager)
			throws IAMException {

		User u = modesManager.getUser();
		
		// The criteria limit the query to records whose IDP value is among the manager's federated
		// list.
		AccountsProto.Account.User.OpenId[] openID = (AccountsProto.Account.User.OpenId[]) RestProtoUtil
				.GETS(Accounts.getOpenIdURI(u.getZaid(), u.getZuid()).getQueryString().setCriteria(
						new Criteria(Accounts.RESOURCE.OPENID.IDP, Criteria.Comparator.IN, modesManager.getFsList().toArray()))
						.build());
		
		// A null query result returns null and leaves the presence flag untouched, but an empty
		// array still marks the mode present and returns an empty array.
		if(openID != null) {
			int i=0;
			FederatedAuthFactor[] fedObj = new FederatedAuthFactor[openID.length];
			
			for (AccountsProto.Account.User.OpenId op : openID) {
				fedObj[i++] = new FederatedAuthFactor(op, u, modesManager.getRequest());
				
				// Enforced modes are added only when the manager has allowed modes, one per
				// record, using that provider's primary sign-in mode.
				if(modesManager.hasAllowedModes()) {
					modesManager.addEnforcedModes(AccountsConstants.SignInPrimaryModes.getSignInPrimaryModes(AccountsConstants.IdentityProvider.valueOfInt(op.getIdp())).getPrimaryMode());
				}
			}
			modesManager.setModePresent(true);
			return fedObj;
		}
		return null;
	}

	public JSONObject toJson() {
		AccountsConstants.IdentityProvider idp = AccountsConstants.IdentityProvider.valueOfInt(openid.getIdp());
		// A provider number with no matching IdentityProvider gives null instead of JSON.
		if (idp != null) {
			JSONObject idpJson = new JSONObject();
			idpJson.put("idp", idp.name());
			StringBuilder sb = new StringBuilder(
					Util.getServerUrl(request));
			// For a provider named P the URL becomes "<server>/fsrequest?provider=P", after which
			// the current request's service parameters are appended.
			sb.append("/fsrequest").append("?provider=").append(idp.name());
			String redirecturl = com.zoho.accounts.internal.util.Util.appendServiceParams(sb.toString(),
					request);
			// The request's "token" parameter is appended only when present.
			if (request.getParameter("token") != null) {
				redirecturl = RESTUtil.addParams(redirecturl,
						request.getParameter("token"));
			}
			idpJson.put("redirect_uri", redirecturl);
			return idpJson;
		}
		return null;
	}
	
}
