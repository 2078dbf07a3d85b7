/*
 * Links an identity-provider login to the user who is already signed in. It also answers other
 * data centers that ask for a stored federated payload. GET first turns away users blocked from
 * federation. It then loads the federated details in one of two ways: from a remote data center's
 * verify URL when the location parameter names another location, or from a local temp token keyed
 * by the digest parameter. It makes sure the provider's email is not held by another account,
 * stores the details again and forwards to the federated signup page in associate mode. POST
 * returns the details for a digest in the same status, fsjson and code JSON shape that the GET
 * cross-DC branch reads.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AssociateFederatedAccount extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(AssociateFederatedAccount.class.getName());

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {

			User user = IAMUtil.getCurrentUser();

			// Blocked users are stopped before the digest is read. When their org exists, the page
			// gets the org display name and contact email, joined by a comma, as data. The email
			// is empty when the org contact is -1.
			if (FSConsumerUtil.isFederatedBlockedUser(user)) {
				Org org = Util.ORGAPI.getOrg(user.getZOID());
				if (org != null) {
					String ownerEmail = org.getOrgContact() != -1
							? Util.USERAPI.getPrimaryEmail(org.getOrgContact()).getEmailId()
							: "";
					req.setAttribute("ERROR_CODE", 9);
					req.setAttribute("data", org.getDisplayName() + "," + ownerEmail);
				}
				// Thrown even when the org lookup returned null, so blocked users always end on
				// fsError.jsp.
				throw new IAMException(IAMException.IAMErrorCode.U141);
			}
			JSONObject jsonFSDetails = null;

			SystemResourceProto.DCLocation location = null;
			// The cross-DC branch runs only when the location parameter resolves to a known DC
			// that differs, ignoring case, from the present one. An unknown or equal location
			// falls to the local token branch.
			if (req.getParameter("location") != null
					&& (location = DCLUtil.getDCLocation(req.getParameter("location"))) != null
					&& !location.getLocation().equalsIgnoreCase(DCLUtil.getPresentLocation().getLocation())) {
				// The digest is appended to the remote verify URL. The post is signed with this
				// DC's system signature and carries the caller's IP.
				String url = new StringBuilder(location.getServerUrl())
						.append(Util.AccountsUIURLs.CROSSDC_FEDASSOCIATE_VERIFY.getURI()).append("?digest=")
						.append(req.getParameter("digest")).toString();
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "SystemAuth " + SecurityUtil.getDCSignature());
				String data = CSUtil.connectAndPost(url, FSConsumerUtil.getCROSSDCConnectionTimeout(), null,
						IAMUtil.getRemoteUserIPAddress(req), headers);
				JSONObject json = new JSONObject(data);
				// A false or absent status turns the remote code string back into an IAMErrorCode
				// for the thrown exception.
				if (!json.optBoolean("status")) {
					throw new IAMException(IAMException.IAMErrorCode.getErrorCode(json.optString("code")));
				}
				jsonFSDetails = new JSONObject(json.optString("fsjson"));
			} else {
				JSONObject tempToken = CSPersistenceAPIImpl.validateRedisTempToken(req.getParameter("digest"),
						AccountsConstants.TokenType.fs.name());
				// A token that does not resolve, or one with no details field, fails with Z113,
				// which the catch block maps to ERROR_CODE 19.
				if (tempToken == null || !tempToken.has("details")) {
					throw new IAMException(IAMException.IAMErrorCode.Z113.getErrorCode());
				}
				// The cache entry is removed before the details are parsed, so it is gone even if
				// a later step throws.
				Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(),
						MemCacheConstants.getTempTokenKey(req.getParameter("digest"), AccountsConstants.TokenType.fs.name()));
				jsonFSDetails = new JSONObject(tempToken.getString("details"));
			}

			String provider = jsonFSDetails.optString("provider");

			JSONObject userFSResponse = new JSONObject(jsonFSDetails.optString("fsresponse"));

			// valueOf throws for an unknown provider name, and the generic catch sends that to the
			// error page.
			AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.valueOf(provider.toLowerCase());
			Map<String, String> details = (HashMap<String, String>) FSConsumerUtil
					.getFSConsumerImpl(oauthProvider).getDataMap(userFSResponse.toString());
			String email = details.get("email");

			// The email lookup decides who owns the address. An address linked to a different ZUID
			// fails with U106 (ERROR_CODE 17). An address with no account here but a geo DC
			// location fails with Z104 (ERROR_CODE 18). Otherwise the flow continues.
			AgentResourceProto.ZAID.ZUID.Email emailFromIdP = OpenIDUtil.getEmail(email);

			if (emailFromIdP != null) {
				if (!user.getZuid().equals(emailFromIdP.getZuid())) {
					req.setAttribute("ERROR_CODE", 17);
					req.setAttribute("idp", provider.toLowerCase());
					req.setAttribute("data", email);
					throw new IAMException(IAMException.IAMErrorCode.U106);
				}
			} else if (DataHandler.getInstance().getGeoDCLocation(email) != null) {
				req.setAttribute("idp", provider.toLowerCase());
				req.setAttribute("data", email);
				req.setAttribute("ERROR_CODE", 18);
				throw new IAMException(IAMException.IAMErrorCode.Z104);
			}

			// The details are stored again through setDataInDigest, since the cache entry they
			// came from was removed above.
			FSConsumerUtil.setDataInDigest(jsonFSDetails.toString(), req, resp, false);

			req.setAttribute("servicename", jsonFSDetails.optString("servicename"));
			req.setAttribute("isAssociateAction", true);
			req.setAttribute("provider", provider);
			// Providers that give no email are shown by their uid instead.
			req.setAttribute("userFederatedID", email == null ? details.get("uid") : email);
			req.setAttribute("userEmailID", user.getPrimaryEmail());

			req.getRequestDispatcher("/v2/ui/unauth/federated_signup.jsp").forward(req, resp);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error Occured", e);
			// Only Z113 sets ERROR_CODE 19. Other failures keep any ERROR_CODE the try block
			// already set.
			if ((e instanceof IAMException)
					&& (((IAMException) e).getErrorCodeObj() == IAMException.IAMErrorCode.Z113)) {
				req.setAttribute("ERROR_CODE", 19);
			}
			req.getRequestDispatcher("/accounts/jsp/fsError.jsp").forward(req, resp);
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Writes status true with fsjson when the digest resolves. An unresolved digest gives
		// status false with Z113, and any exception gives Z101. The cache entry is deleted only
		// after its details have been copied.
		JSONObject resp1 = new JSONObject();
		try {
			JSONObject tempToken = CSPersistenceAPIImpl.validateRedisTempToken(req.getParameter("digest"),
					AccountsConstants.TokenType.fs.name());
			if (tempToken != null) {
				// getString throws when details is absent, so that case reports Z101 rather than
				// Z113.
				resp1.put("fsjson", tempToken.getString("details"));
				resp1.put("status", true);
				LOGGER.log(Level.INFO, "Source DC digest {0} removed successfully", req.getParameter("digest"));
				Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(),
						MemCacheConstants.getTempTokenKey(req.getParameter("digest"), AccountsConstants.TokenType.fs.name()));
			} else {
				resp1.put("status", false);
				resp1.put("code", IAMException.IAMErrorCode.Z113.getErrorCode());
			}
		} catch (Exception e) {
			resp1.put("status", false);
			resp1.put("code", IAMException.IAMErrorCode.Z101.getErrorCode());
		}

		resp.getWriter().print(resp1.toString());
	}
}
