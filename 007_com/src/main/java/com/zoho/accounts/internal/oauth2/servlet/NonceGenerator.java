/*
 * Serves a POST that issues a one-time random nonce for internal mobile clients. It checks the
 * current OAuth token's client type and requires a refresh token on it. It stores the generated
 * code as the NONCE key of that refresh token and returns it in JSON. Other client types get a
 * bare 404, and storage or validation failures return a JSON "failure" body.
 */
package com.zoho.accounts.internal.oauth2.servlet;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam2.rest.OAuthSuperToken;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Servlet implementation class NonceGenerator
 */

public class NonceGenerator extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER=Logger.getLogger(NonceGenerator.class.getName());

	public NonceGenerator() {
		super();
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		JSONObject json = new JSONObject();
		// The content type is set before branching, so it also applies to the 404 path.
		response.setContentType("application/json");
		try {
			AccountsInternalConst.OAuthConstants.OAuthClientType clientType = AccountsInternalConst.OAuthConstants.OAuthClientType
					.getClienType(AccountsUtil.getCurrentOAuthToken().getClientType());
			if (clientType.isInternalMobileClient()) {
				String refreshToken = ((OAuthSuperToken) AccountsUtil.getCurrentOAuthToken()).getRefreshToken();
				// A token without a refresh token is reported as invalid_code in the failure JSON.
				if (!Util.isValid(refreshToken)) {
					throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
				}
				String nonce = MailUtil.Generator.RandomCode.generate();
				String clientZid = AccountsUtil.getCurrentOAuthToken().getClientZID();
				// The client is found through the app group derived from the token's client zid.
				OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI
						.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(clientZid), clientZid, true);
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey.Builder builder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey
						.newBuilder()
						.setKeyName(AccountsInternalConst.OAuthConstants.RefreshTokenKeys.NONCE.getKeyName())
						.setKeyValue(nonce);
				// The nonce is written under the refresh token's record, using the NONCE key name
				// as both the resource id and the stored key name.
				OAuthResource.getOAuthRefreshTokenKeyURI(OAuth2Util.getAppGroupIDFromClientZID(clientZid),
						client.getClientId(), refreshToken,
						AccountsInternalConst.OAuthConstants.RefreshTokenKeys.NONCE.getKeyName())
						.POSTONPUT(builder.build());
				json.put("status","success");
				json.put("nonce",nonce);
			}
			else {
				// Returns before writing JSON, so non-mobile callers see only the 404 error.
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
		} catch (ResourceException | OAuthException e) {
			// Only ResourceException and OAuthException are caught; the HTTP status stays
			// unchanged and the message goes into the JSON body.
			LOGGER.log(Level.WARNING,"Exception while generating nonce",e);
			json.put("status","failure");
			json.put("error",e.getMessage());
		}
		response.getWriter().println(json.toString());
	}
}
