/*
 * Answers a sign-in lookup REST create call with one of three flows, picked by the "mode" request
 * parameter. In "primary" mode it checks captcha and brute-force limits, resolves the user for the
 * identifier, runs a fixed list of sign-in policies, and returns the user's zuid, an encrypted
 * digest and the available sign-in modes. In "extension" mode it lists the signed-in user's
 * eligible devices and third-party secret key labels. In "secondary" mode it decrypts the
 * identifier as a colon-separated digest, loads the mfaauth token it names, and returns MFA modes
 * with a re-encrypted token. Failures reach the caller as ICRESTException; any other exception is
 * logged and wrapped as a general processing error.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy.Policy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.BruteForceController;
import com.adventnet.iam.internal.BruteForceController.Action;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.TokenType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.Version;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.Authenticator.AuthPolicy;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst.AdvanceBruteForceControllerUsecases;
import com.zoho.accounts.internal.util.AccountsInternalConst.CaptchaUsecases;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileDevicesType;
import com.zoho.accounts.internal.util.AccountsInternalConst.SigninIdentifierType;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * REST handler that overrides only create, so every lookup, in whichever mode, goes through that
 * one method.
 */
public class LookupResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(LookupResource.class.getName());

    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        // String.valueOf turns a null resource identifier into the text "null" instead of failing,
        // and the result is trimmed and lowercased.
        String identifier = String.valueOf(restURI.getResourceIdentifer()).trim().toLowerCase();

        boolean isClientPortal = false;
        if (!ClientPortalUtil.isClientServer()) {
            // This value replaces the trimmed, lowercased one, so outside the client portal the
            // identifier keeps its original case and spacing.
            identifier = request.getPathInfo().substring(8);         // skip the fixed 8-character path prefix before the identifier
        } else {
            // The flag is passed unchanged to every incrementCaptchaAndThrowError call below.
            isClientPortal = true;
        }

        try {
            if ("primary".equalsIgnoreCase(request.getParameter("mode"))) {
                // A null code means the captcha check passed; any other code picks between the
                // "required" and "invalid" messages below.
                StatusCode code = SigninUtil.checkCaptcha(request, null);

                if (code != null) {
                    String i18nKey = (code == StatusCode.HIP_REQUIRED) ? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED" : "IAM.SIGNIN.ERROR.CAPTCHA.INVALID";

                    SigninUtil.incrementCaptchaAndThrowError(identifier, null, null, request, ICRESTErrorCode.INVALID_FIELD_VALUE, code, i18nKey, isClientPortal);
                    // This return is reached only if the call above returns normally instead of
                    // throwing.
                    return null;
                }

                // BruteForce Validation

                String[] params = new String[] {null, null, null, request.getRemoteAddr()};
                JSONObject actionJson = BruteForceController.getAction(AdvanceBruteForceControllerUsecases.newsignin.name(), params);
                if (actionJson != null) {
                    Action action = (Action) actionJson.opt("action");
                    // A captcha action stops the request only when no captcha parameter was sent;
                    // the new captcha digest goes back to the client as cdigest.
                    if (action == Action.captcha && request.getParameter("captcha") == null) {
                        String digest = null;

                        try {
                            // If generation fails, the error is logged and digest stays null, so
                            // the HIP_REQUIRED error below is still thrown with a null cdigest.
                            digest = Util.AUTHAPI.generateCAPTCHA(CaptchaUsecases.signin.getLevel());
                        } catch (IAMException ex) {
                            LOGGER.log(Level.SEVERE, "Exception while getting the Captcha Text", ex);
                        }

                        throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
                                .setCustomErrorCode(StatusCode.HIP_REQUIRED.getCode())
                                .setCustomErrorMessage(StatusCode.HIP_REQUIRED.getMessage())
                                .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED"))
                                .addCustomData("cdigest", digest);
                    }
                }

                DataHandler dataHandler = DataHandler.getInstance();
                User user = dataHandler.getUser(identifier, request);

                // Phone-number identifiers are refused unless the org policy allows a primary
                // mobile number.
                if (IAMUtil.isValidPhoneNumber(identifier) && !IAMUtil.checkOrgPolicy(user, Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER.getName())) {
                    throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
                            .setCustomErrorCode(StatusCode.MOBILE_SIGNIN_RESTRICTED.getCode())
                            .setCustomErrorMessage(StatusCode.MOBILE_SIGNIN_RESTRICTED.getMessage())
                            .addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.POLICY.RESTRICT.MOBILE.SIGNIN"));
                }

                JSONObject lookupData = new JSONObject();
                lookupData.put("loginid", identifier);
                // The login id goes both into the response data and onto the request as an
                // attribute, for other code that runs in this request.
                request.setAttribute("loginid", identifier);

                SystemResourceProto.DCLocation location = null;

                // With no local user, the lookup first checks whether the identifier belongs to
                // another data centre and, if so, fails with that centre's dc and redirect_uri.
                if (user == null) {
                    location = dataHandler.getGeoDCLocation(identifier);

                    if (location != null) {
                        lookupData.put("dc", location.getLocation());
                        lookupData.put("redirect_uri", location.getServerUrl());

                        throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                                .setCustomErrorCode(StatusCode.USER_EXISTS_IN_ANOTHER_DC.getCode())
                                .setCustomErrorMessage(StatusCode.USER_EXISTS_IN_ANOTHER_DC.getMessage())
                                .addCustomData("data", lookupData);
                    }

                    // When signup-on-signin is on, an unknown user gets a success response
                    // carrying the signup URL with force_signup=true instead of an error.
                    if (dataHandler.isSignupOnSignin()) {
                        lookupData.put("signup_url", IAMUtil.appendParam(SigninUtil.getSignupURL(request), "force_signup", "true"));
                        restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.USER_NOT_EXISTS_SIGNUP_REDIRECTION.getCode())
                                .setMessage(StatusCode.USER_NOT_EXISTS_SIGNUP_REDIRECTION.getMessage());
                        return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(lookupData));
                    } else {
                        Object[] i18nParams = null;
                        String message = null;

                        // All three conditions must hold for the message with a signup link; for
                        // example, a request sent with hide_reg_link=true gets the signup-blocked
                        // message.
                        if (!dataHandler.isClientPortal() && "true".equals(AccountsConfiguration.getConfiguration("enable.user.registration", "true")) && !"true".equals(request.getParameter("hide_reg_link"))) {
                            message = "IAM.SIGNIN.ERROR.ACCOUNT.NOT.EXIST";
                            i18nParams = new Object[2];
                            i18nParams[0] = SigninUtil.getSignupURL(request);
                            // Only email identifiers fill the second message parameter; for a
                            // phone number or username it stays null.
                            if (IAMUtil.isValidEmailId(identifier)) {
                                i18nParams[1] = identifier;
                            }
                        } else {
                            message = "IAM.SIGNIN.ERROR.ACCOUNT.NOT.EXIST.SIGNUP.BLOCKED";
                        }

                        SigninUtil.incrementCaptchaAndThrowError(identifier, null, null, request, ICRESTErrorCode.INVALID_USER, StatusCode.USER_NOT_EXISTS, message, true, isClientPortal, i18nParams);
                        return null;
                    }
                }

                SignInParams sparams = new SignInParams(request);
                StatusCode policyError;

                // checkPolicy returns the first failing policy's status, or null when every policy
                // allows the sign-in.
                if ((policyError = checkPolicy(user, restURI, sparams)) != null) {
                    String supportEmailId = Util.getSupportEmailId(user);
                    String i18nKey = SigninUtil.getI18NKeyForPolicyErrors(policyError, user);
                    // The two-slot parameter array is shared by the branches below, which fill
                    // none, one or both slots depending on the status.
                    Object[] i18nParams = new Object[2];

                    if (policyError == StatusCode.USER_NOT_ACTIVE_IN_SERVICE) {
                        Service service = Util.getServiceObject(request.getParameter("servicename"));
                        i18nParams[0] = service != null ? service.getDisplayName() : "";
                        i18nParams[1] = supportEmailId;
                    } else if (policyError == StatusCode.SIGNIN_FAILURE_LIMIT_REACHED) {
                        // The failure-limit case reads the remaining lock minutes from a request
                        // attribute, hands the message to seti18nParamsForBlock and returns before
                        // the shared call below.
                        SigninUtil.seti18nParamsForBlock(request, i18nKey, policyError, (Long) request.getAttribute("remainingLockPeriodInMins"));
                        return null;
                    } else if (policyError == StatusCode.DAILY_SIGNIN_LIMIT_REACHED) {
                        i18nParams[0] = AccountsConfiguration.getConfiguration("iam.login.limit.learnwhy.link", "https://help.example/kb/daily-sign-in-limit-reached");
                    } else if (policyError == StatusCode.USER_MARKED_AS_SPAM) {
                        i18nParams[0] = AccountsConfiguration.ANTI_SPAM_SUPPORT_EMAILID.getValue();
                    } else if (policyError == StatusCode.USER_NOT_ACTIVE) {
                        i18nParams[0] = supportEmailId;
                    } else if (policyError == StatusCode.USER_ACCOUNT_CLOSED) {
                        i18nParams[0] = supportEmailId;
                        i18nParams[1] = supportEmailId;
                    } else if (policyError == StatusCode.USER_NOT_APPROVED) {
                        String adminEmail = DataHandler.getInstance().getOrgContactSupportEmail(Util.ORGAPI.getOrg(user.getZOID()));
                        // The org's contact email is passed through getMorphedEmail before it goes
                        // into the message.
                        i18nParams[0] = SigninUtil.getMorphedEmail(adminEmail);
                    }

                    // Policy failures identify the account by zaid and zuid instead of by the
                    // typed identifier.
                    SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.GENERAL_ERROR, policyError,
                            i18nKey, true, isClientPortal, i18nParams);
                    return null;
                }

                // The identifier in the response is the zuid, not the login id the client sent.
                lookupData.put("identifier", user.getZuid());

                if (SigninIdentifierType.findIdententifierType(identifier) == SigninIdentifierType.USERNAME) {
                    lookupData.put("isUserName", "true");
                }

                // The digest binds the zuid, the current time, the stk cookie and the identifier
                // into one encrypted string.
                lookupData.put("digest", this.getDigest(user.getZuid(), identifier));

                // location is reused here for the data centre serving this request, which is the
                // dc reported to the client.
                location = DCLUtil.getPresentLocation();

                if (location != null) {
                    lookupData.put("dc", location.getLocation());
                }
                
                SignInModes modes = new SignInModes(user, request);
                JSONObject modesJson = modes.initPrimaryModes(identifier);
                lookupData.put("modes", modesJson);

                if (sparams.isExternalUser()) {
                    // External users get a message naming the org of the app account found from
                    // the servicename's org type and the portal_id parameter.
                    String dispName = (Util.appAccountVOAPI.getAppAccount(AccountsConstants.OrgType.getAppAccountOrgType(request.getParameter("servicename")).getType(), IAMUtil.getLong(request.getParameter("portal_id")))).getOrgName();
                    lookupData.put("ext_usr", true);
                    lookupData.put("ext_msg", I18NUtil.getMessage("IAM.EXTERNAL.USER.MESSAGE", dispName, AccountsConfiguration.IAM_EXTERNALUSER_FAQ_LINK.getValue()));
                }

                JSONObject data = RecoveryUtil.getOrgContactDetails(user, dataHandler);

                // The admin contact is optional; it is added only when the recovery lookup returns
                // an org_contact value.
                if (data != null && data.has("org_contact")) {
                    lookupData.put("admin", data.getString("org_contact"));
                }

                restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.USER_EXISTS.getCode()).setMessage(StatusCode.USER_EXISTS.getMessage());
                // The brute-force counter is incremented here, after every check has passed and
                // just before the success response.
                BruteForceController.increment(AdvanceBruteForceControllerUsecases.newsignin.name(),params);
                return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(lookupData));

            } else if ("extension".equalsIgnoreCase(request.getParameter("mode"))) {   // Lookup for mobile devices extension
                JSONObject lookupData = new JSONObject();
                // Extension mode works from the signed-in user, not from the identifier in the
                // URI.
                User user = IAMUtil.getCurrentUser();

                if (user != null) {
                    AccountsProto.Account.User.UserDevice[] userDevices = UserDeviceUtil.getAllUserDevice(user);
                    JSONArray deviceJSON = null;

                    if (userDevices != null) {
                        deviceJSON = new JSONArray();

                        for (AccountsProto.Account.User.UserDevice userDevice : userDevices) {
                            // The minimum app version comes from a per-device-type setting,
                            // default "3.0"; for example, an app at 2.9 is skipped while one at
                            // 3.0 or 3.1 is listed.
                            String allowedVersion = (String) AccountsConfiguration.getConfigurationTyped(MobileDevicesType.getDeviceType(userDevice.getDeviceType()).name() + ".totp.order.supported.ver", "3.0");
                            if (allowedVersion != null && Version.parse(userDevice.getAppVersion()).compareTo(Version.parse(allowedVersion)) >= 0) {
                                deviceJSON.put(new DeviceAuthFactor(userDevice, user, request).toJson());
                            }
                        }
                    }

                    // No devices, or none new enough, gives DEVICE_NOT_EXISTS before any secret
                    // keys are read.
                    if (deviceJSON == null || deviceJSON.length() <= 0) {
                        throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND)
                                .setCustomErrorCode(StatusCode.DEVICE_NOT_EXISTS.getCode())
                                .setCustomErrorMessage(StatusCode.DEVICE_NOT_EXISTS.getCode())
                                .addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.DEVICE.NOT.EXISTS"));
                    }

                    lookupData.put("device", deviceJSON);

                    // A null result throws DATA_NOT_EXISTS, while an empty array still succeeds
                    // with an empty tp_data list.
                    AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys[] secretKeys = (AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys[]) Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@").GETS();

                    if (secretKeys != null) {
                        JSONArray tpJSON = new JSONArray();

                        for (AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys secretKey : secretKeys) {
                            JSONObject object1 = new JSONObject();
                            object1.put("label", secretKey.getLabel());
                            object1.put("app_name", secretKey.getAppName());
                            object1.put("app_id", secretKey.getAppId());

                            tpJSON.put(object1);
                        }

                        lookupData.put("tp_data", tpJSON);
                    } else {
                        throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND)
                                .setCustomErrorCode(StatusCode.DATA_NOT_EXISTS.getCode())
                                .setCustomErrorMessage(StatusCode.DATA_NOT_EXISTS.getCode())
                                .addCustomData("localized_message", I18NUtil.getMessage("IAM.MZA.TPSECRET.ERROR.NOT.EXISTS"));
                    }

                    return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(lookupData));
                } else {
                    // With no signed-in user, extension mode fails with the U101 error.
                    throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
                            .setCustomErrorCode(IAMErrorCode.U101.getErrorCode())
                            .setCustomErrorMessage(IAMErrorCode.U101.getDescription())
                            .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.USERNAME.NOT.EXIST"));
                }
            } else if ("secondary".equalsIgnoreCase(request.getParameter("mode"))) {
                // In secondary mode the identifier is an encrypted digest and is decrypted with
                // the same label used to encrypt the temp token.
                String decDigest = CryptoUtil.EARDecrypt("accounts.ear.secret.label", identifier, false);
                String[] data = decDigest.split(":");

                // The digest fields are read as data[0] timestamp, data[1] zuid and data[2] token
                // id; the timestamp must still be within the digest's validity.
                if (data.length > 1 && !SigninUtil.isDigestExpired(IAMUtil.getLong(data[0]))) {
                    String zuid = data[1];
                    User user = Util.USERAPI.getUserFromZUID(zuid);
                    String tokenID = data[2];
                    // Only a token of type mfaauth that belongs to this user is accepted.
                    AccountsProto.Account.User.AuthToken authToken = CSPersistenceAPIImpl.getAuthTokenForTokenId(tokenID, TokenType.mfaauth.name(), user);

                    if (authToken != null) {
                        List<String> allowedList = com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user);           // Modes list
                        String details = authToken.getAuthTokenDetails().getDetails();
                        JSONObject detailsJson = new JSONObject(details);
                        // Sign-in parameters saved in the token details are preferred, so the MFA
                        // step uses the options of the original sign-in; without them the current
                        // request is used.
                        SignInParams params = detailsJson.has("params") ? new SignInParams(new JSONObject(detailsJson.optString("params"))) : new SignInParams(request);
                        SignInModes modes = new SignInModes(user, request, params);
                        // The MFA modes offered are limited to those allowed by the user's auth
                        // domain MFA policy.
                        AuthModesManager secondaryModes = modes.initMFAModes(allowedList);
                                                
                        JSONObject json = new JSONObject();
                        json.put("modes", secondaryModes.toJsonString());
                        json.put("identifier", zuid);
                        // Only org users have an auth domain MFA policy here; for others mfaPolicy
                        // is null and the configured defaults apply.
                        AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = user.isOrgUser() ? Util.getUserAuthDomainMFAPolicy(user) : null;
                        // A validity of 0 hides the trust option; -1 falls back to
                        // TFA_TRUSTED_DAYS. For example, 7 gives trust_mfa_days 7, and 0 gives
                        // restrict_trust_mfa true with no days field.
                        boolean hideTrustMFA = mfaPolicy != null && mfaPolicy.getTrustMfaSessionValidity() == 0;
                        json.put("restrict_trust_mfa", hideTrustMFA);
                        if (!hideTrustMFA) {
                            json.put("trust_mfa_days", (mfaPolicy != null && mfaPolicy.getTrustMfaSessionValidity() != -1 ? mfaPolicy.getTrustMfaSessionValidity() : AccountsConfiguration.TFA_TRUSTED_DAYS.toIntValue()));
                        }

                        JSONArray enforcedMFAModes = secondaryModes.toEnforcedModeJSON();

                        // Enforced modes, when present, are written into the token's stored
                        // details so they stay tied to this token.
                        if (enforcedMFAModes != null) {

                            detailsJson.put("enforced_modes", enforcedMFAModes.toString());
                            CSPersistenceAPIImpl.updateTempTokenDetails(user, authToken.getToken(), detailsJson.toString());
                        }

                        try {
                            // If encryption fails, the error is logged and the response goes out
                            // without a token field.
                            String eTempTicket = CryptoUtil.EAREncrypt("accounts.ear.secret.label", authToken.getToken(), true);
                            json.put("token", eTempTicket);
                        } catch (Exception ex) {
                            LOGGER.log(Level.WARNING, "Exception while encrypting temp ticket : ", ex);
                        }

                        restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.MFA_VERIFY_REDIRECTION.getCode()).setMessage(StatusCode.MFA_VERIFY_REDIRECTION.getMessage());
                        return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(json));
                    } else {
                        // A digest that decodes but names no valid mfaauth token fails as
                        // INVALID_TOKEN.
                        SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_AUTHTOKEN, StatusCode.INVALID_TOKEN, "IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN", false, isClientPortal);
                        return null;
                    }
                } else {
                    // A digest that is expired or has too few fields fails as INVALID_DIGEST.
                    SigninUtil.incrementCaptchaAndThrowError(identifier, null, null, request, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_DIGEST, "IAM.SIGNIN.ERROR.INVALID.DIGEST", false, isClientPortal);
                    return null;
                }
            } else {
                // Any other or missing mode value fails as INVALID_MODE.
                SigninUtil.incrementCaptchaAndThrowError(identifier, null, null, request, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_MODE, null, false, isClientPortal);
                return null;
            }
        } catch (ICRESTException ex) {
            // REST errors built above are rethrown as they are, so the general handlers below do
            // not replace them.
            throw ex;
        } catch (IAMException ex) {
            LOGGER.log(Level.WARNING, "IAMException while signin lookup", ex);
            // An IAMException that maps to a known status code is reported with that code;
            // otherwise it becomes ERROR_IN_PROCESS.
            StatusCode code = IAMStatusCode.getStatusCode(ex);

            if (code != null) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(code.getCode()).setCustomErrorMessage(code.getMessage());
            }

            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
                    .setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while signin lookup", ex);
            // Any other failure, including a runtime error in the code above, is logged and
            // reported as ERROR_IN_PROCESS with the general error message.
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
                    .setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
    }
    
    /**
     * Builds the encrypted digest returned by a successful primary lookup; the time field records
     * when the digest was issued.
     */
    private String getDigest(String zuid, String identifier) throws Exception {
		LOGGER.log(Level.WARNING, "Signin Identifier getDigest {0} " , new Object[] {identifier});
        String failedSignIn_Cookie = IAMUtil.getCookie(IAMUtil.getCurrentRequest(), "stk");
        // The plain text is zuid:millis:cookie:identifier, and a missing stk cookie goes into the
        // string as it is returned by getCookie.
        return CryptoUtil.EAREncrypt("accounts.ear.secret.label", zuid + ":" + System.currentTimeMillis() + ":" + failedSignIn_Cookie + ":" + identifier, false);
    }
    
    /**
     * Runs the sign-in policies in the order they are added and returns the first non-null status,
     * so moving a policy changes which error wins when several fail.
     */
    private StatusCode checkPolicy(User user, ICRESTUri restURI, SignInParams params) throws IAMException {
        ArrayList<AuthPolicy> policies = new ArrayList<>(2);
        policies.add(AuthPolicy.OrgPortalPolicy);
        policies.add(AuthPolicy.UserActivePolicy);
        policies.add(AuthPolicy.OrgNetworkPolicy);
        policies.add(AuthPolicy.UserMaxSignInLimitPolicy);
        policies.add(AuthPolicy.UserRestrictSignin);
        policies.add(AuthPolicy.SigninFailureLimitBlockPolicy);
        policies.add(AuthPolicy.UserAllowedIPsPolicy);
        // One IAMResponse is shared by every policy check in the loop.
        IAMResponse iamResponse = new IAMResponse(restURI);

        for (AuthPolicy policy : policies) {
            StatusCode code = policy.checkPolicyAllowed(user, IAMUtil.getCurrentRequest(), iamResponse, params);

            if (code != null) {
                return code;
            }
        }

        return null;
    }
}
