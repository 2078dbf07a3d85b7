/*
 * Represents JWT sign-in as a primary factor. It keeps the JWTAuthentication settings, and toJson
 * reports the domain of their login URL. toJson also returns a redirect URL that JWTUtil builds
 * for a login request from the current request.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.RequestParameter;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.signin.jwt.JWTUtil;
import com.zoho.iam.rest.representation.ResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class JWTAuthFactor extends AuthFactor {

	private static final Logger LOGGER = Logger.getLogger(JWTAuthFactor.class.getName());

	private JWTAuthentication jwt;

	/**
	 * For callers without a resource object; it passes null for it to the full constructor.
	 */
	public JWTAuthFactor(JWTAuthentication jwt, User user, HttpServletRequest request) {
		this(null, jwt, user, request);
	}

	public JWTAuthFactor(ResourceObject resourceObject, JWTAuthentication jwt, User user, HttpServletRequest request) {
		super(resourceObject, user, request);
		this.jwt = jwt;
	}

	@Override
	public JSONObject toJson() {
		// Any failure while building either value is logged at WARNING and yields null rather than
		// a partly filled object.
		try {
			JSONObject json = new JSONObject();
			json.put("domain", IAMUtil.getDomain(jwt.getLoginURL()));
			json.put("redirect_uri", JWTUtil.generateJWTRdirectURL(jwt, RequestParameter.RequestType.LOGIN_REQUEST, getRequest()));
			return json;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception while getting json object for JWT ", ex);
			return null;
		}
	}

	@Override
	public AccountsConstants.SignInPrimaryModes getPrimarySigninMode() {
		return AccountsConstants.SignInPrimaryModes.JWT;
	}
}
