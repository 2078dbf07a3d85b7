package com.adventnet.iam.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.security.IPUtil;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.UserAgent;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.TFAPrefOption;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.binary.Hex;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Util {

    public static final Logger logger = Logger.getLogger(Util.class.getName());

    public static ServiceInternalAPI SERVICEAPI = null;
    public static UserInternalAPI USERAPI = null;

    private static List<String> adminIPsCache = null;
    private static List<String> adminIPsRangeCache = null;

    static SendMail.MailType mailtype = null;

    public static String getResetPassordLink(User user, int expiryTimeInHours, String serviceurl, String emailid,
            HttpServletRequest request) throws Exception {
        long expiryinMilliSec = 60L * 60 * 1000 * expiryTimeInHours;
        String serviceName = request != null ? com.zoho.accounts.internal.util.Util.getAppName(request.getParameter("servicename")) : getIAMServiceName();
        serviceurl = isValid(serviceurl) ? serviceurl : getIAMURL();
        try {
            long digestExpiry = System.currentTimeMillis() + expiryinMilliSec;
            emailid = isValid(emailid) ? emailid : user.getPrimaryEmail();

            serviceurl = getTrustedURL(user.getZUID(), serviceurl);
            Accounts.DigestURI digestUri = Accounts.getDigestURI("system")
                    .POST(AccountsProto.Account.Digest.newBuilder()
                    .setZid(user.getZuid())
                    .setServiceUrl(serviceurl)
                    .setExpiryTime(digestExpiry)
                    .setDigestType(AccountsConstants.DigestType.RESET_PASSWORD.dbValue())
                    .setZidType("user")
                    .setAppName(serviceName)
                    .setEmailId(emailid)
                    .build());

            String digest = digestUri.getResourceInstance();
            digest = CryptoUtil.EARDecrypt("iamsecret", digest, true);
            String url = String.join("", getIAMURL(), AccountsUIURLs.RECOVERY_PAGE.getURI(), "?digest=", digest);
            if (request != null) {
                if (isValid(request.getParameter("portal_id"))) {
                    url = url + "&" + "portal_id=" + request.getParameter("portal_id");
                }
                if (isValid(request.getParameter("portal_domain"))) {
                    url = url + "&" + "portal_domain=" + request.getParameter("portal_domain");
                }
                if (isValid(request.getParameter("portal_name"))) {
                    url = url + "&" + "portal_name=" + request.getParameter("portal_name");
                }
            }
            return url;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while generating reset password link for the user " + user.getZuid(), e);
            throw e;
        }

    }

    public static JSONObject convertToJson(String jsonString) {
        try {
            if (!isValid(jsonString)) {
                return null;
            }
            return new JSONObject(jsonString);
        } catch (Exception ex) {
            String message = "JSON String value::" + jsonString;
            logger.log(Level.WARNING, message, ex);
        }
        return null;
    }

    public static String getCopyRightYear() {
        return AccountsConfiguration.getConfiguration("iam.copyright.year", "2010");
    }

    public static boolean isAdminIP(String ipAddress) {
        try {
            if (!isValid(ipAddress)) {
                return true;
            }

            if (adminIPsCache == null && adminIPsRangeCache == null) {
                String ips = (String) AccountsConfiguration.getConfiguration("admin.ip", ".*");
                if (!isValid(ips) || ".*".equals(ips)) {
                    return true;
                }
                adminIPsCache = new ArrayList<>();
                adminIPsRangeCache = new ArrayList<>();
                for (String ipStr : ips.split("\\|")) {
                    if (ipStr.indexOf('-') != -1) {
                        adminIPsRangeCache.add(ipStr);
                    } else {
                        adminIPsCache.add(ipStr);
                    }
                }
                logger.log(Level.FINE, "Configuration values for admin ip after initialization. requested ipAddress is {0}, adminIPsCache values {1}, adminIPsRangeCache values {2}", new Object[]{ipAddress, adminIPsCache, adminIPsRangeCache});
            }

            if (adminIPsCache != null && adminIPsCache.contains(ipAddress)) {
                return true;
            }

            if (adminIPsRangeCache != null && !adminIPsRangeCache.isEmpty()) {
                for (String ipRange : adminIPsRangeCache) {
                    String[] ipRangeArr = ipRange.split("-");
                    if (IPUtil.IS_IP_IN_RANGE(ipAddress, ipRangeArr[0], ipRangeArr[1])) {
                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while checking admin ip for " + ipAddress, e);
        }

        //In case of exception, treat the IP as an admin IP.
        return true;
    }

    public static int getPasswordDigestExpiryHours() {
        int expiryHours = IAMUtil.getInt(AccountsConfiguration.getConfiguration("resetpassword.url.expiry.hours", "6"));

        return (expiryHours != -1) ? expiryHours : 48;
    }

    public static boolean isEnabledLazyGroupLoading() {
        return ("true".equals((String) AccountsConfiguration.getConfiguration("enable.lazyload.group", "true")));
    }

    public static boolean isMobileUserAgent(HttpServletRequest request) {
        boolean isMobileView = Boolean.parseBoolean(request.getParameter("m_redirect"));

        if (isMobileView) {
            return true;
        } else {
            boolean stopMobileRedict = Boolean.parseBoolean(request.getParameter("stop_mredirect"));
            if (!stopMobileRedict && request.getHeader("User-Agent") != null) {
                UserAgent userAgent = new UserAgent(SecurityRequestWrapper.getInstance(request), request.getHeader("User-Agent"));
                return "MOBILE".equalsIgnoreCase(userAgent.getDeviceType()) || "TABLET".equalsIgnoreCase(userAgent.getDeviceType());
            }
        }

        return false;
    }

    public static boolean isMobileOnlyUserAgent(HttpServletRequest request) {
            UserAgent userAgent = new UserAgent(request.getHeader("User-Agent"));
            return "MOBILE".equalsIgnoreCase(userAgent.getDeviceType()) || "TABLET".equalsIgnoreCase(userAgent.getDeviceType());
        
    }

    public static String updatePrivateKeyAndPublicKey(String servicename, String type) throws IAMException {
        return updatePrivateKeyAndPublicKey(servicename, type, "isc");
    }

    public static String updatePrivateKeyAndPublicKey(String servicename, String type, String defaultsetup) throws IAMException {
        String[] keys = generatePrivateKeyAndPublicKey();
        String publicKey = keys[0];
        String privateKey = keys[1];
        String xmlContent = null;

        if (defaultsetup.equals("Local")) {
            publicKey = publicKey + "-" + defaultsetup;
        }
        if (type.equals("key")) {
            xmlContent = publicKey;
        } else if (type.equals("download")) {
            SERVICEAPI.updateKeyStore(servicename, defaultsetup, publicKey);
            xmlContent = privateKey;
        }
        return xmlContent;
    }

    public static String[] generatePrivateKeyAndPublicKey() throws IAMException {
        String privateKey = null;
        String publicKey = null;

        new Hex();
        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
            int keySize = AccountsConfiguration.ISC_SIGNATIRE_KEY_SIZE.toIntValue();
            List<Integer> allowedKeySizes = Arrays.asList(512, 1024, 2048, 3072, 4096);
            if (isValid(keySize) && !allowedKeySizes.contains(keySize)) {
                throw new IAMException(IAMException.IAMErrorCode.Z107);
            }
            keyGen.initialize(keySize, random);
            KeyPair pair = keyGen.generateKeyPair();
            PrivateKey priv = pair.getPrivate();
            PublicKey pub = pair.getPublic();
            publicKey = Hex.encodeHexString(pub.getEncoded());
            privateKey = Hex.encodeHexString(priv.getEncoded());
            return new String[]{publicKey, privateKey};
        } catch (IAMException e) {
            logger.log(Level.WARNING, null, e);
            throw e;
        } catch (Exception e) {
            logger.log(Level.WARNING, null, e);
            throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
        }
    }

    public static String getPrivateKeyFileContent(String serviceName, String privatekey) throws IOException,
            ParserConfigurationException {
        StringWriter writer = new StringWriter();
        String xmlFile = constructXML(serviceName, privatekey, writer);
        return xmlFile;
    }

    private static String constructXML(String serviceName, String privatekey, StringWriter writer)
            throws IOException, ParserConfigurationException {

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

        Document document = docBuilder.newDocument();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date currentTime = new Date();
        String timeInMillis = dateFormat.format(currentTime);
        Comment generatedTimeComment = document.createComment(" Generated Time : " + timeInMillis
                + " & " + "Service Name : " + serviceName + " ");
        document.appendChild(generatedTimeComment);

        Element rootElement = document.createElement("security");
        document.appendChild(rootElement);
        rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        rootElement.setAttribute("xsi:noNamespaceSchemaLocation", "security.xsd");
        Element propertiesElement = document.createElement("properties");
        Element propertyElement = document.createElement("property");
        propertyElement.setAttribute("name", "internalrequest.privatekey");
        propertyElement.setAttribute("value", privatekey);
        propertiesElement.appendChild(propertyElement);
        rootElement.appendChild(propertiesElement);

        OutputFormat format = new OutputFormat(document);
        format.setIndenting(true);
        XMLSerializer serializer = new XMLSerializer(writer, format);
        serializer.serialize(document);
        return writer.toString();
    }

    public static int getAppPasswordsLimit(int orgType, String zaid, String zuid, long existingAppPasswordCount) {
        int maxAppPassLimit = -1;
        if (orgType == -1) {
            maxAppPassLimit = Integer.parseInt((String) AccountsConfiguration.getConfiguration("app.password.limit", "50"));
        } else {
            String appName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, false, true);
            maxAppPassLimit = IAMUtil.getInt(AppConfiguration.getInstance(appName).getValue(AccountsConfiguration.APP_PASSWORD_LIMIT_GROUP.getConfigName(), "5"));
        }

        if (existingAppPasswordCount < maxAppPassLimit) {
            return maxAppPassLimit;
        }

        if (orgType != -1 && IAMUtil.isValid(new Object[]{zaid, zuid})) {
            try {
                AccountsProto.Account.User.Properties prop = (AccountsProto.Account.User.Properties) RestProtoUtil.GET(Accounts.getPropertiesURI(zaid, zuid, AccountsInternalConst.AccountsInternalPolicy.MAX_APP_PASSWORD_LIMIT.getPolicyName()));
                if (prop != null) {
                    int orgSpecificPasswordLimit = IAMUtil.getInt(prop.getPropValue());
                    if (orgSpecificPasswordLimit > maxAppPassLimit) {
                        maxAppPassLimit = orgSpecificPasswordLimit;
                    }
                }

            } catch (IAMException ex) {
                logger.log(Level.WARNING, "Exception while getting `MAX_APP_PASSWORD_LIMIT`", ex);
            }
        }

        return maxAppPassLimit;
    }

    public static String getLoginIDForDisplay(User user) {
        if (user.getZohoID() != null) {
            return user.getZohoID();
        } else {
            return user.getPrimaryEmail();
        }
    }

    public static boolean sendTFAUpdateNotificationMail(HttpServletRequest request, User user) throws JSONException {
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("FIRST_NAME", user.getDisplayName());
            dataJson.put("SUPPORT_EMAIL", getSupportEmailId(user));
            long ZUID = (user == null) ? -1l : user.getZUID();
            UserPreference userPref = USERAPI.getUserPreference(ZUID);
            if (userPref == null) {
                userPref = new UserPreference();
                userPref.setZUID(ZUID);
            }

            if (userPref.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_SMS) {
                dataJson.put("tfapref", AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS);
            } else if (userPref.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_SMART_PHONE) {
                dataJson.put("tfapref", TFAPrefOption.ENABLE_TFA_SMART_PHONE);
            } else if (userPref.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_FACEID) {
                dataJson.put("tfapref", TFAPrefOption.ENABLE_TFA_FACEID);
            } else if ( userPref.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_TOUCH_ID ) {
                if(isFaceIdEnabled(user.getZaid(), user.getZUID())) {
                    dataJson.put("tfapref", TFAPrefOption.ENABLE_TFA_FACEID);
                }
                else {
                    dataJson.put("tfapref", TFAPrefOption.ENABLE_TFA_TOUCH_ID);
                }
            } else if (userPref.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_QR) {
                dataJson.put("tfapref", TFAPrefOption.ENABLE_TFA_QR);
            } else if (userPref.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_PUSH) {
                dataJson.put("tfapref", TFAPrefOption.ENABLE_TFA_PUSH);
            } else if (userPref.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_TOTP) { 
                dataJson.put("tfapref", TFAPrefOption.ENABLE_TFA_TOTP);
            } else {
                dataJson.put("tfapref", -1); //no known TFA option, -1 is an invalid value
            }

            dataJson.put("serverlink", AccountsUIURLs.RESET_PWD_PAGE.getURL());
            String helpDocumentLink = (String) AccountsConfiguration.TFA_HELP_DOCUMENT.getValue();
            dataJson.put("helplink", helpDocumentLink);
            String recoveryDocumentLink = (String) AccountsConfiguration.getConfiguration("tfa.asp.help.document", "https://docs.example/TFA-Recovery-Options.html");
            dataJson.put("recovery_help_link", recoveryDocumentLink);
            dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
            //has configured device name available or not
            URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(), user.getZUID());
            deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true));
            AccountsProto.Account.User.UserDevice userPrimaryDevice = (AccountsProto.Account.User.UserDevice) deviceURI.GET();
            if (userPrimaryDevice != null) {
                dataJson.put("has_config_device_name", true);
                dataJson.put("configured_device_name", userPrimaryDevice.getDeviceName());
            } else {
                dataJson.put("has_config_device_name", false);
            }

            if (userPref.isUsingApp()) {
                mailtype = SendMail.MailType.MFA_UPDATE_NOTIFICATION;
            } else {
                mailtype = SendMail.MailType.TFA_UPDATE_NOTIFICATION;
            }
            String appName = getServiceName(request);
            SendMail sendMail = SendMail.getNewInstance(mailtype, user.getPrimaryEmail(), dataJson);
            sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(user.getLanguage());
            sendMail.send();
            return false;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Error while sending mail for ZUID " + user.getZuid(), ex);
            return false;
        }
    }

    @Deprecated
    public static boolean checkIfUserHasTFASpecificData(User user, UserPreference up) throws IAMException {
        if (user == null || up == null) {
            return false;
        } else if (up.isUsingTFA()) {
            if (up.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_SMS) {
                try {
                    AccountsProto.Account.User.UserMobile mobile = PhoneUtil.getUserTFANumber(user);
                    return (mobile != null);
                } catch (ResourceException e) {
                    throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
                }
            } else if (up.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_SMART_PHONE) {
                return CSPersistenceAPIImpl.hasVerifiedSecretKey(user, AccountsInternalConst.TotpType.totp);
            } else if (up.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_YUBIKEY) {
                try {
                    AccountsProto.Account.User.YubikeyRegistrationData yud = (AccountsProto.Account.User.YubikeyRegistrationData) Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZUID()).GET();
                    if (yud == null) {
                        return false;
                    }
                    return true;
                } catch (ResourceException e) {
                    logger.log(Level.WARNING, "Exception occured while fetching Yubikey data", e);
                }
                return false;
            } else if (up.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_EXO) {
                return true;
            }
            return false;
        } else if (up.isUsingApp()) {
            AccountsProto.Account.User.UserDevice deviceData = (AccountsProto.Account.User.UserDevice) RestProtoUtil.GET(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true)).build());
            if (deviceData != null) {
                return true;
            }
        }

        return false;
    }

    public static boolean checkIfUserHasEXOstar(User user, int tfapref) throws IAMException {
        if (user == null) {
            return false;
        }
        if (tfapref == TFAPrefOption.ENABLE_TFA_EXO) {
            String zaid = user.getZaid();
            if (zaid == null) {
                return false;
            }
            Accounts.PropertiesURI propuri = Accounts.getPropertiesURI(zaid, user.getZUID(), "IAM_EXO_PROPERTY");
            AccountsProto.Account.User.Properties prop = (AccountsProto.Account.User.Properties) RestProtoUtil.GET(propuri);
            if (isValid(prop)) {
                String tem = prop.getPropValue();
                return tem.equals("true");
            }
        }
        return false;
    }

    public static String getCurrentLogoutURL(HttpServletRequest request, String serviceName, String serviceUrl) {
        StringBuilder logoutURL = new StringBuilder(request.getServerName().startsWith("accounts-sac")
                ? (String) AccountsConfiguration.ACCOUNTS_SERVER_URL.getValue()
                : getCurrentIAMServerURL(request)
        ).append("/logout?servicename=").append(serviceName);

        if (IAMUtil.isValid(serviceUrl)) {
            try {
                serviceUrl = URLEncoder.encode(serviceUrl, AccountsConstants.CharacterEncoding.UTF_8.getValue());
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while encoding serviceurl for logout url", e);
            }
            logoutURL.append("&serviceurl=").append(serviceUrl);
        }

        return logoutURL.toString();
    }
}
