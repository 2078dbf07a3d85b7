/*
 * Finishes a sign-in once the second factor has been verified, and can mark the session as
 * MFA-trusted. create reads the user and the validated temp-token details from thread-local state
 * and rebuilds the sign-in parameters. It goes on only when those parameters record a completed
 * TFA step. It then removes the temp token, sets the trust duration if the request asks for it,
 * and returns either a pre-announcement redirect or a newly generated session. A missing user,
 * missing token details or unvalidated TFA all end in the invalid-temp-token error at the bottom.
 */
package com.zoho.accounts.internal.signin.secondary;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.announcement.Announcement;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class TrustMFAResource extends ICRESTResourceHandler{
	private static final Logger LOGGER = Logger.getLogger(TrustMFAResource.class.getName());	
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException{
		// Null when no user is bound to this request thread; that case skips the whole block and
		// ends in the invalid-temp-token error.
		User user = (User)ThreadLocalObjects.getThreadLocal("user");
		HttpServletRequest req = IAMUtil.getCurrentRequest();
		if(user != null) {
			// The details of the temp token that SecondaryFactorAuthorization validated.
			JSONObject dataObject = CSPersistenceAPIImpl.getTempTokenDetailFromThreadLocal();
			try {
				if(dataObject != null) {
					// Parameters start from the live request but are replaced wholesale by those
					// stored with the temp token when it carries a "params" string, so the
					// TFA-validated flag comes from the stored state.
					SignInParams params = new SignInParams(req);
					if(dataObject.has("params") && dataObject.optString("params") != null) {
						params = new SignInParams(new JSONObject(dataObject.optString("params")));
					}
					
					if(params.isTFAValidated()) {	
						// Consumes the temp token: the thread-local auth token when present,
						// otherwise the user's cached temp data.
						AccountsProto.Account.User.AuthToken at = Util.getTempAuthTokenFromThreadLocal();
						if(at != null) {
							CSPersistenceAPIImpl.deleteTempToken(at.getToken());
						} else {
							CSPersistenceAPIImpl.deleteRedisTempData(user);
						}
						// The "trust" flag in the request body decides whether a trust duration is
						// set at all.
						if(resourceObject.getBoolean("trust")) {
							AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = user.isOrgUser() ? Util.getUserAuthDomainMFAPolicy(user) : null;
							// -1 means no trust validity from the policy; fall back to the default ticket validity
							int tfaTrustDays = mfaPolicy !=null ? mfaPolicy.getTrustMfaSessionValidity() : -1;
							// Worked example: an org policy of 30 days gives 30 * 24 * 60 * 60 =
							// 2,592,000 seconds; a non-org user or missing policy yields -1 and
							// the ticket validity instead.
							params.setTFATrustSec((tfaTrustDays == -1 ? SigninUtil.getTFATicketValidity() : tfaTrustDays * 24 * 60 * 60));
							params.setIsTFATrust(true);
						}	
						IAMResponse iamResponse = new IAMResponse(restURI);
						// A non-null URL means an announcement must be shown first, so the
						// response carries only the redirect and no session is generated in this
						// call.
						String preAnnouncementURL = Announcement.runPreAnnouncement(user, params, req, iamResponse);
						if(preAnnouncementURL != null) {
							JSONObject json = new JSONObject();
							json.put("redirect_uri", preAnnouncementURL);
							restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.PRE_ANNOUCEMENT_REDIRECTION.getCode()).setMessage(IAMStatusCode.StatusCode.PRE_ANNOUCEMENT_REDIRECTION.getMessage());
							return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(json));
						}
						// Session generation receives the params with any trust settings applied
						// above.
						return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(SigninUtil.handleSessionGeneration(user , params , req, iamResponse)));
					}
				}
			}catch(Exception e) {
				// Any failure after the user check, including session generation, is reported as a
				// general ERROR_IN_PROCESS error rather than as the invalid-token error.
				LOGGER.log(Level.WARNING, "Exception while setting TFA remember cookie", e);
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
					.addCustomData("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));
			}
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
				.setCustomErrorCode(IAMException.IAMErrorCode.U136.getErrorCode())
				.setCustomErrorMessage(IAMException.IAMErrorCode.U136.getDescription())
				.addCustomData("localized_message", Util.getI18NMsg(req, "IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
	}
}
