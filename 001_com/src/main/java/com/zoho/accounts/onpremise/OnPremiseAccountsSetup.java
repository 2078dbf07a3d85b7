/*
 * Supplies the on-premise behaviour for the accounts setup hooks. Most overrides do nothing or
 * return null, false, an empty string or an empty table. The rest hand off to local services: JVM
 * system properties, CryptoUtil, a replaceable mail provider and OneTimeJob's on-premise
 * scheduler. createTemplateTables walks the template-table metadata, works out each table's
 * per-instance name and space, and creates any table that checkIfTableExist does not find. The CSP
 * header and data handler are chosen by whether ClientPortalUtil reports a client server.
 */
package com.zoho.accounts.onpremise;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.CryptoUtil;
import com.adventnet.persistence.DataAccess;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.ClientPortalCSPHeader;
import com.zoho.accounts.internal.ContentSecurityPolicyHeader;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OneTimeJob;
import com.zoho.accounts.internal.portal.ClientPortalDataHandler;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.ZohoDataHandler;
import com.zoho.accounts.internal.ZohoCSPHeader;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.mail.MailServiceProvider;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.mail.SendSMTPMail;
import com.zoho.ear.common.util.AgentConfiguration;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.ResourceMetaDataUtil;
import com.zoho.resource.ResourceProto;
import com.zoho.resource.TemplateTableInterface;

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

public class OnPremiseAccountsSetup extends AccountsSetup{

	private static final Logger LOGGER = Logger.getLogger(OnPremiseAccountsSetup.class.getName());
	
	/**
	 * Starts as an SMTP sender and can be replaced through setMailServiceProviderInstance;
	 * sendMail uses whichever provider is set when it is called.
	 */
	private MailServiceProvider mailServiceProvider = new SendSMTPMail();
	
	@Override
	public InputStream getDFile(String size) throws Exception {

		return null;
	}

	@Override
	public byte[] getDFileBytes(String size) throws Exception {

		return null;
	}

	@Override
	public boolean addDFile(String size, InputStream faviconPhoto) {

		return false;
	}

	@Override
	public boolean addDFile(String size, byte[] faviconPhoto) {

		return false;
	}

	@Override
	public void deleteDFile(ArrayList<String> fileList) {

		
	}

	@Override
	public void addPublicContent(String serverName, String url, String contentType, byte[] bout) {
	
	}

	@Override
	public void logoutWMS(String ZUID, String ticket) {
		
	}

	@Override
	public String getWMSJSUrl(HttpServletRequest request) {

		return "";
	}

	@Override
	public String getWMSJSIntegrity(boolean isPrimary) {

		return "";
	}

	@Override
	public Hashtable getWmsDomainForMobile() {

		return null;
	}

	@Override
	public void sendPNSPush(String subject, String platform, List<String> messages, String senderDName, String senderZuid, String receiverZuid) {

	}

	@Override
	public void setUserImage(String zid, String url) {

		
	}

	@Override
	public void incrementAuditStats(String statsLabel) {
		
	}

	@Override
	public void notifyLanguageChange(String ZUID, String language) {
		
	}

	@Override
	public boolean isDFileExist(String fileName) {

		return false;
	}

	@Override
	public boolean deleteDFile(String fileName) {

		return false;
	}

	@Override
	public boolean deleteDFilePermanently(String fileName) {

		return false;
	}

	public void deleteTempDFile(String fileName) {
		
	}

	@Override
	public String getServerHome() {

        // Builds <server.home>/webapps/iam/WEB-INF and makes it absolute, so server.home=/opt/srv
        // gives /opt/srv/webapps/iam/WEB-INF; if server.home is unset, the StringBuilder
        // constructor receives null and throws NullPointerException.
        return new File(new StringBuilder(System.getProperty("server.home")).append(File.separatorChar).append("webapps").append(File.separatorChar).append("iam").append(File.separatorChar).append("WEB-INF").toString()).getAbsolutePath();
	}

	@Override
	public String appResourcesSetProperty(String appPropKey) {
		
		// The key is used directly as a JVM system property name, so an unset property yields
		// null.
		return System.getProperty(appPropKey);
	}

	@Override
	public void sendCustomMessage(String wmsID, String status) {
		
	}

	@Override
	public Hashtable createAnnonUser(String id) {

		// Each call returns a new, empty, mutable table rather than null.
		return new Hashtable();
	}

	@Override
	public Hashtable<String, Hashtable<String, String>> createAccessTokenForAnnonUsers(Hashtable<String, String> annonUser) {

		return null;
	}

	@Override
	public ContentSecurityPolicyHeader getContentSecurityPolicyHeaderInstance() {
		// The client portal's header on a client server, else the accounts server's.
		ContentSecurityPolicyHeader cspHeader = ClientPortalUtil.isClientServer() ? ClientPortalCSPHeader.getInstance() : ZohoCSPHeader.getInstance();
		// init runs on every call, before the shared singleton is handed back.
		cspHeader.init();
		return cspHeader;
	}

	@Override
	public void setRedisPrimaryCacheStorage() {
		
	}

	@Override
	public void setindexHint(SelectQuery selectQuery) {
		
	}

	/**
	 * Creates one table instance from the template prefix and instance ID. A failure is logged at
	 * WARNING and not rethrown, so createTemplateTables moves on to the next template.
	 */
	private void templateTableInitializer(String dbName, String tablePrefix, String instanceID)
	{
		try {
			DataAccess.createTableInstance(tablePrefix, instanceID, null);
			LOGGER.log(Level.FINE, "table created {0} {1}", new Object[]{tablePrefix, instanceID});
		} catch (Exception e1) {
			LOGGER.log(Level.WARNING, "Exception", e1);
		}
	}
	/**
	 * Asks the DB adapter whether the table exists in the given space and closes the connection in
	 * finally. Any exception yields false, which makes the caller try to create the table.
	 */
	private boolean checkIfTableExist(String space, String tableName) {
	    Connection conn = null;
	    boolean isExist = false;
	    RelationalAPI rapi = RelationalAPI.getInstance();
	    
	    try {
	        conn = rapi.getConnection();
	        isExist = rapi.getDBAdapter().isTablePresentInDB(conn, space, tableName);
	    } catch (Exception e) {
	        LOGGER.log(Level.WARNING, "Exception", e);
	    } finally {
	        try {
	            if(conn != null) {
	                conn.close();
	            }
	        }
	        catch (Exception ex) {
	            LOGGER.log(Level.WARNING, "Exception while setting thread local to null ", ex);
	        }
	    }
	    return isExist;
	}
	/**
	 * For each template-table resource with a registered handler, the handler refreshes its
	 * instance ID and the table name becomes base name plus "_" plus that ID. The space comes from
	 * the topmost parent resource, and the table is created only when it is not found there.
	 */
	@Override
	public void createTemplateTables() {
		LOGGER.log(Level.FINE, "creating template tables");
        RESTProperties rp = RESTProperties.getInstance("accounts");
        try {
            for (ResourceProto.ResourceMetaData rmd : ResourceMetaDataUtil.getTemplateTablesRMD().values()) {
                String parentTable = rmd.getResourceName();
                // The class map is keyed by lower-cased resource names, so the name is lower-cased
                // before lookup.
                TemplateTableInterface tableClassObj = (TemplateTableInterface) rp.getTemplateTableClassMap().get(parentTable.toLowerCase());

                if(tableClassObj != null) {
                    // The instance ID is refreshed before it is read, so the suffix below uses the
                    // current ID.
                    tableClassObj.reInitInstanceID();
                    LOGGER.log(Level.INFO, "re inited instance ID for {0}", new Object[]{parentTable});
                    String instanceID = tableClassObj.getInstanceID();
                    String baseTableName = rmd.getBaseTableName();
                    // For example, base table "Audit" with instance ID "OP" gives "Audit_OP".
                    String newTableName = baseTableName + "_" + instanceID;
                    // the space is resolved from the topmost parent resource
                    while(rmd != null && rmd.hasParentResourceName()) {
                        // The walk stops at a resource with no parent, or when the metadata lookup
                        // returns null; parentTable then holds the last name reached.
                        parentTable = rmd.getParentResourceName();
                        rmd = ResourceMetaDataUtil.getInstance(parentTable);
                    }
                    // Falls back to the AUDIT space default when no space is configured for the
                    // top resource.
                    String resourceSpace = rp.getResourceSpace(parentTable, com.zoho.accounts.internal.AccountsService.Space.AUDIT.getDefaultValue());
                    if(!checkIfTableExist(resourceSpace, newTableName)) {
                        LOGGER.log(Level.WARNING, "new table create called - {0}", new Object[]{newTableName});
                        templateTableInitializer(resourceSpace, baseTableName, instanceID);
                    }
                } else {
                    LOGGER.log(Level.WARNING, "TemplateTableInterface object is null for {0}", new Object[]{parentTable});
                }
            }
        } catch (Exception e) {
            // A single try wraps the whole loop, so an exception here skips every template after
            // the failing one.
            LOGGER.log(Level.WARNING, "Exception in create template table", e);
        }
	}

	@Override
	public void initializeEAR() {

		// Puts the encryption agent into stand-alone mode.
		AgentConfiguration.setStandAloneMode(true);
	}

	@Override
	public String encrypt(String keyLabel, String plainText, boolean isSearchable) throws Exception {
	
		// Only the key label and text reach CryptoUtil; decrypt below mirrors this.
		return CryptoUtil.encrypt(keyLabel, plainText);
	}

	@Override
	public void sendMail(SendMail sendMail) {
		mailServiceProvider.send(sendMail);
	}

	@Override
	public String decrypt(String keyLabel, String encryptedText, boolean isSearchable) throws Exception {

		return CryptoUtil.decrypt(keyLabel, encryptedText);
	}

	@Override
	public void sendMessage(AccountsInternalConst.KafkaTopicType kt, String key, String value, Map<AccountsInternalConst.KafkaKeys, String> headers) throws Exception {
		
	}

	@Override
	public void setIntrumentationRequest() {
		
	}

	@Override
	public String auditTemplateTableInstanceID() {
		
		// Every call returns the fixed instance ID "OP".
		return "OP";
	}

	@Override
	public void clearCache() {
		
	}

	@Override
	public boolean isAccountsReadyToServe() {
		// Accounts is ready to serve once AccountsConfiguration reports that it has been
		// initialised.
		return AccountsConfiguration.isInited();
	}

	@Override
	public void storeAPIInvoker(HttpServletRequest request, IAMResponse response, String zuid) {
		LOGGER.log(Level.FINE,"Unsupported for on-premise");
	}
	@Override
	public void pushToLogsApi(String logtype, Map<String, Object> message) throws Exception {
		
	}
	
	@Override
	public DataHandler getDataHandlerInstance() {
		// A new handler is built on every call: the client portal handler on a client server,
		// otherwise the other handler type.
		return ClientPortalUtil.isClientServer()?new ClientPortalDataHandler() : new ZohoDataHandler();
	}

	@Override
	public void pushFeatureTrackerData(HttpServletRequest request, long zaid, long zuid) {

	}

	public void setMailServiceProviderInstance(MailServiceProvider mailServiceProvider) {
		this.mailServiceProvider = mailServiceProvider;
	}

	@Override
	public boolean deleteDFolderPermanently(String folderPath) {
		return false;
	}
	
    @Override
    public void addOneTimeJob(String schedulerName, Class schedulerClass, long jobId, String space) throws Exception {
	
        // Both job methods register through the same on-premise scheduler call with identical
        // arguments.
        OneTimeJob.addOnPremSchedule(schedulerName, schedulerClass, jobId, space);
    }

    @Override
    public void addClientOneTimeJob(String schedulerName, Class schedulerClass, long jobId, String space) throws Exception {
        OneTimeJob.addOnPremSchedule(schedulerName, schedulerClass, jobId, space);
    }

}
