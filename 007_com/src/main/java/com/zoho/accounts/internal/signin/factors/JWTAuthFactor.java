/*
 * Offers one sign-in factor for each JWT authentication configured on the routing policy, and
 * renders each as JSON for the client. getAuthFactors resolves each configured id under the
 * policy's zaid and wraps every resolved entry with the manager's user and request. toJson then
 * reports a display name, the domain of the login URL and a login-request redirect URL built by
 * JWTUtil.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.RequestParameter;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.jwt.JWTUtil;
import com.zoho.iam.rest.representation.ResourceObject;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class JWTAuthFactor extends AuthFactor {

	private static final Logger LOGGER = Logger.getLogger(JWTAuthFactor.class.getName());
	private JWTAuthentication jwt;

	public JWTAuthFactor(JWTAuthentication jwt, User user, HttpServletRequest request) {
		this(null,jwt,user,request);
	}

	public JWTAuthFactor(ResourceObject ro, JWTAuthentication jwt, User user, HttpServletRequest request) {
		super(ro,user,request);
		this.jwt = jwt;
	}
	
	public JWTAuthFactor() {
	}

	public AuthFactor[] getAuthFactors(AuthModesManager modesManager) throws IAMException {

		RoutingPolicy policy = modesManager.getPolicy();
		User u = modesManager.getUser();
		HttpServletRequest request = modesManager.getRequest();

		// Returns null when there is no policy or no JWT ids, and also when every id fails to
		// resolve.
		if(policy != null && policy.getJWTAuthIds() != null) {
			List<JWTAuthentication> jwtList = new ArrayList<JWTAuthentication>(policy.getJWTAuthIds().length);

			for(String jwtId:policy.getJWTAuthIds()) {
				JWTAuthentication jwt = Util.routingPolicyAPI.getJWTAuthentication(policy.getZaid(), jwtId);
				// Ids that resolve to null are skipped, so the array can be shorter than the id
				// list.
				if(jwt != null) {
					jwtList.add(jwt);
				}
			}

			if(!jwtList.isEmpty()) {
				int i=0;
				JWTAuthFactor[] jwtObj = new JWTAuthFactor[jwtList.size()];

				for(JWTAuthentication jwt : jwtList) {
					jwtObj[i++] = new JWTAuthFactor(jwt, u, request);
				}
				return jwtObj;
			}
		}

		return null;
	}

	public JSONObject toJson() {
		try {
			JSONObject json = new JSONObject();
			// Falls back to the label "JWT" when the configured display name is not valid.
			json.put("display_name", IAMUtil.isValid(this.jwt.getDisplayName()) ? this.jwt.getDisplayName() : "JWT");
			json.put("domain", IAMUtil.getDomain(this.jwt.getLoginURL()));
			json.put("redirect_uri", JWTUtil.generateJWTRdirectURL(this.jwt, RequestParameter.RequestType.LOGIN_REQUEST, this.getRequest()));
			return json;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception while getting json object for JWT ",e);
		}
		return null;
	}

	/**
	 * Reports JWT as the primary sign-in mode for factors of this type.
	 */
	@Override
	public AccountsConstants.SignInPrimaryModes getPrimarySigninMode() {
		return AccountsConstants.SignInPrimaryModes.JWT;
	}
}
