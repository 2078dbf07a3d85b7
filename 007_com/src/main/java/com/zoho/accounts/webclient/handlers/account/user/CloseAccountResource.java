/*
 * Serves the close-account flow as a REST resource that runs a request step by step for the
 * signed-in user. create starts a request and returns its id and current step. fetch returns data
 * for each step named in the URI's includes and records progress after each one. update performs
 * the final close once the request has reached the confirm step, and delete discards the request.
 * fetch, update and delete first pass the request id through validateRequestIdForCurrentUser, and
 * every failure is turned into an ICRESTException with a custom status code.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.Confirmation;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CloseAccountInfo;
import com.zoho.accounts.internal.util.CloseAccountInternalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.PaidServiceInfo;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * The caller must be the current IAM user; each handler reads that user through IAMUtil rather
 * than taking it from its arguments.
 */
public class CloseAccountResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(CloseAccountResource.class.getName());

	/**
	 * Returns a JSON object built up from every include in the URI. A null include list fails with
	 * a bare general error.
	 */
	public ResourceObject fetch(ICRESTUri restURI, String identifier) throws ICRESTException {
		
		List<String> query = restURI.getIncludes();

		// The request id comes from the URI's resource identifier, not from the identifier
		// argument.
		String requestId = String.valueOf(restURI.getResourceIdentifer());
		CloseAccountInfo caInfo = validateRequestIdForCurrentUser(requestId);

		JSONObject clAccJson = new JSONObject();
		User user = IAMUtil.getCurrentUser();

		if (query != null) {
			// List.remove returns true only if "steps" was present, and it drops the first
			// occurrence so the loop below sees step names only. A second "steps" would still
			// reach the loop.
			if (query.remove("steps")) {
				try {
					clAccJson.put("STEPS", caInfo.getStepsList());
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Error occured while fetching the Steps requrired", e);
					
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
															.setCustomErrorCode(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_GET_STEPS_FAILED.getCode())
															.setCustomErrorMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_GET_STEPS_FAILED.getMessage())
															.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}
			}
			// Includes are handled in list order, and each one is validated, answered and recorded
			// before the next.
			for (String include : query) {
				// Upper-casing lets "subscriptions" match SUBSCRIPTIONS. A name with no matching
				// constant makes valueOf throw IllegalArgumentException, and this line is outside
				// any catch here.
				CloseAccountInternalUtil.Steps step = CloseAccountInternalUtil.Steps.valueOf(include.toUpperCase());
				
				// Runs before any data for this step is gathered or put into the response.
				CloseAccountInternalUtil.validateToProceedNextStep(caInfo, step);

				// Stays false unless a case sets it; the default case throws, so it never reaches
				// updateCurrentStep.
				boolean allowNextStep = false;
				switch (step) {
					case SUBSCRIPTIONS: {
						try {
							JSONObject servicedetails = CloseAccountInternalUtil.getSubscribedServices(requestId);
							clAccJson.put("SUBSCRIPTIONS", servicedetails);
							// The service result's own next_step flag decides whether the request
							// may advance. If the key is absent, getBoolean throws and the catch
							// reports it as a subscriptions failure.
							allowNextStep = servicedetails.getBoolean("next_step");
						} catch (Exception e) {
							LOGGER.log(Level.WARNING, "Error occured while fetching the Subscription details", e);
							
							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
																	.setCustomErrorCode(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_GET_SUBSCRIPTIONS_FAILED.getCode())
																	.setCustomErrorMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_GET_SUBSCRIPTIONS_FAILED.getMessage())
																	.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
						}
						break;
					}
					case SERVICES: {
						try {
							JSONObject servicedetails = CloseAccountInternalUtil.getServicesAssociated(requestId);
							clAccJson.put("SERVICEDETAILS", servicedetails);
							// Loading the service details is enough to allow the next step.
							allowNextStep = true;
						} catch (Exception e) {
							LOGGER.log(Level.WARNING, "Error occured while fetching the Service details", e);
							
							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
																	.setCustomErrorCode(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_GET_SERVICES_FAILED.getCode())
																	.setCustomErrorMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_GET_SERVICES_FAILED.getMessage())
																	.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
						}
						break;
					}
					case ACCOUNTS_TO_BE_CLOSED: {
						try {
							JSONObject servicetoClose = CloseAccountInternalUtil.getAccountsToBeClosed(caInfo);
							// Every key of the result is copied to the top level of the response,
							// including next_step itself.
							for (String key : servicetoClose.keySet()) {
								clAccJson.put(key, servicetoClose.get(key));
							}
							allowNextStep = servicetoClose.getBoolean("next_step");

							// A length of one means next_step is the only key. For example,
							// {"next_step":true} skips ahead to the confirm step, while
							// {"next_step":true} plus any other key stops at the break.
							if (allowNextStep && servicetoClose.length() == 1) {
								LOGGER.log(Level.INFO, "CA Forced skipped current step (ACCOUNTS_TO_BE_CLOSED ) and returned response for next step (CONFIRM_CLOSE_ACCOUNT)");
								// The step is removed before getStepsList so the refreshed STEPS
								// list, which overwrites any earlier one, no longer shows it.
								caInfo.removeStep(step);
								clAccJson.put("STEPS", caInfo.getStepsList());
								// Reassigning step makes updateCurrentStep below record the
								// confirm step instead of the skipped one.
								step = CloseAccountInternalUtil.Steps.CONFIRM_CLOSE_ACCOUNT;
								clAccJson.put("force_skipped_step", true);
								clAccJson.put("redirected_step", step.name().toLowerCase());
							} else {
								// This break leaves the switch, so the confirm case runs only when
								// the step was skipped.
								break;
							}
						} catch (Exception e) {
							LOGGER.log(Level.WARNING, "Error occured while fetching the accounts to close", e);
							
							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
																	.setCustomErrorCode(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_GET_ACCOUNTS_TO_CLOSE_FAILED.getCode())
																	.setCustomErrorMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_GET_ACCOUNTS_TO_CLOSE_FAILED.getMessage())
																	.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
						}
						// Step was skipped: fall through and answer for the confirm step
					}
					case CONFIRM_CLOSE_ACCOUNT: {
						try {
							boolean show_close_account = false;
							// show_close_account is true only for the two WITH_ADMIN close types;
							// every other type, including null, leaves it false.
							CloseAccountUtil.AccountCloseType clType = caInfo.getCloseType();
							if (clType == CloseAccountUtil.AccountCloseType.MULTI_USER_ORG_WITH_ADMIN || clType == CloseAccountUtil.AccountCloseType.SINGLE_USER_ORG_WITH_ADMIN) {
								show_close_account = true;
							}
							clAccJson.put("show_close_account", show_close_account);
							allowNextStep = true;
						}
						catch (Exception e) {
							LOGGER.log(Level.WARNING, "Error occured while fetching confirm close account", e);
							
							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
																	.setCustomErrorCode(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_GET_CONFIRM_CLOSE_ACCOUNT_FAILED.getCode())
																	.setCustomErrorMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_GET_CONFIRM_CLOSE_ACCOUNT_FAILED.getMessage())
																	.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
						}
						break;
					}
					case DOMAINS:
					try 
					{
						// Domain details are looked up by the current user's zoid rather than by
						// the request id.
						JSONObject domains = CloseAccountInternalUtil.getDomainDetails(IAMUtil.getLong(user.getZoid()));
						clAccJson.put("DOMAINDETAILS", domains);
						allowNextStep = domains.getBoolean("next_step");
					}
					catch (Exception e) {
						LOGGER.log(Level.WARNING, "Error while fetching domain details",e);
						
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
																.setCustomErrorCode(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_GET_DOMAINS_FAILED.getCode())
																.setCustomErrorMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_GET_DOMAINS_FAILED.getMessage())
																.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
					}
					break;
					// Reached by any Steps constant that has no case above.
					default:
						
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
																.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
																.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
																.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}

				// Called once per include, after that step's data is already in the response.
				CloseAccountInternalUtil.updateCurrentStep(caInfo, step, allowNextStep);
			}
		} else {
			
			// No custom code or localized message is attached here, unlike the other failures.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
		}
		return new DefaultResourceObject(clAccJson);
	}

	/**
	 * Starts a new close-account request for the current user. includeCloseAcc from the body is
	 * passed to initiateRequest along with the user's zuid, and the response holds the new
	 * request_id and its starting step.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resObject) throws ICRESTException {

		String zuid = IAMUtil.getCurrentUser().getZuid();
		boolean withCloseAccount = resObject.getBoolean("includeCloseAcc");

		try {
			JSONObject claccreq = new JSONObject();
			CloseAccountInfo caInfo = CloseAccountInternalUtil.initiateRequest(zuid, withCloseAccount);
			claccreq.put("request_id", caInfo.getRequestID());
			claccreq.put("step", caInfo.getCurrentStep());
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_CREATION_SUCCESS.getCode())
											.setMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_CREATION_SUCCESS.getMessage());

			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(claccreq));
			
		} catch (ICRESTException e1) {
			// Rethrown unchanged so the generic catch below cannot replace its status code.
			throw e1;
		} 
		catch (IAMException ie) 
		{	
			// A message containing "Duplicate entry" is reported as an existing request, with no
			// localized message attached; any other IAMException becomes IAM_EXCEPTION.
			if (ie.getMessage().indexOf("Duplicate entry") >= 0) {
				
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
														.setCustomErrorCode(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_ALREADY_EXISTS.getCode())
														.setCustomErrorMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_ALREADY_EXISTS.getMessage());
			}
			LOGGER.log(Level.WARNING, null, ie);
			
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
													.setCustomErrorCode(IAMStatusCode.StatusCode.IAM_EXCEPTION.getCode())
													.setCustomErrorMessage(IAMStatusCode.StatusCode.IAM_EXCEPTION.getMessage())
													.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while creating Close account request. ZUID is {0}, includeCLoseAcc {1} , exception {2}", new Object[] {zuid, withCloseAccount,e});
			LOGGER.log(Level.WARNING, "Error while creating close account request", e);
			
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
													.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
													.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
													.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	/**
	 * Removes the current user's request after validateRequestIdForCurrentUser accepts the
	 * identifier. deleteRequest is given the user, not the identifier, and a false result is
	 * reported as a deletion failure.
	 */
	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
		
		User user = IAMUtil.getCurrentUser();
		validateRequestIdForCurrentUser(identifier);	
		try 
		{
			if (!Util.isValid(identifier) || !CloseAccountInternalUtil.deleteRequest(user)) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
																.setCustomErrorCode(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_DELETION_FAILED.getCode())
																.setCustomErrorMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_DELETION_FAILED.getMessage())
																.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
		} 
		catch (ResourceException e) 
		{
			LOGGER.log(Level.WARNING, "Error while deleting Request. ZUID is {0}, request id {1}", new Object[] {user.getZuid(),identifier});
			LOGGER.log(Level.WARNING, "Error while deleting close account request", e);
			
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
															.setCustomErrorCode(IAMStatusCode.StatusCode.RESOURCE_EXCEPTION.getCode())
															.setCustomErrorMessage(IAMStatusCode.StatusCode.RESOURCE_EXCEPTION.getMessage())
															.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}

		// Reached only when deleteRequest returned true; the success code goes into the REST
		// representation.
		uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_DELETION_SUCCESS.getCode())
										.setMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_REQUEST_DELETION_SUCCESS.getMessage());
		return true;
	}

	/**
	 * Performs the final close. It is only allowed while the request's current step equals the
	 * CONFIRM_CLOSE_ACCOUNT name; otherwise throwPrevStepIncompleteException is called.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri uri, String requestId, ResourceObject resObject) throws ICRESTException {
		
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		CloseAccountInfo caInfo = validateRequestIdForCurrentUser(requestId);
		try 
		{
			if (!CloseAccountInternalUtil.Steps.CONFIRM_CLOSE_ACCOUNT.toString().equals(caInfo.getCurrentStep())) {
				CloseAccountInternalUtil.throwPrevStepIncompleteException();
			}

			WriteResourceObject wro = new WriteResourceObject(uri);
			String reason = (String) resObject.get("reason");
			String comments = (String) resObject.get("comments");
			CloseAccountUtil.AccountCloseType closeType = caInfo.getCloseType();
			// Whether the user account itself is closed comes from the stored close type, not from
			// the request body.
			boolean withCloseAccount = closeType.isAccountClose();

			User user = IAMUtil.getCurrentUser();
			boolean isPersonalUser = !user.isOrgUser();
			String closeaccount_url = Util.AccountsUIURLs.CLOSEACCOUNT_PAGE.getURL();
			String logout_url =  Util.getCurrentLogoutURL(request, "AaaServer", null);
			// An org user whose close type does not close the account goes back to the
			// close-account page; everyone else goes to the logout URL. For example, an org admin
			// closing only the org lands on the close-account page, while a personal user is
			// logged out.
			String url_to_redirect = !isPersonalUser && !withCloseAccount ? closeaccount_url : logout_url;
			
			try 
			{
				// If the cached SSO kit data has a close-account entry with a valid redirect_uri,
				// that URI replaces the redirect. "?status=success&usecase=" plus the action is
				// appended, using "&" instead of "?" when the URI already holds a query.
				JSONObject token_details = Util.convertToJson(Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX,MemCacheConstants.getCurrentUserSSOKitTempDataKey()));
				if (token_details != null && token_details.has(AccountsInternalConst.SSOKitAction.CLOSE_ACCOUNT.getAction())) {
					JSONObject details = token_details.getJSONObject(AccountsInternalConst.SSOKitAction.CLOSE_ACCOUNT.getAction());
					if (details != null && details.has("redirect_uri")) {
						String redirect_uri_from_mobile = details.getString("redirect_uri");
						if (Util.isValid(redirect_uri_from_mobile)) {
							String appender = redirect_uri_from_mobile.contains("?") ? "&" : "?";
							url_to_redirect = redirect_uri_from_mobile + appender + "status=success&usecase=" + AccountsInternalConst.SSOKitAction.CLOSE_ACCOUNT.getAction();
						}
					}
				}
				
			}
			catch (Exception e) {
				// Any failure reading the cached data is only logged, and the redirect chosen
				// above stays in effect.
				LOGGER.log(Level.WARNING, "Error while fetching temp token details ex", e);
			}
			

			// The close runs after the redirect is settled so that both outcomes can report it.
			boolean isClosed = CloseAccountInternalUtil.closeOrgAndAccount(caInfo, withCloseAccount, reason, comments);

			if (!isClosed) {
				LOGGER.log(Level.SEVERE, "Close Account Failed :: ZUID : {0} , ReqID : {1}", new Object[] {user.getZuid(), requestId});
				
				// The redirect is attached even on failure, so the client still knows where to go.
				throw new ICRESTException(ICRESTErrorCode.CLOSE_ACCOUNT_FAILED)
														.setCustomErrorCode(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_FAILED.getCode())
														.setCustomErrorMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_FAILED.getMessage())
														.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"))
														.addCustomData("redirect_url",url_to_redirect);
			}

			try {
				// A notification is sent only when the account itself was closed and a contact
				// email is valid. Send errors are logged and do not fail the response, since the
				// close has already happened.
				if ((isPersonalUser || withCloseAccount) && Util.isValid(user.getContactEmail())) {
					Confirmation.sendCloseAccountNotification(Util.getSignUpURL(request), user);
				}
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Error while sending close account notifycation to {0}", user.getContactEmail());
				LOGGER.log(Level.WARNING, "Error while sending close account", ex);
			}

			// An org-only close reports CLOSE_ORGANIZATION_SUCCESS and a close that includes the
			// account reports CLOSE_ACCOUNT_SUCCESS. Both carry the same redirect_url.
			if (!isPersonalUser && !withCloseAccount) {
				uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.CLOSE_ORGANIZATION_SUCCESS.getCode())
											.setMessage(IAMStatusCode.StatusCode.CLOSE_ORGANIZATION_SUCCESS.getMessage())
											.addCustomProperty("localized_message",I18NUtil.getMessage("IAM.CLOSE.ORGANIZATION.SUCCESS.UPDATE"))
											.addCustomProperty("redirect_url", url_to_redirect);
			} 
			else 
			{
				uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.CLOSE_ACCOUNT_SUCCESS.getCode())
											.setMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_SUCCESS.getMessage())
											.addCustomProperty("localized_message",I18NUtil.getMessage("IAM.CLOSE.ACCOUNT.SUCCESS.UPDATE"))
											.addCustomProperty("redirect_url", url_to_redirect);
			}
			// The result is carried by the representation's custom properties; wro itself holds no
			// resource object.
			return wro;
		} 
		catch (ICRESTException e1) 
		{
			throw e1;
		}
		catch(Exception sqe) 
		{
			LOGGER.log(Level.WARNING, "Error while close user account", sqe);
			// Runs first so that a paid-subscription IAMException gets its own code. Any other
			// error falls back to the ResourceException's own code or to a general error.
			handleIAMException(sqe);
			
			if (sqe instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
														.setCustomErrorCode(((ResourceException) sqe).getErrorCodeObj().getErrorCode())
														.setCustomErrorMessage(((ResourceException) sqe).getErrorCodeObj().getDescription())
														.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			else 
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
														.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
														.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
														.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
		}
	}

	/**
	 * Returns the loaded request only when there is a current user and a valid id, the user is not
	 * a non-admin org member, the id matches the user's stored request and validateForResume
	 * accepts it. Every other path ends in INVALID_REQUEST_ID.
	 */
	private static CloseAccountInfo validateRequestIdForCurrentUser(String requestId) throws ICRESTException {
		
		User user = IAMUtil.getCurrentUser();

		if (user != null && IAMUtil.isValid(requestId)) {
			// This check comes before the id match, so a non-admin org member gets
			// UNSUPPORTED_OPERATION whatever id is sent.
			if (user.isOrgUser() && !user.isOrgAdmin()) { // Rejecting org member CA requests.
				
				throw new ICRESTException(ICRESTErrorCode.CLOSE_ACCOUNT_FAILED)
														.setCustomErrorCode(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_UNSUPPORTED_OPERATION.getCode())
														.setCustomErrorMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_UNSUPPORTED_OPERATION.getMessage())
														.addCustomData("localized_message",I18NUtil.getMessage("IAM.GROUP.CREATE.ERROR.NO.PERMISSION"));
			}

			String reqIdOfCurrentUser = CloseAccountInternalUtil.getRequestIdOfUser(user);

			// The match ignores case. If no request is stored for the user, equalsIgnoreCase(null)
			// is false and the mismatch branch logs it.
			if (requestId.equalsIgnoreCase(reqIdOfCurrentUser)) {
				try {
					CloseAccountInfo caInfo = CloseAccountInfo.loadCAReqInfo(requestId);
					if (caInfo.validateForResume(user)) {
						return caInfo;
					}
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception while validating close account request", e);
				}
				LOGGER.log(Level.WARNING, "RequestId : {0} for the zuid {1} is invalidated", new Object[] {requestId, user.getZuid()});
			} 
			else 
			{
				LOGGER.log(Level.WARNING, "RequestId : {0}, does not belong to Current User/Org : {1}",new Object[] {requestId, user.getZuid()});
			}
		}
		throw new ICRESTException(ICRESTErrorCode.CLOSE_ACCOUNT_FAILED)
												.setCustomErrorCode(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_INVALID_REQUEST_ID.getCode())
												.setCustomErrorMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_INVALID_REQUEST_ID.getMessage())
												.addCustomData("localized_message",I18NUtil.getMessage("IAM.CLOSE.ACCOUNT.INVALID.REQUEST.ID"));
	}

	/**
	 * Throws only for an IAMException whose error code is U124, mapping it to a paid-subscriptions
	 * failure that names the services and the store URL. Any other exception returns normally and
	 * leaves the caller to choose the error.
	 */
	static void handleIAMException(Exception ex) throws ICRESTException {
		if (ex instanceof IAMException) {
			IAMException iae = (IAMException) ex;
			if (IAMException.IAMErrorCode.U124.name().equals(iae.getErrorCode())) {
				String storeUrl = PaidServiceInfo.getStoreURL();
				String paidServices = iae.getInfo();
				// Removes brackets and double quotes, so ["A","B"] becomes A,B. An invalid value
				// passes null to the message.
				paidServices = Util.isValid(paidServices) ? paidServices.replaceAll("(\\[|]|\")", "") : null;
				
				throw new ICRESTException(ICRESTErrorCode.CLOSE_ACCOUNT_FAILED)
														.setCustomErrorCode(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_FAILED_DUE_TO_PAID_SUBSCRIPTIONS.getCode())
														.setCustomErrorMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_FAILED_DUE_TO_PAID_SUBSCRIPTIONS.getMessage())
														.addCustomData("localized_message",I18NUtil.getMessage("IAM.CLOSEACCOUNT.SUBSCRIPTION.EXISTS.ERROR",paidServices,storeUrl));
			}
		}
	}
}
