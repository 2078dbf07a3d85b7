/*
 * Handles the lookup step of account recovery as a REST create call and picks one of three flows.
 * With mode primary or resetip, it resolves a login id to a user. It applies rate limiting,
 * multi-DC redirection and the mobile-recovery org policy, then returns the user's zuid with an
 * encrypted session token. With mode digest, it validates a recovery digest, checks email or
 * domain ownership and runs the factor's auth policies, including MFA. It then caches recovery
 * state under a hash of a fresh session id and returns a recovery JWT. When the base URI is
 * contactadmin, it checks a recovery mobile number and returns a JWT with that mobile as the only
 * mode. Each failure is logged, audited with outcome 0 and rethrown as an ICRESTException.
 */
package com.zoho.accounts.internal.recovery;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.BruteForceController;
import com.adventnet.iam.internal.BruteForceController.Action;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.DigestType;
import com.zoho.accounts.AccountsConstants.OrgCustomRole;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsConstants.RecoveryAuditData;
import com.zoho.accounts.AccountsConstants.RecoveryRequestTypes;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto.Account.Digest;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AccountsProto.Account.User.UserMultiDCInfo;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.recovery.factors.RecoveryFactor;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.Authenticator.AuthPolicy;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.RecoveryType;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import static com.zoho.accounts.mail.MailUtil.Generator.RandomCode;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * REST handler whose create method carries every lookup flow; the helpers below are public static,
 * so they can be called without an instance.
 */
public class LookupResource extends ICRESTResourceHandler {//NO OUTPUTFILTER
	
	private static final Logger LOGGER = Logger.getLogger(LookupResource.class.getName());
	
	@SuppressWarnings("deprecation")
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException { // No I18N
		
		// Declared outside the try so the catch block can audit with whatever user and session id
		// were resolved before the failure; if none were, user stays null and the catch makes a
		// fresh token.
		String sessionID = null;
		User user = null;
		
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		String mode = request.getParameter("mode"); // No I18N
		
		String identifier = (String) restURI.getResourceIdentifer();
		
		boolean isClientServer = ClientPortalUtil.isClientServer();
		
		// Outside a client server the identifier comes from the request path instead of the URI,
		// with its first eight characters dropped.
		if (!isClientServer) {
			identifier = request.getPathInfo().substring(8);
		}
		
		try
		{
			DataHandler datahandler = DataHandler.getInstance();
			
			// Both modes share one flow and expect an encrypted identifier, so it is decrypted
			// before validation.
			if("primary".equalsIgnoreCase(mode) || "resetip".equalsIgnoreCase(mode))
			{
				   identifier=Util.getDecryptedValue(identifier);
				   
				   // The result is reassigned because validateUserIdentifier may replace a value
				   // that is neither email nor mobile with its EAR-decrypted form.
				   identifier = validateUserIdentifier(identifier);
				   
					// sessionID is the raw value used for auditing; only its EAR-encrypted form is
					// sent to the client as token.
					sessionID = generateToken(identifier);
					
					String token = CryptoUtil.EAREncrypt("accounts.ear.secret.label", sessionID, false);
					String[] params = {request.getRemoteAddr()};
					
					// The counter is keyed by remote address and incremented before the action is
					// read, so this request already counts toward the limit. When the answer is
					// captcha the call fails with HIP_REQUIRED but still returns the token, so the
					// client can retry after solving the captcha.
					BruteForceController.increment(AccountsInternalConst.AdvanceBruteForceControllerUsecases.recovery.name(), params);
					JSONObject actionJson = BruteForceController.getAction(AccountsInternalConst.AdvanceBruteForceControllerUsecases.recovery.name(), params);
	
					if (actionJson != null) {
						Action action  = (Action) actionJson.opt("action");
						if (action == Action.captcha) {
							throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.HIP_REQUIRED.getCode()).setCustomErrorMessage(StatusCode.HIP_REQUIRED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED")).addCustomData("token", token);
						}
					}
					
				   String loginIdenty[] = identifier.split("-");
				  if(loginIdenty.length>1){
					  if(IAMUtil.isValidPhoneNumber(loginIdenty[1])){
						  String countryCode = SMSUtil.getCountryCode(loginIdenty[0]);
						  String mobileNumber = loginIdenty[1];
						  MobileNoValidator mnv = MobileNoValidator.getInstance(countryCode, mobileNumber);
						  if (!mnv.isValidMobileWithCountryCode()) {
							throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.PHONE.ENTER.VALID.MOBILE_NUMBER"));
						}
					}
				  }
					  
					// data holds the login id from the start so the redirect errors below can
					// return it in their custom data.
					JSONObject data = new JSONObject();
					data.put("loginid", identifier);
					
					user = datahandler.getUser(identifier,request);
					
					// On a client server, an invited user that the data handler cannot find is
					// fetched from the current portal account instead.
					if(isClientServer && user==null && ClientPortalUtil.isInvitedUser(identifier))
					{
						user = Util.clientPortalAPI.getUser(ClientPortalUtil.getCurrentZAID(), identifier);
					}
					
					// For phone-number identifiers the user's org policy must allow recovery by
					// mobile, otherwise the call fails with
					// MOBILE_RESTRICTED_FOR_ACCOUNT_RECOVERY.
					if(IAMUtil.isValidPhoneNumber(identifier))
					{
						   if (!IAMUtil.checkOrgPolicy(user,OrgPolicy.Policy.ALLOW_RECOVERY_MOBILE_NUMBER.getName())) {
							   throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.MOBILE_RESTRICTED_FOR_ACCOUNT_RECOVERY.getCode())
							   .setCustomErrorMessage(StatusCode.MOBILE_RESTRICTED_FOR_ACCOUNT_RECOVERY.getMessage())
							   .addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.POLICY.RESTRICT.MOBILE.RECOVERY"));
						   }						  
					  
					}
					
					// Multi DC Validation Starts
					if (SigninUtil.isMultiDCAuthEnabled()) {
						// A user with an origin DC recorded is not recovered here; the error
						// carries that DC's server URL as redirect_uri.
						UserMultiDCInfo multidcInfo = DCLUtil.getOriginDCLocForUser(user);
						if (multidcInfo != null && IAMUtil.isValid(multidcInfo.getDc())) {
							data.put("redirect_uri", DCLUtil.getServerUrl(DCLUtil.getDCLocation(multidcInfo.getDc()))); // No I18N
							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.MULTIDC_CLONEDUSER_ORIGINDC_REDIRECTION.getCode())
							.setCustomErrorMessage(StatusCode.MULTIDC_CLONEDUSER_ORIGINDC_REDIRECTION.getMessage())
							.addCustomData("data", data);
						}	
					}
					// Multi DC Validation Ends
									
					if(user==null)
					{
						// Without a local user, a geo lookup decides between redirecting to the DC
						// that holds the identifier and a plain user-not-found error.
						// throwInvalidUserError always throws, so user is non-null from here on.
						SystemResourceProto.DCLocation location = datahandler.getGeoDCLocation(identifier);
						if (location != null) { // for user not in same DC and same Geo
							data.put("dc", location.getLocation()); // No I18N
							data.put("redirect_uri", DCLUtil.getServerUrl(location));
							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.USER_EXISTS_IN_ANOTHER_DC.getCode())
							.setCustomErrorMessage(StatusCode.USER_EXISTS_IN_ANOTHER_DC.getMessage())
							.addCustomData("data", data);
						} else {
							throwInvalidUserError(request, datahandler);
						}
					}

					data.put("identifier", user.getZuid());
					data.put("token", token);
					data.put("status", "success"); // No I18N
					
				 // Success is audited with outcome 1 and the login-id lookup mode.
				 RecoveryUtil.doAudit(user, sessionID, RecoveryRequestTypes.LOOKUP.getType(), RecoveryAuditData.LOOKUP_LOGINID.getMode(), 1, null);
				 
				 return  new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
			}
			
			else if ("digest".equalsIgnoreCase(mode)) { // No I18N
				
				 UserEmail userEmail = null;
																			
				 // In digest mode the identifier is the digest itself; its type is derived from
				 // it, and validateDigest yields the record that supplies the zuid, email, args,
				 // app name and service URL.
				 RecoveryFactor factor = RecoveryFactor.getInstance(); 

					DigestType digestType = factor.getDigestType(identifier);

					Digest recoveryDigest = RecoveryUtil.validateDigest(identifier, digestType);

					user = Util.USERAPI.getUserFromZUID(recoveryDigest.getZid());

					if (user == null) {
						throwInvalidUserError(request, datahandler);
					}

					String digestEmail = recoveryDigest.getEmailId();

					JSONObject args = null;

					// args is parsed only when the digest carries valid args data; otherwise it
					// stays null.
					if (recoveryDigest.hasArgsData() && Util.isValid(recoveryDigest.getArgsData())) {
						args = new JSONObject(recoveryDigest.getArgsData());
					}
					// Every branch that does not throw sets requestMode: getRequestMode(false) for
					// email digests and getRequestMode(true) for domain digests.
					int requestMode = 0;
					// Reset-IP and reset-password digests require the digest email to be one of
					// the user's addresses; the UserEmail found is kept for the unconfirmed-email
					// check further down.
					if (DigestType.RESET_IP == digestType || DigestType.RESET_PASSWORD == digestType) {
						if (!IAMUtil.isValid(digestEmail) || (userEmail = user.getEmail(digestEmail)) == null) {
							throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
							.setCustomErrorCode(StatusCode.INVALID_DIGEST.getCode())
							.setCustomErrorMessage(StatusCode.INVALID_DIGEST.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ERROR.DIGEST.NOT.EXIST")); // No I18N
						}
						requestMode = factor.getRequestMode(false);
					} else if (DigestType.DOMAIN_VERIFICATION == digestType
							|| DigestType.DOMAIN_VERIFICATION_RESET_IP == digestType) {

						// Domain-verification digests are accepted only for org admins.
						if (user == null || !user.isOrgAdmin()) {
							throwInvalidUserError(request, datahandler);
						}

						requestMode = factor.getRequestMode(true);

						// The domain named in args must exist, be verified and belong to the
						// user's org, compared by ZOID; anything else fails with INVALID_INPUT.
						OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(args.getString("domain"));

						if(orgDomain != null && orgDomain.isVerified() && IAMUtil.getLong(user.getZoid())== orgDomain.getZOID()) {
							
						}else {
							throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
							.setCustomErrorCode(StatusCode.INVALID_INPUT.getCode())
							.setCustomErrorMessage(StatusCode.INVALID_INPUT.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.INVALID.DOMAIN")); // No I18N
						}
						
						boolean isVerified = false;
						// type picks the proof. With 0, the HTML at the domain's verification URL
						// is checked against htmlValue. With 1, the record cname + "." + domain
						// must point at the configured CNAME destination. With 2, the domain needs
						// the given TXT record. Exceptions are logged and leave isVerified false,
						// as does any other type.
						int type = args.getInt("type");
						switch (type) {
						case 0:
							try {
								isVerified = IAMUtil.verifyDomainUsingHTML(orgDomain.getDomainHTMLVerificationURL(),
										args.getString("htmlValue"));
							} catch (Exception e) {
								LOGGER.log(Level.WARNING,
										"Exception while verifying domain by html: {" //No I18N
												+ orgDomain.getDomainName() + "} ",
										e);
							}
							break;
						case 1:
							try {
								isVerified = com.zoho.accounts.internal.util.Util.verifyDomainUsingCNAMERecord(
										args.getString("cname") + "." + orgDomain.getDomainName(),
										IAMUtil.getDomainCNAMEDestination());
							} catch (Exception e) {
								LOGGER.log(Level.WARNING,
										"Exception while verifying domain by cname: {" + orgDomain.getDomainName() //No I18N
												+ "} ",
										e);
							}
							break;
						case 2:
							try {
								isVerified = com.zoho.accounts.internal.util.Util.verifyDomainUsingTXTRecord(args.getString("domain"),
										args.getString("txtRecord"));
							} catch (Exception e) {
								LOGGER.log(Level.WARNING,
										"Exception while verifying domain by txt: {" + orgDomain.getDomainName() //No I18N
												+ "} ",
										e);
							}
							break;
						}

						if (!isVerified) {
							// The message follows the type: 2 gives the TXT text, 1 the generic
							// one, and any other value the HTML text.
							String i18NErrorMsg = type == 2 ? I18NUtil.getMessage("IAM.DOMAIN.NOT.VERIFIED.YET.TXT")
									: type == 1 ? I18NUtil.getMessage("IAM.DOMAIN.NOT.VERIFIED.YET")
											: I18NUtil.getMessage("IAM.DOMAIN.NOT.VERIFIED.YET.HTML"); // No I18N
							throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
							.setCustomErrorCode(StatusCode.DOMAIN_NOT_VERIFIED_YET.getCode())
							.setCustomErrorMessage(StatusCode.DOMAIN_NOT_VERIFIED_YET.getMessage())
							.addCustomData("localized_message", i18NErrorMsg); // No I18N
						}
					} else {
						throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(StatusCode.INVALID_DIGEST.getCode())
						.setCustomErrorMessage(StatusCode.INVALID_DIGEST.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ERROR.DIGEST.NOT.EXIST")); // No I18N
					}
								
						// Validate policies with MFA policy
					String serviceName = recoveryDigest.getAppName();
					String serviceUrl = recoveryDigest.getServiceUrl();
					// Set before checkPolicy so every policy check runs with this attribute
					// present on the request.
					request.setAttribute("exclude.mfa.trustcookie.validate", "true");
					// checkPolicy returns the first failing status. MFA_REDIRECTION is not treated
					// as an error and leads to the MFA stage below; any other non-null code ends
					// the call.
					StatusCode code = checkPolicy(user, request, factor, true);
						// Policy Validation
					if(code != null && StatusCode.MFA_REDIRECTION != code ) {
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(code.getCode())
						.setCustomErrorMessage(code.getMessage())
						.addCustomData("localized_message", RecoveryUtil.getI18NKeyForPolicyError(request, code, user, serviceName)); // No I18N
					}
					JSONObject data = null;	
					
					// The JWT carries the zuid and a new session id. The cache entry is keyed by
					// the zuid and the SHA-512 hex of that id, so the raw id never appears in the
					// key.
					sessionID = generateToken(user.getZuid());
					RecoveryType recoveryType = factor.getRecoveryType();
					String jwtToken = RecoveryJWEToken.generateRecoveryJWTToken(user.getZuid(),
							sessionID,recoveryType);
					HashMap<String, String> cacheData = new HashMap<>();
					cacheData.put("rec.digest", identifier); // No I18N
					cacheData.put("rec.mode", SigninUtil.toModeofSigninString(null,
							AccountsConstants.UserOperation.RECOVERY.getValue(), requestMode)); // No I18N
					// The unconfirmed email is recorded only for reset-password or reset-IP
					// digests whose email is well-formed and not yet confirmed; userEmail was set
					// for exactly those types at the email check.
					if ((identifier.startsWith(DigestType.RESET_PASSWORD.getDigestPrefix())
							|| identifier.startsWith(DigestType.RESET_IP.getDigestPrefix()))
							&& IAMUtil.isValidEmailId(digestEmail) && !userEmail.isConfirmed()) {
						cacheData.put("rec.unconf.email", digestEmail); // No I18N
					}
					
					// Process MFA stage
					 if(StatusCode.MFA_REDIRECTION == code) {	
					  		data = RecoveryUtil.handleMFA(user,request,restURI);
						     if(data != null) {
						    	if(request.getAttribute("enforced_modes") != null) {
						    		cacheData.put("enforced.modes", request.getAttribute("enforced_modes")+""); // No I18N
						    	}
						    	
						    	final JSONObject mfaModesJSON = data.optJSONObject("modes"); // No I18N
						    	if(mfaModesJSON != null) {						    	
						    	JSONArray allowedModes =  mfaModesJSON.optJSONArray("allowed_modes"); // No I18N
						    	if(allowedModes != null) {
						    		cacheData.put("allowed.modes", allowedModes+""); // No I18N
						    	}
						    	}						    	
								Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(),
										MemCacheConstants.getAccountRecoveryKey(user.getZuid(),
												CodecUtil.sha512Hex(sessionID)),
												cacheData,
												Util.getTempTokenValidity());
						     }else {
						    	 code = null;
						     }
					 }
					// Routing to other policies										
					if(code == null) {
						data = new JSONObject();	
						if (factor.isPwdPolicyRequired()) {
							data.put("pwdpolicy", WebClientUtil.getPasswordPolicy(user, null));
						}
						cacheData.put("rec.verified", "true"); // No I18N
						Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(),
								MemCacheConstants.getAccountRecoveryKey(user.getZuid(),
										CodecUtil.sha512Hex(sessionID)),
										cacheData,
										Util.getTempTokenValidity()); 
					}				
				
					
					// Org contact details are fetched with a flag telling whether this is a
					// reset-IP recovery; when present they get a help link and the super-admin
					// flag.
					JSONObject orgContactDetails = RecoveryUtil.getOrgContactDetails(user, datahandler,
							RecoveryType.resetip == recoveryType);
					
					if (orgContactDetails != null) {
						orgContactDetails.put("doc_link",
								AccountsConfiguration.getConfiguration("iam.recovery.contact.admin.learnwhy.link",
										"https://link.example/contactadmin_fp"));
						data.put("org_details", orgContactDetails);
		
						data.put("is_super_admin", user.isOrgSuperAdmin());
					}
					
					// The factor adds its own recovery details to the response before the common
					// fields are set.
					factor.addRecoveryInfo(user, data);
					
	
					data.put("status", "success"); // No I18N
					data.put("jwt", jwtToken);
					data.put("service_name", serviceName);
					data.put("service_url", serviceUrl);
					data.put("identifier", user.getZuid());
					data.put("recoveryType", recoveryType);
					data.put("loginid", user.getContactEmail());
					
					
					
					request.setAttribute("servicename", serviceName); // No I18N

					// The audit records MFA_REDIRECTION when MFA is pending and null when
					// verification is complete.
					String responseCode = code != null ? code.getCode() : null;
		
					RecoveryUtil.doAudit(user, sessionID,
							RecoveryRequestTypes.LOOKUP.getType(), requestMode, 1, responseCode);
		
					// The digest email is logged only when the debug.account.recovery
					// configuration is on.
					if((Boolean)AccountsConfiguration.getConfigurationTyped("debug.account.recovery", false)) {
						LOGGER.log(Level.INFO,"Account recovery primary factor useremail through digest",digestEmail); // No i18n
					}
					
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
					
					
			}else if(RecoveryType.contactadmin.name().equals(restURI.getCurrentBaseURI())){
				// Contact-admin flow: the path identifier is decrypted and checked, then must
				// resolve to an existing user.
				identifier=Util.getDecryptedValue(identifier);
				
				validateUserIdentifier(identifier);
				
					user = datahandler.getUser(identifier, request);
		
					if(user == null) {
						throwInvalidUserError(request, datahandler);
					}
		
					// Here the mobile-recovery org policy is applied whatever form the identifier
					// has.
					if(!IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_RECOVERY_MOBILE_NUMBER.getName())) {
						 throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.MOBILE_RESTRICTED_FOR_ACCOUNT_RECOVERY.getCode())
						   .setCustomErrorMessage(StatusCode.MOBILE_RESTRICTED_FOR_ACCOUNT_RECOVERY.getMessage())
						   .addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.POLICY.RESTRICT.MOBILE.RECOVERY"));
					}
					
	                // The mobile from the request body must match one of the user's numbers stored
	                // in recovery-number mode; a missing body value or any other mode fails with
	                // INVALID_MOBILE.
	                String mobile = (String)resourceObject.get("mobile");
					  
				    UserMobile uMobile = mobile != null ? (UserMobile)RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile)) : null;
									  
					if (uMobile == null || AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue() != uMobile.getMode()) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode())
						.setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.CODE.INVALID.MOBILE"));
					}
					
					// valueOf of its own name, so type is always contactadmin.
					RecoveryType type = RecoveryType.valueOf(RecoveryType.contactadmin.name());
					
					HashMap<String, String> cacheData = new HashMap<String, String>();
					cacheData.put("rec_type", type.name()); // No I18N
					// Both the JWT and the cache write must succeed. A null JWT or a false return
					// from putHashMap fails the call, so a token is never issued without its cache
					// entry.
					String hashedSID = generateToken(identifier);
					String jwtToken = RecoveryJWEToken.generateRecoveryJWTToken(user.getZuid(),
							hashedSID,type);
					
					if(jwtToken == null || !Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(),
							MemCacheConstants.getAccountRecoveryKey(user.getZuid(),
									CodecUtil.sha512Hex(hashedSID)),
									cacheData,
									Util.getTempTokenValidity())) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode())
						.setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.CODE.INVALID.MOBILE"));
					}
					
					JSONObject data = new JSONObject();
					data.put("identifier", user.getZuid());
					data.put("recoverytype", type.name()); // No I18N
					data.put("jwt", jwtToken); // No I18N
					
					// The modes JSON lists only the verified recovery mobile.
					AuthModesManager modes = new AuthModesManager(user, request);
					modes.addMobile(new UserMobile[] { uMobile });
					data.put("modes", modes.toJsonString()); // No I18N
					
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
 
				
			}			
			else{
			    // Any other mode or base URI fails with ERROR_IN_PROCESS.
			    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
				.setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL")); // No I18N
				
			}
				
	}catch(Exception e) {
		// Any exception is converted to an ICRESTException and audited with outcome 0. Only
		// primary is audited as a login-id lookup; resetip, digest and contactadmin failures use
		// the digest lookup mode. The raw identifier goes into the audit message only when mode is
		// primary and no user was resolved.
		LOGGER.log(Level.SEVERE, "Exception in Recovery Lookup", e); // No I18N
		ICRESTException ie = com.zoho.accounts.internal.util.Util.getICRESTException(e);
		int requestMode = "primary".equalsIgnoreCase(mode) ? RecoveryAuditData.LOOKUP_LOGINID.getMode()	
				: RecoveryAuditData.LOOKUP_DIGEST.getMode();
		String resMsg = (user == null && "primary".equalsIgnoreCase(mode))
						? identifier : null;
		sessionID = sessionID != null ? sessionID : generateToken(user != null ? user.getZuid() : "");
		RecoveryUtil.doAudit(user, sessionID, RecoveryRequestTypes.LOOKUP.getType(), requestMode, 0, ie.getCustomErrorCode(), resMsg);
		throw ie;	
}
	}

	/**
	 * Builds the factor's policy list, with MFA when addMFAPolicy is set, and checks each in
	 * order. For password recovery the sign-in mode is set to recovery-with-password first.
	 * Returns the first non-null status, or null when all pass or the list is empty.
	 */
	public static StatusCode checkPolicy(User user, HttpServletRequest request, RecoveryFactor factor, boolean addMFAPolicy) throws IAMException {

		ArrayList<AuthPolicy> authPolicies = factor.addPolicies(addMFAPolicy, user);

		SignInParams params = new SignInParams(request);

		if (factor.getRecoveryType() == RecoveryType.password) {
			String mos = SigninUtil.toModeofSigninString(null, AccountsConstants.UserOperation.RECOVERY.getValue(),
					SignInPrimaryModes.PASSWORD.getPrimaryMode());
			params.setModeOfSignin(mos);
		}

		StatusCode code = null;

		for (AuthPolicy policy : authPolicies) {
			code = policy.checkPolicyAllowed(user, request, null, params);
		
			if (code != null) {
				return code;
			}
		}

		return null;
	}
	
	/**
	 * Always throws USER_NOT_EXISTS; only the localized message varies.
	 */
	private static void throwInvalidUserError(HttpServletRequest request, DataHandler dataHandler) throws ICRESTException
	{
		String i18nKeyMessage = null;
		// The signup link is offered only outside a client portal, when signup is allowed and
		// hide_reg_link is anything but "true". A missing parameter counts as not "true".
		if(!dataHandler.isClientPortal() && dataHandler.isSignupAllowed() && (request.getParameter("hide_reg_link")==null || !"true".equals(request.getParameter("hide_reg_link")))) { // No I18N
			i18nKeyMessage = I18NUtil.getMessage("IAM.SIGNIN.ERROR.ACCOUNT.NOT.EXIST", SigninUtil.getSignupURL(request));
			
		}else {
			i18nKeyMessage = I18NUtil.getMessage("IAM.SIGNIN.ERROR.ACCOUNT.NOT.EXIST.SIGNUP.BLOCKED");
		}

		 throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_EXISTS.getCode())
		 .setCustomErrorMessage(StatusCode.USER_NOT_EXISTS.getMessage())
		 .addCustomData("localized_message", i18nKeyMessage);
	}
	
	/**
	 * Hashes the identifier, the current time in milliseconds and a random code into a truncated
	 * SHA-512 value of size 32, so equal identifiers still give different tokens. A null
	 * identifier is hashed as "", and any exception is logged and yields null.
	 */
	public static String generateToken(String identifier) {

		try {
			return CodecUtil.getTruncatedSHA512Hash(null, 32,
					identifier != null ? identifier : "", System.currentTimeMillis() + "",
					RandomCode.generate());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while generating account recovery token", e); // No i18n
		}

		return null;
	}
	
  /**
   * Blank input fails with INVALID_INPUT. Emails and IAM-format mobiles are returned unchanged;
   * anything else is EAR-decrypted.
   */
  public static String validateUserIdentifier(String identifier) throws ICRESTException{
	  if (!IAMUtil.isValid(identifier)) {
		  throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
		  .setCustomErrorCode(StatusCode.INVALID_INPUT.getCode())
		  .setCustomErrorMessage(StatusCode.INVALID_INPUT.getMessage())
		  .addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.SIGNIN.INVALID.LOOKUP.IDENTIFIER")); // No I18N
	  }

	  if (!IAMUtil.isValidEmailId(identifier) && !IAMUtil.isValidIAMMobileFormat(identifier)) {
		  try {
			  identifier = CryptoUtil.EARDecrypt("accounts.ear.secret.label", identifier, false);
		  } catch (Exception e) {
			  if (!IAMUtil.isValidUserName(identifier, false)) {
				  throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				  .setCustomErrorCode(StatusCode.INVALID_INPUT.getCode())
				  .setCustomErrorMessage(StatusCode.INVALID_INPUT.getMessage())
				  .addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.SIGNIN.INVALID.LOOKUP.IDENTIFIER"));
			  } else {
				  LOGGER.log(Level.WARNING, "Exception while decrypting identifier / valid username values received ", e); // No I18N
			  }
		  }
	  }
	  return identifier;
  }
	/**
	 * Looks up the accounts-type app account whose screen name is the accounts service name, ".",
	 * and zaid, then returns up to limit members holding the contact-admin role; returns null when
	 * no such app account exists.
	 */
	public static List<AccountMember> getDelegatedAdmins(String zaid,int limit) throws IAMException{
		AppAccount appaccount = Util.appAccountVOAPI.getAppAccountByScreenName(AccountsConstants.OrgType.ACCOUNTS.getType(), IAMUtil.getLong(zaid), AccountsConstants.OrgType.ACCOUNTS.getServiceName() + "." + zaid);		
		if(appaccount != null) {
			    long zaaid = appaccount.getZAAID();
				return Util.appAccountVOAPI.getMembers(AccountsConstants.OrgType.ACCOUNTS.getType() ,zaaid,1,com.zoho.iam2.rest.ProtoUtil.getZarid(OrgType.ACCOUNTS.getServiceName(),OrgCustomRole.CONTACT_ADMIN.getVal()),1,limit);
		}
		return null;	
	}
}
