/*
 * Serves the signed-in user's close-account request as a REST resource that is worked through in
 * steps. create starts a request and returns its id and current step. fetch returns data for each
 * step named in the includes and records progress after each one. update closes the org, or the
 * org and account, once CONFIRM_CLOSE_ACCOUNT is the stored current step, and picks where the
 * client is sent next. delete removes the user's request. fetch, update and delete first pass
 * through validateRequestIdForCurrentUser, which rejects org users who are not admins and request
 * ids that are not the user's own, so callers are expected to create first, then fetch steps, then
 * update.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import static com.zoho.accounts.internal.util.CloseAccountInternalUtil.closeOrgAndAccount;
import static com.zoho.accounts.internal.util.CloseAccountInternalUtil.throwPrevStepIncompleteException;
import static com.zoho.accounts.internal.util.CloseAccountInternalUtil.validateToProceedNextStep;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.Confirmation;
import com.zoho.accounts.CloseAccountUtil.AccountCloseType;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.util.CloseAccountInfo;
import com.zoho.accounts.internal.util.CloseAccountInternalUtil;
import com.zoho.accounts.internal.util.CloseAccountInternalUtil.Steps;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloseAccountResource extends ICRESTResourceHandler {

	/**
	 * Shared by all handlers here; failures are logged at WARNING before being turned into
	 * ICRESTException, except the failed close in update, which is logged at SEVERE.
	 */
	private static final Logger LOGGER = Logger.getLogger(CloseAccountResource.class.getName());
	
	@Override
	public ResourceObject fetch(ICRESTUri restURI, String identifier) throws ICRESTException {

		// The includes list is changed in place below: "steps" is removed from it, so the loop
		// only ever sees step names.
		List<String> query = restURI.getIncludes();
		String requestId = String.valueOf(restURI.getResourceIdentifer());
		// Runs before any data is read, so a foreign or stale request id fails with an
		// invalid-request-id error and nothing is added to the response.
		CloseAccountInfo caInfo = validateRequestIdForCurrentUser(requestId);

		JSONObject clAccJson = new JSONObject();

		User user = IAMUtil.getCurrentUser();

		if(query != null) {

			// remove returns true only if "steps" was present. For example, includes ["steps",
			// "services"] puts STEPS in the response and then loops once, for SERVICES.
			if(query.remove("steps")) {

				try {

					JSONArray steps = caInfo.getSteps();
					clAccJson.put("STEPS", steps);
				}
				catch(Exception e){

					LOGGER.log(Level.WARNING, "Error occured while fetching the Steps requrired", e);
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.CLOSE_ACCOUNT_REQUEST_GET_STEPS_FAILED.getCode())
					.setCustomErrorMessage(StatusCode.CLOSE_ACCOUNT_REQUEST_GET_STEPS_FAILED.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}
			}

			// Steps run in the order the client lists them, and each one is validated and recorded
			// before the next starts.
			for(String include: query) {

				JSONObject servicedetails = null;

				// The include is upper-cased before lookup, so "services" maps to SERVICES; a name
				// that matches no constant makes valueOf throw IllegalArgumentException, which
				// this method does not catch.
				Steps step = Steps.valueOf(include.toUpperCase());
				// Called with the same request id and step before the step's data is fetched and
				// before updateCurrentStep records it.
				validateToProceedNextStep(requestId, step);

				// Every case that reaches break assigns this, and every other path throws, so it
				// is always set when updateCurrentStep reads it.
				boolean allowNextStep;

				switch(step){

				// Fetching services never blocks the next step: allowNextStep is set to true
				// whenever the call succeeds.
				case SERVICES : try{

					servicedetails = CloseAccountInternalUtil.getServicesAssociated(requestId);
					clAccJson.put("SERVICEDETAILS", servicedetails);
					allowNextStep = true;
					break;
				}
				catch(Exception e){

					LOGGER.log(Level.WARNING, "Error occured while fetching the Service details", e);
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.CLOSE_ACCOUNT_REQUEST_GET_SERVICES_FAILED.getCode())
					.setCustomErrorMessage(StatusCode.CLOSE_ACCOUNT_REQUEST_GET_SERVICES_FAILED.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}

				case SUBSCRIPTIONS : try{

					servicedetails = CloseAccountInternalUtil.getSubscribedServices(requestId);
					clAccJson.put("SUBSCRIPTIONS", servicedetails);
					// A result without a boolean next_step makes getBoolean throw, which is
					// reported as the subscriptions failure below.
					allowNextStep = servicedetails.getBoolean("next_step");
					break;
				}
				catch(Exception e){

					LOGGER.log(Level.WARNING, "Error occured while fetching the Subscription details", e);
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.CLOSE_ACCOUNT_REQUEST_GET_SUBSCRIPTIONS_FAILED.getCode())
					.setCustomErrorMessage(StatusCode.CLOSE_ACCOUNT_REQUEST_GET_SUBSCRIPTIONS_FAILED.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}

				case DOMAINS : try {

					// Domains are looked up by the current user's org id rather than by the
					// request id used in the other steps.
					JSONObject domains = CloseAccountInternalUtil.getDomainDetails(IAMUtil.getLong(user.getZoid()));
					clAccJson.put("DOMAINDETAILS" , domains);
					allowNextStep = domains.getBoolean("next_step");
					break;
				}
				catch(Exception e){

					LOGGER.log(Level.WARNING, "Error while fetching domain details", e);
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.CLOSE_ACCOUNT_REQUEST_GET_DOMAINS_FAILED.getCode())
					.setCustomErrorMessage(StatusCode.CLOSE_ACCOUNT_REQUEST_GET_DOMAINS_FAILED.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}

				case ACCOUNTS_TO_BE_CLOSED : try {

					JSONObject servicetoClose = CloseAccountInternalUtil.getAccountsToBeClosed(requestId);
					// Every top-level key of the result is copied flat into the response rather
					// than nested under one name, so its next_step key appears in the response as
					// well.
					if(servicetoClose != null) {
						Iterator<String> iterator = servicetoClose.keySet().iterator();
						for (Iterator<String> key = iterator; key.hasNext();) {
							String accName = (String) key.next();
							clAccJson.put(accName, servicetoClose.get(accName));
						}
					}
					allowNextStep = servicetoClose.getBoolean("next_step");
					break;
				}
				catch(Exception e){

					LOGGER.log(Level.WARNING, "Error occured while fetching the accounts to close", e);
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.CLOSE_ACCOUNT_REQUEST_GET_ACCOUNTS_TO_CLOSE_FAILED.getCode())
					.setCustomErrorMessage(StatusCode.CLOSE_ACCOUNT_REQUEST_GET_ACCOUNTS_TO_CLOSE_FAILED.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}

				case CONFIRM_CLOSE_ACCOUNT : try{

					// Only MULTI_USER_ORG_WITH_ADMIN and SINGLE_USER_ORG_WITH_ADMIN show the
					// close-account option; a null type or any other type leaves it false.
					boolean show_close_account = false;
					AccountCloseType clType = CloseAccountInternalUtil.getAccountCloseType(requestId);
					if(clType != null && (clType == AccountCloseType.MULTI_USER_ORG_WITH_ADMIN || clType == AccountCloseType.SINGLE_USER_ORG_WITH_ADMIN)) {

						show_close_account = true;

					}
					clAccJson.put("show_close_account", show_close_account);
					allowNextStep = true;
					break;
				}
				catch(Exception e){

					LOGGER.log(Level.WARNING, "Error occured while fetching confirm close account", e);
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.CLOSE_ACCOUNT_REQUEST_GET_CONFIRM_CLOSE_ACCOUNT_FAILED.getCode())
					.setCustomErrorMessage(StatusCode.CLOSE_ACCOUNT_REQUEST_GET_CONFIRM_CLOSE_ACCOUNT_FAILED.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}

				// Reached by any Steps constant that has no case above; the request fails with a
				// general error.
				default : throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}

				// Progress is stored after each step, so if a later include throws, the earlier
				// steps in the same call stay recorded.
				CloseAccountInternalUtil.updateCurrentStep(requestId, step, allowNextStep);
			}
			return new DefaultResourceObject(clAccJson);
		}
		else {

			// A fetch with no includes at all is rejected outright.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
		}
	}

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		String zuid = IAMUtil.getCurrentUser().getZuid();
		// Decides whether the new request also closes the user's account, not only the org; it is
		// passed to initiateRequest.
		boolean withCloseAccount = resourceObject.getBoolean("includeCloseAcc");

		try {

			JSONObject claccreq = new JSONObject();
			String requestId = CloseAccountInternalUtil.initiateRequest(zuid, withCloseAccount);
			claccreq.put("request_id", requestId);
			// The step is read back after creation so the client learns where the new request
			// starts.
			String current_step = CloseAccountInternalUtil.getCurrentStep(requestId);
			claccreq.put("step", current_step);


			restURI.getRESTRepresentation()
			.addCustomProperty("code", StatusCode.CLOSE_ACCOUNT_REQUEST_CREATION_SUCCESS.getCode())
			.setMessage(StatusCode.CLOSE_ACCOUNT_REQUEST_CREATION_SUCCESS.getMessage());

			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(claccreq));
		}
		catch(ICRESTException e1) {

			// Rethrown unchanged so its error codes are not replaced by the generic handling
			// below.
			throw e1;
		}
		catch(IAMException ie) {

			// A duplicate-entry message from storage means the user already has a request,
			// reported as CLOSE_ACCOUNT_REQUEST_ALREADY_EXISTS instead of a general IAM error.
			if(ie.getMessage().indexOf("Duplicate entry") >= 0){

				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.CLOSE_ACCOUNT_REQUEST_ALREADY_EXISTS.getCode()).setCustomErrorMessage(StatusCode.CLOSE_ACCOUNT_REQUEST_ALREADY_EXISTS.getMessage());
			}
			LOGGER.log(Level.WARNING, null, ie);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(StatusCode.IAM_EXCEPTION.getCode()).setCustomErrorMessage(StatusCode.IAM_EXCEPTION.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));

		}
		catch(Exception e) {

			LOGGER.log(Level.WARNING, "Error while creating Close account request. ZUID is {0}, includeCLoseAcc {1} , exception {2}" , new Object [] {zuid, withCloseAccount, e});
			LOGGER.log(Level.WARNING, "Error while creating close account request", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {

		User user = IAMUtil.getCurrentUser();
		// The returned info is not used; the call is here only so a bad id throws before anything
		// is deleted.
		validateRequestIdForCurrentUser(identifier);
		try {

			// Deletion is by user, not by the identifier, which is only checked to be valid.
			if(Util.isValid(identifier) && CloseAccountInternalUtil.deleteRequest(user)) {

				uri.getRESTRepresentation()
				.addCustomProperty("code", StatusCode.CLOSE_ACCOUNT_REQUEST_DELETION_SUCCESS.getCode())
				.setMessage(StatusCode.CLOSE_ACCOUNT_REQUEST_DELETION_SUCCESS.getMessage());

				return true;
			}
			// Reached when deleteRequest returns false; the caller gets a deletion-failed error
			// rather than false.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.CLOSE_ACCOUNT_REQUEST_DELETION_FAILED.getCode())
			.setCustomErrorMessage(StatusCode.CLOSE_ACCOUNT_REQUEST_DELETION_FAILED.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		} 
		catch (ResourceException e) {

			LOGGER.log(Level.WARNING, "Error while deleting Request. ZUID is {0}, request id {1}" , new Object [] {user.getZuid(), identifier});
			LOGGER.log(Level.WARNING, "Error while deleting close account request", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.RESOURCE_EXCEPTION.getCode())
			.setCustomErrorMessage(StatusCode.RESOURCE_EXCEPTION.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));

		}
	}

	/**
	 * To update reason and close org/account
	 */
	@Override
	public WriteResourceObject update(ICRESTUri uri, String requestId, ResourceObject resourceObject) throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();
		CloseAccountInfo caInfo = validateRequestIdForCurrentUser(requestId);

		try {

			JSONObject requestInfo = caInfo.getReqInfo();
			// Closing is allowed only once the stored current step equals CONFIRM_CLOSE_ACCOUNT's
			// name; otherwise throwPrevStepIncompleteException is called.
			if (!Steps.CONFIRM_CLOSE_ACCOUNT.toString().equals(caInfo.getCurrentStep())) {

				throwPrevStepIncompleteException();
			}

			WriteResourceObject wro = new WriteResourceObject(uri);
			String reason = (String) resourceObject.get("reason");
			String comments = (String) resourceObject.get("comments");

			// The close type fixed when the request was created is read back from the request
			// info, so the body of this call cannot change whether the account itself is closed.
			int closeTypeInt = requestInfo.getInt("close_type");
			AccountCloseType closeType = AccountCloseType.getAccountCloseType(closeTypeInt);
			boolean withCloseAccount = closeType.isAccountClose();
			User user = IAMUtil.getCurrentUser();
			boolean isPersonalUser = !user.isOrgUser();
			String closeaccount_url = Util.AccountsUIURLs.CLOSEACCOUNT_PAGE.getURL();
			String logout_url = Util.getCurrentLogoutURL(request, "AaaServer", null);

			// A personal user, or any close that includes the account, is sent to logout; an org
			// user closing only the org goes back to the close-account page.
			String url_to_redirect = (isPersonalUser || withCloseAccount) ? logout_url: closeaccount_url;

			try {

				// The SSO kit temp data in the user cache may carry close_account.redirect_uri; if
				// that value is valid it replaces the URL chosen above.
				JSONObject token_details = Util.convertToJson(Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX , MemCacheConstants.getCurrentUserSSOKitTempDataKey()));		

				if(token_details != null && token_details.has("close_account")) {

					JSONObject details = token_details.getJSONObject("close_account");

					if(details != null && details.has("redirect_uri")) {

						String redirect_uri_from_mobile = details.getString("redirect_uri");
						if(Util.isValid(redirect_uri_from_mobile)) {

							String appender = redirect_uri_from_mobile.contains("?") ? "&" : "?";
							url_to_redirect = redirect_uri_from_mobile+appender+"status=success&usecase=close_account";
						}
					}	
				}

			} catch (Exception e) {

				// A cache or JSON failure is only logged, and the default redirect chosen earlier
				// stays in force.
				LOGGER.log(Level.WARNING,"Error while fetching temp token details ex",e);
			}

			// This is the step that actually closes; everything after it runs only when it returns
			// true.
			boolean isClosed = closeOrgAndAccount(requestId, withCloseAccount, reason, comments);
			if (!isClosed) {

				LOGGER.log(Level.SEVERE, "Close Account Failed :: ZUID : {0} , ReqID : {1}",
						new Object[] { user.getZuid(), requestId });
				// The redirect URL goes with the failure so the client still knows where to go.
				throw new ICRESTException(ICRESTErrorCode.CLOSE_ACCOUNT_FAILED)
				.setCustomErrorCode(StatusCode.CLOSE_ACCOUNT_FAILED.getCode())
				.setCustomErrorMessage(StatusCode.CLOSE_ACCOUNT_FAILED.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"))
				.addCustomData("redirect_url", url_to_redirect);
			}

			// The notification is sent only when the whole account is closed and a valid contact
			// email exists; a failure here is logged and does not undo the close or fail the
			// request.
			try {
				if (isPersonalUser || withCloseAccount) {

					if (Util.isValid(user.getContactEmail())) {

						String url = Util.getSignUpURL(request);
						Confirmation.sendCloseAccountNotification(url, user);
					}
				}
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Error while sending close account notifycation to {0}", user.getContactEmail());
				LOGGER.log(Level.WARNING, "Error while sending close account", ex);
			}

			// Org-only closes report CLOSE_ORGANIZATION_SUCCESS; all other cases report
			// CLOSE_ACCOUNT_SUCCESS. Both carry the redirect URL.
			if ( !(isPersonalUser) && !withCloseAccount) {

				uri.getRESTRepresentation()
				.addCustomProperty("code", StatusCode.CLOSE_ORGANIZATION_SUCCESS.getCode())
				.setMessage(StatusCode.CLOSE_ORGANIZATION_SUCCESS.getMessage())
				.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.CLOSE.ORGANIZATION.SUCCESS.UPDATE"))
				.addCustomProperty("redirect_url", url_to_redirect);
			}
			else {
				uri.getRESTRepresentation()
				.addCustomProperty("code", StatusCode.CLOSE_ACCOUNT_SUCCESS.getCode())
				.setMessage(StatusCode.CLOSE_ACCOUNT_SUCCESS.getMessage())
				.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.CLOSE.ACCOUNT.SUCCESS.UPDATE"))
				.addCustomProperty("redirect_url", url_to_redirect);
			}
			// The returned object holds no body; the status, message and redirect travel on the
			// URI's REST representation set above.
			return wro;
		}
		catch(ICRESTException e1) {

			throw e1;
		}
		catch (Exception sqe) {

			LOGGER.log(Level.WARNING, "Error while close user account", sqe);
			// A ResourceException keeps its own error code and description; any other exception
			// becomes a general error.
			if(sqe instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException)sqe).getErrorCodeObj().getErrorCode())
				.setCustomErrorMessage(((ResourceException)sqe).getErrorCodeObj().getDescription())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
					.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		} 
	}

	/**
	 * Used by fetch, update and delete. It returns the loaded request info only when the user may
	 * act on it and the request passes validateForResume, and throws an invalid-request-id error
	 * in every other case.
	 */
	private static CloseAccountInfo validateRequestIdForCurrentUser(String requestId) throws ICRESTException {
		
		User user = IAMUtil.getCurrentUser();
		if (user != null && IAMUtil.isValid(requestId)) {
			
			// Personal users and org admins continue; an org member without admin rights is
			// refused as an unsupported operation before any request lookup.
			if(user.isOrgUser() && !user.isOrgAdmin()){
				
				throw new ICRESTException(ICRESTErrorCode.CLOSE_ACCOUNT_FAILED)
					.setCustomErrorCode(StatusCode.CLOSE_ACCOUNT_UNSUPPORTED_OPERATION.getCode())
					.setCustomErrorMessage(StatusCode.CLOSE_ACCOUNT_UNSUPPORTED_OPERATION.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.CLOSE.ACCOUNT.ERROR.NOT.SUPPORTED"));
			}
			String reqIdOfCurrentUser = CloseAccountInternalUtil.getRequestIdOfUser(user);
			// The id must match the user's own stored request id, ignoring case, so one user
			// cannot act on another's request.
			if (requestId.equalsIgnoreCase(reqIdOfCurrentUser)) {
				
				try {
					CloseAccountInfo caInfo = new CloseAccountInfo(requestId);
					// A false result or an exception while loading falls through to the
					// invalid-request-id error below.
					if (caInfo.validateForResume(user)) {
						return caInfo;
					}
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception while validating close account request", e);
				}
				LOGGER.log(Level.WARNING, "RequestId : {0} for the zuid {1} is invalidated",
						new Object[] { requestId, user.getZuid() });
			}
			 else {

					LOGGER.log(Level.WARNING, "RequestId : {0}, does not belong to Current User/Org : {1}",
							new Object[] { requestId, user.getZuid() });
			}
		}

		// Also reached when there is no current user or the id is not valid, so every rejection
		// path ends in the same error.
		throw new ICRESTException(ICRESTErrorCode.CLOSE_ACCOUNT_FAILED)
				.setCustomErrorCode(StatusCode.CLOSE_ACCOUNT_INVALID_REQUEST_ID.getCode())
				.setCustomErrorMessage(StatusCode.CLOSE_ACCOUNT_INVALID_REQUEST_ID.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.CLOSE.ACCOUNT.INVALID.REQUEST.ID"));
	}

}
