/*
 * Describes an identity-provider login linked to the user as JSON, holding the provider name and a
 * redirect URL that starts the federated sign-in.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsProto.Account.User.OpenId;
import com.zoho.resource.util.RESTUtil;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class FederatedAuthFactor extends AuthFactor {
	
	private OpenId openid;
	private HttpServletRequest request;

	public FederatedAuthFactor(OpenId op, User user, HttpServletRequest request) {
		super(null, user, request);
		this.openid = op;
		this.request = request;
	}
	
	@Override
	public JSONObject toJson() {
		// An idp number that maps to no IdentityProvider gives null instead of JSON.
		IdentityProvider idp = IdentityProvider.valueOfInt(openid.getIdp());
		if(idp!=null) {
			JSONObject idpJson = new JSONObject();
			idpJson.put("idp", idp.name());
			// For provider NAME the URL is the server URL plus "/fsrequest?provider=NAME". Service
			// parameters are appended next, then the request's "token" parameter when it is
			// present.
			StringBuilder sb = new StringBuilder(com.adventnet.iam.internal.Util.getServerUrl(request));
            sb.append("/fsrequest").append("?provider=").append(idp.name());
            String redirecturl = com.zoho.accounts.internal.util.Util.appendServiceParams(sb.toString(), request);
	        if(request.getParameter("token") != null)
	        {
	        	redirecturl = RESTUtil.addParams(redirecturl, request.getParameter("token"));
	        }
	        idpJson.put("redirect_uri", redirecturl);
			return idpJson;
		}
		return null;
	}
}
