/*
 * Static helpers for an on-premise accounts server. They decrypt prefixed configuration values,
 * upload an app's templates and i18n message files, create org accounts from a YAML file, answer a
 * role-management permission check, and read a scheduled task's next run time from the database.
 * createOrgAdmin and getOrgAdminZoid share the static org map. The first caches each created
 * account's id under "zoid"; the second reuses that value or, if it is absent, resolves the admin
 * from the admin YAML file and caches it. Most failures are logged rather than thrown, so callers
 * get back their input, a silent return or a fallback time.
 */
package com.zoho.accounts.onprem.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.onprem.internal.AccountsService;
import com.zoho.ear.encryptagent.EncryptAgent;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

public class OnPremiseUtil {

    private static final Logger LOGGER = Logger.getLogger(OnPremiseUtil.class.getName());
    private static final String PROPERTY_FILE_EXTENSION = ".properties";
    public static final String SCHEDULER_INFO_TABLE = "task_input";
    public static final String SCHEDULER_TABLE = "taskengine_task";
    /**
     * Shared cache between createOrgAdmin and getOrgAdminZoid; only the "zoid" key is ever read or
     * written.
     */
    private static Map<String, Object> org = new HashMap<String, Object>();


    /**
     * Expects "<prefix><label>#<cipher>". For example, "op_k1#abc" gives label "k1" and cipher
     * "abc", decrypted by Util.CRYPTOAPI, while "opear_k1#abc" is decrypted by EncryptAgent. Any
     * value without '#' or with another prefix is returned unchanged, and only the part after the
     * first '#' up to the next one is used as cipher.
     */
    public static String decryptConfigurationValue(String configValue) {
        String[] valueinfo = configValue.split("#");
        String ciperText = "";
        String keyLabel = "";
        // A single part means no encryption marker, so the value passes through as is.
        if(valueinfo.length > 1) {
            String encryptinfo = valueinfo[0];

            // "opear_" does not start with "op_", so the two branches cannot both match.
            if(encryptinfo.startsWith("op_")) {
                keyLabel = encryptinfo.split("op_")[1];
                ciperText = valueinfo[1];
                try {
                    // If decryption throws, configValue keeps the original encrypted string and
                    // only a log entry records the failure.
                    configValue = Util.CRYPTOAPI.decrypt(keyLabel, ciperText);
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "", e);
                }
            } else if (encryptinfo.startsWith("opear_")) {
                keyLabel = encryptinfo.split("opear_")[1];
                ciperText = valueinfo[1];
                try {
                    configValue = EncryptAgent.getInstance().decrypt(keyLabel, ciperText, null, false);
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while decrypting cipher using EAR", e);
                }
            }

        }
        return configValue;
    }

    /**
     * Hands every entry of the directory to populateCustomTemplates for the app. Exceptions are
     * logged and never rethrown, so callers cannot tell success from failure.
     */
    public static void populateServiceSpecificTemplates(String appName, String filepath) {
        LOGGER.log(Level.INFO," ---  Template upload started ---  AppName is {0} and filepath is {1}",new Object[]{appName, filepath});
        try {
            File screenDir = new File(filepath);
            File files[] = screenDir.listFiles();
            // listFiles returns null when the path is not a readable directory, so nothing is
            // uploaded.
            if(files == null){
                LOGGER.log(Level.WARNING, "Invalid Template Directory  : {0}" , screenDir);
                return;
            }
            com.zoho.accounts.internal.util.Util.populateCustomTemplates(files, appName);
            LOGGER.log(Level.INFO," ---  Template upload completed --- ");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, " Exception while uploading templates ::: " , e);
        }
    }

    /**
     * Makes sure an app account for appName exists under "referenceaccount", creating one with the
     * app name as both app and screen name if needed. It then reads each ".properties" file whose
     * name contains "MessageResources" and upserts its language and every key/value pair through
     * POSTonPUT. Any exception stops the remaining files and is only logged.
     */
    public static void populatei18nFiles(String appName, String filepath) {
        LOGGER.log(Level.INFO, " --- i18n files upload started ---  AppName is {0} and filepath is {1}", new Object[]{appName, filepath});
        try {
            File i18nfilesDir = new File(filepath);
            File[] files = i18nfilesDir.listFiles();
            if (files == null) {
                LOGGER.log(Level.WARNING, "Invalid files Directory  : {0}", i18nfilesDir);
                return;
            }
            AccountsProto.Account.AppAccount appaccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI("referenceaccount", "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, appName)).build());
            // A null GET result means no app account matches the name yet.
            if (appaccount == null) {
                AccountsProto.Account.AppAccount.Builder appaccountbuilder = AccountsProto.Account.AppAccount.newBuilder().setAppName(appName).setScreenName(appName).setServiceType(AccountsConstants.OrgType.INTERNAL.getType());
                URI appaccounturi = RestProtoUtil.POST(Accounts.getAppAccountURI("referenceaccount"), appaccountbuilder.build());
                appaccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(appaccounturi);
            }
            for (File f : files) {
                if (f.getName().endsWith(PROPERTY_FILE_EXTENSION) && f.getName().contains("MessageResources")) {
                    Properties prop = new Properties();
                    InputStream in = new FileInputStream(f);
                    prop.load(in);
                    in.close();
                    // The language code is the file name up to its first dot, split on
                    // underscores, with the parts after the first joined by hyphens. For example,
                    // "MessageResources_en_US.properties" gives ["MessageResources","en","US"] and
                    // so "en-US". A file with no underscore gives "".
                    String[] split = f.getName().split("\\.")[0].split("_");
                    String langcode = "";
                    for (int i = 1; i < split.length; i++) {
                        langcode = i == 1 ? split[i] : langcode + "-" + split[i];
                    }
                    // The language entry is upserted first; each key below is then written under
                    // that same language code.
                    RestProtoUtil.POSTonPUT(Accounts.getLangURI("referenceaccount", "_@DOUBLE_SLASH@", langcode).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, appName)).build(),
                            AccountsProto.Account.AppAccount.Lang.newBuilder().setLanguageCode(langcode).build());

                    Set<Object> set = prop.keySet();
                    Iterator<Object> itr = set.iterator();
                    while (itr.hasNext()) {
                        // Keys loaded by Properties from a file are Strings, so this cast holds.
                        // Each key costs one request.
                        String key = (String) itr.next();
                        RestProtoUtil.POSTonPUT(Accounts.getI18nURI("referenceaccount", "_@DOUBLE_SLASH@", langcode, key).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, appName)).build(),
                                AccountsProto.Account.AppAccount.Lang.I18n.newBuilder().setI18NAttributeName(key).setI18NAttributeValue(prop.getProperty(key)).build());
                        LOGGER.log(Level.FINE, "Added/Modified Pair key : {0} value : {1} ", new Object[]{key, prop.getProperty(key)});
                    }
                }
            }
            LOGGER.log(Level.INFO, " ---  i18n file upload completed --- ");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error in updating property file ::: ", e);
        }
    }

    /**
     * Reads a YAML map whose "User" list holds one map per user, with first_name and screen_name
     * required. Optional entries are password (with one_time_password), email_id (with
     * is_verified) and user_role. For each user an ORG account is posted and the returned account
     * id is cached in org. A missing required field or a wrong type ends the whole run in the
     * catch block, which only logs.
     */
    public static void createOrgAdmin(String filePath) {
        try {
            AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder();
            InputStream inputStream = new FileInputStream(new File(filePath));
            Yaml yaml = new Yaml();
            HashMap<String, List<HashMap<String, Object>>> userMap = (HashMap<String, List<HashMap<String, Object>>>) yaml.load(inputStream);
            // A file without a "User" key yields null here, and the loop fails at once.
            List<HashMap<String, Object>> users = userMap.get("User");
            for (HashMap<String, Object> user : users) {
                userBuilder.setFirstName(user.get("first_name").toString());
                userBuilder.addScreenName(AccountsProto.Account.User.ScreenName.newBuilder().setScreenName(user.get("screen_name").toString()).setIsLoginName(true));
                if (user.containsKey("password")) {
                    AccountsProto.Account.User.Password.Builder passwordBuilder = AccountsProto.Account.User.Password.newBuilder();
                    passwordBuilder.setPassword(user.get("password").toString());
                    if (user.containsKey("one_time_password")) {
                        // SnakeYAML loads unquoted true/false as Boolean and plain numbers as
                        // Integer; a quoted value would fail these casts.
                        passwordBuilder.setIsOneTimePassword((Boolean) user.get("one_time_password"));
                    }

                    userBuilder.setPassword(passwordBuilder);
                }
                if (user.containsKey("email_id")) {
                    AccountsProto.Account.User.UserEmail.Builder emailBuilder = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(user.get("email_id").toString());
                    if (user.containsKey("is_verified")) {
                        emailBuilder.setIsVerified((Boolean) user.get("is_verified"));
                    }
                    userBuilder.addUserEmail(emailBuilder);
                }
                // Default role when the file does not give one
                int userRole = 2;
                if (user.containsKey("user_role")) {
                    userRole = (Integer) user.get("user_role");
                }
                userBuilder.setUserRole(userRole);
                AccountsProto.Account.Builder accountBuilder = AccountsProto.Account.newBuilder().setAccountType(AccountsConstants.AccountType.ORG.name()).addUser(userBuilder);
                URI uri = RestProtoUtil.POST(Accounts.getAccountURI().addAttribute("domain.restriction.validated", "true"), accountBuilder.build());
                // Overwritten for each user, so after several users the cache holds the last
                // created account's id.
                org.put("zoid", uri.getIdentifier("account"));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "###Failed to create users###", e);
        }
    }

    /**
     * Returns the cached org id if present. Otherwise it takes email_id from the first user in
     * AccountsService.iam_ORG_ADMIN_FILE, looks that user up through Util.USERAPI, parses its zaid
     * as a long and caches it. If the file read fails, the email stays null and the lookup is
     * still attempted with it.
     */
    public static long getOrgAdminZoid() throws IAMException {
        if (!org.containsKey("zoid")) {
            String orgAdminEmail = null;
            try {
                HashMap<String, List<HashMap<String, Object>>> userMap = (HashMap<String, List<HashMap<String, Object>>>) new Yaml().load(new FileInputStream(new File(AccountsService.iam_ORG_ADMIN_FILE)));
                orgAdminEmail = userMap.get("User").get(0).get("email_id").toString();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "###Failed to get Admin emailId##", e);
            }
            long ZOID = Long.parseLong(Util.USERAPI.getUser(orgAdminEmail).getZaid());
            org.put("zoid", ZOID);
        }
        // The cache may hold whatever getIdentifier returned or a Long, so the value goes through
        // its string form before parsing.
        return Long.parseLong(org.get("zoid") + "");
    }
    
    
    /**
     * Whether this accounts server runs on its own rather than inside another product
     * ("standalone.iam", on unless set).
     */
    public static boolean isStandAloneIAM() {
        return com.zoho.accounts.AccountsConfiguration.getConfigurationTyped("standalone.iam", Boolean.TRUE); //No I18N
    }

    /**
     * Whether the user may add, assign and remove the role of the service: the user is a service
     * admin (holds the service's IAMServiceAdmin system role), and the role is not the accounts
     * administrator's.
     */
    public static boolean isUserAllowedToManageRoles(long zuid, String serviceName, String roleName) throws IAMException {
        // Rejects the administrator role name (case-insensitive) and invalid service names before
        // making any remote call.
        if ("IAMAdmininistrator".equalsIgnoreCase(roleName) || !Util.isValid(serviceName)) { //No I18N
            return false;
        }
        // Permission rests only on whether this GET finds the user's IAMServiceAdmin system role
        // for the service; null means it is not held.
        Object role = RestProtoUtil.GET(com.zoho.accounts.AppResource.getUserSystemRolesURI(serviceName, "IAMServiceAdmin", zuid)); //No I18N
        return role != null;
    }

    /**
     * Joins task_input to taskengine_task on SCHEDULE_ID = TASK_ID, filters by task name, and
     * returns the first row's SCHEDULE_TIME as epoch milliseconds. With no row or any exception it
     * returns now plus one day, e.g. 1,000,000 ms becomes 87,400,000 ms.
     */
    public static long getSchedulerExecutionTime(String taskName) throws Exception {
        try {
            Persistence pers = (Persistence) BeanUtil.lookup("Persistence", "iamdb");
            SelectQuery sql = new SelectQueryImpl(Table.getTable(SCHEDULER_INFO_TABLE));
            sql.addSelectColumn(Column.getColumn(SCHEDULER_INFO_TABLE, "SCHEDULE_TIME"));
            sql.addSelectColumn(Column.getColumn(SCHEDULER_INFO_TABLE, "INSTANCE_ID"));
            sql.addSelectColumn(Column.getColumn(SCHEDULER_INFO_TABLE, "SCHEDULE_ID"));
            com.adventnet.ds.query.Criteria cr2 = new com.adventnet.ds.query.Criteria(Column.getColumn(SCHEDULER_TABLE, "TASK_NAME"), taskName, Criteria.Comparator.EQUALS.getOperatorType());
            sql.setCriteria(cr2);

            com.adventnet.ds.query.Criteria cr1 = new com.adventnet.ds.query.Criteria(Column.getColumn(SCHEDULER_INFO_TABLE, "SCHEDULE_ID"), Column.getColumn(SCHEDULER_TABLE, "TASK_ID"), Criteria.Comparator.EQUALS.getOperatorType());
            Join jn = new Join(SCHEDULER_INFO_TABLE, SCHEDULER_TABLE, cr1, 1);

            sql.addJoin(jn);

            DataObject dob = pers.get(sql);
            Iterator<Row> rows = dob.getRows(SCHEDULER_INFO_TABLE);

            // No ordering is set on the query, so with several matching rows the first one
            // returned is used.
            if (rows != null && rows.hasNext()) {
                Row row = rows.next();
                Timestamp t = (Timestamp) row.get("SCHEDULE_TIME");
                return t.getTime();

            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception while getting next AD scheduler execution time",e);
        }
        // Fallback adds TimeUnit.DAYS.toMillis(1) = 86,400,000 ms to the current time.
        return (System.currentTimeMillis()+TimeUnit.DAYS.toMillis(1));
    }
}
