/*
 * Supplies the on-premise versions of the accounts setup hooks. Photo files go through PhotoUtil
 * unless the "enable.file.storage" setting is on, and encryption switches between EncryptAgent and
 * CryptoUtil on the "enable.ear" setting. Mail goes through a replaceable provider, and template
 * tables are created on demand. Many hosted-only hooks are left as no-ops or return fixed values.
 * Settings are read again on each call with a default of false, so a changed setting takes effect
 * on the next call.
 */
package com.zoho.accounts.onprem.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.CryptoUtil;
import com.adventnet.persistence.DataAccess;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.ClientPortalCSPHeader;
import com.zoho.accounts.internal.ContentSecurityPolicyHeader;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OneTimeJob;
import com.zoho.accounts.internal.ZohoCSPHeader;
import com.zoho.accounts.internal.portal.ClientPortalDataHandler;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.mail.MailServiceProvider;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.onprem.internal.OnPremZohoDataHandler;
import com.zoho.accounts.onprem.internal.conf.IAMKEKProvider;
import com.zoho.accounts.onprem.internal.util.PhotoUtil;
import com.zoho.accounts.onprem.mail.OnPremSendSMTPMail;
import com.zoho.ear.agent.kmsagent.util.KMSAgentConfiguration;
import com.zoho.ear.common.util.AgentConfiguration;
import com.zoho.ear.encryptagent.EncryptAgent;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.ResourceMetaDataUtil;
import com.zoho.resource.ResourceProto;
import com.zoho.resource.TemplateTableInterface;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class OnPremiseAccountsSetup extends AccountsSetup {

    private static final Logger LOGGER = Logger.getLogger(OnPremiseAccountsSetup.class.getName());

    /**
     * Starts as the SMTP sender and can be replaced through setMailServiceProviderInstance;
     * sendMail always uses whatever instance is current at call time.
     */
    private MailServiceProvider mailServiceProvider = new OnPremSendSMTPMail();
    /**
     * Returns null when file storage is enabled, so callers such as getDFileBytes must handle a
     * null stream.
     */
    public InputStream getDFile(String size) throws Exception {

        InputStream photoStream = null;
        if(!(boolean)AccountsConfiguration.getConfigurationTyped("enable.file.storage",false)) {
            photoStream = PhotoUtil.getPhoto(size);
        }
        return photoStream;

    }

    /**
     * When file storage is enabled the stream is not read and the result is false.
     */
    public boolean addDFile(String size, InputStream faviconPhoto) {

        boolean isPhotoAdded = false;
        if(!(boolean)AccountsConfiguration.getConfigurationTyped("enable.file.storage",false)) {
            isPhotoAdded = PhotoUtil.addPhoto(size, faviconPhoto);
        }
        return isPhotoAdded;
    }

    /**
     * Wraps the bytes without copying them and delegates to the stream overload; a null array
     * throws NullPointerException in the ByteArrayInputStream constructor.
     */
    public boolean addDFile(String size, byte[] faviconPhoto) {

        InputStream photoStream = new ByteArrayInputStream(faviconPhoto);
        return addDFile(size, photoStream);
    }

    /**
     * The flag is checked once for the whole list, and each name then goes to the single-file
     * delete, which checks it again. Per-file results are dropped, and a null list throws only
     * when storage is off.
     */
    public void deleteDFile(ArrayList<String> fileList) {

        if(!(boolean)AccountsConfiguration.getConfigurationTyped("enable.file.storage",false)) {
            for (String fileName : fileList) {
                deleteDFile(fileName);
            }
        }
    }

    public void addPublicContent(String serverName, String url, String contentType, byte bout[]) {
    }


    public void logoutWMS(String ZUID, String ticket) {
    }

    /**
     * Both WMS script hooks return fixed placeholder values: an empty URL here and the text {} for
     * the integrity value.
     */
    public String getWMSJSUrl(HttpServletRequest request) {
        return "";
    }

    public String getWMSJSIntegrity (boolean isSRIValue) {
        return "{}";
    }

    public void setUserImage(String zid, String url) {}

    public void incrementAuditStats(String statsLabel) {}

    public void notifyLanguageChange(String ZUID, String language) {
        //Method unimplemented
    }

    /**
     * Reports false for every name, even ones PhotoUtil holds.
     */
    public boolean isDFileExist(String fileName){

        return false;

    }

    /**
     * Gives false without deleting when file storage is enabled; otherwise it returns what
     * PhotoUtil reports.
     */
    public boolean deleteDFile(String fileName) {

        boolean isDeleted = false;
        if(!(boolean)AccountsConfiguration.getConfigurationTyped("enable.file.storage",false)) {
            isDeleted = PhotoUtil.deletePhoto(fileName);
        }
        return isDeleted;
    }

    public void deleteTempDFile(String fileName) {
        //Method unimplemented
    }


    /**
     * Builds the absolute path of WEB-INF under the web app, e.g. server.home "/srv" gives
     * "/srv/webapps/iam/WEB-INF". If the property is unset, the StringBuilder constructor throws
     * NullPointerException.
     */
    public String getServerHome() {
        return new File(new StringBuilder(System.getProperty("server.home")).append(File.separatorChar)
                .append("webapps").append(File.separatorChar).append("iam").append(File.separatorChar).append("WEB-INF").toString())
                .getAbsolutePath();
    }

    /**
     * Returns null when no system property has that key.
     */
    public String appResourcesSetProperty(String appPropKey){
        return System.getProperty(appPropKey);
    }

    public void sendCustomMessage(String wmsID, String status) {
    }

    public void sendCustomMessageToSession(String wmsID, String sessionId, String status) {
    }

    /**
     * Chooses the client-portal or the standard CSP singleton, and calls init on it every time
     * this method is called.
     */
    public ContentSecurityPolicyHeader getContentSecurityPolicyHeaderInstance(){
        ContentSecurityPolicyHeader cspHeader = null;
        if(ClientPortalUtil.isClientServer()) {
            cspHeader = ClientPortalCSPHeader.getInstance();
        }else{
            cspHeader = ZohoCSPHeader.getInstance();
        }
        cspHeader.init();
        return cspHeader;
    }

    /**
     * Anonymous users are not created here; both anonymous-user hooks return null.
     */
    public Hashtable<String, String> createAnnonUser(String id){
        return null;
    }

    public Hashtable<String, Hashtable<String, String>> createAccessTokenForAnnonUsers(Hashtable<String, String> annonUser){
        return null;
    }

    public void setRedisPrimaryCacheStorage() {}

    /**
     * The query is left unchanged.
     */
    public void setindexHint(SelectQuery selectQuery){
        return ;
    }

    /**
     * Failures are logged rather than thrown, so createTemplateTables goes on with the next
     * template table.
     */
    private void templateTableInitializer(String DBname, String tableName, String tableID) {
        try {
            DataAccess.createTableInstance(tableName, tableID, null);
            LOGGER.log(Level.FINE,"table created {0} {1}",new Object[]{tableName, tableID});
        } catch(Exception e1) {
            LOGGER.log(Level.WARNING,"Exception", e1);
        }
    }

    /**
     * Any error while getting a connection or checking gives false, which leads
     * createTemplateTables to try creating the table. The connection is closed in finally either
     * way.
     */
    private boolean checkIfTableExist(String DBname, String tableName){
        Connection conn = null;
        boolean isExist = false;
        RelationalAPI rapi = RelationalAPI.getInstance();
        try {
            conn = rapi.getConnection();

            isExist = rapi.getDBAdapter().isTablePresentInDB(conn, DBname, tableName);

        } catch (Exception e1) {
            LOGGER.log(Level.WARNING,"Exception", e1);
        } finally{
            try {
                if(conn != null) {
                    conn.close();
                }
            } catch(Exception e1) {
                LOGGER.log(Level.WARNING,"Exception while setting thread local to null ", e1);
            }
        }

        return isExist;
    }

    /**
     * Gives each template-table resource a fresh instance ID and creates its child table when
     * absent. The implementation is looked up by lower-cased resource name. A single try wraps the
     * loop, so one exception stops all remaining tables.
     */
    public void createTemplateTables() {
        LOGGER.log(Level.FINE,"creating template tables");
        RESTProperties rp;
        rp = RESTProperties.getInstance("accounts");
        try{
            for(ResourceProto.ResourceMetaData rmd:ResourceMetaDataUtil.getTemplateTablesRMD().values()){
                String parentTable = rmd.getResourceName();
                Object tableClassObj = rp.getTemplateTableClassMap().get(parentTable.toLowerCase());
                if(tableClassObj!=null){
                    TemplateTableInterface tableObj= (TemplateTableInterface)tableClassObj;
                    tableObj.reInitInstanceID();
                    LOGGER.log(Level.INFO,"re inited instance ID for {0}",new Object[]{parentTable});
                    String instanceID=tableObj.getInstanceID();
                    String parentTableName = rmd.getBaseTableName();
                    // Child tables are named base_instance; a base of "T" and an instance ID "5"
                    // give "T_5".
                    String childTableName=parentTableName+"_"+instanceID;

                    // walk up to the top-level resource to resolve the space
                    while((rmd!=null)&&(rmd.hasParentResourceName())){
                        parentTable = rmd.getParentResourceName();
                        rmd = ResourceMetaDataUtil.getInstance(parentTable);
                    }
                    // Falls back to the audit space's default value when the top-level resource
                    // has no space configured.
                    String DBname = rp.getResourceSpace(parentTable, AccountsService.Space.AUDIT.getDefaultValue());
                    if(!checkIfTableExist(DBname, childTableName)) {
                        LOGGER.log(Level.WARNING,"new table create called - {0}",new Object[]{childTableName});
                        templateTableInitializer(DBname, parentTableName, instanceID);
                    }

                }else{
                    LOGGER.log(Level.WARNING,"TemplateTableInterface object is null for {0}",new Object[]{parentTable});
                }
            }
        }catch(Exception e){
            LOGGER.log(Level.WARNING,"Exception in create template table",e);
        }
    }

    /**
     * EAR is set up only for standalone IAM with "enable.ear" true. It sets the KMS master key
     * provider class and puts the agent in standalone mode, and errors are only logged.
     */
    public void initializeEAR() {
        try {
            if(OnPremiseUtil.isStandAloneIAM() && Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.ear", "false"))) {
                KMSAgentConfiguration.setKMSMasterInterfaceClass(IAMKEKProvider.getKEKProviderClassName());
                AgentConfiguration.setStandAloneMode(true);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING,"Exception while initializing EAR", e);
        }
    }

    /**
     * With EAR on, EncryptAgent encrypts with a null third argument and any exception propagates.
     * Otherwise CryptoUtil is used with the same key label and searchable flag.
     */
    @Override
    public String encrypt(String keyLabel, String plainText,boolean isSearchable) throws Exception {
        if(Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.ear", "false"))) {
            return EncryptAgent.getInstance().encrypt(keyLabel,plainText,null,isSearchable);
        }
        return CryptoUtil.encrypt(keyLabel,plainText,isSearchable);
    }

    public void sendMail(SendMail sendMail) {
        mailServiceProvider.send(sendMail);
    }

    /**
     * If EAR decryption throws, the error is logged and CryptoUtil decrypts instead. That path
     * does not receive isSearchable.
     */
    @Override
    public String decrypt(String keyLabel, String encryptedText,boolean isSearchable) throws Exception {
        if(Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.ear", "false"))) {
            try {
                return EncryptAgent.getInstance().decrypt(keyLabel,encryptedText,null,isSearchable);
            }
            catch (Exception e) {
                LOGGER.log(Level.WARNING,"Exception while decypting with EAR", e);
            }
        }
        return CryptoUtil.decrypt(keyLabel,encryptedText);
    }

    /**
     * The push, Kafka, instrumentation and cache hooks below do nothing on-premise.
     */
    public void sendPNSPush(String zuid, String mobApp, List<String> acsTokens,String pushMsg,String additionalInfo,String uniqueId) {
        return;
    }

    public void sendMessage(AccountsInternalConst.KafkaTopicType kt, String key, String msg,Map<AccountsInternalConst.KafkaKeys, String> headers) throws Exception {
        return;
    }

    public void setIntrumentationRequest() {
        return;
    }

    /**
     * A constant instance ID is returned for the audit template table.
     */
    @Override
    public String auditTemplateTableInstanceID(){
        return "OP";
    }

    public void clearCache(){
        return;
    }

    /**
     * Ready exactly when AccountsConfiguration reports it has been initialised.
     */
    public boolean isAccountsReadyToServe(){
        return AccountsConfiguration.isInited();
    }

    public void storeAPIInvoker(HttpServletRequest request, IAMResponse response, String zuid){
        LOGGER.log(Level.FINE,"Unsupported for on-premise");
    }

	/**
	 * Log messages are dropped here.
	 */
	public void pushToLogsApi(String logtype,Map<String, Object> message) throws Exception{
		return;
	}
    /**
     * A new handler is built on every call, chosen by whether this is a client-portal server.
     */
    public DataHandler getDataHandlerInstance() {
        return ClientPortalUtil.isClientServer() ? new ClientPortalDataHandler() : new OnPremZohoDataHandler();
    }

    /**
     * Replaces the sender for all later sendMail calls; passing null makes sendMail throw
     * NullPointerException.
     */
    public void setMailServiceProviderInstance(MailServiceProvider mailServiceProvider) {
        this.mailServiceProvider = mailServiceProvider;
    }

    public Hashtable getWmsDomainForMobile() {
        return null;
    }

    /**
     * Reads the whole stream into memory, and yields null when getDFile returned null because file
     * storage is enabled.
     */
    public byte[] getDFileBytes(String size) throws Exception {
        InputStream photoStream = getDFile(size);
        return photoStream == null ? null : photoStream.readAllBytes();
    }

    /**
     * Permanent deletion of files and folders always reports false.
     */
    public boolean deleteDFilePermanently(String fileName) {
        return false;
    }

    public boolean deleteDFolderPermanently(String folderPath){
        return false;
    }

    /**
     * Client jobs and regular jobs are both scheduled through the same OneTimeJob call, so they
     * behave identically here.
     */
    public void addOneTimeJob(String schedulerName,Class schedulerClass,long jobId, String space) throws Exception {
        OneTimeJob.addOnPremSchedule(schedulerName,schedulerClass,jobId,space);
    }

    public void addClientOneTimeJob(String schedulerName,Class schedulerClass,long jobId, String space) throws Exception {
        OneTimeJob.addOnPremSchedule(schedulerName,schedulerClass,jobId,space);
    }
}
