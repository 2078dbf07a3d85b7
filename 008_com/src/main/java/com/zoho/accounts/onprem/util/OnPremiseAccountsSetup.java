/*
 * Adapts the shared accounts setup to an on-premise install: many hosted-service hooks (file
 * storage, WMS, messaging, caching, audit stats) do nothing or return empty or false values, while
 * the rest map onto local resources. Encryption switches between the EAR agent and CryptoUtil
 * based on the enable.ear setting, and mail goes through a replaceable provider that defaults to
 * SMTP. One-time jobs use the on-premise scheduler. createTemplateTables walks each template
 * resource, derives its per-instance table name and the resource space of its root resource, and
 * creates the table only when the database does not report it present.
 */
package com.zoho.accounts.onprem.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.CryptoUtil;
import com.adventnet.persistence.DataAccess;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OneTimeJob;
import com.zoho.accounts.internal.portal.ClientPortalDataHandler;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.mail.MailServiceProvider;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.onprem.internal.OnPremZohoDataHandler;
import com.zoho.accounts.onprem.mail.OnPremSendSMTPMail;
import com.zoho.ear.common.util.AgentConfiguration;
import com.zoho.ear.encryptagent.EncryptAgent;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.ResourceMetaDataUtil;
import com.zoho.resource.ResourceProto;
import com.zoho.resource.TemplateTableInterface;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class OnPremiseAccountsSetup extends AccountsSetup {

	private static final Logger LOGGER = Logger.getLogger(OnPremiseAccountsSetup.class.getName());
	private MailServiceProvider mailServiceProvider = new OnPremSendSMTPMail();

	/**
	 * This method and the other DFile hooks below store nothing, and they return null or false
	 * wherever they return a value.
	 */
	public InputStream getDFile(String size) throws Exception {
		return null;
	}

	/**
	 * @return false by default
	 */
	@Override
	public boolean addDFile(String folderPath, InputStream faviconPhoto) {
		return false;

	}
	@Override
	public boolean addDFile(String folderPath, byte[] faviconPhoto) {
		return false;
	}

	@Override
	public void deleteDFile(ArrayList<String> url) {
	}

	@Override
	public void addPublicContent(String serverName, String filePath, String url, byte[] bout) {

	}

	@Override
	public void logoutWMS(String userId, String remoteAddr) {
		return;
		
	}

	@Override
	public String getWMSJSUrl(HttpServletRequest request) {
		return "";
	}

	@Override
	public String getWMSJSIntegrity(boolean isDomainValid) {
		// Returns an empty JSON object string rather than null, whatever isDomainValid is.
		return "{}";
	}

	@Override
	public void setUserImage(String user, String imageURL) {

	}

	@Override
	public void incrementAuditStats(String category) {
	}

	@Override
	public void notifyLanguageChange(final String old_locale, final String new_locale) {
	}

	@Override
	public boolean isDFileExist(String filePath) {
		return false;
	}

	@Override
	public boolean deleteDFile(String filePath) {
		return false;

	}
	@Override
	public void deleteTempDFile(String folderPath) {}

	@Override
	public String getServerHome() {
		// Builds <server.home>/webapps/iam/WEB-INF with the platform separator, so /opt/srv
		// becomes /opt/srv/webapps/iam/WEB-INF on Unix; if server.home is unset, the StringBuilder
		// constructor throws NullPointerException.
		return new File(new StringBuilder(System.getProperty("server.home")).append(File.separatorChar)
				.append("webapps").append(File.separatorChar).append("iam").append(File.separatorChar).append("WEB-INF")
				.toString()).getAbsolutePath();
	}

	@Override
	public String appResourcesSetProperty(String property) {
		return System.getProperty(property);
	}

	@Override
	public void sendCustomMessage(String msg, String zuid) {

	}

	@Override
	public Hashtable createAnnonUser(String user) {
		return new Hashtable();
	}

	@Override
	public void setRedisPrimaryCacheStorage() {
	}

	@Override
	public void setindexHint(SelectQuery query) {

	}

	private void templateTableInitializer(String resourceSpace, String newTableName, String instanceID) {
		try {
			// Failures are logged at WARNING and swallowed, so createTemplateTables goes on to the
			// next resource.
			DataAccess.createTableInstance(newTableName, instanceID, null);
			LOGGER.log(Level.FINE, "table created {0} {1}", new Object[] { newTableName, instanceID });
		} catch (Exception e1) {
			LOGGER.log(Level.WARNING, "Exception", e1);
		}
	}

	private boolean checkIfTableExist(String resourceSpace, String table) {
		Connection conn = null;
		boolean isExist = false;
		RelationalAPI rapi = RelationalAPI.getInstance();
		try {
			// Uses the default connection rather than a named one; any error is logged and leaves
			// the result false, so the caller treats the table as missing and tries to create it.
			conn = rapi.getConnection();
			isExist = rapi.getDBAdapter().isTablePresentInDB(conn, resourceSpace, table);
		} catch (Exception e1) {
			LOGGER.log(Level.WARNING, "Exception", e1);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e1) {
				LOGGER.log(Level.WARNING, "Exception while setting thread local to null ", e1);
			}
		}
		return isExist;

	}

	@Override
	public void createTemplateTables() {
		LOGGER.log(Level.FINE, "creating template tables");
		RESTProperties rp = RESTProperties.getInstance("accounts");
		try {
			// An exception thrown directly inside this loop ends it for all remaining resources,
			// because the only catch sits outside it; the two helpers catch their own errors.
			for (ResourceProto.ResourceMetaData rmd : ResourceMetaDataUtil.getTemplateTablesRMD().values()) {
				String parentTable = rmd.getResourceName();
				TemplateTableInterface tableClassObj = (TemplateTableInterface) rp.getTemplateTableClassMap()
						.get(parentTable.toLowerCase());
				if (tableClassObj != null) {
					// The instance ID is re-initialised before it is read, so the table name below
					// uses the fresh value.
					tableClassObj.reInitInstanceID();
					LOGGER.log(Level.INFO, "re inited instance ID for {0}", new Object[] { parentTable });
					String instanceID = tableClassObj.getInstanceID();
					String baseTableName = rmd.getBaseTableName();
					// For example, base table T with instance ID 7 gives T_7, which is the name
					// checked for existence.
					String newTableName = baseTableName + "_" + instanceID;
					// Climbs parent links to the topmost resource so the resource space comes from
					// the root; if a parent has no metadata the loop stops at that name.
					// Reassigning rmd here does not disturb the for-each iteration.
					while (rmd != null && rmd.hasParentResourceName()) {
						parentTable = rmd.getParentResourceName();
						rmd = ResourceMetaDataUtil.getInstance(parentTable);
					}
					String resourceSpace = rp.getResourceSpace(parentTable,
							AccountsService.Space.AUDIT.getDefaultValue());
					if (!checkIfTableExist(resourceSpace, newTableName)) {
						LOGGER.log(Level.WARNING, "new table create called - {0}", new Object[] { newTableName });
						// The base name and the instance ID are passed separately here, while the
						// existence check above used the joined name.
						templateTableInitializer(resourceSpace, baseTableName, instanceID);
					}
				} else {
					LOGGER.log(Level.WARNING, "TemplateTableInterface object is null for {0}",
							new Object[] { parentTable });
				}
			}

		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in create template table", e);
		}
	}

	@Override
	public void initializeEAR() {
		try {
			// Only switches the encryption agent to stand-alone mode; a failure is logged and
			// startup continues.
			AgentConfiguration.setStandAloneMode(true);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while initializing EAR", e);
		}
	}

	@Override
	public void sendMessage(AccountsInternalConst.KafkaTopicType topicType, String type, String data) throws Exception {

	}

	@Override
	public String encrypt(String label, String data, boolean isSearchable) throws Exception {
		// enable.ear defaults to false, and only a case-insensitive "true" selects the EAR agent;
		// unlike decrypt there is no fallback, so agent errors propagate.
		if (Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.ear", "false"))) {
			return EncryptAgent.getInstance().encrypt(label, data, null, isSearchable);
		} else {
			return CryptoUtil.encrypt(label, data);
		}
	}

	@Override
	public void sendMail(SendMail smail) {
		mailServiceProvider.send(smail);
	}

	@Override
	public String decrypt(String label, String data, boolean isSearchable) throws Exception {
		if (Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.ear", "false"))) {
			try {
				// If the agent fails, a warning is logged and the value is retried with CryptoUtil
				// below, so data the agent cannot decrypt still gets a second attempt.
				return EncryptAgent.getInstance().decrypt(label, data, null, isSearchable);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while decypting with EAR", e);
			}
		}
		return CryptoUtil.decrypt(label, data);
	}

	@Override
	public void setIntrumentationRequest() {

	}

	@Override
	public String auditTemplateTableInstanceID() {
		return "OP";
	}

	@Override
	public void clearCache() {

	}

	@Override
	public boolean isAccountsReadyToServe() {
		// Reports ready as soon as AccountsConfiguration is initialised; no other check is made.
		return AccountsConfiguration.isInited();
	}

	@Override
	public void storeAPIInvoker(HttpServletRequest request, IAMResponse iamResp, String zuid) {
		LOGGER.log(Level.FINE, "Unsupported for on-premise");
	}
	
	@Override
	public void pushToLogsApi(String defaultTopic, Map<String, Object> dataMap) throws Exception {
		
	}

	@Override
	public DataHandler getDataHandlerInstance() {
		// Builds a new handler on every call: the client-portal handler when this is a client
		// server, otherwise the on-premise one.
		if(ClientPortalUtil.isClientServer()) {
			return new ClientPortalDataHandler();
		}
		return new OnPremZohoDataHandler();
	}

	public void setMailServiceProviderInstance(MailServiceProvider mailProvider) {
		// Replaces the SMTP default that sendMail uses; passing null makes later sendMail calls
		// throw NullPointerException.
		this.mailServiceProvider = mailProvider;
	}

	@Override
	public Hashtable getWmsDomainForMobile() {
		return new Hashtable();
	}

	@Override
	public byte[] getDFileBytes(String folderPath) throws Exception {
		return null;
	}

	@Override
	public boolean deleteDFilePermanently(String filePath) {
		return false;
	}

	@Override
	public boolean deleteDFolderPermanently(String folderPath) {
		return false;
	}
	
	@Override
	public void addOneTimeJob(String jobId, Class className, long startTime, String type) throws Exception {
		// Delegates to the on-premise scheduler in OneTimeJob, passing startTime and type through
		// unchanged.
		OneTimeJob.addOnPremSchedule(jobId, className, startTime, type);	
	}
}
