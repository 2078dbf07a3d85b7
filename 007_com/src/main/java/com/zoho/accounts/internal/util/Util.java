package com.zoho.accounts.internal.util;

import com.adventnet.collaboration.Collaboration;
import com.adventnet.ds.query.Column;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.zoho.Main;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.actions.oauth2.OAuthUserAction;
import com.zoho.accounts.actions.unauth.SignUp;
import com.zoho.accounts.handler.ZIDGenerationHandler;
import com.zoho.accounts.internal.AccessTokenGenerator;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.AuditUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.mail.CustomSMTPViaMail360;
import com.zoho.accounts.mail.SendSMTPMail;
import com.zoho.accounts.phone.PhoneBridgeImplementation;
import com.zoho.conf.Configuration;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.CaseInsensitiveKeyMap;
import com.zoho.resource.Criteria;
import com.zoho.resource.Transferer;
import com.zoho.resource.internal.ExtendedDBFunctionsHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Util {

    private static CaseInsensitiveKeyMap<String, AppResourceProto.App> appMap = null;
    private static final Logger LOGGER = Logger.getLogger(Util.class.getName());
    private static String ipAddress = "localhost";

    // Pre-compiled regex patterns for input validation
    public static final Pattern STARTS_WITH_PATTERN = Pattern.compile("^[\\p{L}\\p{M}\\p{N}](.)*");
    public static final Pattern ENDS_WITH_PATTERN = Pattern.compile("(.)*[\\p{L}\\p{M}\\p{N}]$");
    /**
     * Allows letters, marks and digits in any script, plus '_' and '.'.
     */
    public static final Pattern USERNAME_VALID_CHARS = Pattern.compile("^[\\p{L}\\p{M}\\p{N}_.]+$");
    /**
     * Matches any two adjacent characters drawn from '.' and '_', e.g. "a._b" or "a__b".
     */
    public static final Pattern CONTINUE_DOTS_PATTERN = Pattern.compile("(.)*([._][._])+(.)*");
    /**
     * ASCII-only counterpart of USERNAME_VALID_CHARS.
     */
    public static final Pattern VALID_CHARS_PATTERN = Pattern.compile("^[A-Za-z0-9_.]+$");
    public static final Pattern ONLY_NUMBERS_PATTERN = Pattern.compile("^[0-9]+$");
    public static final Pattern SIMPLE_STRING_PATTERN = Pattern.compile("^([A-Za-z0-9_.:\\-]+)$");
    // Matches strings containing $ or # followed by arithmetic operations (e.g., ${123+456}, #{100-20}, etc.)
    public static final Pattern ARITHMETIC_EXPRESSIONS_PATTERN = Pattern
            .compile("[\\$#]\\{\\s*\\d+(\\s*[\\+\\-\\*\\/\\%]\\s*\\d+)*\\s*\\}");
    private static Map<String, String> jscssMap = null;
    private static final String JS_TEMPLATE = "<script type='text/javascript' src='$SRC_URL'></script>";
    private static final String CSS_TEMPLATE = "<link href='$SRC_URL' rel='stylesheet' type='text/css' />";
    public static final String COMPRESSED_FILES = "compressed";
    public static final String LOCAL_FILES = "local";
    public static final String MAIL_SUBJECT = "mail_subject";
    private static Map<String, String> templateSubjectCache = null;
    private static List<String> iamServiceDomains = null;
    private static List<String> orgInfodisabledServices = null;
    private static List<String> customInfodisabledServices = null;
    private static HashMap<String, String> statesListInFormat = null;
    private static Criteria tempSessionTokenCriteria = null;
    private static Set<String> reservedUsernames = new HashSet<>(0);
    private static AccessTokenGenerator campaignsAccesstokenGenerator = null;
    private static String linkedAccountsUrl = null;
    private static final String OLD_IAMTMT = "_iamtmt";

    public static String encode(String input) {
        String outPut = null;
        try {
            // Null input becomes the literal text "null". If encoding throws, null is returned.
            outPut = (input == null) ? "null" : URLEncoder.encode(input, "UTF-8");
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
        return outPut;
    }

    public static String encodeSafe(String input) {
        // The config flag switches to the UTF-8 encode above.
        if ("true".equals(AccountsConfiguration.getConfiguration("disable.encode.catalina", "false"))) {
            return encode(input);
        }
        String outPut = null;
        try {
            org.apache.catalina.util.URLEncoder unc = new org.apache.catalina.util.URLEncoder();
            // Unlike encode, this encoder uses the platform default charset, so the output can
            // differ between hosts.
            outPut = (input == null) ? "null" : unc.encode(input, Charset.defaultCharset());
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
        return outPut;
    }

    /*
     * Encodes the string with Catalina's default URL encoder; returns the input
     * unchanged if encoding fails.
     */
    public static String encodeUnsafeCharacters(String input) {
        try {
            return org.apache.catalina.util.URLEncoder.DEFAULT.encode(input,Charset.forName("UTF-8"));
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot encode the string: " + input, e);
            return input;
        }

    }
    
    private static boolean installed = false;

    /**
     * Synchronized so concurrent callers run the installation one at a time.
     */
    public static synchronized void install(boolean groupResourceSpaces) throws Exception {
        LOGGER.info("@@@@@ Going to intall Accounts !!! @@@@@");
        long start = System.currentTimeMillis();
        Collaboration collab = (Collaboration) BeanUtil.lookup("CollaborationBean");
        if (groupResourceSpaces) {
            // SYSTEM comes first so the main space is reserved before the other spaces are
            // associated with it.
            String[] resourceSpaces = new String[] { AccountsService.Space.SYSTEM.getDefaultValue(), AccountsService.Space.IAMDB.getDefaultValue(), AccountsService.Space.AUDIT.getDefaultValue(), AccountsService.Space.ARMAGENTFAILEDDATA.getDefaultValue(), AccountsService.Space.PERSONALGROUP.getDefaultValue(), AccountsService.Space.CLOSEDACCOUNT.getDefaultValue(), AccountsService.Space.IAMSUB.getDefaultValue() };
            createSpace(collab, groupResourceSpaces, AccountsService.Space.SYSTEM.getDefaultValue(), new ArrayList(Arrays.asList(resourceSpaces)));
            collab.reserveDataSpace(AccountsService.Space.CLIENT.getDefaultValue());
            createServiceOrg(collab, groupResourceSpaces);
            createOAuthSpace(collab);
        }
        else {
            createSpace(collab);
        }
        associateServiceOrg(collab);
        collab.associateDataSpaceName(AccountsService.Space.PERSONALGROUP.getDefaultValue(), AccountsConstants.PERSONAL_GROUP_SPACE, new String[] {});
        collab.associateDataSpaceName(AccountsService.Space.CLOSEDACCOUNT.getDefaultValue(), AccountsConstants.CLOSED_ACCOUNT, new String[] {});
        File confDir = new File(Main.getConfPath() + "/Accounts/data");
        // The password is randomised only on non-on-premise production setups. It must happen
        // before populateData reads the data directory.
        if(!com.adventnet.iam.internal.Util.isOnPremise() && Configuration.getBoolean("production")) {
            updateAdminPasswordOnCloud(confDir.getAbsolutePath());
        }
        // Data is loaded before caches are cleared, so the reloaded configuration reflects the new
        // rows.
        populateData(confDir);
        clearConfigurations();
        populateDCDatas();
        // Keys are created only after data population and cache reset.
        createRSAKeysForOAuth(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID());
        // Reached only when no earlier step threw, because install lets exceptions propagate.
        setInstalled(true);
        LOGGER.log(Level.INFO, "@@@@@ Accounts installation completed !!! Completed in {0}ms. @@@@@", System.currentTimeMillis() - start);
    }
    
    private static void updateAdminPasswordOnCloud(String absolutePath) throws Exception {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(absolutePath + "/system/org.xml"));
            XPath xpath = XPathFactory.newInstance().newXPath();
            // Selects every element whose password attribute contains the default value. Only the
            // first match is replaced.
            NodeList nodes = (NodeList) xpath.evaluate("//*[contains(@password, 'admin@123')]", doc, XPathConstants.NODESET);
            if (nodes.getLength() > 0) {
                Node node = nodes.item(0).getAttributes().getNamedItem("password");
                if (node != null) {
                    node.setNodeValue(getSecureRandomString());
                    Transformer xformer = TransformerFactory.newInstance().newTransformer();
                    // The change is written back to org.xml before populateData loads it, so the
                    // random password is what gets persisted.
                    xformer.transform(new DOMSource(doc), new StreamResult(new File(absolutePath +"/system/org.xml")));

                    // Save admin password in a specific folder
                    File saveToPath = new File(System.getProperty("user.home")+"/adminPassword");
                    saveToPath.mkdir();
                    // A copy of the rewritten file is kept under the user's home directory,
                    // because this is the only record of the generated password.
                    xformer.transform(new DOMSource(doc), new StreamResult(new File(saveToPath +"/org.xml")));
                }
            }
        } catch (Exception e) {
            // Any failure leaves org.xml untouched, so the default password is loaded.
            LOGGER.log(Level.SEVERE, "@@@@@ Admin Password is not updated to a random one. Will remain as the default", e);
        }
    }
    
    private static String getSecureRandomString() {
        SecureRandom random = new SecureRandom();
        String characters = "abcdefghijklmnopqrstuv0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder randomString = new StringBuilder();
        // Sixteen characters, each drawn uniformly from the 58-symbol alphabet above.
        for (int i = 0; i < 16; i++) {
            randomString.append(characters.charAt(random.nextInt(characters.length())));
        }
        return randomString.toString();
    }

    private static void createSpace(Collaboration collab) throws Exception {
        for (AccountsService.Space sp : AccountsService.Space.values()) {
            try {
                // Existing spaces are left as they are, so repeated runs only reserve the missing
                // ones.
                if (!collab.dataSpaceExists(sp.getDefaultValue())) {
                    collab.reserveDataSpace(sp.getDefaultValue(), sp.getClusterName().getDBName());
                }
            }
            catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception for Dataspace ...." + sp.getDefaultValue(), e);
                // A failure on a space in the Default cluster aborts installation. Failures on
                // other clusters are logged and skipped.
                if (sp.getClusterName() == AccountsService.DBClusters.Default) {
                    throw e;
                }
            }
        }
    }

    private static void createSpace(Collaboration collab, boolean groupResourceSpaces, String mainSpace, List<String> resourceSpaces) throws Exception {
        for (String resourceSpace : resourceSpaces) {
            // When grouping, the main space itself is reserved and every other space is associated
            // with it by name. Matching is case-insensitive. Spaces are handled in list order.
            if (groupResourceSpaces && !resourceSpace.equalsIgnoreCase(mainSpace)) {
                LOGGER.log(Level.INFO, "Associating Dataspace `{0}` with `{1}` ....", new Object[] { resourceSpace, mainSpace });
                collab.associateDataSpaceName(mainSpace, resourceSpace, new String[] {});
            }
            else {
                LOGGER.log(Level.INFO, "Creating Dataspace `{0}` ....", resourceSpace);
                // Without grouping, every listed space gets its own reservation.
                collab.reserveDataSpace(resourceSpace);
            }
        }
    }

    public static void createServiceOrg(Collaboration collaboration, boolean groupResourceSpaces) throws Exception {
        LOGGER.info("Going to reserve Service Org Dataspaces...");
        List<String> spaces = new ArrayList<>();
        for (AccountsService.Space sp : AccountsService.Space.values()) {
            if (sp.isServiceOrg()) {
                spaces.add(sp.getDefaultValue());
            }
        }
        createSpace(collaboration, groupResourceSpaces, AccountsService.Space.SERVICEORG1.getDefaultValue(), spaces);
        LOGGER.info("Going to associate Service Org ZAIDs to Dataspace...");
    }

    public static void createOAuthSpace(Collaboration collaboration) throws Exception {
        LOGGER.info("Going to reserve OAuth Dataspaces...");
        List<String> spaces = new ArrayList<>();
        for (AccountsService.Space sp : AccountsService.Space.values()) {
            if (sp.getClusterName().equals(AccountsService.DBClusters.OAuth)) {
                spaces.add(sp.getDefaultValue());
            }
        }
        // OAuth spaces are always grouped under OAUTH_SPACE, whatever flag install received.
        createSpace(collaboration, true, AccountsService.Space.OAUTH_SPACE.getDefaultValue(), spaces);
        LOGGER.info("Going to associate all OAuth spaces to oauth external Dataspace...");
    }
    
    public static void associateServiceOrg(Collaboration collaboration) throws Exception {
        for (AccountsConstants.OrgType sot : AccountsConstants.OrgType.values()) {
            AccountsInternalConst.OrgTypeDetail orgDetails = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgTypeForDbSpace(sot);
            // Child orgs and org types without details are skipped. A failed association is logged
            // with its zaid and the loop continues.
            if (orgDetails != null && !orgDetails.isChildorg()) {
                String zaid = orgDetails.getZaid();
                try {
                    collaboration.associateDataSpaceName(ServiceOrgUtil.getResourceSpace(sot.getType()), zaid, new String[] {});
                }
                catch (Exception e) {
                    LOGGER.log(Level.WARNING, zaid, e);
                }
            }
        }
        LOGGER.info("Service Org ZAIDs / Dataspace installation completed.");
    }

    public static void createRSAKeysForOAuth(String spaceId) {
        try {
            List<OAuthResourceProto.OAuthAppGroup.OAuthKeyPair> oauthkeys = OAuthDBUtil.getOAuthKeyPair(spaceId);
            // Any non-null result, including an empty list, counts as keys already existing, and
            // nothing is created.
            if (oauthkeys != null) {
                return;
            }
            for (int i = 0; i < 2; i++) {
                // The long literal makes the final multiplication long. i=0 gives 30 days =
                // 2,592,000,000 ms and i=1 gives 40 days = 3,456,000,000 ms, which is past the int
                // range.
                long expiresIn = ((30 + (i * 10)) * 24 * 60 * 60 * 1000L);
                OAuthDBUtil.createRSAKeys(spaceId, expiresIn);
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while creating rsa keys for spaces ", e);
        }
    }

    public static void clearConfigurations() {
        AuditUtil.setDisableResourcePattern(null);
        CSUtil.clearStatement();
        AccountsConfiguration.clearConfiguration();
        AppConfiguration.clearAllConfiguration();
        // Configuration is re-read right after both configuration caches are cleared, before the
        // dependent caches below are reset.
        initAccountsConf();
        // re-init registration ips
        SignUp.refreshRegistrationIPS();
        appMap = null;
        iamServiceDomains = null;
        OAuthScope.clearScopeCache();
        OAuthMobileSSOUtil.clearMobileAudienceCache();
        UserAuditTaskRunnableUpdater.clearDisabledAccountAuditZIDPatternCache();
        AccountsSetup.getInstance().clearCache();
        CSUtil.clearSoidTypeCache();
        IAMUtil.clearOrgTypeCache();
        MemCacheInternalUtil.initConstants();
        SendSMTPMail.reInitSMTPProperties();
        PhoneBridgeImplementation.clearClientIDCache();
        OAuthUserAction.clearPublicCertificates();
        CustomSMTPViaMail360.clearClientIDCache();
    }

    private static File screenDir = null;

    public static void populateApp(File root, String appName) {
        // root must be a readable directory, since listFiles returns null otherwise.
        File[] files = root.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                populateApp(f, appName);
            }
            if (f.getName().endsWith(".xml")) {
                try {
                    ZIDGenerationHandler.setSuspension(Boolean.TRUE);
                    // re populating configuration
                    DataObject dObj = Xml2DoConverter.transform(f.toURI().toURL(), false);
                    Iterator<Row> confRows = dObj.getRows(AppResource.RESOURCE.CONFIGURATION.sqlname(), new com.adventnet.ds.query.Criteria(Column.getColumn(AppResource.RESOURCE.APP.sqlname(), AppResource.RESOURCE.APP.APP_NAME.column()), appName, 0, false));
                    AppResource.ConfigurationURI confURI = AppResource.getConfigurationURI(appName);
                    while (confRows.hasNext()) {
                        Row cnfRow = confRows.next();
                        try {
                            AppResourceProto.App.Configuration.Builder cnB = AppResourceProto.App.Configuration.newBuilder().mergeFrom(DBUtil.getMessage(AppResource.RESOURCE.CONFIGURATION.table(), cnfRow, confURI, null));
                            // Each configuration row is posted on its own, so one bad row is
                            // logged and the rest still go through.
                            confURI.POST(cnB.build());
                        }
                        catch (Exception resEx) {
                            LOGGER.log(Level.SEVERE, null, resEx);
                            LOGGER.log(Level.SEVERE, "Exception row :: {0}", cnfRow);
                        }
                    }
                    Iterator<Row> appRoleRows = dObj.getRows(AppResource.RESOURCE.ROLE.sqlname(), new com.adventnet.ds.query.Criteria(Column.getColumn(AppResource.RESOURCE.APP.sqlname(), AppResource.RESOURCE.APP.APP_NAME.column()), appName, 0, false));
                    List<AppResourceProto.App.Role> roles = new ArrayList<>();
                    while (appRoleRows.hasNext()) {
                        Row roleRow = appRoleRows.next();
                        AppResourceProto.App.Role.Builder roleB = AppResourceProto.App.Role.newBuilder();
                        roleB.setZarid((String) roleRow.get(AppResource.RESOURCE.ROLE.ZARID.column())).setRoleName((String) roleRow.get(AppResource.RESOURCE.ROLE.ROLE_NAME.column()));
                        roles.add(roleB.build());
                    }
                    // All roles for the app are posted in a single call, and only when at least
                    // one was found.
                    if (roles.size() > 0) {
                        AppResource.getRoleURI(appName).POST(roles.toArray(new AppResourceProto.App.Role[roles.size()]));
                    }
                }
                catch (Exception e) {
                    LOGGER.log(Level.SEVERE, null, e);
                }
            }
        }
    }

    public static void populateData(File root) throws Exception {
        // root must be a readable directory, since listFiles returns null otherwise.
        File[] files = root.listFiles();
        // When a directory holds a "files.list", only the files it names are loaded, in its order,
        // and unlisted files are skipped. The loop still walks the original array, because the new
        // array is only assigned to the variable.
        for (File f : files) {
            if (f.getName().endsWith("files.list")) {
                LOGGER.log(Level.INFO, "Ordered List of Files available : {0}", f.getName());
                files = getOrderedFileList(f.getAbsolutePath(), f.getParentFile().getAbsolutePath()).toArray(new File[0]);
            }
        }
        for (File f : files) {
            if (f.isDirectory()) {
                populateData(f);
            }
            if (f.getName().endsWith(".xml")) {
                try {
                    DataObject dObj = Xml2DoConverter.transform(f.toURI().toURL(), false);
                    dObj = new AccountsDataObject(dObj);
                    // Suspension is switched on only around the persistence steps. The finally
                    // block switches it off again, even when a file fails, so the next file starts
                    // from a known state.
                    ZIDGenerationHandler.setSuspension(Boolean.TRUE);
                    ExtendedDBFunctionsHandler.applyExtendedDBFunctions(Transferer.Method.POST, dObj);
                    // The parent folder name is passed along with the data, e.g. "system" for
                    // files under system/.
                    DBUtil.addToPersistence(f.getParentFile().getName(), dObj);
                    ExtendedDBFunctionsHandler.applyExtendedDBPostActionFunctions(Transferer.Method.POST, dObj, null);
                }
                catch (Exception e) {
                    // A failing file is logged and skipped, and the remaining files are still
                    // loaded.
                    LOGGER.log(Level.SEVERE, null, e);
                }
                finally {
                    ZIDGenerationHandler.setSuspension(Boolean.FALSE);
                }
            }
        }
    }

    /**
     * Reads a UTF-8 list of file names, one per line, and returns them in listed order as files
     * under path.
     */
    public static List<File> getOrderedFileList(String listFileName, String path) {
        BufferedReader reader = null;
        FileInputStream fis = null;
        try {
            List<File> orderedFileList = new ArrayList<>();
            fis = new FileInputStream(listFileName);
            reader = new BufferedReader(new InputStreamReader(fis, AccountsConstants.CharacterEncoding.UTF_8.getValue()));
            String line;
            // Reading stops at the first empty line as well as at end of file, so any entries
            // after a blank line are ignored.
            while ((line = reader.readLine()) != null && line.length() > 0) {
                // Each entry is resolved against the directory holding the list file. An entry may
                // name a subdirectory, which populateData then recurses into.
                orderedFileList.add(new File(path + "/" + line));
            }
            // Returns null rather than an empty list when the list has no entries or reading
            // fails, so callers must handle null.
            if (orderedFileList.size() > 0) {
                return orderedFileList;
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, null, e);
        }
        finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            }
            catch (Exception re) {
                LOGGER.log(Level.FINE, null, re);
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            }
            catch (Exception re) {
                LOGGER.log(Level.FINE, null, re);
            }
        }
        return null;
    }

}
