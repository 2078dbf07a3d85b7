/*
 * Finishes a sign-in that began in another data center and was handed over through a temp token
 * named by the digest parameter. The request URI picks the token type. On the federated-signin
 * redirect path the digest itself is an fs token. On the QR-signin redirect path the digest must
 * be a valid JWE, and its session id becomes a qrsignin token. When the token resolves with
 * details whose zuid names an existing user, the user goes to the federated sign-in handler or the
 * QR-code session redirect. Every other outcome is thrown as Z113 and shown on the federated error
 * page.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.fs.FSConsumerInterface;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.jwt.JSONWebEncryption;
import com.zoho.accounts.internal.signin.QRCodeJWEToken;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class CrossDCSignin extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(CrossDCSignin.class.getName());

	public CrossDCSignin() {
		super();
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			String tmpToken = req.getParameter("digest");

			String uri = req.getRequestURI();
			String cPath = req.getContextPath();
			AccountsConstants.TokenType tType = null;
			// Paths are matched by suffix with the context path put in front. A URI matching
			// neither path leaves tType null and ends in Z113.
			if (uri.endsWith(cPath + Util.AccountsUIURLs.CROSSDC_FEDSIGNIN_REDIRECT.getURI())) {
				tType = AccountsConstants.TokenType.fs;
			} else if (uri.endsWith(cPath + Util.AccountsUIURLs.CROSSDC_QRSIGNIN_REDIRECT.getURI())) {
				// An invalid JWE also leaves tType null, so a bad QR digest reaches Z113 without
				// any cache lookup.
				QRCodeJWEToken jweToken = JSONWebEncryption.isValidToken(tmpToken)
						? QRCodeJWEToken.getQRCodeTokenObj(tmpToken)
						: null;
				if (jweToken != null) {
					tmpToken = jweToken.getSessionId();
					tType = AccountsConstants.TokenType.qrsignin;
				}
			}

			JSONObject tempToken = tType != null ? CSPersistenceAPIImpl.validateRedisTempToken(tmpToken, tType.name())
					: null;
			// A token without details is treated the same as a missing one.
			if (tempToken != null && tempToken.has("details")) {
				// The entry is deleted before the user lookup, so it is removed even when the zuid
				// does not resolve.
				Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(),
						MemCacheConstants.getTempTokenKey(tmpToken, tType.name()));
				JSONObject tokenDetails = new JSONObject(tempToken.getString("details"));
				// The user comes from the zuid field. If no user is returned, control falls
				// through to Z113.
				User user = tokenDetails != null ? Util.USERAPI.getUserFromZUID(tokenDetails.optString("zuid")) : null;
				if (user != null) {
					if (AccountsConstants.TokenType.fs == tType) {
						// fs tokens must carry fsresponse and provider. getString throws when
						// either is missing, and valueOf throws for an unknown provider.
						String fsResponse = tokenDetails.getString("fsresponse");
						AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider
								.valueOf(tokenDetails.getString("provider").toLowerCase());
						FSConsumerInterface impl = FSConsumerUtil.getFSConsumerImpl(oauthProvider);
						Map<String, String> userDetails = impl.getDataMap(fsResponse);
						FSConsumerUtil.handleFederatedSignin(req, resp, user, userDetails, impl, tokenDetails);
					} else if (AccountsConstants.TokenType.qrsignin == tType) {
						// QR sign-in uses the normal sign-in redirect, with SIGNIN as the
						// operation and QR_CODE as the primary mode.
						SigninUtil.validateAndRedirectToSession(user, new SignInParams(req), req, resp,
								AccountsConstants.UserOperation.SIGNIN,
								AccountsConstants.SignInPrimaryModes.QR_CODE, false, null);
					}
					// Returning skips the Z113 throw, and the handler called above writes the
					// response.
					return;
				}
			}
			throw new IAMException(IAMException.IAMErrorCode.Z113.getErrorCode());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error Occured", e);
			if ((e instanceof IAMException)
					&& (((IAMException) e).getErrorCodeObj() == IAMException.IAMErrorCode.Z113)) {
				req.setAttribute("ERROR_CODE", 19);
			}
			req.getRequestDispatcher("/accounts/jsp/fsError.jsp").forward(req, resp);
		}
	}

}
