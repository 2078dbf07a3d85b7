/*
 * Serves the HTTP endpoints under /tfapref that set up, change and remove a user's second sign-in
 * factor: SMS, authenticator secrets, U2F hardware keys, EXO codes, app passwords, recovery-code
 * delivery and mobile-device MFA. The GET handler only streams a QR barcode, while the POST
 * handler resolves the acting user and then picks exactly one branch by matching the request URI
 * against fixed path prefixes or exact paths. A user comes from the signed-in session, from the
 * TFA user details tied to a temporary auth token in thread-local state, or, for an unsigned
 * mobile activation call, from a device signature check. Setup steps depend on each other: a
 * secret, challenge or EXO code is verified through its own path first, and the activate path
 * later reads the state those calls stored.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.ExoStarUtil;
import com.adventnet.iam.internal.MFAAuditUpdater;
import com.adventnet.iam.internal.TFAAuditUpdater;
import com.adventnet.iam.internal.TFAServlet;
import com.adventnet.iam.internal.TFAUserDetails;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.UserAgent;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.YubikeyUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Representation;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This page is used for enabling/ disabling two factor authentication
 * preferences
 *
 */
public class TFAPrefServlet extends HttpServlet {

    private static final long serialVersionUID = -1738155101892572735L;

    /**
     * The logger is keyed on TFAServlet's class name, so messages from this servlet appear under
     * that logger in the logging configuration.
     */
    private static final Logger LOGGER = Logger.getLogger(TFAServlet.class.getName());

    /**
     * Name of the cookie that carries the encrypted TOTP setup token between the secret-generation
     * step and the later verify and activate steps.
     */
    public static final String GAUTH_TICKET = "GAUTH_TICKET";
    /**
     * Property key, prefixed by Util.appendIAMPropertyPrefix before use, that records how the user
     * chose to keep recovery codes: saved as text, printed, or emailed.
     */
    public static final String TFA_RECOVERY_PREFERENCE = "TFA_RECOVERY_PREFERENCE";
    /**
     * Property key holding a JSON blob about the last recovery-code delivery: browser and OS names
     * for a download, or the target address for an email; the print choice deletes it.
     */
    public static final String TFA_BKPCODES_INFO = "TFA_BKPCODES_INFO";
    /**
     * Property key storing System.currentTimeMillis() as a string each time the recovery
     * preference is written.
     */
    public static final String TFA_RECOVERY_LAST_UPDATED_TIME = "TFA_RECOVERY_LAST_UPDATED_TIME";
    /**
     * JSON field names used inside the TFA_BKPCODES_INFO property value.
     */
    public static final String TFA_BROWSER_KEY = "browser_name";
    public static final String TFA_OS_KEY = "OS_name";
    public static final String TFA_RECOVERY_EMAIL_KEY = "recovery_email";

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The request URI still contains the context path, so every route check below prefixes
        // cPath before comparing.
        String uri = request.getRequestURI();
        String cPath = request.getContextPath();

        // A user who has not finished signing in has no current user; the TFA user details bound
        // to the in-progress sign-in are used instead, so the QR code can be shown during forced
        // setup.
        User user = IAMUtil.getCurrentUser();

        if (user == null) {
            try {
                TFAUserDetails userDetails = TFAServlet.getCurrentTFAUserDetails();

                if (userDetails == null) {
                    // A plain "error" body with no status code is the failure signal the client
                    // code expects from this servlet.
                    response.getWriter().print("error");
                    return;
                }

                user = userDetails.getUser();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, e.getMessage(), e);
                response.getWriter().print("error");
                return;
            }
        }

        // Read-only mode blocks even the GET, because producing a barcode goes through
        // CSPersistenceAPIImpl.generateQRBarCode with the resolved user.
        if (Util.isReadOnlyMode()) {
            response.getWriter().print("ro_update_not_allowed");
            return;
        }

        // Only the QR barcode path is handled on GET; any other GET URI under this servlet ends
        // with an empty response.
        if (uri.startsWith(cPath + "/tfapref/totp/qrbarcode")) {
            try {
                CSPersistenceAPIImpl.generateQRBarCode(request, response, user);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while generating barcode key :: ", e);
                response.getWriter().print("error");
            }
        }
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String uri = request.getRequestURI();
        String cPath = request.getContextPath();
        // Resolution of the acting user below follows three cases: a signed-in session, a
        // temporary auth token from a TFA sign-in page, or a device-signed MFA activation that
        // carries its own ZUID.
        User user = IAMUtil.getCurrentUser();
        boolean isUnAuthenticatedPage = false;
        TFAUserDetails userDetails = null;
        // A non-null temporary auth token in thread-local state means the request comes from a
        // page shown mid sign-in, before a full session exists.
        AccountsProto.Account.User.AuthToken authtoken = Util.getTempAuthTokenFromThreadLocal();
        AccountsProto.Account.User.UserDevice userDevice = null;
        // Defaults used for audit entries when the caller is signed in; on the unauthenticated
        // path they are replaced by the service recorded in the TFA user details.
        String serviceName = "AaaServer";
        String serviceURL = null;
        if (authtoken == null) {
            try {
                if (user == null) {
                    // Unsigned MFA activation from the mobile app: the user is looked up from the
                    // ZUID parameter and the device must prove possession of its registered
                    // private key before the request continues.
                    if (uri.startsWith(cPath + "/tfapref/mfa/activate")) {
                        String Signature = request.getHeader("Signature");
                        String ZUID_FromDevice = request.getParameter("ZUID");
                        String deviceToken = request.getParameter("devicetoken");
                        String mode = request.getParameter("mode");
                        user = Util.USERAPI.getUser(IAMUtil.getLong(ZUID_FromDevice));
                        // The device record is fetched by its token under the user's account; a
                        // token never registered through mfa/setup yields null here.
                        userDevice = Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()), deviceToken).GET();
                        if (userDevice == null) {
                            response.setContentType(Representation.ContentType.JSON.name());
                            LOGGER.log(Level.WARNING, "TfaPref Servlet Mfa activate No primary user device found for user : {0}", ZUID_FromDevice);
                            JSONObject jsonresp = new JSONObject();
                            jsonresp.put("status", "error");
                            jsonresp.put("cause", "no_primary_device");
                            response.getWriter().print(jsonresp);
                            return;
                        }
                        String PublicKey = userDevice.getPublicKey();
                        // The signed payload is the ZUID string followed by the mode string, for
                        // example ZUID "1234" and mode "4" give "12344", so the device must sign
                        // exactly that concatenation.
                        String SignedData = ZUID_FromDevice.concat(mode);

                        // PushUtil checks the Signature header against the device's stored public
                        // key; on a mismatch the request stops with a signature_failed JSON error.
                        if (!PushUtil.verifySignedData(PublicKey, SignedData, Signature)) {
                            response.setContentType(Representation.ContentType.JSON.name());
                            LOGGER.log(Level.SEVERE, "TfaPref Servlet Mfa activate Signature Verification Failed for user : {0}", ZUID_FromDevice);
                            JSONObject jsonresp = new JSONObject();
                            jsonresp.put("status", "error");
                            jsonresp.put("cause", "signature_failed");
                            response.getWriter().print(jsonresp);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, e.getMessage(), e);
                response.getWriter().print("error");
                return;
            }
        } else {
            // On the temporary-token path the flag marks the request as coming from an
            // unauthenticated TFA page; later branches use it to close every session and complete
            // sign-in instead of keeping the current session.
            isUnAuthenticatedPage = true;

            userDetails = TFAServlet.getCurrentTFAUserDetails();
            if (userDetails == null) {
                response.getWriter().print("error");
                return;
            }
            serviceName = userDetails.getServiceName();
            serviceURL = userDetails.getServiceUrl();
        }

        // ZUID is -1 when no user was resolved; it is used mostly for logging and for calls keyed
        // by user id.
        long ZUID = user == null ? -1 : user.getZUID();

        // secureOnly comes from the user's organisation id, or -1 without a user, plus the service
        // URL, and is passed unchanged to every TFA audit call below.
        boolean secureOnly = IAMUtil.isSecure(user != null ? user.getZOID() : -1, serviceURL);

        // In read-only mode only the recovery-code save path may run; every other POST is refused
        // before any handler touches stored data.
        if (Util.isReadOnlyMode() && !uri.startsWith(cPath + "/tfapref/savetext")) {
            response.getWriter().print("ro_update_not_allowed");
            return;
        }

        // Paths that set up a factor for the first time are exempt; every other path, such as
        // deactivate, sessions, app passwords or savetext, needs TFA already enabled for the user.
        if (!uri.startsWith(cPath + "/tfapref/activate")
                && !uri.startsWith(cPath + "/tfapref/totp/secret")
                && !uri.startsWith(cPath + "/tfapref/totp/verify")
                && !uri.equals(cPath + "/tfapref/mfa/setup")
                && !uri.equals(cPath + "/tfapref/mfa/activate")
                && !uri.equals(cPath + "/tfapref/mfa/deactivate")
                && !uri.equals(cPath + "/tfapref/disable/verify")
                && !uri.equals(cPath + "/tfapref/exo/verify")
                && !uri.startsWith(cPath + "/tfapref/yubikey")) {
            try {
                // An IAMException from the TFA check ends the request with nothing written, unlike
                // the "error" body sent when TFA is simply off.
                if (!Util.isTFAEnabled(user)) {
                    response.getWriter().println("error");
                    return;
                }
            } catch (IAMException e) {
                LOGGER.log(Level.WARNING, "Error: TFA Not Enabled for the ZUID {0}", ZUID);
                return;
            }
        }

        if (uri.startsWith(cPath + "/tfapref/activate")) {
            try {
                // tfapref selects the factor being activated; the branches below handle SMS,
                // smart-phone authenticator, EXO and hardware key, and any other value returns an
                // ERROR result.
                int tfaPref = IAMUtil.getInt(request.getParameter("tfapref"));
                String password = request.getParameter("password");

                JSONObject jsonresp = new JSONObject();

                // An ACTIVATE audit entry is written before the password is checked, so failed
                // attempts also leave a start entry followed by an error entry.
                CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), TFAAuditUpdater.TFAAuditStatus.ACTIVATE.getValue(), null, secureOnly);
                if (!CSPersistenceAPIImpl.verifyPassword(user, password)) {
                    jsonresp.put("result", "ERROR");
                    jsonresp.put("cause", "invalid_password");
                    response.getWriter().print(jsonresp);
                    CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.INVALID_PASSWORD.getValue(), secureOnly);
                    return;
                }

                boolean isEdit = false;

                // isEdit is true only when TFA is already on, MFA is not, and the user already
                // holds TFA-specific data; then the user is switching factors rather than enabling
                // TFA for the first time, which later skips new recovery codes and sends an update
                // mail.
                if (Util.isTFAEnabled(user)) {
                    UserPreference userPref = Util.USERAPI.getUserPreference(ZUID);
                    if (userPref != null && userPref.isTFAEnabled()) {
                        isEdit = !userPref.isMFAEnabled() && Util.checkIfUserHasTFASpecificData(user, userPref);
                    }
                }

                if (tfaPref == AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS) {
                    String mobile = request.getParameter("mobile");

                    // The mobile number must already exist for the user; it passes only when its
                    // verification code field equals "0" and it is not yet marked verified,
                    // otherwise the request fails with MOB_NOT_VERIFIED.
                    AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), Long.valueOf(user.getZUID()), mobile));

                    if (um == null || !um.getVerificationCode().equals("0") || um.getIsVerified()) {
                        jsonresp.put("result", "ERROR");
                        response.getWriter().println(jsonresp);
                        CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.MOB_NOT_VERIFIED.getValue(), secureOnly);
                        return;
                    }

                    // The number is marked verified and put into TFA-number mode, made the primary
                    // mobile, and any stored authenticator secret is removed so SMS becomes the
                    // only active factor of the two.
                    RestProtoUtil.PUT(Accounts.getUserMobileURI(user.getZaid(), Long.valueOf(user.getZUID()), mobile),
                                        AccountsProto.Account.User.UserMobile.newBuilder()
                                        .setIsVerified(true)
                                        .setMode(AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue())
                                        .build());

                    CSPersistenceAPIImpl.changePrimaryUserMobile(user, mobile);
                    CSPersistenceAPIImpl.deleteUserSecretKey(user);

                } else if (tfaPref == AccountsConstants.TFAPrefOption.ENABLE_TFA_SMART_PHONE) {
                    // The authenticator secret must have passed the totp/verify step earlier in
                    // the same setup; only then is it made primary and the older secret deleted.
                    if (!CSPersistenceAPIImpl.isSecketKeyVerified(request, user)) {
                        jsonresp.put("result", "ERROR");
                        response.getWriter().println(jsonresp);
                        CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.GAUTH_NOT_VERIFIED.getValue(), secureOnly);
                        return;
                    }
                    CSPersistenceAPIImpl.setPrimaryAndDeleteOldSecretKey(request, response, user);
                } else if (tfaPref == AccountsConstants.TFAPrefOption.ENABLE_TFA_EXO) {
                    // EXO activation needs an EXO registration already present for the user, which
                    // comes from the exo/verify path.
                    if (!Util.checkIfUserHasEXOstar(user, tfaPref)) {
                        jsonresp.put("result", "ERROR");
                        response.getWriter().println(jsonresp);
                        CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.EXOAUTH_NOT_VERIFIED.getValue(), secureOnly);
                        return;
                    }
                } else if (tfaPref == AccountsConstants.TFAPrefOption.ENABLE_TFA_YUBIKEY) {

                    // Status value passed to changeTFAPreference: 1 when the user may later turn
                    // TFA off, 3 otherwise; the same rule is applied again after the branches.
                    int userTFAStatus = Util.isUserAllowedToDisableTFA(user) ? 1 : 3;
                    String yubName = request.getParameter("yubName");
                    JSONObject details;
                    // During sign-in the key registration data is read from the temporary token's
                    // thread-local data; for a signed-in user it is read from the "yk_data" entry
                    // of the token-pair details stored during the hardware-key registration steps.
                    if (Util.getTempAuthTokenFromThreadLocal() != null) {
                        details = Util.getTempAuthTokenDataFromThreadLocal();
                    } else {
                        JSONObject details1 = new JSONObject(CSPersistenceAPIImpl.getUserTokenPairDetails(user).getDetails());
                        details = (JSONObject) details1.get("yk_data");
                    }
                    // The new key record takes the client data, public key and key handle from
                    // that registration data, is named by yubName, starts with counter -1 and is
                    // primary.
                    AccountsProto.Account.User.YubikeyRegistrationData yurd = AccountsProto.Account.User.YubikeyRegistrationData.newBuilder()
                            .setClientData((String) details.get("clientData"))
                            .setPublicKey((String) details.get("public_key"))
                            .setKeyhandle((String) details.get("keyhandle"))
                            .setYubikeyId(yubName).setCounter(-1).setIsPrimary(true)
                            .build();
                    // All existing key registrations are deleted first, so after a successful POST
                    // the user holds exactly this one key.
                    Accounts.getYubikeyRegistrationDataURI(user.getZaid(), Long.valueOf(user.getZUID())).DELETE();

                    // A null result from the POST counts as failure and is audited as
                    // YUBIKEY_VER_FAIL.
                    if (RestProtoUtil.POST(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), Long.valueOf(user.getZUID())), yurd) != null) {

                        CSPersistenceAPIImpl.changeTFAPreference(ZUID, userTFAStatus, tfaPref);
                    } else {
                        jsonresp.put("result", "ERROR");
                        response.getWriter().println(jsonresp);
                        CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.YUBIKEY_VER_FAIL.getValue(), secureOnly);
                        return;
                    }

                } else {
                    jsonresp.put("result", "ERROR");
                    response.getWriter().println(jsonresp);
                    return;
                }

                int userTFAStatus = Util.isUserAllowedToDisableTFA(user) ? 1 : 3;
                // The preference change is the commit point: only on success are sessions,
                // devices, cookies and recovery codes touched; a false result is audited as
                // ACTIVATION_FAILED.
                if (CSPersistenceAPIImpl.changeTFAPreference(ZUID, userTFAStatus, tfaPref)) {
                    // Existing TFA sessions are closed so no browser keeps a trust earned under
                    // the previous factor.
                    CSPersistenceAPIImpl.closeAllTFASessions(ZUID);

                    URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()));
                    // Any primary MFA device is demoted, set to setup mode 0 and not primary,
                    // because a non-MFA factor now takes its place.
                    deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true));
                    AccountsProto.Account.User.UserDevice primaryuserDevice = (AccountsProto.Account.User.UserDevice) deviceURI.GET();
                    if (primaryuserDevice != null) {
                        AccountsProto.Account.User.UserDevice setUserDeviceDetail = AccountsProto.Account.User.UserDevice.newBuilder().setSetupMode(0).setIsPrimary(false).build();
                        Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()), primaryuserDevice.getDeviceToken()).PUT(setUserDeviceDetail);
                    }

                    boolean trust = Boolean.parseBoolean(request.getParameter("trust"));

                    // With trust=true a fresh TFA ticket is issued as a cookie named per ZUID,
                    // using the ticket validity from TFAServlet, so this browser can skip the
                    // second factor until it expires.
                    if (trust) {
                        String tfaToken = CSPersistenceAPIImpl.generateTFATicket(request, user, null);
                        IAMUtil.addCookie(response, Util.getTFACookieName(user.getZUID()), tfaToken, null, TFAServlet.getTFATicketValidity(), true, true, true);
                    }

                    // On a sign-in page every session is closed and recovery codes are always
                    // generated; a signed-in user keeps the current ticket, loses the EXO
                    // verification flag set by exo/verify, and gets new codes only when this is
                    // not an edit.
                    if (isUnAuthenticatedPage) {
                        Util.USERAPI.closeAllSessions(ZUID);
                        CSPersistenceAPIImpl.generateRecoveryCodes(user.getZUID());
                    } else {
                        Util.USERAPI.closeOtherSessions(ZUID, IAMUtil.getCurrentTicket());
                        Util.USERAPI.deleteUserProperty(ZUID, "IAM_EXO_PROPERTY");

                        jsonresp.put("result", "SUCCESS");
                        jsonresp.put("isEdit", isEdit);
                        if (!isEdit) {
                            CSPersistenceAPIImpl.generateRecoveryCodes(user.getZUID());
                        }
                    }

                    // The cached user is cleared so the preference read below and later requests
                    // see the new TFA state.
                    TicketManager.clearCurrentUserCache();

                    UserPreference userPref = Util.USERAPI.getUserPreference(ZUID);
                    if (userPref == null) {
                        userPref = new UserPreference();
                        userPref.setZUID(ZUID);
                    }

                    try {
                        if (isEdit) {
                            Util.sendTFAUpdateNotificationMail(request, user);
                        } else {
                            Util.sendTFAStatusNotificationMail(request, user, false);
                            // The success counter follows the stored preference option: SMS counts
                            // as phone, EXO as EXO, and every other option, hardware key included,
                            // counts under GAUTH.
                            if (userPref.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS) {
                                AccountsSetup.getInstance().incrementAuditStats("TFA-SETUP-PHONE-SUCCESS");
                            } else if (userPref.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_EXO) {
                                AccountsSetup.getInstance().incrementAuditStats("TFA-SETUP-EXO-SUCCESS");
                            } else {
                                AccountsSetup.getInstance().incrementAuditStats("TFA-SETUP-GAUTH-SUCCESS");
                            }
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "Error while sending status mail for the ZUID {0}", ZUID);
                    }

                    // Finishing setup on a sign-in page also completes the sign-in: the TFA
                    // details are marked done and saved, a user ticket is issued unless the ticket
                    // model is disabled, in which case an empty string is passed, cookies are set,
                    // and the response is a JavaScript switchto call to the configure page.
                    if (isUnAuthenticatedPage) {
                        // update the user details
                        userDetails.setTFACompleteForCurrSession(true);
                        CSPersistenceAPIImpl.updateTFADetails(user, userDetails.getResourceInstance(), userDetails.toJsonString());
                        String iamTicket = AccountsUtil.isIAMTicketModelDisabled() ? "" : ProtoUtil.generateUserTicket(user, request.getRemoteAddr(), AccountsConfiguration.OLD_TICKET_VALIDITY_DAYS.daysToSeconds());
                        SignIn.setCookieAndReturnTokenPair(request, response, user, iamTicket, userDetails.getRememberSignIn(), true);
                        response.getWriter().print("switchto('" + IAMEncoder.encodeJavaScript(Util.getIAMURL() + "/tfa/configure") + "');");
                        return;
                    }
                    // Only the signed-in path writes the COMPLETE audit entry, removes the tfa_ac
                    // cookie and returns the JSON result with isEdit.
                    CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), TFAAuditUpdater.TFAAuditStatus.COMPLETE.getValue(), null, secureOnly);
                    IAMUtil.removeCookie(response, "tfa_ac");
                    response.getWriter().print(jsonresp);
                } else {
                    jsonresp.put("result", "ERROR");
                    response.getWriter().println(jsonresp);
                    CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.ACTIVATION_FAILED.getValue(), secureOnly);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Error while activating preference for the ZUID {0}", ZUID);
                LOGGER.log(Level.WARNING, null, ex);
                response.getWriter().println(Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
            }
        } else if (uri.startsWith(cPath + "/tfapref/deactivate")) {
            try {
                // Deactivation checks, in order, password then permission; each failure writes its
                // own audit error after the DEACTIVATE start entry.
                CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), TFAAuditUpdater.TFAAuditStatus.DEACTIVATE.getValue(), null, secureOnly);

                String password = request.getParameter("password");
                if (!CSPersistenceAPIImpl.verifyPassword(user, password)) {
                    response.getWriter().print("invalid_password");
                    CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.INVALID_PASSWORD.getValue(), secureOnly);
                    return;
                }

                if (!Util.isUserAllowedToDisableTFA(user)) {
                    response.getWriter().println("update_not_allowed");
                    CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.DISABLE_NOT_ALLOWED.getValue(), secureOnly);
                    return;
                }
                // Stored TFA credentials are cleared before the preference change; if that change
                // then fails the response is ERROR.
                Util.clearTFACredentials(user);

                // Status 0 is written for a normal user and 2 for an org admin, whose action is
                // also audited as DISABLE_TFA_BY_ADMIN.
                int tfastatus = 0;

                if (user.isOrgAdmin()) {
                    tfastatus = 2;
                    //@EXO
                    CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), TFAAuditUpdater.TFAAuditStatus.DISABLE_TFA_BY_ADMIN.getValue(), null, secureOnly);
                }
                // The preference option is reset to the SMS value together with the new status.
                if (CSPersistenceAPIImpl.changeTFAPreference(ZUID, tfastatus, AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS)) {
                    response.getWriter().println("SUCCESS");
                    // The primary device found by the IS_PRIMARY criteria is updated to setup mode
                    // SMS, not primary and not verified, so it no longer acts as an MFA device.
                    AccountsProto.Account.User.UserDevice setUserDeviceDetail = AccountsProto.Account.User.UserDevice.newBuilder().setSetupMode(AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS).setIsPrimary(false).setIsVerified(false).build();
                    Accounts.UserDeviceURI uduri = Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()));
                    uduri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true));
                    if (uduri.GET() != null) {
                        uduri.PUT(setUserDeviceDetail);
                    }
                    CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), TFAAuditUpdater.TFAAuditStatus.COMPLETE.getValue(), null, secureOnly);
                    //send mail
                    Util.sendTFAStatusNotificationMail(request, user, false);
                } else {
                    response.getWriter().println("ERROR");
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Error while updating preference for the ZUID {0}", ZUID);
                LOGGER.log(Level.WARNING, null, ex);
                response.getWriter().println(Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
            }
        } else if (uri.startsWith(cPath + "/tfapref/sessions")) {
            // closeall=true ends every TFA session of the user; otherwise only the session named
            // by closeticket is closed, and a missing ticket yields ERROR.
            boolean closeAll = Boolean.parseBoolean(request.getParameter("closeall"));
            try {
                if (closeAll) {
                    if (CSPersistenceAPIImpl.closeAllTFASessions(ZUID)) {
                        response.getWriter().println("SUCCESS");
                    } else {
                        response.getWriter().println("ERROR");
                    }
                } else {
                    String ticket = request.getParameter("closeticket");

                    if (ticket != null && CSPersistenceAPIImpl.closeTFASession(ticket, ZUID)) {
                        response.getWriter().println("SUCCESS");
                    } else {
                        response.getWriter().println("ERROR");
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Error while clearing TFA sessions for the ZUID {0}", ZUID);
                LOGGER.log(Level.WARNING, null, e);
                response.getWriter().println("ERROR");
            }
        } else if (uri.startsWith(cPath + "/tfapref/apppwd/generate")) {
            try {
                String userPassword = request.getParameter("password");

                // Responses in this branch are hand-built JSON strings with a result field, except
                // the plain "error" when no password is returned.
                if (!CSPersistenceAPIImpl.verifyPassword(user, userPassword)) {
                    response.getWriter().print("{\"result\":\"invalid_password\"}");
                    return;
                }

                String keyLabel = request.getParameter("keylabel");

                if (!Util.isValid(keyLabel)) {
                    response.getWriter().print("{\"result\":\"invalid_keylabel\"}");
                    return;
                }

                // The client IP is stored with the generated app password.
                String ipaddress = request.getRemoteAddr();

                String appPwd = CSPersistenceAPIImpl.generateAppPassword(user, keyLabel, ipaddress);

                if (appPwd != null) {
                    response.getWriter().print("{\"result\":\"success\",\"password\":\"" + appPwd + "\"}");
                } else {
                    response.getWriter().print("error");
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while generating app password :: ", e);

                // Two IAMException codes map to specific results: TFA101 to keylabel_exists and
                // TFA103 to limit_exceeded; any other failure returns the general error text.
                if (e instanceof IAMException) {
                    IAMException ie = (IAMException) e;
                    if (ie.getErrorCodeObj() == IAMException.IAMErrorCode.TFA101) {
                        response.getWriter().println("{\"result\":\"keylabel_exists\"}");
                        return;
                    } else if (ie.getErrorCodeObj() == IAMException.IAMErrorCode.TFA103) {
                        response.getWriter().println("{\"result\":\"limit_exceeded\"}");
                        return;
                    }
                }

                response.getWriter().print(Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
            }
        } else if (uri.startsWith(cPath + "/tfapref/apppwd/revoke")) {
            try {
                String pwdId = request.getParameter("pwdid");

                // Revocation is keyed by the pwdid parameter for the current user; a false result
                // from the delete becomes "error".
                if (CSPersistenceAPIImpl.deleteAppPassword(user, pwdId)) {
                    response.getWriter().print("success");
                } else {
                    response.getWriter().print("error");
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while revoking app password :: ", e);
                response.getWriter().print(Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
            }
        } else if (uri.startsWith(cPath + "/tfapref/totp/secret")) {
            // Unconfirmed accounts cannot start authenticator setup; a null user skips this check.
            if (user != null && !user.isConfirmed()) {
                response.getWriter().print("err_tfa_confirm_account");
                return;
            }

            // The audit status is ADDGAUTH unless TFA is already on: non-org users then get
            // EDITGAUTH, while org users get EDITGAUTH only when signed in, so an org user forced
            // into setup during sign-in is audited as adding.
            TFAAuditUpdater.TFAAuditStatus tfaStatus = TFAAuditUpdater.TFAAuditStatus.ADDGAUTH;

            try {

                if (Util.isTFAEnabled(user)) {
                    if (user.isOrgUser()) {
                        if (!isUnAuthenticatedPage) {
                            tfaStatus = TFAAuditUpdater.TFAAuditStatus.EDITGAUTH;
                        }
                    } else {
                        tfaStatus = TFAAuditUpdater.TFAAuditStatus.EDITGAUTH;
                    }
                }

                CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), tfaStatus.getValue(), null, secureOnly);

                // generateSecretKey returns JSON with a token and the secret key; the token is
                // encrypted into the GAUTH_TICKET cookie and only the secret key is sent back as
                // the plain body.
                String secretKeyJson = CSPersistenceAPIImpl.generateSecretKey(request, user, AccountsInternalConst.TotpType.totp);

                if (Util.isValid(secretKeyJson)) {
                    JSONObject json = new JSONObject(secretKeyJson);
                    String encrptedToken = CryptoUtil.encrypt("iamsecret", json.getString("token"));
                    IAMUtil.addCookie(response, GAUTH_TICKET, encrptedToken, null, -1, true, true);
                    response.getWriter().print(json.getString("secretkey"));
                    return;
                }
            } catch (Exception ie) {
                LOGGER.log(Level.WARNING, "Exception while generating secret key :: ", ie);
            }
            // Reached when no secret JSON was produced or an exception was caught; the client gets
            // "error" and a SECRET_GEN_FAILED audit entry.
            response.getWriter().print("error");

            CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.SECRET_GEN_FAILED.getValue(), secureOnly);

        } else if (uri.startsWith(cPath + "/tfapref/yubikey/challenge")) {
            String yubName = request.getParameter("yubName");
            JSONObject jsonresp = new JSONObject();
            try {
                // Without yubName this path starts U2F registration: it returns a U2F_V2 challenge
                // with the server URL as appId and stores the challenge in the user's token-pair
                // details for the registration step.
                if (!IAMUtil.isValid(yubName)) {
                    JSONObject jobj = new JSONObject();

                    jobj.put("version", "U2F_V2");
                    String challenge = YubikeyUtil.generateRandomChallenge();

                    jobj.put("challenge", challenge);

                    jobj.put("appId", Util.getServerUrl(request));
                    response.setContentType("application/json");
                    response.getWriter().print(jobj);

                    JSONObject details = new JSONObject().put("challenge", challenge);

                    CSPersistenceAPIImpl.generateUserTokenPairDetails(user, details.toString());

                } else {
                    // With yubName it only checks that the name is free: SUCCESS when no key is
                    // registered under that name, ERROR when one is.
                    AccountsProto.Account.User.YubikeyRegistrationData yud = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), Long.valueOf(user.getZUID()), yubName).GET();
                    if (yud == null) {
                        jsonresp.put("result", "SUCCESS");
                    } else {
                        jsonresp.put("result", "ERROR");
                    }

                    response.getWriter().print(jsonresp);
                }

            } catch (Exception e) {
                // On failure the JSON object is printed as built so far, which is empty when the
                // failure happened before a result was set.
                response.getWriter().print(jsonresp);
                LOGGER.log(Level.WARNING, "Exception while generating challenge :: ZUID " + user.getZUID(), e);
            }
        } else if (uri.startsWith(cPath + "/tfapref/yubikey/register")) {
            try {
                // YubikeyUtil.registerResponse handles the U2F registration reply; a success
                // response follows only if it returns without throwing, and a failure is just
                // logged.
                YubikeyUtil.registerResponse(request, response);

                Util.setSuccessResponse(response, null, "success");
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while registering hardware device ::  ZUID " + user.getZUID(), e);
            }
        } else if (uri.startsWith(cPath + "/tfapref/totp/verify")) {
            try {
                CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), TFAAuditUpdater.TFAAuditStatus.VERIFYGAUTH.getValue(), null, secureOnly);
                JSONObject jsonresp = new JSONObject();
                String code = request.getParameter("code");

                // An empty or invalid code is rejected as invalid_code before any verification
                // call.
                if (!Util.isValid(code)) {
                    jsonresp.put("result", "error");
                    jsonresp.put("error", "invalid_code");
                    response.getWriter().print(jsonresp.toString());
                    CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.INVALID_CODE.getValue(), secureOnly);
                    return;
                }

                // verifyTOTPSetup checks the code against the pending secret; success returns at
                // once, so only failures reach the error audit below.
                if (CSPersistenceAPIImpl.verifyTOTPSetup(request, user, code)) {
                    jsonresp.put("result", "success");
                    response.getWriter().print(jsonresp.toString());
                    return;
                }
                jsonresp.put("result", "error");
                jsonresp.put("error", "invalid_code");
                response.getWriter().print(jsonresp.toString());
                CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.INVALID_CODE.getValue(), secureOnly);
                return;
            } catch (JSONException ex) {
                LOGGER.log(Level.WARNING, "Json Exception while verifying secret key :: ", ex);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while verifying secret key :: ", e);
            }

            CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.GAUTH_VER_FAIL.getValue(), secureOnly);
            response.getWriter().print("error");

        } else if (uri.startsWith(cPath + "/tfapref/exo/verify")) {
            // @EXO
            try {
                // EXO verification runs only for org users whose org policy enables the EXO
                // preference; everyone else, and any IAMException from the policy lookup, falls to
                // the EXOAUTH_VER_FAIL response.
                if (user.isOrgUser() && Util.ORGAPI.getOrgPolicy(user.getZOID()).isTFAExoPref()) {

                    String type = "";
                    try {
                        JSONObject jsonResp = new JSONObject();
                        String code = request.getParameter("code");
                        type = request.getParameter("type");
                        if (!Util.isValid(code)) {
                            jsonResp.put("result", "error");
                            jsonResp.put("error", "invalid_code");
                            response.getWriter().print(jsonResp.toString());
                            CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.INVALID_CODE.getValue(), secureOnly);
                            return;
                        }
                        // validateEXO returns "success" or an error string; that string is both
                        // sent as the error field and recorded as the audit error value.
                        String Exoresult = ExoStarUtil.validateEXO(user, code, type);
                        if (Exoresult.equals("success")) {
                            jsonResp.put("result", "success");
                            response.getWriter().print(jsonResp.toString());
                            // On success the IAM_EXO_PROPERTY flag is set to "true"; a later
                            // activate by a signed-in user deletes it.
                            Util.USERAPI.addUserProperty(ZUID, "IAM_EXO_PROPERTY", "true");
                            CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, Exoresult, secureOnly);
                            return;
                        }
                        jsonResp.put("result", "error");
                        jsonResp.put("error", Exoresult);
                        response.getWriter().print(jsonResp.toString());
                        CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, Exoresult, secureOnly);
                        return;
                    } catch (JSONException ex) {
                        LOGGER.log(Level.WARNING, "@@@EXO@@@Json Exception while verifiying " + type + " secret key :: ", ex);
                    } catch (IAMException e) {
                        LOGGER.log(Level.WARNING, "@@@EXO@@@Exception while verifying " + type + " secret key :: ", e);
                    }
                }
            } catch (IAMException e) {
                LOGGER.log(Level.WARNING, "@@@EXO@@@userorg error while getting the org policy");
            }
            CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.EXOAUTH_VER_FAIL.getValue(), secureOnly);
            response.getWriter().print("error");
        } else if (uri.startsWith(cPath + "/tfapref/savetext")) {
            try {
                String linefeed = null;// No I18N
                // savepref selects how recovery codes are delivered: 1 downloads a text file, 2
                // records a print choice, 3 emails them; a non-numeric value throws and is only
                // logged.
                int savePreference = Integer.parseInt(request.getParameter("savepref"));
                if (savePreference == 1) {
                    try {
                        // The preference, timestamp and browser/OS info are written with
                        // POSTONPUT; a JSON or resource failure is logged and the download still
                        // goes ahead.
                        Accounts.getPropertiesURI(user.getZaid(), Long.valueOf(ZUID), Util.appendIAMPropertyPrefix(TFA_RECOVERY_PREFERENCE)).POSTONPUT(
                                AccountsProto.Account.User.Properties.newBuilder().setPropValue(AccountsInternalConst.TFARecoveryPreference.SAVE_TEXT.getValue()).build());
                        Accounts.getPropertiesURI(user.getZaid(), Long.valueOf(ZUID), Util.appendIAMPropertyPrefix(TFA_RECOVERY_LAST_UPDATED_TIME)).POSTONPUT(
                                AccountsProto.Account.User.Properties.newBuilder().setPropValue(System.currentTimeMillis() + "").build());// No I18N
                        UserAgent userAgent = new UserAgent(request.getHeader("User-Agent"));// No I18N
                        JSONObject json = new JSONObject();
                        json.put(TFA_BROWSER_KEY, userAgent.getBrowserName());
                        json.put(TFA_OS_KEY, userAgent.getOsName());
                        // Windows clients get CRLF line endings in the downloaded file; every
                        // other OS name gets LF.
                        linefeed = userAgent.getOsName().contains("Windows") ? "\r\n" : "\n";// No I18N
                        Accounts.getPropertiesURI(user.getZaid(), Long.valueOf(ZUID), Util.appendIAMPropertyPrefix(TFA_BKPCODES_INFO)).POSTONPUT(
                                AccountsProto.Account.User.Properties.newBuilder().setPropValue(json.toString()).build());
                    } catch (JSONException e) {
                        LOGGER.log(Level.WARNING, "Exception while saving TFA recovery code to file:: ", e);
                    } catch (ResourceException e) {
                        LOGGER.log(Level.WARNING, "Error while updating TFA properties for ZUID ::" + ZUID, e);
                    }
                    response.setContentType("text/plain;charset=" + AccountsConstants.CharacterEncoding.UTF_8.getValue());//No I18N
                    String fileName = "RECOVERY-CODES-" + user.getFullName();// No I18N
                    String userAgent = request.getHeader("USER-AGENT");// No I18N
                    String fileNameHeader = "filename";// No I18N
                    if (null != userAgent) {
                        // Firefox clients get the header name filename* instead of filename for
                        // the encoded name.
                        if (userAgent.indexOf("Gecko") != -1 && userAgent.indexOf("Firefox") != -1) {// No I18N
                            fileNameHeader += "*";// No I18N
                        }
                    }
                    response.setHeader("Content-Disposition", "attachment;" + fileNameHeader + "=\"" + Util.encode(fileName) + "\"");// No I18N
                    // noopen asks the browser to save the file rather than open it in place.
                    response.setHeader("X-Download-Options", "noopen");// No I18N

                    StringBuilder recBuilder = new StringBuilder();
                    recBuilder.append(Util.getI18NMsg(request, "IAM.BACKUP.VERIFICATION.CODE") + linefeed + user.getPrimaryEmail() + linefeed + linefeed);

                    // Recovery codes are stored as one colon-separated string with its creation
                    // time, for example "AAAABBBBCCCC:DDDDEEEEFFFF".
                    Map recCodeMap = CSPersistenceAPIImpl.getRecoveryCodes(ZUID);
                    String codes = (String) recCodeMap.get("RECOVERY_CODES");
                    String[] recoveryCodes = codes.split(":");

                    if (recoveryCodes != null) {
                        for (int i = 0; i < recoveryCodes.length; i++) {
                            String code = recoveryCodes[i];
                            // Each code is printed numbered and split after four and eight
                            // characters, so "AAAABBBBCCCC" becomes "1. AAAA BBBB CCCC"; each code
                            // needs at least eight characters for these substring calls.
                            recBuilder.append(((i + 1) + ". ") + code.substring(0, 4) + " " + code.substring(4, 8) + " " + code.substring(8) + linefeed);
                        }

                        // The creation time is stored as a millisecond string and is formatted
                        // with the date format for this request and user.
                        Long createdTime = Long.valueOf((String) recCodeMap.get("CREATED_TIME"));
                        DateFormat df = Util.getDateFormat(request, user);

                        recBuilder.append(linefeed).append(Util.getI18NMsg(request, "IAM.GENERATEDTIME")).append(" : ");
                        recBuilder.append(df.format(new Date(createdTime)));
                    }

                    String str = recBuilder.toString();
                    // The text is written as UTF-8 bytes straight to the output stream, matching
                    // the charset set on the content type.
                    byte[] bytes = str.getBytes("UTF-8");

                    OutputStream os = response.getOutputStream();
                    os.write(bytes, 0, bytes.length);
                    os.flush();
                    return;


                } else if (savePreference == 2) {
                    try {
                        // The print choice only records the preference and timestamp and deletes
                        // the delivery-info property; the response body stays empty.
                        Accounts.getPropertiesURI(user.getZaid(), Long.valueOf(ZUID), Util.appendIAMPropertyPrefix(TFA_RECOVERY_PREFERENCE)).POSTONPUT(
                                AccountsProto.Account.User.Properties.newBuilder().setPropValue(AccountsInternalConst.TFARecoveryPreference.PRINT_CODES.getValue()).build());
                        Accounts.getPropertiesURI(user.getZaid(), Long.valueOf(ZUID), Util.appendIAMPropertyPrefix(TFA_RECOVERY_LAST_UPDATED_TIME)).POSTONPUT(
                                AccountsProto.Account.User.Properties.newBuilder().setPropValue(System.currentTimeMillis() + "").build());
                        Accounts.getPropertiesURI(user.getZaid(), Long.valueOf(ZUID), Util.appendIAMPropertyPrefix(TFA_BKPCODES_INFO)).DELETE();
                    } catch (ResourceException e) {
                        LOGGER.log(Level.WARNING, "Error while updating TFA properties for ZUID ::" + ZUID, e);
                    }
                } else if (savePreference == 3) {
                    String password = request.getParameter("pass");
                    // Emailing codes needs the password again, sent as "pass" in this branch.
                    if (!CSPersistenceAPIImpl.verifyPassword(user, password)) {
                        response.getWriter().print("invalid_password");
                        return;
                    }
                    String email = request.getParameter("email");
                    if (Util.isValid(email)) {
                        // Addresses in blocked domains are refused before any other check.
                        if (com.zoho.accounts.internal.util.Util.isBlockedEmailDomain(email)) {
                            response.getWriter().print("blocked_domain");
                            return;
                        }
                        // For org users, when the address belongs to the same user, it is refused
                        // as curr_user_email: with a current ticket when Util.isEmailHostedInMail
                        // reports the address, otherwise when Util.isDomainHostedWithMail reports
                        // its domain.
                        if (user.isOrgUser()) {
                            UserEmail userEmail = Util.USERAPI.getEmail(email);

                            if (userEmail != null && userEmail.getZUID() == user.getZUID()) {
                                if (IAMUtil.isValid(IAMUtil.getCurrentTicket())) {
                                    if (Util.isEmailHostedInMail(email)) {
                                        response.getWriter().print("curr_user_email");
                                        return;
                                    }
                                } else if (Util.isDomainHostedWithMail(IAMUtil.getDomainFromEmail(userEmail.getEmailId()))) {
                                    response.getWriter().print("curr_user_email");
                                    return;
                                }
                            }
                        }
                        // Both the codes mail and the warning mail go to the given address before
                        // the preference properties are updated; an invalid or empty email yields
                        // an empty response.
                        Util.sendTFABackupCodesMail(request, user, email);
                        Util.sendTFABackupWarnMail(request, user, email);
                        try {
                            Accounts.getPropertiesURI(user.getZaid(), Long.valueOf(ZUID), Util.appendIAMPropertyPrefix(TFA_RECOVERY_PREFERENCE)).POSTONPUT(
                                    AccountsProto.Account.User.Properties.newBuilder().setPropValue(AccountsInternalConst.TFARecoveryPreference.EMAIL.getValue()).build());
                            Accounts.getPropertiesURI(user.getZaid(), Long.valueOf(ZUID), Util.appendIAMPropertyPrefix(TFA_RECOVERY_LAST_UPDATED_TIME)).POSTONPUT(
                                    AccountsProto.Account.User.Properties.newBuilder().setPropValue(System.currentTimeMillis() + "").build());
                            JSONObject json = new JSONObject();
                            json.put(TFA_RECOVERY_EMAIL_KEY, email);
                            Accounts.getPropertiesURI(user.getZaid(), Long.valueOf(ZUID), Util.appendIAMPropertyPrefix(TFA_BKPCODES_INFO)).POSTONPUT(
                                    AccountsProto.Account.User.Properties.newBuilder().setPropValue(json.toString()).build());
                        } catch (JSONException e) {
                            LOGGER.log(Level.WARNING, "Exception while sending email :: ", e);
                        } catch (ResourceException e) {
                            LOGGER.log(Level.WARNING, "Error while updating TFA properties for ZUID ::" + ZUID, e);
                        }
                        response.getWriter().print("success");
                    }
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception while saving TFA recovery code :: ", ex);
            }
        } else if (uri.equals(cPath + "/tfapref/mfa/setup")) {
            try {
                String appid = request.getParameter("appid");
                String apnsmode = request.getParameter("apnsmode");
                String deviceType = request.getParameter("devicetype");
                String deviceToken = request.getParameter("devicetoken");
                String oldDeviceToken = request.getParameter("olddevicetoken");
                String deviceName = request.getParameter("devicename");
                String publicKey = request.getParameter("publickey");
                String deviceOsVersion = request.getParameter("osversion");
                String device_info = request.getParameter("deviceinfo");

                // The device name arrives Base64-encoded and is decoded as UTF-8 before storage
                // and audit.
                byte[] byteArray = IAMUtil.BASE64_DECODE(deviceName);
                String deviceNameDecoded = new String(byteArray, "UTF-8");

                // The device is registered as unverified, unlocked, not primary and in setup mode
                // 0; mfa/activate later decides whether it becomes primary.
                AccountsProto.Account.User.UserDevice.Builder setUserDeviceDetails = AccountsProto.Account.User.UserDevice.newBuilder().setDeviceType(IAMUtil.getInt(deviceType)).setAppId(appid).setApnsMode(apnsmode).setDeviceToken(deviceToken).setDeviceOsVersion(deviceOsVersion).setDeviceInfo(device_info).setIsPrimary(false).setDeviceName(deviceNameDecoded).setPublicKey(publicKey).setIsVerified(false).setIsLocked(false).setSetupMode(0);

                // When an access token for the MFA app is available, its refresh token is stored
                // with the device.
                OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accTok = OAuth2Util.getAccessTokenForMFAApp();
                if (accTok != null) {
                    setUserDeviceDetails.setRefreshToken(accTok.getRefreshToken());
                }

                // POSTONPUT on the device token URI stores the device record, so repeating setup
                // with the same token writes to the same entry.
                Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()), deviceToken).POSTONPUT(setUserDeviceDetails.build());

                // Device type 0 also increments the MFA-IOS-DEVICE counter; every setup increments
                // MFA-DEVICE.
                if (IAMUtil.getInt(deviceType) == 0) {
                    AccountsSetup.getInstance().incrementAuditStats("MFA-IOS-DEVICE");
                }

                AccountsSetup.getInstance().incrementAuditStats("MFA-DEVICE");

                CSPersistenceAPIImpl.updateMFAAudit(request, user, MFAAuditUpdater.MFAAuditOperation.SETUP.getValue(), MFAAuditUpdater.MFAAuditStatus.INITIATED_MFA.getValue(), null, deviceNameDecoded, deviceToken, "0", null);

                LOGGER.log(Level.INFO, "@@@@@@@@@@@@MFA Signin From Device Done, User Device Populated@@@@@@@@@@@@@@@@ ::: ");

                JSONObject jsonresp = new JSONObject();
                jsonresp.put("status", "success");

                // fetching current tfa pref option of user, if tfa is enabled
                UserPreference up = user.getUserPreference();
                // mode reports the current TFA option only when TFA is already enabled.
                if (up != null && up.isTFAEnabled()) {
                    jsonresp.put("mode", up.getTFAPrefOption());
                }

                AccountsProto.Account.User.UserDevice userPrimaryDevice;

                // isPrimaryDevice starts false, so the lookup always runs: the device under
                // olddevicetoken, or else under devicetoken, decides whether this install is
                // already the primary device.
                boolean isPrimaryDevice = false;

                if (!isPrimaryDevice) {

                    if (oldDeviceToken != null) {
                        userPrimaryDevice = Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()), oldDeviceToken).GET();
                    } else {
                        userPrimaryDevice = Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()), deviceToken).GET();
                    }

                    if (userPrimaryDevice != null && userPrimaryDevice.getIsPrimary()) {
                        isPrimaryDevice = true;
                    }
                }

                if (isPrimaryDevice) {

                    // primary is 1 for the primary device; otherwise the reply describes the
                    // existing primary device and lists the secondary devices so the app can show
                    // them.
                    jsonresp.put("primary", 1);
                } else {

                    jsonresp.put("primary", 0);

                    URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()));
                    deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true));
                    userDevice = (AccountsProto.Account.User.UserDevice) deviceURI.GET();
                    if (userDevice != null) {
                        String sendPrimaryDeviceName = userDevice.getDeviceName();
                        String DeviceDetails = userDevice.getDeviceInfo();
                        // Device info is cut at its last '[', so "Pixel 7 [abc]" is sent as "Pixel
                        // 7 "; info without a bracket is sent unchanged.
                        String sendPrimaryDeviceInfo = DeviceDetails != null && DeviceDetails.contains("[") ? DeviceDetails.substring(0, DeviceDetails.lastIndexOf('[')) : DeviceDetails;
                        int setupMode = userDevice.getSetupMode();
                        // primarymode, the primary device's setup mode, is sent only while TFA is
                        // enabled.
                        if (Util.isTFAEnabled(user)) {
                            jsonresp.put("primarymode", setupMode);
                        }
                        jsonresp.put("devicename", sendPrimaryDeviceName);
                        jsonresp.put("deviceinfo", sendPrimaryDeviceInfo);
                    }

                    URI secDeviceURI = Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID())).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, false)).build();
                    JSONArray jsonSecDevicesArray = new JSONArray();
                    AccountsProto.Account.User.UserDevice secondaryDevices[] = (AccountsProto.Account.User.UserDevice[]) RestProtoUtil.getAllMessages(secDeviceURI);
                    if (secondaryDevices != null && secondaryDevices.length > 0) {
                        for (AccountsProto.Account.User.UserDevice secondaryDevice : secondaryDevices) {
                            if (secondaryDevice != null) {
                                JSONObject secDeviceDetails = new JSONObject();
                                // The device just registered is left out of the secondary list, so
                                // the count covers other devices only.
                                if (!secondaryDevice.getDeviceToken().equals(deviceToken)) {
                                    secDeviceDetails.put("secdevicename", secondaryDevice.getDeviceName());
                                    secDeviceDetails.put("secdeviceinfo", secondaryDevice.getDeviceInfo());
                                    jsonSecDevicesArray.put(secDeviceDetails);
                                } else {
                                    LOGGER.log(Level.INFO, "@@@@@@@@@@@@Same Sec Device@@@@@@@@@@@@@@@@ ::: ");
                                }

                            }
                        }
                    }
                    jsonresp.put("secdevicescount", jsonSecDevicesArray.length());
                    jsonresp.put("secdevices", jsonSecDevicesArray);
                }

                response.getWriter().print(jsonresp);

            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception occured during mfa setup ::", e);
                Util.sendJsonExceptionErrorResponse(response, e);
            }
        } else if (uri.equals(cPath + "/tfapref/disable/verify")) {

            try {
                LOGGER.log(Level.INFO, "@@@@@@@@@Checking Disable Push Verify!@@@@@@@@@@@@@@@ ");
                // This path relies on the temporary auth token in thread-local state; its data is
                // rebuilt into TFAUserDetails to read the sign-in status.
                AccountsProto.Account.User.AuthToken at = Util.getTempAuthTokenFromThreadLocal();
                String tmpTicket = at.getToken();
                JSONObject jsonMfaAuthDetails = Util.getTempAuthTokenDataFromThreadLocal();
                TFAUserDetails mfauserDetails = new TFAUserDetails(jsonMfaAuthDetails.toString(), tmpTicket);

                int status = mfauserDetails.getSigninStatus();
                // Only sign-in status 2 writes the COMPLETE MFA audit entry and answers "success";
                // any other status leaves the body empty.
                if (status == 2) {

                    CSPersistenceAPIImpl.updateMFAAudit(request, user, MFAAuditUpdater.MFAAuditOperation.SETUP.getValue(), MFAAuditUpdater.MFAAuditStatus.COMPLETE.getValue(), null, null, null, tmpTicket, null);

                    response.getWriter().println("success");
                }

            } catch (Exception e) {

                LOGGER.log(Level.WARNING, "Exception while verifying the disable Approval ::", e);

                Util.sendJsonExceptionErrorResponse(response, e);
            }

        } else if (uri.startsWith(cPath + "/tfapref/mfa/deactivate")) {
            try {
                String password = request.getParameter("password");

                response.setContentType(Representation.ContentType.JSON.name());

                JSONObject jsonresp = new JSONObject();
                // Turning MFA off needs a primary device, because approval is requested from that
                // device by push; without one the reply is a no_primary_device error.
                URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()));
                deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true));
                userDevice = (AccountsProto.Account.User.UserDevice) deviceURI.GET();

                if (userDevice != null) {
                    // A fresh TFAUserDetails with sign-in status 0 is saved in a temporary mfaauth
                    // token with lifetime argument 300, which the push approval and the
                    // disable/verify path use.
                    TFAUserDetails tud = new TFAUserDetails(user.getZUID(), 0, null, null, 0, 0, 0, 0, false, serviceName, null, true, null, false);
                    tud.setSigninStatus(0);
                    String tmpTicket = CSPersistenceAPIImpl.generateTempToken(request, user, tud.toJsonString(), true, 300L, AccountsConstants.TokenType.mfaauth.name());
                    // The start of deactivation is audited, as initiated by admin or by the user,
                    // before the password and permission checks, each of which adds its own error
                    // entry.
                    if (user.isOrgAdmin()) {
                        CSPersistenceAPIImpl.updateMFAAudit(request, user, MFAAuditUpdater.MFAAuditOperation.SETUP.getValue(), MFAAuditUpdater.MFAAuditStatus.MFADISABLEINITBYADMIN.getValue(), null, userDevice.getDeviceName(), userDevice.getDeviceToken(), tmpTicket, null);
                    } else {
                        CSPersistenceAPIImpl.updateMFAAudit(request, user, MFAAuditUpdater.MFAAuditOperation.SETUP.getValue(), MFAAuditUpdater.MFAAuditStatus.MFADISABLEINIT.getValue(), null, userDevice.getDeviceName(), userDevice.getDeviceToken(), tmpTicket, null);
                    }
                    if (!CSPersistenceAPIImpl.verifyPassword(user, password)) {
                        jsonresp.put("status", "invalid_password");
                        response.getWriter().print(jsonresp);
                        CSPersistenceAPIImpl.updateMFAAudit(request, user, MFAAuditUpdater.MFAAuditOperation.SETUP.getValue(), null, MFAAuditUpdater.MFAAuditError.INVALID_PASSWORD.getValue(), userDevice.getDeviceName(), userDevice.getDeviceToken(), tmpTicket, null);
                        return;
                    }
                    if (!Util.isUserAllowedToDisableTFA(user)) {
                        jsonresp.put("status", "update_not_allowed");
                        response.getWriter().print(jsonresp);
                        CSPersistenceAPIImpl.updateMFAAudit(request, user, MFAAuditUpdater.MFAAuditOperation.SETUP.getValue(), null, MFAAuditUpdater.MFAAuditError.DISABLE_NOT_ALLOWED.getValue(), userDevice.getDeviceName(), userDevice.getDeviceToken(), tmpTicket, null);
                        return;
                    }
                    // The temporary token is also set in the _iamtt cookie with the same 300
                    // value, so the browser can present it while waiting for approval on the
                    // device.
                    IAMUtil.addCookie(response, "_iamtt", tmpTicket, 300, true);
                    long tempTokenId = CSPersistenceAPIImpl.getTokenIdForTempToken(tmpTicket, user);
                    // The push to the primary device carries the temporary token's id and type 0;
                    // MFA stays enabled until the approval is completed elsewhere.
                    PushUtil.sendPushNotificationToDevice(request, user, userDevice.getDeviceToken(), tempTokenId, 0, -1, null, tud);
                    jsonresp.put("status", "success");
                    response.getWriter().print(jsonresp);
                    return;
                }
                LOGGER.log(Level.INFO, "@@@@@@@@@@@@------TfaPref Servlet deactivate mfa No primary user device found!-------@@@@@@@@@@@@@@@@ ::: ");
                jsonresp.put("status", "error");
                jsonresp.put("cause", "no_primary_device");
                response.getWriter().print(jsonresp);

                return;
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Error while deactivating mfa preference for the ZUID {0}", ZUID);
                LOGGER.log(Level.WARNING, null, ex);
                Util.sendJsonExceptionErrorResponse(response, ex);
            }
        } else if (uri.equals(cPath + "/tfapref/mfa/activate")) {
            try {
                int tfaPref = IAMUtil.getInt(request.getParameter("mode"));
                String oldDeviceToken = request.getParameter("olddevicetoken");
                String deviceToken = request.getParameter("devicetoken");
                String password = request.getParameter("password");
                JSONObject jsonresp = new JSONObject();
                // The password is checked before any device is changed; a wrong password returns
                // invalid_password and writes an INITIATED_MFA plus INVALID_PASSWORD audit entry.
                if (!CSPersistenceAPIImpl.verifyPassword(user, password)) {
                    jsonresp.put("status", "error");
                    jsonresp.put("cause", "invalid_password");
                    jsonresp.put("message", "Wrong password");
                    response.getWriter().print(jsonresp);
                    CSPersistenceAPIImpl.updateMFAAudit(request, user, MFAAuditUpdater.MFAAuditOperation.SETUP.getValue(), null, MFAAuditUpdater.MFAAuditStatus.INITIATED_MFA.getValue() + "|" + MFAAuditUpdater.MFAAuditError.INVALID_PASSWORD.getValue(), userDevice.getDeviceName(), userDevice.getDeviceToken(), "0", null);
                    return;
                }

                // isPrimaryDevice starts true when the user has no primary device yet, so the
                // first activated device becomes primary.
                boolean isPrimaryDevice = Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID())).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true)).build().COUNT() < 1;

                if (!isPrimaryDevice) {

                    AccountsProto.Account.User.UserDevice userPrimaryDevice;

                    // When a primary device already exists, this install still counts as primary
                    // if the record under olddevicetoken, or else devicetoken, is the primary one.
                    if (oldDeviceToken != null) {
                        userPrimaryDevice = Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()), oldDeviceToken).GET();
                    } else {
                        userPrimaryDevice = Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()), deviceToken).GET();
                    }

                    if (userPrimaryDevice != null && userPrimaryDevice.getIsPrimary()) {
                        isPrimaryDevice = true;
                    }
                }

                // A differing old token means the app was reinstalled with a new token, so the old
                // device record is deleted.
                if (oldDeviceToken != null && !oldDeviceToken.equalsIgnoreCase(deviceToken)) {

                    Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()), oldDeviceToken).DELETE();
                }

                // A non-primary device cannot activate MFA on its own: a push with type 1 and the
                // new device token goes to the primary device, and the reply carries the temporary
                // token id; if no primary is found nothing is written.
                if (!isPrimaryDevice) {
                    URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()));
                    deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true));
                    AccountsProto.Account.User.UserDevice primaryuserDevice = (AccountsProto.Account.User.UserDevice) deviceURI.GET();

                    if (primaryuserDevice != null) {
                        String tmpTicket = CSPersistenceAPIImpl.generateTempToken(request, user, deviceToken, true, 300L, AccountsConstants.TokenType.mfaauth.name());
                        long tempTokenId = CSPersistenceAPIImpl.getTokenIdForTempToken(tmpTicket, user);
                        TFAUserDetails tud = new TFAUserDetails();
                        PushUtil.sendPushNotificationToDevice(request, user, primaryuserDevice.getDeviceToken(), tempTokenId, 1, -1, deviceToken, tud);
                        jsonresp.put("status", "success");
                        jsonresp.put("tokenid", String.valueOf(tempTokenId));
                        response.getWriter().print(jsonresp);
                    }
                    return;
                }

                // Same status rule as TFA activation: 1 when disabling is allowed, 3 otherwise;
                // isEdit is taken before the change so an existing TFA setup is treated as an
                // update.
                int userMFAStatus = Util.isUserAllowedToDisableTFA(user) ? 1 : 3;
                boolean isEdit = Util.isTFAEnabled(user);
                if (!CSPersistenceAPIImpl.changeTFAPreference(ZUID, userMFAStatus, tfaPref)) {
                    jsonresp.put("status", "error");
                    jsonresp.put("cause", "activation_failed");
                    jsonresp.put("message", "Something went wrong while activating mfa");
                    response.getWriter().print(jsonresp);
                    CSPersistenceAPIImpl.updateMFAAudit(request, user, MFAAuditUpdater.MFAAuditOperation.SETUP.getValue(), null, MFAAuditUpdater.MFAAuditStatus.INITIATED_MFA.getValue() + "|" + MFAAuditUpdater.MFAAuditError.ACTIVATION_FAILED.getValue(), userDevice.getDeviceName(), userDevice.getDeviceToken(), "0", null);
                    return;
                }
                // The activating device becomes verified and unlocked with setup mode set to the
                // chosen MFA mode.
                AccountsProto.Account.User.UserDevice userDeviceBuilder = AccountsProto.Account.User.UserDevice.newBuilder().setIsVerified(true).setIsPrimary(isPrimaryDevice).setIsLocked(false).setSetupMode(tfaPref).build();
                Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()), deviceToken).PUT(userDeviceBuilder);

                // Every non-primary device is reset to unverified with setup mode 0; the
                // exclude.mobile.auth.check attribute is added to each update.
                URI secDeviceURI = Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID())).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, false)).build();
                AccountsProto.Account.User.UserDevice secondaryDevices[] = (AccountsProto.Account.User.UserDevice[]) RestProtoUtil.getAllMessages(secDeviceURI);

                if (secondaryDevices != null && secondaryDevices.length > 0) {
                    for (AccountsProto.Account.User.UserDevice secondaryDevice : secondaryDevices) {
                        if (secondaryDevice != null) {
                            AccountsProto.Account.User.UserDevice userSecondaryDeviceBuilder = AccountsProto.Account.User.UserDevice.newBuilder().setIsVerified(false).setSetupMode(0).build();
                            Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()), secondaryDevice.getDeviceToken()).addAttribute("exclude.mobile.auth.check", true).PUT(userSecondaryDeviceBuilder);
                        }
                    }
                }
                // All TFA sessions and all login sessions are closed after activation, on the
                // signed-in path as well.
                CSPersistenceAPIImpl.closeAllTFASessions(ZUID);
                jsonresp.put("status", "success");
                Util.USERAPI.closeAllSessions(ZUID);

                if (!isEdit) {
                    CSPersistenceAPIImpl.generateRecoveryCodes(user.getZUID());
                }

                TicketManager.clearCurrentUserCache();
                try {
                    if (isEdit) {
                        Util.sendTFAUpdateNotificationMail(request, user);
                    } else {
                        Util.sendTFAStatusNotificationMail(request, user, true);

                        // Mode values 2 to 5 map to the touch, QR, push and TOTP success counters;
                        // other modes increment none.
                        if (tfaPref == 2) {
                            AccountsSetup.getInstance().incrementAuditStats("MFA-SETUP-TOUCHID-SUCCESS");
                        } else if (tfaPref == 3) {
                            AccountsSetup.getInstance().incrementAuditStats("MFA-SETUP-QR-SUCCESS");
                        } else if (tfaPref == 4) {
                            AccountsSetup.getInstance().incrementAuditStats("MFA-SETUP-PUSH-SUCCESS");
                        } else if (tfaPref == 5) {
                            AccountsSetup.getInstance().incrementAuditStats("MFA-SETUP-TOTP-SUCCESS");
                        }
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Error while sending mfa status mail for the ZUID {0}", ZUID);
                }

                // The final audit entry joins mode, PRIMARY and COMPLETE with "|"; modes outside
                // the four constants get no completion entry.
                if (tfaPref == AccountsConstants.TFAPrefOption.ENABLE_TFA_TOUCH_ID) {
                    LOGGER.log(Level.INFO, "@@@@@@@@@@@@----MFA mode TouchID Activated----@@@@@@@@@@@@@@@@ ::: ");
                    CSPersistenceAPIImpl.updateMFAAudit(request, user, MFAAuditUpdater.MFAAuditOperation.SETUP.getValue(), MFAAuditUpdater.MFAAuditStatus.MODEMFATOUCHID.getValue() + "|" + MFAAuditUpdater.MFAAuditStatus.PRIMARY.getValue() + "|" + MFAAuditUpdater.MFAAuditStatus.COMPLETE.getValue(), null, userDevice.getDeviceName(), userDevice.getDeviceToken(), "0", null);
                } else if (tfaPref == AccountsConstants.TFAPrefOption.ENABLE_TFA_QR) {
                    LOGGER.log(Level.INFO, "@@@@@@@@@@@@----MFA mode ScanQR Activated----@@@@@@@@@@@@@@@@ ::: ");
                    CSPersistenceAPIImpl.updateMFAAudit(request, user, MFAAuditUpdater.MFAAuditOperation.SETUP.getValue(), MFAAuditUpdater.MFAAuditStatus.MODEMFAQR.getValue() + "|" + MFAAuditUpdater.MFAAuditStatus.PRIMARY.getValue() + "|" + MFAAuditUpdater.MFAAuditStatus.COMPLETE.getValue(), null, userDevice.getDeviceName(), userDevice.getDeviceToken(), "0", null);
                } else if (tfaPref == AccountsConstants.TFAPrefOption.ENABLE_TFA_PUSH) {
                    LOGGER.log(Level.INFO, "@@@@@@@@@@@@----MFA mode PushNotification Activated----@@@@@@@@@@@@@@@@ ::: ");
                    CSPersistenceAPIImpl.updateMFAAudit(request, user, MFAAuditUpdater.MFAAuditOperation.SETUP.getValue(), MFAAuditUpdater.MFAAuditStatus.MODEMFAPUSH.getValue() + "|" + MFAAuditUpdater.MFAAuditStatus.PRIMARY.getValue() + "|" + MFAAuditUpdater.MFAAuditStatus.COMPLETE.getValue(), null, userDevice.getDeviceName(), userDevice.getDeviceToken(), "0", null);
                } else if (tfaPref == AccountsConstants.TFAPrefOption.ENABLE_TFA_TOTP) {
                    LOGGER.log(Level.INFO, "@@@@@@@@@@@@----MFA mode Time-based OTP Activated----@@@@@@@@@@@@@@@@ ::: ");
                    CSPersistenceAPIImpl.updateMFAAudit(request, user, MFAAuditUpdater.MFAAuditOperation.SETUP.getValue(), MFAAuditUpdater.MFAAuditStatus.MODEMFATOTP.getValue() + "|" + MFAAuditUpdater.MFAAuditStatus.PRIMARY.getValue() + "|" + MFAAuditUpdater.MFAAuditStatus.COMPLETE.getValue(), null, userDevice.getDeviceName(), userDevice.getDeviceToken(), "0", null);
                }

                response.getWriter().print(jsonresp);
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "Resource Exception while activating MFA ::", e);
                Util.sendJsonExceptionErrorResponse(response, e);
            } catch (JSONException e) {
                LOGGER.log(Level.WARNING, "JSON Exception while activating MFA ::", e);
                Util.sendJsonExceptionErrorResponse(response, e);
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Error while activating MFA for the ZUID {0}", ZUID);
                LOGGER.log(Level.WARNING, null, ex);
                Util.sendJsonExceptionErrorResponse(response, ex);
            }
        }

    }
}
